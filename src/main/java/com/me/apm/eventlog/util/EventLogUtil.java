package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.util.Map;
import com.adventnet.appmanager.util.AMSecurityUtil;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import java.util.LinkedHashMap;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.util.Vector;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.WMIUtil;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.text.ParsePosition;
import java.util.regex.Matcher;

public class EventLogUtil {
	
	/**
	 * Maps an event type code to its description, both as strings. getEventType loads it from
	 * AM_EVENTTYPE on first use, and the map is shared by all callers. Because loading is
	 * triggered by emptiness, an empty table causes a reload attempt on every lookup.
	 */
	private static HashMap eventypemap = new HashMap<>();
	private static final int LAST24HOURSENABLE=24;
	/**
	 * Same text that getEventsAsList puts, as a literal, in front of the collector error message
	 * it inserts as the first element of its result list.
	 */
	public static final String EVENTLOG_ERROR="EventLogError#";
	/**
	 * Value createRuleType writes to slot 0 of its result when a rule type with the given
	 * description already exists.
	 */
	private static final int INSERTION=0;
	/**
	 * Value createRuleType writes to slot 0 of its result when it had to insert a new rule type
	 * row.
	 */
	private static final int UPDATION=1;
	private static final int MILLISECONDS24HOURS=86400000;
	/**
	 * Index in a rule detail list where an optional Properties object with cluster settings sits.
	 * Only lists longer than this value carry that entry, and isClusterRule and
	 * getClusterResourceId read it from here.
	 */
	private int ruleDetailSize=23;
	

	/**
	 * Passes -1 as the type id, so a new id is allocated when no AM_RULETYPE row has this log file
	 * name as its DESCRIPTION.
	 */
	public static int[] createRuleType(String category, String logFileName){
		return createRuleType(category, logFileName, -1);
	}
	
	// returnval[0] is 0 when the rule type already exists and 1 when it was inserted; returnval[1] is the type id
	public static int[] createRuleType(String category, String logFileName, int typeid){
		ResultSet rs=null;
		int[] returnval=new int[2];
		PreparedStatement psQuery = null;
		String qry="select * from AM_RULETYPE where DESCRIPTION=?";
		try{
			try{
				psQuery=AMConnectionPool.getPreparedStatement(qry);
				psQuery.setString(1,logFileName);
				rs=AMConnectionPool.executeQuery(psQuery);
			}catch(Exception e){
				e.printStackTrace();
			}
			// If the lookup threw, rs is still null here. The outer catch then prints the error
			// and the method returns {0,0}.
			if(rs.next()){
				returnval[0]=INSERTION;
				returnval[1]=rs.getInt(1);
			}else{
				// Non-admin servers take the next id counted only among ids below 10000. Admin
				// servers count all ids.
				if(typeid==-1){
					if(EnterpriseUtil.isAdminServer()){
						typeid=DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE");
					}else{
						typeid=DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE","RULETYPE < 10000");
					}
				}
				try{
					// On an admin server, any id below 10000 is raised to 10000. This includes an
					// id passed in by the caller.
					if(EnterpriseUtil.isAdminServer() && typeid < 10000){
						typeid = 10000;
					}
					try{
						// The lookup statement is closed before the variable is reused, so the
						// finally block closes only the insert statement.
						AMConnectionPool.closePreparedStatement(psQuery);
						String insert="insert into AM_RULETYPE values(?,?,?)";
						psQuery=AMConnectionPool.getPreparedStatement(insert);
						psQuery.setLong(1,typeid);
						psQuery.setString(2,logFileName);
						psQuery.setString(3,category);
						psQuery.executeUpdate();
					}catch(Exception e){
						e.printStackTrace();
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
				returnval[0]=UPDATION;
				returnval[1]=typeid;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
		}
		return returnval;
	}
	
	/**
	 * Takes a comma list of health attribute ids. For each matching resource type it creates an
	 * EventLogRuleMatched attribute named after the rule and maps it to the rule. When logprops
	 * status is "1", it also makes the attribute a dependency of the health attribute and, outside
	 * an admin server, adds RCA rows for every managed object of that type. logprops must carry
	 * ruleid, rulename and status. The returned list of "resourceid,healthid" pairs is filled only
	 * in the enabled, non-admin case.
	 */
	public static ArrayList<String> insertResourceGroups(String inserthealthids,HashMap<String,String> logprops){
		ResultSet rs = null;
		ArrayList<String> rcaresids = new ArrayList<String>();
		PreparedStatement psQuery = null;
		try{
			HashMap winattrmapping = new HashMap();
			String WINquery = null;
			// Sized by the number of input ids. Only the rows that the TYPE=2 query fills below
			// carry a resource type and health id.
			String[][] WINHealth=new String[(inserthealthids.split(",")).length][2];
			//to get Eventlog healthid's of eventlog type resource only as others eventlog won't be suitable for windows eventlog
			List<Integer> inthealthIDs = Arrays.stream(inserthealthids.split(",")) 
         			   .map(Integer::parseInt) 
         			   .collect(Collectors.toList()); 
			// Every id is parsed as an int first, so a non-numeric entry throws and the outer
			// catch ends the method. List.toString yields "[7, 9]", and the substring drops the
			// brackets, which leaves "7, 9" for the IN clause.
			String parsedhealthIds = inthealthIDs.toString().substring(1, inthealthIDs.toString().length() - 1);
			// Restricts the input to health attributes (TYPE 2); each row gives the resource type
			// that owns that health id.
			String healthtypequery ="select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in ("+parsedhealthIds+") and TYPE =2";
			try{
				rs = AMConnectionPool.executeQueryStmt(healthtypequery);
				int ij =0;
				while(rs.next()){
					WINHealth[ij][0]=rs.getString(1);
					WINHealth[ij][1]=rs.getString(2);
					ij++;
				}
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			// Attribute ids are assigned by hand as the current maximum plus one.
			// attrToUpdateCache holds the first id this loop can assign and is passed to the cache
			// update afterwards.
			int tempattributeid = DBUtil.getMaxAttributeId();
			int attrToUpdateCache = tempattributeid+1;
			for(int i=0;i<WINHealth.length;i++){
				// A type gets an attribute only while the current maximum id is positive.
				if(tempattributeid > 0){
					tempattributeid = tempattributeid+1;
					try {
						psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
						psQuery.setLong(1, tempattributeid);
						psQuery.setString(2, WINHealth[i][0]);
						psQuery.setString(3, "EventLog Rule :"+logprops.get("rulename"));
						psQuery.executeUpdate();
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					// Links the new attribute to the rule so later edits and deletes can find
					// every attribute the rule owns.
					AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+Long.parseLong(logprops.get("ruleid"))+")"); 
					// Disabled rules get the attribute and its rule mapping but no dependency row.
					if("1".equals(logprops.get("status"))){
					 WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+Long.parseLong(WINHealth[i][1])+","+tempattributeid+")";
					 AMConnectionPool.executeUpdateStmt(WINquery);
					}
					// Key is the health id as a string and the value is the new attribute id. The
					// RCA step below uses it to pair each health attribute with its rule
					// attribute.
					winattrmapping.put(WINHealth[i][1], tempattributeid) ;
				}
				// The maximum is read again after each insert, so the next id is one above
				// whatever the table now holds.
				tempattributeid=DBUtil.getMaxAttributeId();
			}
			// The cache is updated only when at least one attribute was created.
			if(winattrmapping.size() >0){
				AttributesGlobalCache.updateAttributesDetailsinCache(attrToUpdateCache,true);
			}
			
			// Lists every managed object whose type owns one of the input health ids, together
			// with that health id.
			String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+parsedhealthIds+")";
			rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
			// RCA rows are added only for an enabled rule outside an admin server. In any other
			// case the result set is simply closed below.
			if ("1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()) {
				Statement s = AMConnectionPool.getConnection().createStatement();
				int resourceid=-1;
				while(rs.next()){
					 resourceid = rs.getInt("RESOURCEID");
					 String healthID = rs.getString("ATTRIBUTEID");
					 // Only health ids that received a new attribute get an RCA row. The row links
					 // the resource's health attribute to the rule attribute on that same
					 // resource.
					 if(winattrmapping.get(healthID) != null){
					 String queryforRCAMAPPER = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceid+","+Long.parseLong(healthID)+","+resourceid+","+winattrmapping.get(""+healthID)+")";
					 s.addBatch(queryforRCAMAPPER);				 
					 }
					 // Every returned object is reported, whether or not an RCA row was queued for
					 // it.
					 String rcawinrule=resourceid+","+healthID;
					 rcaresids.add(rcawinrule);
				}
				try {		
					s.executeBatch();
					s.close();
				}catch (SQLException e) {
					e.printStackTrace();
					AMLog.debug(e);
					// Logs each chained SQLException that a failed batch can carry.
					for (SQLException ex = e; ex.getNextException() != null; ex = ex.getNextException()) {
						AMLog.debug(ex.getNextException());
					}
					AMLog.debug("error message" + e.getMessage());
					if(s !=null){
						s.close();
					}
				}catch(Exception e){
					if(s !=null){
						s.close();
					}
				}finally{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return rcaresids;
	}
	
	/**
	 * Inserts one AM_GLOBALEVENTLOGRULES row from the positional logdetails list, in the 26-entry
	 * order built by addorEditeventLog and mapScalarandTabularattributes. Before that, it creates
	 * the rule's threshold profile. A negative ruleid is replaced by a newly allocated one. The
	 * threshold id is written back to logprops["thresholdid"]. The method returns the rule id it
	 * used; it returns -1 only when batch execution fails with an exception that is not an
	 * SQLException.
	 */
	public static int addlogRule(ArrayList<String> logdetails,int ruleid,HashMap<String,String> logprops){
		try{
			PreparedStatement ps1;
			// Uses the same id ranges as createRuleType: below 10000 on non-admin servers and at
			// least 10000 on admin servers.
			if(ruleid < 0){
				if(!EnterpriseUtil.isAdminServer()){
					ruleid=DBQueryUtil.getIncrementedID("RULEID", "AM_GLOBALEVENTLOGRULES","RULEID < 10000");
				}else{
					ruleid = DBQueryUtil.getIncrementedID("RULEID", "AM_GLOBALEVENTLOGRULES");
					if(ruleid < 10000){
						ruleid = 10000;
					}
				}
			}
			int thresholdid=-1,clearevnt;
			// Indexes 13 and 12 hold the clear poll count and the clear type. Index 7 holds the
			// alert severity.
			String clearpollscount=logdetails.get(13);
			String cleartype=logdetails.get(12);
			String severity=logdetails.get(7);
			String stTime = logdetails.get(21);
			String endTime = logdetails.get(22);
			// A blank start or end time is stored as midnight. A null time stays null.
			stTime = (stTime != null && stTime.trim().length() == 0)? "00:00" : stTime;
			endTime = (endTime != null && endTime.trim().length() == 0)? "00:00" : endTime;
			// Passing "-1" as the threshold id makes thresholdProfileOperations insert a new
			// profile. Its inputs are index 13 (clear polls), 15 (polls to retry), 7 (severity)
			// and 0 (name). Example: severity "1" with polls to retry "3" stores critical 3,
			// warning 1 and clear from index 13.
			thresholdid=thresholdProfileOperations("add", clearpollscount, logdetails.get(15), logdetails.get(7), logdetails.get(0), "-1");
			// On PostgreSQL the two time columns are bound through CAST(? AS time), because the
			// values are set with setString. Other databases receive the plain placeholders.
			if(DBQueryUtil.isPgsql()){
				 ps1=AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ,? , ? , ? , ? , ? , ? , ? , ? , ? , ? ,?, ?, CAST (? AS time), CAST (? AS time),?,?,?,?)");
			}else{
				 ps1=AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ,? , ? , ? , ? , ? , ? , ? , ? , ? , ? ,?, ?, ?, ?, ?, ?, ?, ?)");
			}
			ps1.setInt(1,ruleid);
			ps1.setString(2,logdetails.get(0)); 
			ps1.setString(3,logdetails.get(1));
			ps1.setString(4,logdetails.get(2));
			ps1.setString(5,logdetails.get(3));
			ps1.setString(6,logdetails.get(4));
			ps1.setString(7,logdetails.get(5));
			ps1.setString(8,logdetails.get(6));
			// These values are parsed here. A non-numeric value at index 7, 8, 9, 11, 12, 14, 18,
			// 19 or 20 throws, and the outer catch returns the id without inserting a row. The
			// threshold profile created above stays in place.
			ps1.setInt(9,Integer.parseInt(logdetails.get(7)));
			ps1.setInt(10,Integer.parseInt(logdetails.get(8)));
			ps1.setInt(11,Integer.parseInt(logdetails.get(9)));
			ps1.setString(12,logdetails.get(10));
			ps1.setInt(13,Integer.parseInt(logdetails.get(11)));
			ps1.setInt(14,thresholdid);
			ps1.setInt(15,Integer.parseInt(logdetails.get(14)));
		    // An empty clear event id is stored as -1.
		    clearevnt="".equals(logdetails.get(17))?-1:Integer.parseInt(logdetails.get(17));
			ps1.setInt(16,clearevnt);
			// Column order does not follow list order. Column 15 comes from index 14, 16 from
			// index 17, 17 from index 12, and 25 from index 20.
			ps1.setInt(17,Integer.parseInt(logdetails.get(12)));
			ps1.setInt(18,Integer.parseInt(logdetails.get(18)));
			ps1.setInt(19,Integer.parseInt(logdetails.get(19)));
			ps1.setString(20, stTime);
			ps1.setString(21, endTime);
			ps1.setString(22,logdetails.get(23));
			ps1.setString(23,logdetails.get(24));
			ps1.setString(24,logdetails.get(25));
			ps1.setInt(25, Integer.parseInt(logdetails.get(20)));
			// Written before the insert runs, so the caller sees the threshold id even if the
			// insert later fails.
			logprops.put("thresholdid", String.valueOf(thresholdid));
			// Executed as a one-row batch. On an SQLException the whole chain is logged and the
			// rule id is still returned.
			ps1.addBatch();
			try{
				if (ps1 != null) {
					ps1.executeBatch();
					ps1.clearBatch();
				}
			}catch (SQLException e) {
				e.printStackTrace();
				AMLog.debug(e);
				for (SQLException ex = e; ex.getNextException() != null; ex = ex.getNextException()) {
					AMLog.debug(ex.getNextException());
				}
				AMLog.debug("error message" + e.getMessage());
				return ruleid;
			}catch(Exception e){
				e.printStackTrace();
				return -1;
			}finally{
				if (ps1 != null) {
					ps1.close();
				}
			}
			return ruleid;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ruleid;
	}
	
	/**
	 * Delegates with -1, so addlogRule allocates a new rule id.
	 */
	public static int addlogRule(ArrayList<String> logdetails,HashMap<String,String> logprops){
	return addlogRule(logdetails,-1,logprops);
	}
	
	/**
	 * Returns true when no rule has exactly this name. It returns false when a rule with the name
	 * exists or when the lookup fails. createEventLogRules creates a rule only on true.
	 */
	public static boolean checkforRuleName(String rulename){
		boolean ruleexists=true;
		ResultSet rs=null;
		PreparedStatement ps=null;
		try{
			String query="select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME=?";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1,rulename);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next())
				ruleexists=false;
		}catch(Exception e){
			e.printStackTrace();
			ruleexists=false;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ruleexists;
	}
	
	/**
	 * Returns a map with two entries. "latestevents" holds up to five of the newest matched
	 * non-cluster events for the resource; each is an eight-string list of rule type, source,
	 * event id, event type description, user, message, generated time and rule name.
	 * "hosteventlogstatus" holds STATUS from AM_HOSTEVENTLOGSTATUS, or "-1" when the resource has
	 * no row. On an exception the map may be partial or empty.
	 */
	public static HashMap getEventLogDetails(String resourceId){
		HashMap logdetails=new HashMap();
		String hosteventlogstatus="-1";
		ResultSet rs=null;
		try{
			// Long.parseLong requires a numeric id before it is concatenated into the SQL. Rows
			// are ordered by newest collection time and then by newest generated time.
			String query="select AM_EVENTLOGMONITORDATA.RULETYPE,AM_EVENTLOGMONITORDATA.SOURCE,AM_EVENTLOGMONITORDATA.EVENTID,AM_EVENTTYPE.DESCRIPTION,AM_EVENTLOGMONITORDATA.USERNAME,AM_EVENTLOGMONITORDATA.DESCRIPTIONSTRING,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME,AM_GLOBALEVENTLOGRULES.RULENAME from AM_EVENTLOGMONITORDATA,AM_EVENTTYPE,AM_GLOBALEVENTLOGRULES where (AM_EVENTLOGMONITORDATA.RESOURCEID="+Long.parseLong(resourceId)+") and (AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=-1) and (AM_EVENTLOGMONITORDATA.EVENTTYPE=AM_EVENTTYPE.EVENTTYPE) and (AM_GLOBALEVENTLOGRULES.RULEID=AM_EVENTLOGMONITORDATA.RULEID) order by AM_EVENTLOGMONITORDATA.COLLECTIONTIME desc,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME desc";
			// DBQueryUtil.getTopNValues limits the query to five rows in the form the current
			// database needs.
			query=DBQueryUtil.getTopNValues(query,"5");
			String hoststatusquery="select STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+Long.parseLong(resourceId);
			rs=AMConnectionPool.executeQueryStmt(query);
			ArrayList latestevents=new ArrayList();
			while(rs.next()){
				ArrayList row=new ArrayList();
				row.add(rs.getString(1));
				row.add(rs.getString(2));
				row.add(rs.getString(3));
				row.add(rs.getString(4));
				row.add(rs.getString(5));
				row.add(rs.getString(6));
				row.add(rs.getString(7));
				row.add(rs.getString(8));
				latestevents.add(row);
			}
			if(rs!=null){
				rs.close();
			}
			logdetails.put("latestevents", latestevents);
			rs=AMConnectionPool.executeQueryStmt(hoststatusquery);
			// A resource without a status row keeps "-1".
			if(rs.next()){
				hosteventlogstatus=rs.getString("STATUS");
			}else{
				hosteventlogstatus="-1";
			}
			logdetails.put("hosteventlogstatus", hosteventlogstatus);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return logdetails;
	}

    /**
     * Saves a rule from the form values in logprops. When savetype is "new", it inserts the rule
     * and maps it by scope, returning true once attributes and RCA rows are written. Any other
     * savetype edits the rule whose id is in logprops: it toggles the status if it changed,
     * rewrites the row, and reconciles attributes and RCA rows with the old and new scope.
     * restypes maps a resource type to its health id for scope 1 on create. associatedmontypes
     * holds "type#healthid" entries for edits. A loginUserId above 0 is recorded against a new
     * rule.
     */
    public static boolean addorEditeventLog(HashMap<String, String> logprops, HashMap<String, String> restypes, String[] associatedmontypes, int loginUserId) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        boolean correctlymapped = false;
        HashMap<String, Long> modifiedRestypes = new HashMap<String, Long>(); 
        String scope = "0";
        HashMap<String, ArrayList<Long>> residintype = null;

        final String rulename = logprops.get("rulename");

        String eventid = logprops.get("eventid");
        String source = logprops.get("source");
        String category = logprops.get("category");
        String username = logprops.get("username");
        String eventtype = logprops.get("eventtype");
        String message = logprops.get("message");
        String severity = logprops.get("severity");
        String ruletype = logprops.get("ruletype");
        String status = logprops.get("status");
        String resourceids = logprops.get("resourceids");
        final String prerulestatus = logprops.get("prerulestatus");
        String logCategoryName = logprops.get("logCategoryName");

        final String prescope = logprops.get("prescope");
        final String monitorchooser = logprops.get("monitorchooser");

        final String haid = logprops.get("haid");

        String cleartype = logprops.get("cleartype");
        String clearpollscount = logprops.get("clearpollscount");
        String matchcount = logprops.get("matchcount");
        String pollstoretry = logprops.get("pollstoretry");
        String thresholdid = logprops.get("thresholdid");
        String clearevent = ("".equals(logprops.get("clearevent"))) ? "-1" : logprops.get("clearevent");
        final String ismessageRegex = logprops.get("ismessageRegex");

        final String matchRules = logprops.get("matchrules");
      
        String timeFrame = logprops.get("TimeFrame");
        String log_starttime = logprops.get("log_starttime");
        String log_endtime = logprops.get("log_endtime");
      
          String cleareventsource=logprops.get("cleareventsource");
          String cleareventcategory=logprops.get("cleareventcategory");
          String cleareventusername=logprops.get("cleareventusername");   
 
        
        
        try
        {
            // Health ids arrive as strings. A value that does not parse ends the copy, and the
            // entries copied before it are kept.
            for(Map.Entry<String,String> eachSet: restypes.entrySet()){
                modifiedRestypes.put(eachSet.getKey(), Long.parseLong(eachSet.getValue()));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // monitorchooser becomes the numeric RULESCOPE: allmonitor 0, monitortype 1, monitorlist
        // 2, monitorgroup 3. Any other value keeps 0.
        if("allmonitor".equalsIgnoreCase(monitorchooser)) {
            scope = "0";
        }
        else if("monitortype".equalsIgnoreCase(monitorchooser)) {
            scope = "1";
        }
        else if("monitorlist".equalsIgnoreCase(monitorchooser)) {
            scope = "2";
        }
        else if("monitorgroup".equalsIgnoreCase(monitorchooser)) {
            scope = "3";
        }
        // A missing category and "EventLogs" are both stored as WindowsEventLogs. The scope 0 and
        // edit branches below test for that value.
        if(logCategoryName == null || "EventLogs".equals(logCategoryName)){
            logCategoryName = "WindowsEventLogs";
        }

        // Blank fields are stored as "-1". For event id, source, category, user, event type and
        // message, checkEventWithRule treats "-1" as matching any value.
        if (eventid == null || eventid.trim().equals("")) {
            eventid = "-1";
        }
        if (source == null || source.trim().equals("")) {
            source = "-1";
        }
        if (category == null || category.trim().equals("")) {
            category = "-1";
        }
        if (username == null || username.trim().equals("")) {
            username = "-1";
        }
        if (eventtype == null || eventtype.trim().equals("")) {
            eventtype = "-1";
        }
        if (message == null || message.trim().equals("")) {
            message = "-1";
        }
        if (severity == null || severity.trim().equals("")) {
            severity = "-1";
        }
        if (ruletype == null || ruletype.trim().equals("")) {
            ruletype = "-1";
        }
        if (status == null || status.trim().equals("")) {
            status = "-1";
        }
        // The rule type is replaced by the first AM_RULETYPE row registered for the category, when
        // one exists. A blank category skips the lookup and is stored as "-1".
        if(logCategoryName != null && !logCategoryName.trim().equals("")){
            String ruleTypeQuery = "SELECT RULETYPE FROM AM_RULETYPE WHERE CATEGORY=?";
            try{
                psQuery = AMConnectionPool.getPreparedStatement(ruleTypeQuery);
                psQuery.setString(1, logCategoryName);
                rs = AMConnectionPool.executeQuery(psQuery);
                if(rs.next()){
                    ruletype = rs.getString(1);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
        else{
            logCategoryName = "-1";
        }

        // Any clear type other than "0", including a missing one, forces a clear poll count of 1.
        if (!"0".equals(cleartype)) {
            clearpollscount = "1";
        }
        // TIMEFRAME defaults to 1. The value 24 selects the 24-hour tracking in matchEventLogs.
        if(timeFrame == null || timeFrame.trim().equals("")){
            timeFrame = "1";
        }

        // Create path. The list order matters because addlogRule reads each value by index, for
        // example index 11 for the scope and 16 for the threshold id.
        if ("new".equalsIgnoreCase(logprops.get("savetype"))) {
            
            final ArrayList<String> logdetails = new ArrayList<String>();
            logdetails.add(rulename);
            logdetails.add(eventid);
            logdetails.add(source);
            logdetails.add(category);
            logdetails.add(username);
            logdetails.add(eventtype);
            logdetails.add(message);
            logdetails.add(severity);
            logdetails.add(ruletype);
            logdetails.add(status);
            logdetails.add(logCategoryName);
            logdetails.add(scope);
            logdetails.add(cleartype);
            logdetails.add(clearpollscount);
            logdetails.add(matchcount);
            logdetails.add(pollstoretry);
            logdetails.add(thresholdid);
            logdetails.add(clearevent);
            logdetails.add(ismessageRegex);
            logdetails.add(matchRules);
            logdetails.add(timeFrame);
            logdetails.add(log_starttime);
            logdetails.add(log_endtime);
            logdetails.add(cleareventsource);
            logdetails.add(cleareventcategory);
            logdetails.add(cleareventusername);
            
            // The normalized values are copied back so that the mapping helpers below read the
            // same "-1" defaults and the numeric scope.
            logprops.put("eventid", eventid);
            logprops.put("source", source);
            logprops.put("category", category);
            logprops.put("username", username);
            logprops.put("eventtype", eventtype);
            logprops.put("message", message);
            logprops.put("severity", severity);
            logprops.put("ruletype", ruletype);
            logprops.put("status", status);
            
            logprops.put("rulescope", scope);
            try
            {
                int ruleid = -1;
                // A ruleid already present in logprops is reused. Otherwise a new one is
                // allocated.
                if(logprops.get("ruleid") != null && logprops.get("ruleid").length() > 0){
                    ruleid = EventLogUtil.addlogRule(logdetails, Integer.parseInt(logprops.get("ruleid")), logprops);
                }
                else{
                    ruleid = EventLogUtil.addlogRule(logdetails, logprops);
                }
                logprops.put("ruleid", String.valueOf(ruleid));
                
               
                HashMap<String,Long> mappingdetails = new HashMap<String,Long>();
                
                String[] serverlistarr = null;
                // Scope 3 records the group, expands it to its child resources, keeps only Windows
                // and WMI types, stores those resources for the rule, and then derives one health
                // id per resource type.
                if("3".equalsIgnoreCase(logprops.get("rulescope"))) {
                    AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGHAIDMAPPER values("+(long)ruleid+","+Long.parseLong(haid)+")");
                    ArrayList childResIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(haid));
                    serverlistarr = new String[childResIds.size()];
                    String resIds = "";
                    for (int i = 0; i < childResIds.size(); i++) {
                        resIds += (String) childResIds.get(i)+",";
                    }
                    resIds = EventLogUtil.filterOnlywindowsandWMIMonitors(resIds);
                    serverlistarr = resIds.split(",");
                    EventLogUtil.insertinResourceIdMapper(serverlistarr, logprops);
                    residintype = EventLogUtil.getResourcetypeSelcted(serverlistarr);
                    // mappingdetails maps each resource type to its health attribute id, which
                    // createandMapAttributes needs.
                    mappingdetails = EventLogUtil.getHealthidfortype(residintype);
                }
                else if("2".equals(logprops.get("rulescope"))) {
                    
                    // Scope 2 uses the comma list of resource ids from the form as given.
                    serverlistarr = resourceids.split(",");
                    EventLogUtil.insertinResourceIdMapper(serverlistarr, logprops);
                    residintype = EventLogUtil.getResourcetypeSelcted(serverlistarr);
                    mappingdetails = EventLogUtil.getHealthidfortype(residintype);
                }
                else if("1".equals(scope)){
                    // Scope 1 takes the type to health id map directly from the request.
                    mappingdetails = modifiedRestypes;
                }
                else if("0".equals(scope)){
                    scope = "0";
                    // map every Windows and VirtualMachine resource type to its health attribute
                    if("WindowsEventLogs".equals(logCategoryName)){
                        // Only WindowsEventLogs rules get all-monitor mappings. Other categories
                        // end with an empty map, so no attributes are created for them.
                        final String healthquery = "select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am  inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2";
                        try{
                            rs = AMConnectionPool.executeQueryStmt(healthquery);
                            while(rs.next()){
                                mappingdetails.put(rs.getString(1), rs.getLong(2));
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        finally{
                            if (rs != null) { AMConnectionPool.closeStatement(rs); }
                        }
                    }
                }
                // Records the rule against the logged-in user when an id is given.
                if(loginUserId > 0){
                    DelegatedUserRoleUtil.addEntryToConfigUserTable(ruleid, loginUserId, -1, 9);
                }
                // The attributes must exist before insertRcaMapping runs, because it looks up each
                // new attribute by health id in winattrmapping.
                HashMap<String,Long> winattrmapping = EventLogUtil.createandMapAttributes(mappingdetails, logprops);
                // residintype is null for scopes 0 and 1. insertRcaMapping reads it only in the
                // scope 2 and 3 branch.
                EventLogUtil.insertRcaMapping(mappingdetails, winattrmapping, residintype, logprops);
                correctlymapped = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any exception during creation returns false and leaves in place the rows that
                // were already inserted.
                return correctlymapped;
            }
            finally{
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return correctlymapped;
        }
        try {
            // A status change runs globalenabledisable first, which adds or removes dependency and
            // RCA rows for the rule's current attributes. The comparison ignores case.
            if (!status.equalsIgnoreCase(prerulestatus)) {
                String[] rulestosave = new String[1];
                rulestosave[0] = logprops.get("ruleid");
                String type = logprops.get("savetype");
                // When status is "-1" from a blank form, type stays the save type, which
                // globalenabledisable handles as an enable.
                if (Integer.parseInt(status) == 1) {
                    type = "enable";
                } else if (Integer.parseInt(status) == 0) {
                    type = "disable";
                }
                EventLogUtil.globalenabledisable(Integer.parseInt(status), rulestosave, ruletype, type);
                    }

            // Updates the existing profile in place with the thresholdid from logprops. The
            // returned id is written to the rule row.
            final int thrprofileid = EventLogUtil.thresholdProfileOperations("update", clearpollscount, pollstoretry, severity, rulename, thresholdid);            
            PreparedStatement ps2 = null, ps3 = null;

            String updatequery = "update AM_GLOBALEVENTLOGRULES set RULENAME=?,EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,CLEARTYPE=?,ISMESSAGEREGEX=?,MATCHRULES = ?,LOGTIME = ?, LOG_ENDTIME=?, CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?";

            // PostgreSQL gets the same statement with the two time columns cast from the bound
            // strings.
            if (DBQueryUtil.isPgsql()) {// PostgreSQL db Queries
                updatequery = "update AM_GLOBALEVENTLOGRULES set RULENAME=?,EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,CLEARTYPE=?,ISMESSAGEREGEX=?,MATCHRULES = ?,LOGTIME = CAST (? AS time), LOG_ENDTIME=CAST (? AS time),CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?";
            }

            ps2 = AMConnectionPool.getConnection().prepareStatement(updatequery);
            final String ruleid = logprops.get("ruleid");           
            ps2.setString(1, rulename);
            ps2.setString(2, eventid);
            ps2.setString(3, source);
            ps2.setString(4, category);
            ps2.setString(5, username);
            ps2.setString(6, eventtype);
            ps2.setString(7, message);
            ps2.setInt(8, Integer.parseInt(severity));
            ps2.setInt(9, Integer.parseInt(ruletype));
            ps2.setInt(10, Integer.parseInt(status));
            ps2.setString(11, logCategoryName);
            ps2.setInt(12, Integer.parseInt(scope));
            ps2.setInt(13, thrprofileid);
            ps2.setInt(14, Integer.parseInt(matchcount));
            ps2.setInt(15, Integer.parseInt(clearevent));
            ps2.setInt(16, Integer.parseInt(cleartype));
            ps2.setInt(17, Integer.parseInt(ismessageRegex));
            ps2.setInt(18, Integer.parseInt(matchRules));
            // A blank time is stored as midnight with seconds. The create path stores "00:00"
            // instead.
            if (log_starttime != null && !log_starttime.equals("")) {
                ps2.setString(19, String.valueOf(log_starttime));
            } else {
                ps2.setString(19, "00:00:00");
            }
            if (log_endtime != null && !log_endtime.equals("")) {
                ps2.setString(20, String.valueOf(log_endtime));
            } else {
                ps2.setString(20, "00:00:00");
            }
            ps2.setString(21, cleareventsource);
            ps2.setString(22, cleareventcategory);
            ps2.setString(23, cleareventusername);
            ps2.setInt(24, Integer.parseInt(timeFrame));
      
      
            
            // ruleid is the string from logprops. If it is missing or not a number, this throws
            // before the rule row is updated, and the method returns false.
            ps2.setInt(25, Integer.parseInt(ruleid));
            ps2.addBatch();
            // Runs immediately, before the batched update. Every AM_EVENTLOGRESOURCESTATUS row of
            // the rule is cleared, so time-window and 24-hour tracking start fresh after an edit.
            ruleDeleteWhileEdit(Integer.parseInt(ruleid));
            try {
              if (ps2 != null) {
                    ps2.executeBatch();
                    ps2.clearBatch();
                    ps2.close();
                }

                // Renames the rule's attributes through a named query from DBQueryUtil with two
                // placeholders: the new display name and the rule id.
                String[] params = {"?","?"};
                String updatequery1 = DBQueryUtil.getDBQuery("am.saveLogRuleConfiguration.updateQuery",params);
                ps3 = AMConnectionPool.getPreparedStatement(updatequery1);
                ps3.setString(1, "EventLog Rule :"+rulename);
                ps3.setLong(2, Long.parseLong(ruleid));
                ps3.executeUpdate();

                // On a managed server the same rename is also queued through
                // EnterpriseUtil.addUpdateQueryToFile. Single quotes in the name are doubled
                // because the name is concatenated into the SQL text.
                if(EnterpriseUtil.isManagedServer()) {
                    ArrayList<Long> attributeIds = EventLogUtil.getAttributeIdsForRuleId(Long.parseLong(ruleid));
                    EnterpriseUtil.addUpdateQueryToFile(" UPDATE AM_ATTRIBUTES SET DISPLAYNAME='EventLog Rule :"+String.valueOf(rulename).replace("'", "''")+"' WHERE ATTRIBUTEID in ("+attributeIds.toString().substring(1, attributeIds.toString().length()-1)+")");
                }

                // Attributes are reconciled only for WindowsEventLogs rules. Other categories just
                // refresh the cache.
                if ("WindowsEventLogs".equals(logCategoryName)) {
                    // Same scope as before: only the difference is applied. prescope must be
                    // present, otherwise this throws and the method returns false.
                    if (prescope.equals(scope)) {
                        if ("1".equals(scope)) {
                            // healthids[0] lists the attribute ids to drop and healthids[1] the
                            // health ids to add.
                            String[] healthids = EventLogUtil.getResourcetypetodeleteandinsert(false, logprops,associatedmontypes);
                            if (healthids[0] != null && healthids[0].trim().length() > 0) {//when the current and previous scope are same,if any resource type is deleted
                                EventLogUtil.deleteResourceGroups(logprops, healthids[0]);
                            }
                            if (healthids[1] != null && healthids[1].trim().length() > 0) {//when the current and previous scope are same,if any resource type is added
                                EventLogUtil.insertResourceGroups(healthids[1], logprops);
                            }
                        }
                        else if ("2".equals(scope)) {
                            //delete and insert the modified resource ids
                            String[] residstodelandinsert = getResourceidstodeleteandinsert(logprops,false);
                            if (residstodelandinsert[0] != null && residstodelandinsert[0].trim().length() > 0) {//when the current and previous scope are same,if any resourceids are deleted or not selected
                                // residstodelandinsert[0] holds every resource currently mapped to
                                // the rule. All those mapper and RCA rows are removed, and the
                                // full selection is inserted again below.
                                EventLogUtil.deleteResourceidfromRCAMapper(residstodelandinsert[0], false, logprops);
                            }
                            if (logprops.get("resourceids") != null && logprops.get("resourceids").length() > 0) {//when the current and previous scope are same,if any resourceids are  added
                                EventLogUtil.insertselectedResidinRCAMapper(logprops.get("resourceids"), logprops);
                            }
                        }
                        else if("3".equalsIgnoreCase(scope)) {
                            // Scope 3 rebuilds only when the group changed. The same haid leaves
                            // the mappings as they are.
                            String prehaid = "";
                            rs = AMConnectionPool.executeQueryStmt("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID="+Integer.parseInt(ruleid));
                            if(rs.next()) {
                                prehaid = rs.getString("HAID");
                            }
                            AMConnectionPool.closeResultSet(rs);
                            // Points the rule at the new group. The children of the new group are
                            // filtered to supported types, every old resource mapping is dropped,
                            // and the filtered list is inserted.
                            if(haid != null && !haid.equals(prehaid)) {
                                AMConnectionPool.executeUpdateStmt("update AM_EVENTLOGHAIDMAPPER set HAID="+Integer.parseInt(haid) +" where RULEID="+Integer.parseInt(ruleid));
                                ArrayList childResIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(haid));
                                String resIds = "", prefix="";
                                for (int j = 0; j < childResIds.size(); j++) {
                                   resIds += (prefix +  (childResIds.get(j)));
                                   prefix = ",";
                                }
                                resIds = EventLogUtil.filterOnlywindowsandWMIMonitors(resIds);
                                logprops.put("resourceids", resIds);
                                String[] residstodelandinsert2 = getResourceidstodeleteandinsert(logprops,false);
                                if (residstodelandinsert2[0] != null && residstodelandinsert2[0].trim().length() > 0) {//when the current and previous scope are same,if any resourceids are deleted or not selected
                                    EventLogUtil.deleteResourceidfromRCAMapper(residstodelandinsert2[0], false, logprops);
                                }
                                if(resIds != null && resIds.length() > 0){
                                    EventLogUtil.insertselectedResidinRCAMapper(resIds, logprops);
                                }
                            }
                        }
                    }
                    else{
                        // The scope changed, so the rows of the old scope are undone first and the
                        // new scope is built afterwards.
                        EventLogUtil.resetPreviousState(logprops, prescope, scope,associatedmontypes);

                        if ("0".equals(scope)) {
                            // Coming from scope 1, checkavailable true excludes the types that
                            // already have an attribute, so only the missing types are added.
                            if(prescope.equals("1")) {
                                EventLogUtil.applyforAllMonitors(logprops, true);
                            }
                            else{
                                EventLogUtil.applyforAllMonitors(logprops, false);
                            }
                        }
                        else if ("1".equals(scope)) {
                            // Coming from scope 2 or 3, resetPreviousState deleted all attributes,
                            // so every selected type is added again. Coming from scope 0, it kept
                            // the selected types and nothing is added here.
                            if ("2".equals(prescope) || "3".equals(prescope)) {
                                String[] residstoreset = EventLogUtil.getResourcetypetodeleteandinsert(false, logprops,associatedmontypes);
                                EventLogUtil.insertResourceGroups(residstoreset[1], logprops);
                            }
                        }
                        else if ("2".equals(scope) || "3".equals(scope)) {
                            // Scope 3 also records the group. The resource ids already in logprops
                            // are then mapped.
                            if("3".equals(scope)) {
                                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGHAIDMAPPER(RULEID,HAID) values("+Long.parseLong(ruleid)+","+Long.parseLong(logprops.get("haid"))+")");
                            }
                            String toinsrtids = logprops.get("resourceids");
                            EventLogUtil.insertselectedResidinRCAMapper(toinsrtids, logprops);
                        }
                    }
                }
                // Reloads the cached rule details once the edit has reached this point.
                AMAttributesCache.refreshEventLogCache();
            }
            catch(Exception e){
                e.printStackTrace();
                return correctlymapped;
            }
            finally{
                AMConnectionPool.closePreparedStatement(ps3);
            }
            return correctlymapped;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Compares the resource types that already have an attribute for the rule with the
	 * "type#healthid" entries in assignedmontypes. Returns [0], the attribute ids of types no
	 * longer selected, and [1], the health ids newly selected; each is a comma list or empty.
	 * Example: existing types A (health 10, attribute 500) and B (health 11, attribute 501) with
	 * selection "B#11" and "C#12" give ["500","12"].
	 */
	public static String[] getResourcetypetodeleteandinsert(
			boolean reset, HashMap<String,String> logprops,String[] assignedmontypes) {
		ResultSet rs = null;
		String[] toretrnids = new String[2];
		try {
			String ruleid=logprops.get("ruleid");
			HashMap<String,String> selectedhids=new HashMap<String,String>();
			String todeletehealthids="";
			String toinserthealthids="";
			String[] echvalue = null;
			StringBuilder healthids = new StringBuilder();
			String idsselected="-11"; 
			HashMap<String,String> attributeineventlog=new HashMap<String,String>();
			// When reset is true the selection stays empty, so every existing attribute is
			// returned for deletion and nothing is returned for insertion.
			if (!reset) {
				String[][]  WINHealth = new String[assignedmontypes.length][2];
				for (int jj = 0; jj < assignedmontypes.length; jj++) {
					echvalue = assignedmontypes[jj].split("#");
					WINHealth[jj][0] = echvalue[0];
					WINHealth[jj][1] = echvalue[1];
					healthids.append(echvalue[1] + ",");
					selectedhids.put(echvalue[1], echvalue[1]);
				}
				idsselected=healthids.toString();
				idsselected=idsselected.substring(0,idsselected.length()-1);
			}
			String qryforrestype="select RESOURCETYPE,att.ATTRIBUTEID from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING am on att.ATTRIBUTEID=am.ATTRIBUTEID where am.RULEID="+Long.parseLong(ruleid);
			rs=AMConnectionPool.executeQueryStmt(qryforrestype);
			StringBuilder sb=new StringBuilder();
			while(rs.next()){
				sb.append(rs.getString(1)+",");
				attributeineventlog.put(rs.getString(1),rs.getString(2));
			}
			if(rs != null ){
				rs.close();
			}
			
			String restypes=sb.toString();
			if(restypes!= null && restypes.trim().length()  > 0){
				restypes=restypes.substring(0, restypes.length()-1);
			}
			String[] restypearray=restypes.split(",");
			HashMap<String,String> prehealthids=new HashMap<String,String>();
			for(String eachtype:restypearray){
				// The existing types are keyed by health id so they can be compared directly with
				// the selected health ids.
				prehealthids.put(AMAttributesCache.getHealthId(eachtype), eachtype);
			}
			sb=new StringBuilder();
			// Seeded with "-1" so the list below is never empty.
			sb.append("-1");
			Set<String> keyset=selectedhids.keySet();
			Iterator<String> it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				if(prehealthids.containsKey(key)){
					prehealthids.remove(key);
					sb.append(","+key);
				}
			}
			String unchangedhealthids=sb.toString();
			// Every health id present on both sides is removed from both maps. selectedhids then
			// holds only additions and prehealthids only removals.
			String[] unchangedarr=unchangedhealthids.split(",");
			for(String eachval:unchangedarr){
				selectedhids.remove(eachval);
			}
			// For each type that was removed, the attribute id is looked up by type name in
			// attributeineventlog.
			if(prehealthids.size()>0){
			sb=new StringBuilder();
			keyset=prehealthids.keySet();
			it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				String val=prehealthids.get(key);
				String attributeid=attributeineventlog.get(val);
				sb.append(attributeid+",");
			}
			todeletehealthids=sb.toString();
			if(todeletehealthids != null && todeletehealthids.length()>0){
				todeletehealthids=todeletehealthids.substring(0, todeletehealthids.length()-1);
			}
			}
			// The keys that remain are the health ids to insert.
			if(selectedhids.size()>0){
			sb=new StringBuilder();
			keyset=selectedhids.keySet();
			it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				sb.append(key+",");
			}
			toinserthealthids=sb.toString();
			if(toinserthealthids != null && toinserthealthids.length()>0){
				toinserthealthids=toinserthealthids.substring(0, toinserthealthids.length()-1);
			}
			}
			toretrnids[0]=todeletehealthids;
			toretrnids[1]=toinserthealthids;
		} catch (Exception e) {
			// Any failure returns the array as filled so far, possibly with nulls, and nothing is
			// logged. For example, an empty assignedmontypes makes the trailing-comma substring
			// throw.
			return toretrnids;
		} finally {
			if(rs!= null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toretrnids;
	}

	/**
	 * Turns the keys of a resource type map into type to health attribute id, using
	 * AMAttributesCache. The values of residintype are ignored. A type whose health id does not
	 * parse ends the loop, and the pairs mapped so far are returned.
	 */
	public static HashMap<String, Long> getHealthidfortype(HashMap residintype) {
		HashMap<String, Long> mappingdetails=new HashMap<String, Long>();
		try {
			
			Set keys = residintype.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";
			while(it.hasNext()){
				key = it.next();
				mappingdetails.put(key, Long.parseLong(AMAttributesCache.getHealthId(key)));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mappingdetails;
	}

	/**
	 * Batch-inserts one AM_EVENTLOGRESOURCEIDMAPPER row per entry for the rule in logprops. A
	 * non-numeric entry or rule id throws while the batch is being built, so nothing is inserted.
	 */
	public static void insertinResourceIdMapper(String[] serverlistarr, HashMap<String,String> logprops) {
		ResultSet rs = null;
		try {
			if(serverlistarr != null && serverlistarr.length > 0){
			String insertqry="insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values(?,?) ";
			PreparedStatement ps3 = AMConnectionPool.getConnection().prepareStatement(insertqry);
			for(String resid:serverlistarr){
				ps3.setInt(1, Integer.parseInt(logprops.get("ruleid")));
				// An empty entry, such as the result of splitting an empty string, is stored as
				// resource -1.
				if("".equals(resid)){
					resid="-1";
				}
				ps3.setInt(2, Integer.parseInt(resid));
				ps3.addBatch();
			}
			
			{
				SQLException e=null;
				try {  // executing batch insert
					if (ps3 != null) {
						ps3.executeBatch();
						ps3.clearBatch();
						ps3.close();
					}
				}		catch (SQLException exception) {
					AMLog.debug(exception);
					e=exception;
					// Logs every chained exception of a failed batch.
					while (e.getNextException()!=null)  {
					   AMLog.debug(e.getNextException());
					   e=e.getNextException();
					}   
					AMLog.debug("error message"+exception.getMessage());
				}catch (Exception exc) {
					exc.printStackTrace();
				} 
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

	/**
	 * For each resource type to health id entry, inserts a new EventLogRuleMatched attribute named
	 * after the rule and maps it to the rule in AM_EVENTLOGATTRIBUTEMAPPING. Returns a map from
	 * health id (as a string) to the new attribute id. Ids are the current maximum plus one at
	 * each step; for example, a maximum of 900 with two types gives 901 and then 902.
	 */
	public static HashMap<String, Long> createandMapAttributes(HashMap<String, Long> mappingdetails,HashMap<String,String> logprops) {
		PreparedStatement psQuery=null;
		HashMap<String, Long> winattrmapping=new HashMap<String, Long>();
		try {
			Set keys = mappingdetails.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";
			int tempattributeid = DBUtil.getMaxAttributeId();
			int attrIdToUpdate = tempattributeid + 1;
			while(it.hasNext()){
				key = it.next();
				// A type gets an attribute only while the current maximum id is positive. Skipped
				// types are absent from the result.
				if(tempattributeid > 0){
					long healthid=mappingdetails.get(key);
					tempattributeid = tempattributeid + 1 ;
					try{
						psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
						psQuery.setLong(1,tempattributeid);
						psQuery.setString(2,key);
						psQuery.setString(3,"EventLog Rule :"+logprops.get("rulename"));
						psQuery.executeUpdate();
					}                
					catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+Long.parseLong(logprops.get("ruleid"))+")"); 
					// A dependency row is added only for an enabled rule with scope 0 or 1 outside
					// an admin server. Scopes 2 and 3 get their RCA rows per resource in
					// insertRcaMapping.
					if(!("2".equals(logprops.get("rulescope")) || "3".equals(logprops.get("rulescope"))) && "1".equals(logprops.get("status"))){
						if(!(EnterpriseUtil.isAdminServer())){						

							String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + healthid +","+tempattributeid+")";
							AMConnectionPool.executeUpdateStmt(WINquery);
						}						
					}
					// Keyed by the health id as a string, which is how insertRcaMapping looks it
					// up.
					winattrmapping.put(""+healthid,(long) tempattributeid);
				}
				// Re-reading the maximum means the next id follows the row just inserted. If the
				// insert failed, the same id is tried again for the next type.
				tempattributeid = DBUtil.getMaxAttributeId();
			}
            // Runs even when no attribute was created. attrIdToUpdate is the first id this call
            // could assign.
            AttributesGlobalCache.updateAttributesDetailsinCache(attrIdToUpdate, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return winattrmapping;
	}

	/**
	 * Removes the listed rule attribute ids together with their dependencies, RCA rows, alerts and
	 * events, drops them from the attribute cache, and unmaps them from the rule. deletehealthid
	 * carries attribute ids, namely the [0] list from getResourcetypetodeleteandinsert. Returns
	 * true once the delete statements have run.
	 */
	public static boolean deleteResourceGroups(HashMap<String,String> logprops,String deletehealthid) {
		ResultSet rs1 = null;
		boolean resourcedeleted=false;
		try {
			String validateddeletehealthid = AMSecurityUtil.getLongArrayasString(deletehealthid);
			StringBuilder builder=new StringBuilder();
			String ruleid=logprops.get("ruleid");
			String rulesAttrList 	= "-1";
			String rulesAttrStrList 	= "'-1'";
			rulesAttrList 					= validateddeletehealthid;
			String[] deletehealthidarr=validateddeletehealthid.split(",");
			// ALERT and EVENT hold the attribute id as text in CATEGORY, so a quoted list is
			// built. Example: "500,501" becomes '-1','500','501'.
			for(String eachval:deletehealthidarr){
				rulesAttrStrList+=",'"+eachval+"'";
			}
			// The unquoted list is used for the numeric id columns.
			String deletequery2="delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+")";
			String deletequery3="delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")";
			String deletequery4="delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+rulesAttrList+")";
			String deletequery5="delete from ALERT where CATEGORY in ("+rulesAttrStrList+")";
			String deletequery6="delete from EVENT where CATEGORY in ("+rulesAttrStrList+")";
			AMConnectionPool.executeUpdateStmt(deletequery2);
			AMConnectionPool.executeUpdateStmt(deletequery3);
			AMConnectionPool.executeUpdateStmt(deletequery4);
			AMConnectionPool.executeUpdateStmt(deletequery5);
			AMConnectionPool.executeUpdateStmt(deletequery6);
			AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
			// Unmaps only these attributes from the rule. Other attributes of the rule stay.
			AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+Long.parseLong(ruleid)+" and  ATTRIBUTEID in ("+validateddeletehealthid+")");
			resourcedeleted=true;
			
			String applyRCAresids="select am.RESOURCEID,am.TYPE from AM_ManagedObject am inner join AM_HOSTEVENTLOGSTATUS ah on am.RESOURCEID=ah.RESOURCEID where am.TYPE in (select RESOURCETYPE from AM_ATTRIBUTES"+
			" where ATTRIBUTEID in ("+validateddeletehealthid+")"+
			" and TYPE=2) and ah.STATUS=1";
			rs1=AMConnectionPool.executeQueryStmt(applyRCAresids);
			while(rs1.next()){
				int Resid=rs1.getInt("RESOURCEID");
				String valueforvmwareclass=rs1.getString("TYPE");
			}
			AMConnectionPool.closeStatement(rs1);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs1!=null){
				AMConnectionPool.closeStatement(rs1);
			}
		}
		return resourcedeleted;
	}

	/**
	 * Detaches resources from a rule. It deletes their AM_EVENTLOGRESOURCEIDMAPPER rows, the RCA
	 * rows linking them to any of the rule's attributes, and the alerts and events whose category
	 * is one of those attributes and whose source is one of these resources. Returns true when all
	 * statements have run.
	 */
	public static boolean deleteResourceidfromRCAMapper(String deleteresid,boolean deleteattributes, HashMap<String,String> logprops) {
		ResultSet rs=null;
		boolean isdeleted=false;
		Long ruleIDLong = null;
		try {
			String ruleid=logprops.get("ruleid");
			ruleIDLong=Long.parseLong(ruleid);
			String validatedDeleteresid = AMSecurityUtil.getLongArrayasString(deleteresid);
			StringBuilder attributeidb=new StringBuilder();
			// "-1" keeps the IN list valid when the rule has no attributes.
			attributeidb.append("-1");
			String qryforattribute="select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleIDLong;
			rs=AMConnectionPool.executeQueryStmt(qryforattribute);
			while(rs.next()){
				attributeidb.append(","+rs.getLong(1));
			}
			String attributeid=attributeidb.toString();
			// Every listed resource is removed from the rule's resource mapping, whether or not it
			// had RCA rows.
			AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+validatedDeleteresid+") and RULEID="+ruleIDLong);
			String todeletequery="delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeid+") and PARENTRESOURCEID in ("+validatedDeleteresid+")";
			AMConnectionPool.executeUpdateStmt(todeletequery);
			// With deleteattributes true, every attribute of the rule is deleted as well, not only
			// those used by these resources.
			if(deleteattributes){
				AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ATTRIBUTEID in ("+attributeid+")");
				AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+attributeid+")");
				AttributesGlobalCache.removeAttributesFromCache(attributeid);
			}
			String[] resids=validatedDeleteresid.split(",");
			StringBuilder attributeidsb=new StringBuilder();
			String[] atttrarry=attributeid.split(",");
			for(String atr:atttrarry){
				attributeidsb.append("'"+atr+"',");
			}
			// Drops the trailing comma, so "-1,500" becomes '-1','500'.
			String strngattr=attributeidsb.substring(0, attributeidsb.length()-1);
			// Alerts and events are removed resource by resource, with the resource id as SOURCE.
			for(String rsid:resids){
				AMConnectionPool.executeUpdateStmt("delete from ALERT where category in ("+strngattr+") and SOURCE ="+rsid);
				AMConnectionPool.executeUpdateStmt("delete from EVENT where CATEGORY in("+strngattr+") and SOURCE="+rsid);
			}
			isdeleted=true;		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return isdeleted;
	}

	/**
	 * Returns [0], every resource id currently mapped to the rule, and [1], the ids in
	 * logprops["resourceids"] not yet mapped; both are comma lists and may be empty. Example:
	 * mapped 5 and 6 with selection "6,7" give ["5,6","7"]. The order of [1] follows the HashSet.
	 * Returns null on any error.
	 */
	public static String[] getResourceidstodeleteandinsert(HashMap<String,String> logprops,boolean typechanged) {
		String[] toretrnids=new String[2];
		ResultSet rs=null;
		Long ruleIdLong = null;
		try {
			String toinsertresid="";
			String todeleteresid="";
			String selectedresids=logprops.get("resourceids");
			// When typechanged is true or the selection is empty, "-1" is used, so [1] lists only
			// "-1". A null selection throws here and the method returns null.
			if(typechanged || selectedresids.isEmpty()){
				selectedresids="-1";
			}
			String ruleid=logprops.get("ruleid");
			
			ruleIdLong = Long.parseLong(ruleid);
			String validatedSelectedresids = AMSecurityUtil.getLongArrayasString(selectedresids);

			StringBuilder builder=new StringBuilder();

			// No filter on the selection: every mapped resource lands in the delete list.
			String todeletequery="select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RULEID="+ruleIdLong;
			try{
				rs=AMConnectionPool.executeQueryStmt(todeletequery);
				while(rs.next()){
					builder.append(rs.getString(1)+",");
				}
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			todeleteresid=builder.toString();
			if(todeleteresid!= null && todeleteresid.trim().length() > 0 ){
				todeleteresid=todeleteresid.substring(0,todeleteresid.length()-1);	
			}
			toretrnids[0]=todeleteresid;
			builder=new StringBuilder();
			HashSet<String> hs=new HashSet<String>();
			String[] arr=validatedSelectedresids.split(",");
			for(String echval:arr){
				hs.add(echval);
			}
			// Already mapped ids are removed from the selection set, leaving only new ones.
			String toinsertquery="select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+validatedSelectedresids+") and RULEID="+ruleIdLong;
			try{
				rs=AMConnectionPool.executeQueryStmt(toinsertquery);
				while(rs.next()){
					hs.remove(rs.getString(1));
				}
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			Iterator it=hs.iterator();
			while(it.hasNext()){
				String aa=it.next().toString();
				builder.append(aa+",");
			}
			toinsertresid=builder.toString();
			if(toinsertresid != null && toinsertresid.trim().length()>0){
				toinsertresid=toinsertresid.substring(0,toinsertresid.length()-1);
			}
			toretrnids[1]=toinsertresid;
			return toretrnids;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes AM_RCAMAPPER rows that tie each resource's health attribute to the rule attribute on
	 * the same resource. On an admin server nothing is written, but true is still returned.
	 * Otherwise it returns true once the batch step is reached, even if the batch throws; false
	 * comes only from an error while building the batch.
	 */
	public static boolean insertRcaMapping(HashMap<String,Long> mappingdetails, HashMap<String, Long> winattrmapping,HashMap<String, ArrayList<Long>> residintype,HashMap<String,String> logprops) {
		ResultSet rs=null;
		boolean rcamapped=false;
		try {
			if(!EnterpriseUtil.isAdminServer()){
				Statement s = AMConnectionPool.getConnection().createStatement();
				StringBuilder healthids=new StringBuilder();
				// Enabled rules with scope 0 or 1 use every managed object of the mapped types.
				// They also use managed objects listed in AM_VM_GUESTOSMAPPING with a Windows
				// guest OS whose type has a health attribute in winattrmapping.
				if(!("2".equals(logprops.get("rulescope")) || "3".equals(logprops.get("rulescope"))) && "1".equals(logprops.get("status"))){
					Set<String> keys = mappingdetails.keySet();
					Iterator<String> it = keys.iterator();
					String key = "";
					while(it.hasNext()){
						key = it.next();
						// Health id 7601 is left out of the first query. Resources of that type
						// can still come back through the guest OS part of the union.
						if(!"7601".equals(key)){
							healthids.append(mappingdetails.get(key)+",");
						}
					}
					// The substring drops the trailing comma. An empty mapping leaves the builder
					// empty, the substring throws, and false is returned.
					String queryforrcamapper="select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES " +
					" inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where "+
					" AM_ATTRIBUTES.ATTRIBUTEID in("+healthids.substring(0, healthids.length()-1)+") union "+
					"(select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from "+
					" AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where "+ 
					" mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
					rs=AMConnectionPool.executeQueryStmt(queryforrcamapper);
					while(rs.next()){
						int resourceid=rs.getInt("RESOURCEID");
						long healthID = rs.getLong("ATTRIBUTEID");
						if(winattrmapping.get(""+healthID) != null){
							s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceid+","+healthID+","+resourceid+","+winattrmapping.get(""+healthID)+")");
						}
					}
				}
				else if("WindowsEventLogs".equals(logprops.get("logCategoryName")) && "1".equals(logprops.get("status"))){
					// Enabled WindowsEventLogs rules with scope 2 or 3 write rows only for the
					// selected resources grouped in residintype.
					Set<String> keys = mappingdetails.keySet();
					Iterator<String> it = keys.iterator();
					String restype = "";
					while(it.hasNext()){
						restype = it.next();
						long monhealtid=mappingdetails.get(restype);
						ArrayList<Long> residselected=residintype.get(restype);
						// residintype must contain every type in mappingdetails. In
						// addorEditeventLog one map is derived from the other.
						Iterator<Long> itl = residselected.iterator();
						while(itl.hasNext()){
							long resid1=itl.next();
							s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid1+","+monhealtid+","+resid1+","+winattrmapping.get(""+monhealtid)+")");
						}			
	
					}
				}
				// The outcome of the batch is not logged; the statement is only closed.
				try {
					s.executeBatch();
					s.close();
				} catch (Exception e) {
					if(s!=null){
						s.close();
					}
				}
				rcamapped=true;
			}else{
				rcamapped=true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return rcamapped;
	}

	/**
	 * Groups resource ids by their AM_ManagedObject TYPE. Example: ["5","6","9"] where 5 and 9 are
	 * of type A and 6 of type B give {A:[5,9], B:[6]}. Entries that are not integers are logged
	 * and skipped, and ids without a managed object are absent. The map holds ArrayList<Long>
	 * values although the signature is raw.
	 */
	public static HashMap getResourcetypeSelcted(String[] resourceids) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Integer> resIds = new ArrayList<>();
		AMConnectionPool.getInstance();
		HashMap<String,ArrayList<Long>> residandtype = new HashMap<String, ArrayList<Long>>();
		try {
			// An empty array returns an empty map without running a query.
			if(resourceids.length > 0){
				for (int i = 0; i < resourceids.length; i++) {
					try {
						resIds.add(Integer.parseInt(resourceids[i]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(resIds.size() > 0){
					// One placeholder per valid id, bound in the loop below.
					String query = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID"+DBQueryUtil.getInPreparedStmt(resIds.size());
					ps = AMConnectionPool.getPreparedStatement(query);
					for(int i=0;i<resIds.size();i++){
						ps.setInt((i+1), resIds.get(i));
					}
					rs = ps.executeQuery();
					ArrayList<Long> resid = null;
					String restype= "";
					while(rs.next()){
						restype = rs.getString(2);
						// Each type's list is created on its first row and extended afterwards.
						if(residandtype.containsKey(restype)){
							resid = residandtype.get(restype);
							resid.add(rs.getLong(1));
						}else{
							resid = new ArrayList<Long>();
							resid.add(rs.getLong(1));
							residandtype.put(restype,resid);
						}
					}
					if(rs != null){
						rs.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return residandtype;
		}finally{
			if (rs!=null) {
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return residandtype;
	}

	/**
	 * Maps a rule to every Windows and VirtualMachine resource type that has a health attribute.
	 * It creates one attribute per type, named from logprops displayname, and maps it to the rule.
	 * When status is "1", it also adds dependency rows and, outside an admin server, RCA rows for
	 * managed objects of those types and for Windows guest VMs.
	 */
	public static void applyforAllMonitors(HashMap<String, String> logprops,boolean checkavailable) {
		ResultSet rs = null;
		String rulename = logprops.get("displayname");
		String ruleid = logprops.get("ruleid");
		String status = logprops.get("status");
		Long ruleIdLong = null;
		PreparedStatement psQuery = null;
		try {
			ruleIdLong = Long.parseLong(ruleid);
			
			String[][] WINHealth = null;
			String restypecondn ="";
			List<String> resType = new ArrayList<String>();

			if (checkavailable) {  // fetching the resourcetype to exclude	
				String qury = "select RESOURCETYPE from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING ae on att.ATTRIBUTEID=ae.ATTRIBUTEID where ae.RULEID="+ruleIdLong;
				try {
					rs = AMConnectionPool.executeQueryStmt(qury);
					// "-1" keeps the NOT IN list non-empty when the rule has no attributes yet.
					resType.add("-1");
					while(rs.next()){
						resType.add(rs.getString(1));
					}
					
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				// Types that already have an attribute for the rule are excluded. A scope change
				// from 1 to 0 therefore only adds the missing types.
				restypecondn = " and am.RESOURCETYPE NOT "+ DBQueryUtil.getInPreparedStmt(resType.size());
			}
			String healthquery = "select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am "
					+ " inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE "
					+ "where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2"+restypecondn;
			try {
				// A scrollable result set lets last() give the row count, so the array can be
				// sized before the rows are read.
				psQuery=AMConnectionPool.getConnection().prepareStatement(healthquery, ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				if (checkavailable) {  // Set the string in prepared statement			
					for(int i=0;i<resType.size();i++){
						psQuery.setString((i+1), resType.get(i));
					}
				}
				rs = AMConnectionPool.executeQuery(psQuery);
				int rowcountis = 0;
				// Jumps to the last row for its number and then rewinds, because the array size
				// must be known first.
				if (rs.last()) {
					rowcountis = rs.getRow();
					// Move to beginning 
					rs.beforeFirst();
				}
				int kk=0;
				WINHealth = new String[rowcountis][2];
				while (rs.next()) {
					WINHealth[kk][0] = rs.getString(1);
					WINHealth[kk][1] = rs.getString(2);
					kk++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
				}
			}
			HashMap winattrmapping = new HashMap<String,String>();
			// Allocates ids as the current maximum plus one for each type. If the health query
			// failed, WINHealth is still null and the loop throws into the outer catch.
			int tempattributeid = DBUtil.getMaxAttributeId();
			int attrToUpdateinCache = tempattributeid+1;
			for(int i=0;i<WINHealth.length;i++){
				if (tempattributeid > 0) {
					tempattributeid = tempattributeid+1;
					try {
						psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID"
								+ ",RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
						psQuery.setLong(1, tempattributeid);
						psQuery.setString(2, WINHealth[i][0]);
						psQuery.setString(3, "EventLog Rule :"+rulename);
						psQuery.executeUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					
					String query = "insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+ruleIdLong+")";
					AMConnectionPool.executeUpdateStmt(query);
					if("1".equals(status)){
						String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("
								+ Long.parseLong(WINHealth[i][1])
								+ ","
								+ tempattributeid + ")";
						AMConnectionPool.executeUpdateStmt(WINquery);
					}
					winattrmapping.put(WINHealth[i][1], tempattributeid);
				}
				tempattributeid = DBUtil.getMaxAttributeId();
			}
			if(winattrmapping.size()>0){
				AttributesGlobalCache.updateAttributesDetailsinCache(attrToUpdateinCache,true);
			}
			if("1".equals(status)){  // using the attributeid get Resourceid
				StringBuilder healthid= new StringBuilder();
				for(int i=0;i<WINHealth.length;i++){
					// Health id 7601 is not added to the first query's list. The closing "-1"
					// makes the trailing comma valid.
					if(!"7601".equals(WINHealth[i][1])){
						healthid.append(Long.parseLong(WINHealth[i][1])+",");
					}
				}
				healthid.append("-1");
				String queryforrcamapper = 
				"(select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES "
				+ " inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where "
				+ " AM_ATTRIBUTES.ATTRIBUTEID in("+healthid+")) " 
				+ " union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,"
				+ "AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' "
				+ "and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
				try {
					rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
					String rcaquery="";
					int resourceid = -1;
					// Rows are queued only outside an admin server and only for health ids that
					// got a new attribute.
					if (!EnterpriseUtil.isAdminServer()) {
						Statement s = AMConnectionPool.getConnection()
								.createStatement();
						while (rs.next()) {
							resourceid = rs.getInt("RESOURCEID");
							String healthID = rs.getString("ATTRIBUTEID");
							if(winattrmapping.get(healthID) != null){
								rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID"
										+ ",CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID)"
										+ " values("
										+ resourceid
										+ ","
										+ Long.parseLong(healthID)
										+ ","
										+ resourceid
										+ ","
										+ Long.parseLong(String.valueOf(winattrmapping
												.get(healthID))) + ")";
								s.addBatch(rcaquery);
							}
						}
						try {
							s.executeBatch();
							s.close();
						} catch (Exception e) {
							if (s != null) {
								s.close();
							}
						}
					}
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the new scope on the rule and removes what the previous scope created that the new
	 * scope will not reuse. Going from 0 to 2 or 3 drops all attributes, 0 to 1 drops the
	 * attributes of types missing from associatedmontypes, and 1 to 2 or 3 drops all type
	 * attributes. Leaving 2 or 3 detaches all resources and drops all attributes. Other
	 * transitions, such as 1 to 0, change only the scope column.
	 */
	public static void resetPreviousState(HashMap<String, String> logprops,String prescope,String currentscope, String[] associatedmontypes) {
		Long ruleIdLong = null;
		try {
			String ruleid = logprops.get("ruleid");
			ruleIdLong = Long.parseLong(ruleid);
			// The scope column is written first. The cleanup below runs even if it later fails
			// part way.
			AMConnectionPool.executeUpdateStmt("update AM_GLOBALEVENTLOGRULES set RULESCOPE="+Integer.parseInt(currentscope)+" where RULEID="+ruleIdLong);
			if("2".equals(currentscope) || "3".equals(currentscope)) {
				if("0".equals(prescope)){
					deleteAllMonitorsState(logprops, false, associatedmontypes);
				}else if("1".equals(prescope)){
					String[] residstoreset = getResourcetypetodeleteandinsert(true, logprops, associatedmontypes);
					deleteResourceGroups(logprops,residstoreset[0]); // delete the selected group id
				}
				if("2".equals(prescope) || "3".equals(prescope)){
					// typechanged true makes [0] contain every mapped resource. All of them are
					// detached, and with deleteattributes true every rule attribute is dropped.
					String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
					deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
				}
			}else {
				if("2".equals(prescope) || "3".equals(prescope)){
					String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
					deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
					// Leaving scope 3 also forgets the rule's group.
					if("3".equals(prescope)) {
						AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleIdLong);
					}
				}else if("0".equals(prescope) && "1".equals(currentscope)){
					deleteAllMonitorsState(logprops, true, associatedmontypes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rule attributes and everything that hangs off them: alerts, events, dependency rows,
	 * RCA rows, rule mappings and cache entries. With deleteothers true it keeps the attributes
	 * whose resource type appears in assignedmontypes ("type#healthid" entries) and deletes the
	 * rest. With false it deletes all attributes of the rule.
	 */
	public static void deleteAllMonitorsState(HashMap<String, String> logprops,	boolean deleteothers,String[] assignedmontypes) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Long ruleIDLong = null;
		
		try {
			String ruleid = logprops.get("ruleid");			
			ruleIDLong = Long.parseLong(ruleid);
			String rulesAttrList = "-1";
			String rulesAttrStrList = "'-1'";
			// Only the type part of each "type#healthid" entry is used.
			if(deleteothers){
				String[] echvalue = new String [2];
				ArrayList notrestypes = new ArrayList<String>();
				for(int jj =0;jj<assignedmontypes.length;jj++){
					echvalue = assignedmontypes[jj].split("#");
					notrestypes.add(echvalue[0]);
				}
				// Placeholder 1 is the rule id and the kept types start at placeholder 2, so
				// binding starts at index 2.
				ps = AMConnectionPool.getPreparedStatement("select att.ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING ae inner join AM_ATTRIBUTES att on ae.ATTRIBUTEID =att.ATTRIBUTEID where RULEID=? and att.RESOURCETYPE not "+DBQueryUtil.getInPreparedStmt(notrestypes.size()));
				ps.setLong(1, ruleIDLong);
				int j=2;
				for(int i=0;i<notrestypes.size();i++){
					ps.setString(j, (String)notrestypes.get(i));
					j++;
				}
			}else{
				ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=?");
				ps.setLong(1, ruleIDLong);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Builds the numeric list and the quoted list that the ALERT and EVENT CATEGORY
				// columns need, both seeded with "-1".
				rulesAttrList+=","+rs.getInt("ATTRIBUTEID");
				rulesAttrStrList+=",'"+rs.getInt("ATTRIBUTEID")+"'";
			}
			rs.close();
			String deletequery1 = "delete from ALERT where CATEGORY in" + " ("
					+ rulesAttrStrList + ")";
			String deletequery2 = "delete from EVENT where CATEGORY in" + " ("
					+ rulesAttrStrList + ")";
			String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in"
					+ " (" + rulesAttrList + ")";
			String deletequery4 = "delete from AM_RCAMAPPER where"
					+ " CHILD_RESOURCEATTRIBUTEMAPPERID in" + " (" + rulesAttrList
					+ ")";
			String deletequery5 = "delete from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="
					+ ruleIDLong + " and ATTRIBUTEID in" + " (" + rulesAttrList + ")";
			String deletequery7 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in"
					+ " (" + rulesAttrList + ")";
			
			AMConnectionPool.executeUpdateStmt(deletequery1);
			AMConnectionPool.executeUpdateStmt(deletequery2);
			AMConnectionPool.executeUpdateStmt(deletequery3);
			AMConnectionPool.executeUpdateStmt(deletequery4);
			AMConnectionPool.executeUpdateStmt(deletequery5);
			AMConnectionPool.executeUpdateStmt(deletequery7);
			
			// Drops the same ids from the attribute cache so that no stale entries remain after
			// the deletes.
			AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Maps the given resource ids to the rule. For each resource type found, it reuses the rule's
	 * attribute for that type or creates one through getAttributeIdForResourceidMapping. It then
	 * batches one AM_EVENTLOGRESOURCEIDMAPPER row per resource. For an enabled rule outside an
	 * admin server it also batches an RCA row from the type's health attribute to the rule
	 * attribute. logprops needs ruleid and status, and displayname when attributes must be
	 * created.
	 */
	public static void insertselectedResidinRCAMapper(String inserresids,HashMap<String, String> logprops){
		String ruleid = logprops.get("ruleid");
		String status = logprops.get("status");
		String restypehealthid = "";
		try {
			inserresids.split(",");
			String eachattribute="-1";
			// Element 0 maps type to resource ids and element 1 maps type to the rule attribute
			// id.
			Object[] mappedrestpes = getAttributeIdForResourceidMapping(inserresids, logprops);
			HashMap<String,ArrayList<String>> restypematched = (HashMap) mappedrestpes[0];
			HashMap<String,String> attributeidsmapping = (HashMap)mappedrestpes[1];
			Set<String> keys = restypematched.keySet();
			Iterator<String> it = keys.iterator();
			ArrayList<String> matchedresids = null;
			String key ="";
			Statement s = AMConnectionPool.getConnection().createStatement();
			String rcaquery= "", rsmapperyqry="";

			
			while(it.hasNext()){
				key = it.next();
				matchedresids = restypematched.get(key);
				eachattribute = attributeidsmapping.get(key);
				// The health id comes from the cache by type. A type without one makes
				// Long.parseLong throw below, and the batch is dropped before anything runs.
				restypehealthid = String.valueOf(AMAttributesCache.getHealthId(key));
				Iterator<String> itres = matchedresids.iterator(); 
				while(itres.hasNext()){
					String resourcecidindvl = itres.next();
					
					// Disabled rules and admin servers still get the resource mapping rows, but no
					// RCA rows.
					if ("1".equals(status) && !EnterpriseUtil.isAdminServer()) {
						rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("
								+ Long.parseLong(resourcecidindvl)
								+ ","
								+ Long.parseLong(restypehealthid)
								+ ","
								+ Long.parseLong(resourcecidindvl)
								+ ","
								+ Long.parseLong(eachattribute)
								+ ")";
						s.addBatch(rcaquery);
					}
					// The resource mapping row is queued for every resource in every case.
					rsmapperyqry = "insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values ("
							+ Long.parseLong(ruleid)
							+ ","
							+ Long.parseLong(resourcecidindvl) + ")";
					s.addBatch(rsmapperyqry);
				}
			}
			try {
				s.executeBatch();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (s != null) {
					s.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {type to resource ids, type to rule attribute id} for the given resources. The left
	 * join finds the rule's existing attribute for each resource's type. When none exists,
	 * generateAttribute creates it, once per type. On error the returned array can hold nulls.
	 */
	public static Object[] getAttributeIdForResourceidMapping(String resourceids,HashMap<String, String> logprops) {
		ResultSet rs = null;
		PreparedStatement prepStmt = null;
		HashMap<String, ArrayList<String>> restypematched = new HashMap<String, ArrayList<String>>();
		HashMap<String, String> attributeidsmapping = new HashMap<String, String>();
		String ruleid = logprops.get("ruleid");
		String[] resourceidArray = null;
		Object[] ob = new Object[2];
		try {
			// An empty input becomes "-1", which matches no managed object and yields empty maps.
			if(resourceids.isEmpty()){
				resourceids = "-1";
			}
			AMSecurityUtil.parseLongArray(resourceids);
			resourceidArray = resourceids.split(",");
			// The rule id is concatenated after parsing. The resource ids are bound through one
			// placeholder each.
			String query = "select mo.RESOURCEID,mo.TYPE,att.ATTRIBUTEID from AM_ManagedObject mo left join AM_ATTRIBUTES att"
					+ " on mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID ="
					+ Long.parseLong(ruleid) + " ) where RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceidArray.length);
			prepStmt = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceidArray.length; i++) {
				prepStmt.setLong((i + 1), AMSecurityUtil.parseLong(resourceidArray[i]));
			}
			rs = AMConnectionPool.executeQuery(prepStmt);
			String resid = "";
			String restype = "";
			String attretype = "";
			while (rs.next()) {
				resid = String.valueOf(rs.getInt("RESOURCEID"));
				restype = rs.getString(2);
				attretype = rs.getString(3);
				// Only the first row of a type decides its attribute id. Later rows of the same
				// type just add the resource.
				if (restypematched.containsKey(restype)) {
					ArrayList<String> residlist = restypematched.get(restype);
					residlist.add(resid);
				} else {
					ArrayList<String> residlist = new ArrayList<String>();
					residlist.add(resid);
					restypematched.put(restype, residlist);
					String attributeid = rs.getString(3);
					// A null attribute means the rule has no attribute for this type yet.
					if (attributeid == null) {
						attributeid = generateAttribute(restype, logprops);
					}
					attributeidsmapping.put(restype, attributeid);
				}
			}
			ob[0] = restypematched;
			ob[1] = attributeidsmapping;
		} catch (Exception e) {
			e.printStackTrace();
			return ob;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
		return ob;
	}

	/**
	 * Creates one EventLogRuleMatched attribute for the resource type with id equal to the current
	 * maximum plus one. The display name comes from logprops displayname. The attribute is mapped
	 * to logprops ruleid and added to the cache, and its id is returned as a string. "-1" is
	 * returned when the maximum is not positive or the first insert fails.
	 */
	public static String generateAttribute(String resourcetype,HashMap<String, String> logprops) {
		PreparedStatement psQuery = null;
		String attributeid = "-1";
		try {
			int tempattributeid = DBUtil.getMaxAttributeId();
			// The new id is taken from the current maximum, so it follows whatever the table holds
			// at this moment.
			if (tempattributeid > 0) {
				tempattributeid = tempattributeid + 1;
				String rulename = logprops.get("displayname");
				String ruleid = logprops.get("ruleid");
				psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID"
						+ ",RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
				psQuery.setLong(1, tempattributeid);
				psQuery.setString(2, resourcetype);
				psQuery.setString(3, "EventLog Rule :" + rulename);
				psQuery.executeUpdate();
				String eventlogattributemapping = "insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("
						+ tempattributeid + "," + Long.parseLong(ruleid) + ")";
				AMConnectionPool.executeUpdateStmt (eventlogattributemapping);
				attributeid = String.valueOf(tempattributeid);
				AttributesGlobalCache.updateAttributesDetailsinCache(attributeid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return attributeid;
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		return attributeid;
	}

    /**
     * Deletes the comma-listed rules of the given rule type. Their threshold profiles, attributes,
     * dependencies, RCA rows, alerts, events, resource and group mappings, status rows and user
     * entries are removed as well. Returns true once at least one rule has been processed. An
     * exception stops the loop, and the rules handled before it stay deleted.
     */
    public static boolean deleteEventLogRules(String rules, String ruletype) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        boolean isdeleted = false;
        Long ruleIDLong = null;
        try {
                // A trailing comma, for example "12,13,", is trimmed before validation.
                rules = ((rules != null && rules.trim().endsWith(",")) ? rules.trim().substring(0, rules.lastIndexOf(",")) : rules);
            String validatedRuleID =  AMSecurityUtil.getLongArrayasString(rules);
            // The threshold profiles of all listed rules are deleted first, from both the table
            // and the cache. If no profile is found, the substring below throws and nothing else
            // is deleted.
            rs1 = AMConnectionPool.executeQueryStmt("select distinct THRESHOLDID from AM_GLOBALEVENTLOGRULES where RULEID in (" + validatedRuleID + ")");
            StringBuffer thresholids = new StringBuffer();
            while(rs1.next()){
            	thresholids.append(rs1.getInt("THRESHOLDID")+",");
            }
            rs1.close();
            String thrids = thresholids.substring(0, thresholids.length()-1);
            AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in ("+thrids+")");
            // Each profile is also removed from the threshold cache.
            for(String threshid : thrids.split(",")){
            	AMCacheHandler.deleteThresholdProfile(threshid);
            }
        	String[] rulestodelete = rules.split(",");
            for (int i = 0; i < rulestodelete.length; i++) {
                ruleIDLong = Long.parseLong(rulestodelete[i]);
                String rulesAttrList = "-1";
                String rulesAttrStrList ="'-1'";
                rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleIDLong);
                while(rs.next()){
                	rulesAttrList = rulesAttrList+","+rs.getInt("ATTRIBUTEID");
                	rulesAttrStrList = rulesAttrStrList+",'"+rs.getInt("ATTRIBUTEID")+"'";
                }
                rs.close();

                // The rule row is deleted only when it also has this RULETYPE. The other deletes
                // key on the rule id alone.
                String deletequery1 = "DELETE FROM AM_GLOBALEVENTLOGRULES WHERE RULEID="+ruleIDLong+" AND RULETYPE="+ Long.parseLong(ruletype); 
                String deletequery2 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + rulesAttrList + ")";
                String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
                String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+ rulesAttrList + ")";
                String deletequery5 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                String deletequery6 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                String deletequery8 = "delete from AM_EVENTLOGRESOURCEIDMAPPER where RULEID="+ruleIDLong;
                String deletequery9 = "delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleIDLong;
                String deletequery10 = "delete from AM_EVENTLOGRESOURCESTATUS where RULEID="+ruleIDLong;

                AMConnectionPool.executeUpdateStmt(deletequery1);
                AMConnectionPool.executeUpdateStmt(deletequery2);
                AMConnectionPool.executeUpdateStmt(deletequery3);
                AMConnectionPool.executeUpdateStmt(deletequery4);
                AMConnectionPool.executeUpdateStmt(deletequery5);
                AMConnectionPool.executeUpdateStmt(deletequery6);
                AMConnectionPool.executeUpdateStmt(deletequery8);
                AMConnectionPool.executeUpdateStmt(deletequery9);
                AMConnectionPool.executeUpdateStmt(deletequery10);

                // The attribute mapping is removed after the attribute rows, once its ids have
                // served the deletes above.
                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+ruleIDLong);
                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(rulestodelete[i]), 9);
                isdeleted = true;
                AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isdeleted;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs1);
        }
        return isdeleted;
    }

    /**
     * Stores in the request attribute "servertypelist" an insertion-ordered map from
     * "RESOURCETYPE#healthid" to [display name, marker]. The list covers Windows types other than
     * Windows95 and WindowsNT_Server, plus WMI types. For request attribute ruleScope "1", the
     * marker is the health id when the rule (request parameter ruleid) already covers that type
     * and null otherwise. For other scopes it is null.
     */
    public static void getAllSupportedServerTypes(HttpServletRequest request){
        try{
            ResultSet rs = null;
            HashMap<String, ArrayList<String>> servertypemap = new LinkedHashMap<>();
            String wmiMontitorsqry = "select MONTYPE from WMICONFIGDETAILS where LOGSCREATED='true'";
            List<String> wmiTypes = new ArrayList<>();
            try {
                rs = AMConnectionPool.executeQueryStmt(wmiMontitorsqry);
                // "-1" keeps the IN list non-empty when no WMI type has LOGSCREATED set to "true".
                wmiTypes.add("-1");
                while(rs.next()){
                    wmiTypes.add(rs.getString(1));    
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // The fourth column is NULL here. The scope 1 query below fills it.
            String servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,NULL from  AM_ManagedResourceType ar "+
                    "inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE "+
                    "where ((SUBGROUP ='Windows' and ar.RESOURCETYPE not in ('Windows95','WindowsNT_Server'))"+
                    " or ar.RESOURCETYPE"+DBQueryUtil.getInPreparedStmt(wmiTypes.size())+") and att.TYPE=2";  
            String ruleid = request.getParameter("ruleid");
            String scope = (String) request.getAttribute("ruleScope");
            List<Integer> inthealthIDs = new ArrayList<>();        
            // Scope 1 looks up the types the rule already covers and turns them into health ids
            // through the cache.
            if ("1".equalsIgnoreCase(scope)) {
                PreparedStatement ps = null;
                try {
                ps = AMConnectionPool.getPreparedStatement("select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID= ? )");
                ps.setLong(1, Long.parseLong(ruleid));
                StringBuilder sb1 = new StringBuilder();
                rs = ps.executeQuery();
                while (rs.next()) {
                    sb1.append(rs.getString(1) + ",");
                }
                String resourcetypes = sb1.toString();
                sb1 = new StringBuilder();
                String healthids = "";
                if (resourcetypes != null && resourcetypes.trim().length() > 0) {
                    String[] restypearray = resourcetypes.split(",");
                    for (String restype : restypearray) {
                        sb1.append(AMAttributesCache.getHealthId(restype) + ",");
                    }
                }
                healthids = sb1.toString();
                if (healthids != null && healthids.trim().length() > 0) {
                    healthids = healthids.substring(0, healthids.length() - 1);
                    inthealthIDs = Arrays.stream(healthids.split(",")).map(Integer::parseInt).collect(Collectors.toList());
                }
                // Scope 1 replaces the query. The left join fills the fourth column only for the
                // covered health ids, and every WMICONFIGDETAILS type is listed, not only those
                // with created logs.
                servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,att1.ATTRIBUTEID from AM_ManagedResourceType ar " +
                        "inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE " +
                        "left join AM_ATTRIBUTES att1 on att1.ATTRIBUTEID=att.ATTRIBUTEID  and att1.ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(inthealthIDs.size()) +
                        "where att.TYPE=2 and ((ar.SUBGROUP ='Windows' and ar.RESOURCETYPE not in " +
                        "('Windows95','WindowsNT_Server')) or ar.RESOURCETYPE in (select MONTYPE from WMICONFIGDETAILS))";
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }

            PreparedStatement ps1 = null;
            ResultSet servertypeset = null;
        try{
            ps1 = AMConnectionPool.getPreparedStatement(servertypeqry);
            // Binding follows the query chosen above: health ids for scope 1, WMI type names
            // otherwise.
            if ("1".equalsIgnoreCase(scope)) {
                for (int i = 0; i < inthealthIDs.size(); i++) {
                    ps1.setInt(i + 1, inthealthIDs.get(i));
                }
            } else {
                for (int i = 0; i < wmiTypes.size(); i++) {
                    ps1.setString(i + 1, wmiTypes.get(i));
                }
            }
                servertypeset = AMConnectionPool.executeQuery(ps1);
            while(servertypeset.next()){
                ArrayList<String> resourcetypedetails = new ArrayList<>();
                String healthid = servertypeset.getString(1);
                String reourcetype = servertypeset.getString(2);
                String diplayname = servertypeset.getString(3);
                String availrestype = servertypeset.getString(4);
                resourcetypedetails.add(diplayname);
                resourcetypedetails.add(availrestype);
                // Each key combines the type and its health id, so the page can split it at "#".
                servertypemap.put(reourcetype+"#"+healthid,resourcetypedetails);
            }
            request.setAttribute("servertypelist", servertypemap);
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
         AMConnectionPool.closeResultSetandPrepStmt(servertypeset, ps1);       
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes a log file rule type. Every rule whose RULETYPE equals the given id is deleted
     * through deleteEventLogRules, then the AM_RULETYPE row, and then the event log cache is
     * refreshed. Returns true unless an exception escapes.
     */
    public static boolean deleteLogFilerule(String eventID) {
        ResultSet rs = null;
        boolean isdeleted = false;
        Long eventIDLong = null;
        try{
        eventIDLong=Long.parseLong(eventID);
        String selQry="select RULEID from AM_GLOBALEVENTLOGRULES where RULETYPE="+eventIDLong;
        rs=AMConnectionPool.executeQueryStmt(selQry);
        StringBuilder ruleIds=new StringBuilder();
        String ruleId = "";
        while(rs.next()){
            ruleIds.append(rs.getString("RULEID")).append(",");
        }
        // With no rules of this type, only the type row is deleted.
        if(ruleIds.length()!=0){
        ruleId=ruleIds.substring(0, ruleIds.length()-1);
            deleteEventLogRules(ruleId, eventID);
        }
        String eventlogquery="delete from AM_RULETYPE where RULETYPE="+eventIDLong;
        AMConnectionPool.executeUpdateStmt(eventlogquery);
          AMAttributesCache.refreshEventLogCache();
        isdeleted=true;
        }
        catch(Exception e){
            e.printStackTrace();
            return isdeleted;
        }
        finally
        {
        if(rs!=null){
        AMConnectionPool.closeStatement(rs);
        }
        }
        return isdeleted;
    }

        /**
         * Renames a rule type by updating its DESCRIPTION, the log file name that createRuleType
         * looks up. Returns true when the update ran, even if no row has that id.
         */
        public static boolean editLogFileName(String eventname, String eventID) {
        PreparedStatement psQuery = null;
        boolean isedited = false;
        try{
        String update="update AM_RULETYPE set DESCRIPTION=? where RULETYPE=?";
        psQuery=AMConnectionPool.getPreparedStatement(update);
        psQuery.setString(1,eventname);
        psQuery.setLong(2,Long.parseLong(eventID));
        psQuery.executeUpdate();
        isedited=true;
        }
        catch(Exception e){
            e.printStackTrace();
            return isedited;
        }
        finally{
         AMConnectionPool.closePreparedStatement(psQuery);
        }
        return isedited;
        }

    /**
     * Sets STATUS on each listed rule of the given rule type. When type is "disable", it removes
     * the rules' alerts, events, dependency rows and RCA rows but keeps their attributes. Any
     * other type re-creates the dependency rows (except for scopes 2 and 3) and, outside an admin
     * server, the RCA rows from the rule's existing attributes. Returns true once at least one
     * rule has been handled.
     */
    public static boolean globalenabledisable(int status,String[] rulestosave, String ruletype, String type) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isdisabled = false;
        final String methodName="globalenabledisable";
        try{
             for(int i = 0 ; i < rulestosave.length; i++) {
                 try {
                    // An id that fails to parse is logged and that rule is skipped.
                    if(rulestosave[i] != null && !rulestosave[i].trim().equals("") && !rulestosave[i].trim().equalsIgnoreCase("null"))                 {
                    Long.parseLong(rulestosave[i]);
                 }
                 }catch(Exception e){
                 e.printStackTrace();
                 AMLog.debug("WinEventLog : "+methodName+" rulestosave parameter: "+rulestosave[i]+" seems incorrect. Error Message: "+e.getMessage());
                 continue;
                 }
                String update2 = "UPDATE AM_GLOBALEVENTLOGRULES SET STATUS=" + status + " WHERE RULEID=" + Long.parseLong(rulestosave[i])+" AND RULETYPE="+Long.parseLong(ruletype);
                AMConnectionPool.executeUpdateStmt(update2);

                 // The rule mappings stay in place, so enabling the rule again can rebuild its
                 // links from them.
                 if (type.equals("disable")) {
                     String rulesAttrList = "-1";
                     String rulesAttrStrList = "'-1'";
                    rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ Long.parseLong(rulestosave[i]));
                    while(rs.next()){
                        rulesAttrList = rulesAttrList+","+rs.getInt("ATTRIBUTEID");
                        rulesAttrStrList = rulesAttrStrList+",'"+rs.getInt("ATTRIBUTEID")+"'";
                    }

                    rs.close();

                    String deletequery1 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery2 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")";
                    String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
                    AMConnectionPool.executeUpdateStmt(deletequery1);
                    AMConnectionPool.executeUpdateStmt(deletequery2);
                    AMConnectionPool.executeUpdateStmt(deletequery3);
                    AMConnectionPool.executeUpdateStmt(deletequery4);
                    isdisabled = true;
                 }
                 else {
                // Enable path: the dependency and RCA links are rebuilt from the attributes the
                // rule still owns.
                String healthattributes = "";
                HashMap<String,String> eventAttrbDetails = new HashMap<>();
                StringBuffer sb = new StringBuffer();
                sb.append("-1");
                try {
                    // Pairs each rule attribute with the health attribute (TYPE 2) of the same
                    // resource type, keyed by health id. Health id 7601 is left out of the
                    // resource query list below but still gets its dependency row.
                    rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID="+ Long.parseLong(rulestosave[i])+" JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                    while (rs.next()) {
                        eventAttrbDetails.put(rs.getString(1), rs.getString(2));
                        if (rs.getInt(1) != 7601) {
                            sb.append("," + rs.getString(1));
                        }
                    }
                    healthattributes = sb.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
                // RULESCOPE defaults to "0" when the rule row is not found.
                String ruleScope = "0";
                rs = AMConnectionPool.executeQueryStmt("select RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=" + Long.parseLong(rulestosave[i]));
                while (rs.next()) {
                    ruleScope = rs.getString(1);
                }
                rs.close();
                if (eventAttrbDetails.size() > 0) {
                    // Scopes 2 and 3 get no dependency rows, matching how createandMapAttributes
                    // builds them.
                    if (!"2".equals(ruleScope) && !"3".equals(ruleScope)) {
                        try {
                            Iterator<String> itr = eventAttrbDetails.keySet().iterator();
                            ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)");
                            while (itr.hasNext()) {
                                String key = itr.next();
                                ps.setInt(1, Integer.parseInt(key));
                                ps.setInt(2, Integer.parseInt(eventAttrbDetails.get(key)));
                                ps.addBatch();
                            }
                            ps.executeBatch();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if(ps != null) {
                                    ps.close();
                                }
                                ps = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    List<String> queries = new ArrayList<>();
                    try {
                        // On an admin server only the cache refresh runs.
                        if (!EnterpriseUtil.isAdminServer()) {
                            List<Integer> inthealthIDs = Arrays.stream(healthattributes.split(",")).map(Integer::parseInt).collect(Collectors.toList());
                            String parsedhealthIds = inthealthIDs.toString().substring(1, inthealthIDs.toString().length() - 1);
                            String forresidqry = "(select AM_ManagedObject.RESOURCEID,ATTRIBUTEID from AM_ATTRIBUTES "
                                    + " inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE"
                                    + " where  AM_ATTRIBUTES.ATTRIBUTEID in(" + parsedhealthIds + "))"
                                    + " union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from "
                                    + " AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att"
                                    + " where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                            // For scopes 2 and 3 only the resources mapped to the rule get RCA
                            // rows.
                            if("2".equals(ruleScope) || "3".equals(ruleScope)) {
                                forresidqry = "select ae.RESOURCEID,att.ATTRIBUTEID from AM_EVENTLOGRESOURCEIDMAPPER ae "+
                                        "inner join  AM_ManagedObject am on am.RESOURCEID=ae.RESOURCEID " +
                                        "inner join AM_ATTRIBUTES att on att.RESOURCETYPE=am.TYPE " +
                                        "where att.TYPE=2 and ae.RULEID="+Long.parseLong(rulestosave[i]);
                            }
                            rs = AMConnectionPool.executeQueryStmt(forresidqry);
                            while (rs.next()) {
                                int resourceId = rs.getInt("RESOURCEID");
                                String healthID = rs.getString("ATTRIBUTEID");
                                // Only health ids that belong to the rule's types produce an RCA
                                // row.
                                if (eventAttrbDetails.get(healthID) != null) {
                                    queries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceId + "," + Long.parseLong(healthID) + "," + resourceId + "," + Long.parseLong(eventAttrbDetails.get(healthID)) + ")");
                                }
                            }
                            AMBatchStmtExecutor.executeBatchList(queries);
                        }
                        AMAttributesCache.refreshEventLogCache();
                        } catch (SQLException e) {
                            AMLog.debug((Exception) e);
                            for (SQLException exception = e; exception.getNextException() != null; exception = exception.getNextException()) {
                                AMLog.debug((Exception) exception.getNextException());
                            }
                            AMLog.debug("error message" + e.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                        }
                    }
                isdisabled = true;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return isdisabled;
        }
        finally
        {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isdisabled;
    }

    /** thresholdProfileOperations.
     * @param operation add/update/delete
     * @param clearpollscount clear poll count
     * @param pollstoretry polls to retry for the given severity
     * @param severity 1 for critical, 4 for warning
     * @param rulename name of the rule
     * @param thresholdid threshold pk, -1 to create a new one
     * @return int
     */
    public static int thresholdProfileOperations(String operation, String clearpollscount, String pollstoretry, String severity, String rulename, String thresholdid) {
        // When operation is "add" or "update", inserts a profile (thresholdid "-1") or updates the
        // given id, and returns the id used. Any other operation deletes the listed ids and
        // returns -1. Errors are printed, and the id known so far is returned.
        int thrprofileid = -1;
        PreparedStatement psQuery = null;
        try {
            // Poll counts default to 1. Only the count for the rule's severity takes pollstoretry.
            // Example: severity "4" with pollstoretry "3" gives critical 1 and warning 3.
            String criticalpolls = "1";                                                                                     //No I18N
            String warningpolls = "1";                                                                                      //No I18N
            if ("add".equals(operation) || "update".equals(operation)) {                                                                //No I18N
                if ("1".equals(severity)) {                                                                                               //No I18N
                    criticalpolls = pollstoretry;
                } else if ("4".equals(severity)) {                                                                                        //No I18N
                    warningpolls = pollstoretry;
                }
                // "-1" creates a profile with the next ID. Any other value is parsed and updated
                // in place.
                if ("-1".equals(thresholdid)) {                                                                           //No I18N
                    thrprofileid = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");                                                //No I18N
                    psQuery = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG (ID,NAME,CRITICAL_POLLSTOTRY,CLEAR_POLLSTOTRY,WARNING_POLLSTOTRY) values (?,?,?,?,?)");                                                                                                           //No I18N
                    psQuery.setLong(1, thrprofileid);
                    psQuery.setString(2, rulename);
                    psQuery.setLong(3, Long.parseLong(criticalpolls));
                    psQuery.setLong(4, Long.parseLong(clearpollscount));
                    psQuery.setLong(5, Long.parseLong(warningpolls));
                    psQuery.executeUpdate();
                } else {
                    thrprofileid = Integer.parseInt(thresholdid);
                    psQuery = AMConnectionPool.getPreparedStatement("update AM_THRESHOLDCONFIG set CRITICAL_POLLSTOTRY=?,CLEAR_POLLSTOTRY=?,WARNING_POLLSTOTRY=?,NAME=? where ID=?");                                                                                                      //No I18N
                    psQuery.setLong(1, Long.parseLong(criticalpolls));
                    psQuery.setLong(2, Long.parseLong(clearpollscount));
                    psQuery.setLong(3, Long.parseLong(warningpolls));
                    psQuery.setString(4, rulename);
                    psQuery.setLong(5, thrprofileid);
                    psQuery.executeUpdate();
                }
                // The threshold profile cache is filled only outside an admin server.
                if (EnterpriseUtil.isAdminServer() == false) {                                                           //No I18N
                    AMCacheHandler.setThresholdProfileinCache(thrprofileid);
                }
            } else {
                // thresholdid may be a comma list here. Each id is removed from the table and from
                // the cache.
                AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in ("+AMSecurityUtil.getLongArrayasString(thresholdid)+")");          //No I18N
                String[] metodelete = AMSecurityUtil.getLongArrayasString(thresholdid).split(",");
                for(String indthreshold : metodelete){
                     AMCacheHandler.deleteThresholdProfile(indthreshold);                                                       //No I18N
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(psQuery);
        }
        return thrprofileid;
    }//End of thresholdProfileOperations

    /** getManagedServerIndxtoDelete.
     * @param masid Managed Server ids mapped to their resource ids
     * @return String ids of the managed servers not in the map
     */
    public static String getManagedServerIndxtoDelete(HashMap<String, String> masid) {
        Iterator it = null;
        Set<String> keys = null;
        ResultSet rs = null;
        StringBuilder deleteMAS = new StringBuilder();
        try {
            keys = masid.keySet();
            it = keys.iterator();
            StringBuilder globalranges = new StringBuilder();
            String key = "";                                                                                            //No I18N
            while (it.hasNext()) {
                key = (String) it.next();
                // Each server id is multiplied by EnterpriseUtil.RANGE to get its global range
                // start. The query divides back, so it reports the servers whose range is not in
                // the map.
                globalranges.append(Long.parseLong(key) * EnterpriseUtil.RANGE).append(",");    //No I18N
            }
            // An empty map makes the substring throw. The catch then leaves the result empty.
            rs = AMConnectionPool.executeQueryStmt("select ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE + " as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE not in (" + globalranges.substring(0, globalranges.length() - 1) + ")");  //No I18N
            while (rs.next()) {
                long globrange = rs.getLong("SERVERID");                                                                    //No I18N
                deleteMAS.append(globrange).append(",");                                                                  //No I18N
            }
            // The trailing comma is dropped, so the result is a comma list such as "3,4".
            if (deleteMAS.length() > 0) {
                deleteMAS = new StringBuilder(deleteMAS.substring(0, deleteMAS.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return deleteMAS.toString();
    }

    /** findReplace.
     * @param str String
     * @param find String
     * @param replace String
     * @return String
     */
    public static String findReplace(String str, String find, String replace) {
        // A null argument returns null.
        if (str == null || find == null || replace == null) {
            return null;
        }
        String des = new String();
        // Works left to right and never rescans the inserted text. Example: ("a-b-c","-","+")
        // gives "a+b+c".
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

    /** getSupportedTypes.
     * @return ArrayList
     */
    public static ArrayList<String> getSupportedTypes() {
        // Returns the resource types of the Windows subgroup, followed by the WMI monitor types
        // whose ENABLED is "YES". On error it returns what was read so far.
        ResultSet rs = null;
        ArrayList<String> supportedtypes = new ArrayList<String>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE from AM_ManagedResourceType where SUBGROUP in ('Windows')");                 //No I18N
            while (rs.next()) {
                supportedtypes.add(rs.getString("RESOURCETYPE"));
            }
            rs.close();
            // The WMI types are appended after the Windows types, so this list decides what
            // filterOnlywindowsandWMIMonitors accepts.
            rs = AMConnectionPool.executeQueryStmt("select MONTYPE from WMICONFIGDETAILS where ENABLED='YES'");                     //No I18N
            while (rs.next()) {
                supportedtypes.add(rs.getString("MONTYPE"));            //No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return supportedtypes;
    }

    /** Function used to set the resourceids from the supported monitors under the given haid */
    public static void setResourceIdFromHaid(HashMap<String, String> logprops) {
        // Fills logprops["resourceids"] with the supported-type monitors found anywhere under the
        // group in logprops["haid"]. They are comma separated, and the value is "" when there are
        // none.
        try {
            String haid = logprops.get("haid");                                                                   //No I18N
            ArrayList<String> supportedTypes = EventLogUtil.getSupportedTypes();
            Vector<String> resids = new Vector<String>();
            HashSet<String> mappedmonitors = new HashSet<String>();
            // Parsed only to reject a non-numeric haid. On failure resourceids is left as it was.
            long lhaid = AMSecurityUtil.parseLong(haid);
            // Fills mappedmonitors with the ids of monitors of the supported types in the group
            // and its subgroups.
            ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haid,mappedmonitors,supportedTypes);
            Iterator monlistitr = mappedmonitors.iterator();
            StringBuilder sb = new StringBuilder();                
            while(monlistitr.hasNext()){
                sb.append((String)monlistitr.next()+",");                                                               //No I18N
            }
            if(sb.length()>0){
               logprops.put("resourceids", sb.substring(0,sb.length()-1));
            }
            else{
               logprops.put( "resourceids", "");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a parent group id with DBUtil.getFirstParentId and applies that group's rules to the
     * resources.
     */
    public static void applyEventLogRules(String resids){
        try {
            String haid = DBUtil.getFirstParentId(resids);
            applyEventLogRules(haid, resids);
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Function used to apply the EventLog Rule on the specified resourceid */
    public static void applyEventLogRules(String haid, String[] resourceids) {
        // Joins the array into a comma list. Example: {"7","8"} gives "7,8". An empty array does
        // nothing.
        if (haid != null && resourceids != null) {
            StringBuffer resids = new StringBuffer();
            for (String indresid : resourceids) {
                resids.append(indresid + ",");                                              //No I18N
            }
            if (resids.length() > 1) {
                applyEventLogRules(haid, resids.substring(0, resids.length() - 1));
            }
        }
    }//end of applyEventLogRules()

    /** Function used to apply the EventLog Rule on the specified resourceid */
    public static void applyEventLogRules(String haid, Vector<String> resourceids) {
        try {
            if (resourceids != null && haid != null) {
                Iterator<String> residitr = resourceids.iterator();
                StringBuilder residsbuf = new StringBuilder();
                while (residitr.hasNext()) {
                    residsbuf.append(residitr.next() + ",");          //No I18N
                }
                if (residsbuf.length() > 1) {
                    applyEventLogRules(haid, residsbuf.substring(0, residsbuf.length() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of applyEventLogRules()

    /**
     * Function used to apply the EventLog Rule on the specified resourceid
     */
    public static void applyEventLogRules(String haid, String resourceids) {
        try {
            // Blank inputs, or lists with no supported monitor, do nothing. Otherwise the rules
            // mapped to haid and its parent groups are assigned to the filtered resources.
            if (haid != null && resourceids != null && !haid.trim().equals("") && !resourceids.trim().equals("")) {//No I18N
                resourceids = filterOnlywindowsandWMIMonitors(resourceids);
                if (resourceids != null && resourceids.length() > 1) {//No I18N
                    ArrayList<HashMap<String, String>> logrules = getMappedLogRules(haid);                       //Getting Event log rules which are available for that haid as mapped
                    assignLogRulestoMonitor(resourceids, logrules);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of applyEventLogRules()

    /**
     * Function used to get all the mapped eventlog rules of the application
     */
    public static ArrayList<HashMap<String, String>> getMappedLogRules(String haid) {
        // Each returned map carries ruleid, status and displayname, which is enough for
        // insertselectedResidinRCAMapper and the later sync.
        ArrayList<HashMap<String, String>> ruleids = new ArrayList<HashMap<String, String>>();
        ResultSet rs = null;
        try {
            long haidLong = Long.parseLong(haid);
            StringBuffer parentgroups = new StringBuffer();
            Vector<String> parentmongroups = new Vector<String>();

            ParentChildRelationalUtil.getParentMGs(parentmongroups, haidLong + "");
            Iterator<String> itrgroups = parentmongroups.iterator();
            // We have to get the rules mapped for this application or for the groups above it in the hierarchy
            parentgroups.append(haidLong + "");
            while (itrgroups.hasNext()) {
                parentgroups.append("," + itrgroups.next());                         //No I18N
            }
            // The group list holds only longs, so concatenating it yields a plain numeric IN list.
            rs = AMConnectionPool.executeQueryStmt("select ah.RULEID,agr.STATUS,agr.RULENAME from AM_EVENTLOGHAIDMAPPER ah inner join AM_GLOBALEVENTLOGRULES agr on agr.RULEID=ah.RULEID where ah.HAID in " + "(" + parentgroups.toString() + ") ");          //No SQLCheck  No I18N
            while (rs.next()) {
                HashMap<String, String> logprops = new HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));                                                     //No I18N
                logprops.put("status", rs.getString("STATUS"));                                                     //No I18N
                logprops.put("displayname", rs.getString("RULENAME"));                                              //No I18N
                ruleids.add(logprops);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return ruleids;
    }//End of getMappedLogRules()

    /**
     * Function used to assign the logrules available for the specific monitor group
     */
    public static void assignLogRulestoMonitor(String resourceids, ArrayList<HashMap<String, String>> ruleids) {
        // For each rule, maps the resources to it. On an admin server it then reloads the whole
        // rule into logprops and queues an "add" task for each managed server with that server's
        // share of the resources. It also queues a delete task for every managed server that owns
        // none of them.
        ResultSet rs = null;
        try {
            String manresourceids = "";                                                                     //No I18N
            filterOnlywindowsandWMIMonitors(resourceids);
            Iterator<HashMap<String, String>> ruleitr = ruleids.iterator();
            HashMap<String, String> logprops = null;
            while (ruleitr.hasNext()) {
                logprops = ruleitr.next();
                // Adds the rule attributes, the resource mapping and the RCA rows locally before
                // any sync.
                EventLogUtil.insertselectedResidinRCAMapper(resourceids, logprops);
                if (EnterpriseUtil.isAdminServer()) {
                    EventLogUtil.assignlogvalues(logprops, logprops.get("ruleid"));     //we are syncing the rules to the managed severs
                    /**
                     * Get the Managed servers with the resids
                     */
                    HashMap<String, String> mappedservers = EnterpriseUtil.maptoManagedServers(resourceids);
                    // Key is a managed server id and the value is the comma list of its resources.
                    Set<String> masidkeys = mappedservers.keySet();
                    Iterator<String> masiter = masidkeys.iterator();
                    manresourceids = "";                                                                                      //No I18N
                    String apiurl = "/AppManager/xml/logrule";                                                                    //No I18N
                    String masIDs = "";                                                                                          //No I18N

                    // Marks the payload as an admin group add. resourceids is overwritten for each
                    // server inside the loop.
                    logprops.put("fromadmin", "true");                                                                            //No I18N
                    logprops.put("action", "add");                                                                                //No I18N
                    logprops.put("type", "monitorgroup");
                    while (masiter.hasNext()) {
                        masIDs = masiter.next();
                        manresourceids = mappedservers.get(masIDs);
                        // logprops is reused, so the last server's resources remain in it after
                        // the loop.
                        logprops.put("resourceids", manresourceids);
                        MASSyncUtil.addTasktoSync(logprops, apiurl, masIDs, "POST", 5, 1);
                    }
                    /**
                     * Getting index to delete
                     */
                    String masIdtodelete = getManagedServerIndxtoDelete(mappedservers);
                    if(masIdtodelete.length() > 0){
                        apiurl = "/AppManager/xml/logrule";                                                                //No I18N
                        HashMap<String,String> delerules = new HashMap<String,String>();
                        delerules.put("ruleids", logprops.get("ruleid"));                                                  //No I18N
                        delerules.put("TO_DELETE", "true");                                                                //No I18N
                        for(String masid : masIdtodelete.split(",")){                                               //No I18N
                           MASSyncUtil.addTasktoSync(delerules, apiurl, masid, "post", 5, 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }//End of assignLogRulestoMonitor()

    /**
     * Function used to fetch the Resource ids of Only windows and WMI monitors
     */
    public static String filterOnlywindowsandWMIMonitors(String resourceids) {
        // Returns the resource ids whose type is in getSupportedTypes, comma separated in query
        // order. Returns "" when none match or on error.
        ResultSet rs = null;
        PreparedStatement ps = null;
        String filteredresids = "";                                                     //No I18N
        try {
            Long[] validatedResourceID = AMSecurityUtil.getLongArray(resourceids);
            ArrayList<String> types = getSupportedTypes();
            // The type placeholders come first and the id placeholders after them, matching the
            // binding order below.
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE " + DBQueryUtil.getInPreparedStmt(types.size()) + " and RESOURCEID " + DBQueryUtil.getInPreparedStmt(validatedResourceID.length));  //No I18N
            int i = 1;
            for (String type : types) {
                ps.setString(i, type);
                i++;
            }

            for (long resid : validatedResourceID) {
                ps.setLong(i, resid);
                i++;
            }
            rs = ps.executeQuery();
            StringBuffer resids = new StringBuffer();
            while (rs.next()) {
                resids.append(rs.getString("RESOURCEID") + ",");                        //No I18N
            }
            // Drops the trailing comma.
            if (resids.length() > 1) {
                filteredresids = resids.substring(0, resids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filteredresids;
    }//End of filterOnlywindowsandWMIMonitors

    /**
     * Function used to assign the Logrule values from Global Logrules table to the mapped monitors
     */
    public static void assignlogvalues(HashMap logprops, String ruleid) {
        // Loads the rule row into logprops under the keys addorEditeventLog reads. It maps
        // RULESCOPE back to a monitorchooser name and, for scope 3, adds haid. resourceids,
        // savetype and displayname are written as null. prerulestatus and status both take the
        // stored STATUS.
        String rulename = null;
        String eventid = null;
        String source = null;
        String category = null;
        String username = null;
        String eventtype = null;
        String message = null;
        String severity = null;
        String ruletype = null;
        String status = null;
        String resourceids = null;
        String logCategoryName = null;
        String monitorchooser = null;
        String savetype = null;
        String displayname = null;
        String prerulestatus = null;
        String prescope = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=?");    //No I18N
            ps.setLong(1, Long.valueOf(ruleid));
            rs = ps.executeQuery();
            if (rs.next()) {
                rulename = rs.getString("RULENAME");
                eventid = rs.getString("EVENTID");
                source = rs.getString("SOURCE");
                category = rs.getString("CATEGORY");
                username = rs.getString("USERNAME");
                eventtype = rs.getString("EVENTTYPE");
                message = rs.getString("DESCRIPTIONSTRING");
                severity = rs.getString("ALERTSEVERITY");
                ruletype = rs.getString("RULETYPE");
                prerulestatus = rs.getString("STATUS");
                status = rs.getString("STATUS");
                logCategoryName = rs.getString("LOGCATEGORY");
                prescope = rs.getString("RULESCOPE");
            }
            // The reverse of the scope mapping in addorEditeventLog. An unknown or missing scope
            // leaves monitorchooser null.
            if("0".equals(prescope)){
                monitorchooser = "allmonitor";
            }
            else if("1".equals(prescope)){
                monitorchooser = "monitortype";
            }
            else if("2".equals(prescope)){
                monitorchooser = "monitorlist";
            }
            else if("3".equals(prescope)){
                monitorchooser = "monitorgroup";
            }
            logprops.put("rulename", rulename);                                                 //No I18N
            logprops.put("eventid", eventid);                                                   //No I18N
            logprops.put("source", source);                                                     //No I18N
            logprops.put("category", category);                                                 //No I18N
            logprops.put("username", username);                                                 //No I18N
            logprops.put("eventtype", eventtype);                                               //No I18N
            logprops.put("message", message);                                                   //No I18N
            logprops.put("severity", severity);                                                 //No I18N
            logprops.put("ruletype", ruletype);                                                 //No I18N
            logprops.put("status", status);                                                     //No I18N
            // These keys are put as null, which replaces any earlier value in logprops.
            logprops.put("resourceids", resourceids);                                           //No I18N
            logprops.put("logCategoryName", logCategoryName);                                   //No I18N
            logprops.put("monitorchooser", monitorchooser);                                       //No I18N
            logprops.put("savetype", savetype);                                                 //No I18N
            logprops.put("displayname", displayname);                                           //No I18N
            logprops.put("prerulestatus", prerulestatus);                                       //No I18N
            logprops.put("prescope", prescope);                                                 //No I18N
            logprops.put("ruleid", ruleid);                                                   //No I18N
            rs.close();
            AMConnectionPool.closePreparedStatement(ps);
            // Only group-scoped rules have a row in AM_EVENTLOGHAIDMAPPER.
            if("3".equals(prescope)){
                ps = AMConnectionPool.getPreparedStatement("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID=?");    //No I18N
                ps.setInt(1, Integer.parseInt(ruleid));
                rs = ps.executeQuery();
                if(rs.next()){
                    logprops.put("haid", rs.getString("HAID"));
                }
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }// end of assignlogvalues()

    /**
     * Function used to remove the monitors from eventlog when application is removed from mo group
     */
    public static void removemonitorFromEventLog(String[] resourceids,String haid) {
        // Joins the ids and delegates. An empty array does nothing.
        try {
            StringBuffer residsbuf = new StringBuffer();
            for (String resid : resourceids) {
                residsbuf.append(resid + ",");                                                      //No I18N
            }
            if (residsbuf.length() > 0) {
                removemonitorFromEventLog(residsbuf.substring(0, residsbuf.length() - 1),haid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//End Of removemonitorFromEventLog()

    /**
     * Function used to remove the monitors from eventlog when application is removed from mogroup
     */
    public static void removemonitorFromEventLog(String resourceids,String haid) {
        // For every rule mapped to the group haid, detaches the listed resources that are actually
        // mapped to that rule; the rule attributes are kept. On an admin server it also queues a
        // "remove" task for each managed server that owns some of those resources.
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RULEID from AM_EVENTLOGHAIDMAPPER where HAID=?");    //No I18N
            ps.setInt(1, Integer.parseInt(haid));
            rs = ps.executeQuery();
            ArrayList<HashMap<String, String>> matchedrules = new ArrayList<HashMap<String, String>>();
            while(rs.next()){
                HashMap<String, String> logprops = new HashMap<String, String>();                                               
                logprops.put("ruleid", rs.getString("RULEID"));                                                                //No I18N
                matchedrules.add(logprops);
            }
            rs.close();
            Iterator<HashMap<String, String>> ruleidsitr = matchedrules.iterator();
            while(ruleidsitr.hasNext()){
                HashMap<String, String> logprops = ruleidsitr.next();
                long ruleid = Long.parseLong(logprops.get("ruleid"));
                StringBuffer residslst = new StringBuffer();
                String validatedResourceids = AMSecurityUtil.getLongArrayasString(resourceids);
                // Only resources already mapped to this rule are detached.
                rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in (" + validatedResourceids + ") and RULEID=" + ruleid);   //No SQLCheck    //No I18N
                while (rs.next()) {
                    residslst.append(rs.getString("RESOURCEID") + ",");                                                         //No I18N
                }
                rs.close();
                // Rules that have none of the resources are left untouched.
                if (residslst.length() > 0) {
                    String reidstodelete = residslst.substring(0, residslst.length() - 1);
                    deleteResourceidfromRCAMapper(reidstodelete,false,logprops);
                    // logprops is reused for each managed server, with its own resource list.
                    if (EnterpriseUtil.isAdminServer()) {
                        HashMap<String, String> manservers = EnterpriseUtil.maptoManagedServers(reidstodelete);
                        Iterator it = null;
                        Set<String> keys = null;
                        keys = manservers.keySet();
                        it = keys.iterator();
                        String masid = "";                                                                                  //No I18N
                        while (it.hasNext()) {
                            masid = (String) it.next();
                            String manresids = manservers.get(masid);
                            logprops.put("resourceids", manresids);
                            logprops.put("fromadmin", "true");                                                              //No I18N
                            logprops.put("action", "remove");                                                               //No I18N
                            logprops.put("type", "monitorgroup");
                            String apiurl = "/AppManager/xml/logrule";                                                          //No I18N
                            MASSyncUtil.addTasktoSync(logprops, apiurl, masid, "post", 5, 1);

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }//End Of removemonitorFromEventLog()

	/**
	 * Runs the event script on the host through WMIUtil and returns the CSV rows as String arrays.
	 * The arguments are the interval in seconds, a quoted comma list of the log files (the
	 * mappedRules keys), the maximum number of events, and an optional Kerberos status. When the
	 * collector reports an error, "EventLogError#" plus the message becomes the first element. An
	 * exception returns null.
	 */
	public List getEventsAsList(Properties hostProps, long intervalinsec, HashMap<String, ArrayList> mappedRules) {
		List rows = new ArrayList();

		try {
			String username = "", password=""; //No I18N
			Vector toReturn=new Vector();
			String host = hostProps.getProperty("targetAddress");
			String resourcetype=hostProps.getProperty("resourceType");
			WMIDataCollector wdc = new WMIDataCollector();
			// Credentials are sent only for remote hosts. The local host is queried with empty
			// ones.
			if (!wdc.isResourceLocalHost(host)) {
				username = hostProps.getProperty("userName");
				password = hostProps.getProperty("password");
				
			}
			int timeout = 180;
			int numberOfEvents = 500;
			boolean powerShellEnabled = false;
			// TIMEOUT must be stored as an Integer. If it is missing or of another type, 180
			// seconds is kept.
			try { 
				timeout = (Integer)hostProps.get("TIMEOUT"); // get the timeout specified for the resource  
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// The global setting overrides the 500 events per poll. A missing or bad value
			// silently keeps 500.
			try {
				numberOfEvents = Integer.parseInt(DBUtil.getGlobalConfigValue("am.windows.eventlogs.count.per.polling"));
			} catch (Exception e) {
			}
			try {
				powerShellEnabled = DBUtil.getGlobalConfigValueasBoolean("am.windows.eventlogs.enable.powershell");
			} catch (Exception e) {
			}
			// event.ps1 is used only when PowerShell collection is enabled and the resource type
			// is not in Constants.psnotspported. Otherwise event.vbs is used.
			String scriptfile="event.vbs";

			if(powerShellEnabled && !Constants.psnotspported.contains(resourcetype)){
				scriptfile="event.ps1";
			}

			Vector attrcolumns = new Vector();
			Vector args = new Vector();
			args.add(String.valueOf(intervalinsec));

			Set<String> logfiles = mappedRules.keySet();
			Iterator<String> logfileitr = logfiles.iterator(); 
			StringBuffer logfilelist=new StringBuffer();
			while (logfileitr .hasNext()) { 
				logfilelist.append(logfileitr.next()+",");
			}
			// Example: keys "application" and "system" give "application,system" inside double
			// quotes. An empty mappedRules makes the substring throw, and the method returns null.
			args.add("\""+logfilelist.substring(0, logfilelist.length()-1) +"\"");
			args.add(String.valueOf(numberOfEvents));
			// The Kerberos status is appended only when the host properties carry one.
			if (hostProps.getProperty("kerberos_status") != null) {
            	String kerberosStatus=hostProps.getProperty("kerberos_status");
            	args.add(kerberosStatus);
            }
			WMIUtil wmiUtil=new WMIUtil();
			rows = wmiUtil.getOutputAsCSV(host, username, password, args, timeout, scriptfile);
			// Error rows reported by the script are detected only when there is output.
			if(rows != null && rows.size() > 0){
				rows = filterAndDetectErrors(rows, wmiUtil, host);
			}
			// The error marker is inserted at index 0. A caller can find it there while any event
			// rows remain after it.
			if (wmiUtil.errorMessage != null && !wmiUtil.errorMessage.isEmpty()) {
				AMLog.serverOut("EventLogUtil:getEventsAsList:: Error while collecting event logs for host: "
						+ host + " :: Error is: " + wmiUtil.errorMessage);
				if(rows == null){
					rows = new ArrayList();
				}
				rows.add(0, "EventLogError#"+wmiUtil.errorMessage);
			}
			return rows;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks at no more than the first five rows. If one begins with "Error #" in its first column,
	 * the whole result is discarded and that text becomes wmiUtil.errorMessage.
	 */
	private List filterAndDetectErrors(List rows, WMIUtil wmiUtil, String host) {
		
		if(rows == null || rows.size() == 0){
			return rows;
		}
		try {
			// Null or empty rows are skipped and still count toward the five.
			for (int i = 0; i < Math.min(5, rows.size()); i++) {
				String[] row = (String[]) rows.get(i);
				if(row == null || row.length == 0){
					continue;
				}
				String firstColumn = String.valueOf(row[0]).trim();
				if (firstColumn.startsWith("Error #")) 
				{
					wmiUtil.errorMessage = firstColumn;
					return new ArrayList();
				}

			}
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;

	}

	/**
	 * Splits one event text on the marker "val:" into eight trimmed fields: log file (lowercased),
	 * event id, source, category, user, event type, time and description. A missing description
	 * becomes "". Text after a further "val:" is dropped. With fewer than seven parts the method
	 * logs the text and returns null.
	 */
	public Vector toVector(String event){
		try{
			Vector toreturn=new Vector();
			// Example: "System val:7036 val:src val:cat val:usr val:4 val:t val:msg" gives
			// "system","7036","src","cat","usr","4","t","msg".
			String[] arr=event.split("val:");//No I18N

			String logFileName=arr[0].trim();

			// change the logfile name to lowercase.
			logFileName = logFileName.toLowerCase();

			String eventID=arr[1].trim();
			String source = arr[2].trim();
			String category = arr[3].trim();
			String user = arr[4].trim();
			String eventType=(arr[5]).trim();

			String collectiontime=arr[6].trim();
			StringBuffer Description=new StringBuffer();
			try{
				// The eighth part is optional. Without it the description is "".
				if(arr.length > 7){
					Description=Description.append(arr[7].trim());
				}
				else{
					Description=Description.append("");
				}

			}catch(Exception ex){
				Description=Description.append(" ");
			}

			toreturn.add(logFileName);
			toreturn.add(eventID);
			toreturn.add(source);
			toreturn.add(category);
			toreturn.add(user);
			toreturn.add(eventType);
			toreturn.add(collectiontime);
			toreturn.add(Description.toString());
			return toreturn;
		}
		catch(Exception ex){
			AMLog.debug("Error in converting to vector" +event);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Groups rule rows by their first entry, the log file type, and collects their second entry;
	 * both are parsed as ints. Example: [["3","10"],["3","11"],["5","12"]] gives {3:[10,11],
	 * 5:[12]}. Null or empty input returns null. A parse failure stops the grouping and returns
	 * the partial map.
	 */
	public static HashMap<Integer, ArrayList<Integer>> groupEventsByLogType(ArrayList allConfiguredRules) {

		HashMap<Integer, ArrayList<Integer>> events = null;

		if (allConfiguredRules == null || allConfiguredRules.size() == 0) {
			return events;
		}
		try {
			events = new HashMap<Integer, ArrayList<Integer>>();

			for (int i = 0; i < allConfiguredRules.size(); i++) {

				ArrayList al = (ArrayList)allConfiguredRules.get(i);
				if (al == null || al.size() == 0) 
					continue;

				// Rows that are null or empty are skipped. A non-numeric first entry ends the
				// loop.
				int logFileType = Integer.parseInt((String)al.get(0));

				ArrayList<Integer> alist = events.get(logFileType);
				if (alist == null) {
					alist = new ArrayList<Integer>();
					events.put(logFileType, alist);
				}
				alist.add(Integer.parseInt((String)al.get(1)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return events;
	}

	/**
	 * Reads conf/WMIConfigurations/<wmifile> and caches, per monitor type, each class's namespace,
	 * versions, group, names and property lists, the value conversions keyed
	 * "classId_MAPPINGNAME", and the first CONDITION value per class name. When createeventlogs is
	 * true, every EVENTLOGS/EVENT entry becomes a rule list filled with defaults, and the rules
	 * are created through createEventLogRules. Validation errors are collected and raised
	 * together, and the outer catch only prints them.
	 */
	public static void mapScalarandTabularattributes(String wmifile,String montype,boolean createeventlogs) 
	throws Exception
	{

		// These four types never create event log rules from the file, whatever the caller passed.
		if(montype.equals("LyncServer") || montype.equals("BizTalkServer")||montype.equals("ActiveDirectory")||montype.equals("NetworkPolicyServer")){
			createeventlogs=false;
		}
		HashMap WMIQueryClassDetails = new HashMap();
		HashMap<String, HashMap<String, String>> propValueConversion = new HashMap<String, HashMap<String, String>>();
		HashMap classConds = new HashMap();
		HashMap classProp = new HashMap();
		// The path is relative to the working directory, with the platform's separator.
		String fileName="."+File.separator+"conf"+File.separator+"WMIConfigurations"+File.separator+wmifile;// No i18n
		String servicetable=null;
		HashMap<String,ArrayList> eventlogs= new HashMap<String, ArrayList>();
		HashMap rulenames= new HashMap();
		StringBuffer xmlerror= new StringBuffer();
		HashMap<String,StringBuilder> versionclassmap = new HashMap<String, StringBuilder>();
		try { 
			// DocumentBuilder comes from AMSecurityUtil with all four flags false. A missing file
			// does nothing.
			DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false,false,false,false);
			File file = new File(fileName);	  
			if(file.exists()) 
			{
				Document doc = db.parse(file);
				Element rootElement = doc.getDocumentElement();
				NodeList nameSpaceList = rootElement.getElementsByTagName("NAMESPACE");
				int nameSpaceLength = nameSpaceList.getLength();
				for(int i=0;i<nameSpaceLength;i++)
				{
					Element currentNamespace = (Element)nameSpaceList.item(i);
					String path = currentNamespace.getAttribute("PATH");
					NodeList classNode = currentNamespace.getElementsByTagName("CLASS");
					for(int j = 0; j < classNode.getLength(); j++)
					{
						Element currentClass = (Element)classNode.item(j);
						String classId = currentClass.getAttribute("ID");
						String className = currentClass.getAttribute("NAME");
						HashMap classDetails = new HashMap();
						classDetails.put("Namespace",path);
						classDetails.put("Version",currentClass.getAttribute("APPVERSION"));
						classDetails.put("Group",currentClass.getAttribute("GROUP"));	  
						classDetails.put("ClassId",classId);	  
						classDetails.put("Classname",className);	  
						classDetails.put("AltClassname",currentClass.getAttribute("ALTERNATECLASS"));
						NodeList classProperty = currentClass.getElementsByTagName("PROPERTY");
						ArrayList<String> columns= new ArrayList<String>();
						ArrayList<String> wmiClassProperty = new ArrayList<String>();
						int classPropLength = classProperty.getLength();
						for(int k=0;k<classPropLength;k++)
						{
							Element childNode = (Element)classProperty.item(k);
							String name = childNode.getAttribute("NAME");
							String mappingName = childNode.getAttribute("MAPPINGNAME");
							columns.add(mappingName);
							wmiClassProperty.add(name);
							NodeList propertyValueConverison = childNode.getElementsByTagName("VALUE");
							if(propertyValueConverison.getLength() > 0)
							{
								HashMap<String, String> actvsdes = new HashMap<String, String>();
								for(int p=0; p<propertyValueConverison.getLength(); p++){
									Element valueNode = (Element)propertyValueConverison.item(p);
									String actualValue = valueNode.getAttribute("ACTUALVALUE");
									String desiredValue = valueNode.getAttribute("DESIREDVALUE");
									actvsdes.put(actualValue, desiredValue);
								}
								// Conversion maps exist only for properties that have VALUE
								// children, keyed by class id and mapping name.
								propValueConversion.put((classId+"_"+mappingName), actvsdes);
							}
						}
						NodeList classConditions=currentClass.getElementsByTagName("CONDITION");
						// Only the first CONDITION of a class is kept, keyed by class name.
						if(classConditions != null && classConditions.getLength()>0)
						{
							Element condition = (Element)classConditions.item(0);
							String value = condition.getAttribute("VALUE");
							classConds.put(className, value);
						}
						// The column list of each class is cached under "montype_classId".
						AMAttributesCache.setWMIClassAttributes(montype+"_"+classId,columns);
						classDetails.put("Classproperty",wmiClassProperty.toString());
						WMIQueryClassDetails.put(classId,classDetails);
					}            
				}            
				// All three per-type caches are replaced after every namespace has been read.
				AMAttributesCache.setWMIQueryClassDetails(montype,WMIQueryClassDetails);
				AMAttributesCache.setWMIPropValueConversion(montype,propValueConversion);
				AMAttributesCache.setWMIClassConditions(montype,classConds);

				rootElement.normalize();
				NodeList classlist = doc.getElementsByTagName("CLASS");
				int length = classlist.getLength();
				HashSet<String> scalartables = new HashSet<String>();
				HashSet<String> tabulartables = new HashSet<String>();
				for(int i=0;i<length;i++)
				{
					Node node = classlist.item(i);
					NamedNodeMap attributes = node.getAttributes();
					Node group = attributes.getNamedItem("GROUP");
					String tableid = attributes.getNamedItem("ID").getNodeValue();
					Node version=attributes.getNamedItem("VERSION");
					// VERSION may list several versions separated by commas. Each version collects
					// the class ids that apply to it.
					if(version !=null){
						String[] versionstoapply = version.getNodeValue().split(",");
						for(String vers : versionstoapply){
							if(versionclassmap.containsKey(vers)){
								StringBuilder classids   =  versionclassmap.get(vers);
								classids.append(tableid+",");
							}else{
								StringBuilder classids   =  new StringBuilder();
								classids.append(tableid+",");
								versionclassmap.put(vers, classids);
							}
						}
					}
					// A class with a GROUP attribute counts as scalar. Otherwise it counts as
					// tabular, and its MAPPINGNAME columns are collected.
					if(group != null)
					{
						scalartables.add(tableid);
					}
					else
					{
						tabulartables.add(tableid);
						ArrayList<String> wmiattributes = new ArrayList<String>();
						NodeList propertylist = node.getChildNodes();
						for(int j=0; j<propertylist.getLength(); j++)
						{
							Node property = propertylist.item(j);
							if(property != null && property.toString().trim().length()>0)
							{
								NamedNodeMap propattributes = property.getAttributes();
								Node mappingname = propattributes.getNamedItem("MAPPINGNAME");
								if(mappingname != null)
								{
									String mappedcolumn = mappingname.getNodeValue();
									wmiattributes.add(mappedcolumn);
								}	
							}
						}
					}	  
				}
				NodeList servicelist = rootElement.getElementsByTagName("SERVICES");//getting id for service table if services exists
				if(servicelist != null && servicelist.getLength()> 0)
				{
					Node servicenode = servicelist.item(0);
					NamedNodeMap attrs = servicenode.getAttributes();
					servicetable=attrs.getNamedItem("ID").getNodeValue();
				}
				// Rule creation is optional. The class caches above are filled in every case.
				if(createeventlogs){	
					HashMap<String, String> eventidmap = new HashMap<String, String>();
					NodeList eventLogslist = rootElement.getElementsByTagName("EVENTLOGS");
					int eventlogssize=eventLogslist.getLength();
					if(eventlogssize >0 ){
						for(int i=0;i<eventLogslist.getLength();i++)
						{


							Element eventLog = (Element)eventLogslist.item(i);
							// A missing LogFile is recorded as an error, but its events are still
							// grouped under "".
							String logfile=(eventLog.getAttributes().getNamedItem("LogFile")!=null)?eventLog.getAttributes().getNamedItem("LogFile").getNodeValue():"";
							if(logfile==null || logfile.trim().length() ==0){
								xmlerror.append(" logfile Missing in EVENTLOGS Tag |");
							}
							if(eventLog !=null){
								NodeList eventlist = eventLog.getElementsByTagName("EVENT");
								for(int k=0;k<eventlist.getLength();k++)
								{

									Element eventnode = (Element)eventlist.item(k);

									// Child element names such as RULENAME and EVENTID become the
									// keys of the detail map.
									Hashtable<String, String> eventLogRuleDetails = getEventLogRuleDetails(eventnode);
									if(eventLogRuleDetails == null || eventLogRuleDetails.size()==0){
										xmlerror.append(" Event Log Rule Details are missing");
									}	

									String rulename=eventLogRuleDetails.get("RULENAME");
									if("-1".equals(rulename) || rulename==null){
										xmlerror.append(" RULENAME Tag is missing for an Event |");
									}
									String eventid=eventLogRuleDetails.get("EVENTID");
									if("-1".equals(eventid) || eventid==null){
										xmlerror.append(" EVENTID Tag is missing for an Event |");
									}

									ArrayList logdetails = new ArrayList();
									String source=eventLogRuleDetails.get("SOURCE");
									String category=eventLogRuleDetails.get("CATEGORY");
									String username=eventLogRuleDetails.get("USERNAME");
									String eventtype=eventLogRuleDetails.get("EVENTTYPE");//0 or 1,2,3
									String discription=eventLogRuleDetails.get("DISCRIPTION");
									String severity=eventLogRuleDetails.get("SEVERITY");

									// Validating the SOURCE, CATEGORY, USERNAME, EVENTTYPE, DESCRIPTION, SEVERITY attribute values  in  EVENT Tag
									if(!isValid(source)){
										source="-1";
									}
									if(!isValid(category)){
										category="-1";
									}
									if(!isValid(username)){
										username="-1";
									}
									if(!isValid(eventtype)){
										eventtype="0";
									}
									if(!isValid(discription)){
										discription="-1";
									}
									if(!isValid(severity)){
										severity="1";
									}

									// forming ruleDetails arraylist for each rule(event) of each Event Logs file
									String matchcount=eventLogRuleDetails.get("MATCHCOUNT");
									String clearevent=eventLogRuleDetails.get("CLEAREVENT");
									String clearType=eventLogRuleDetails.get("CLEARTYPE");
									String isMsgRegex=eventLogRuleDetails.get("ISMESSAGEREGEX");
									String matchRules=eventLogRuleDetails.get("MATCHRULES");
									String logTime=eventLogRuleDetails.get("LOGTIME");
									String logEndTime=eventLogRuleDetails.get("LOG_ENDTIME");
									String cleareventsource=eventLogRuleDetails.get("CLEAREVENTSOURCE");
									String cleareventcategory=eventLogRuleDetails.get("CLEAREVENTCATEGORY");
									String cleareventusername=eventLogRuleDetails.get("CLEAREVENTUSERNAME");
									String pollstoretry=eventLogRuleDetails.get("ALARMCOUNT");
									String clearpollscount =eventLogRuleDetails.get("CLEARCOUNT");
									
									// Validating the MATCHCOUNT, CLEAREVENT, CLEARTYPE, MATCHRULES, ISMESSAGEREGEX attribute values  in  EVENT Tag
									if(!isValid(matchcount)){// default value if matchcount is empty
										matchcount="1";
									}
									// Giving both CLEAREVENT and CLEARCOUNT is recorded as an
									// error.
									if(isValid(clearevent) && isValid(clearpollscount)){
										xmlerror.append("| EVENT TAG Attributes cannot contain both CLEAREVENT Attribute and CLEARCOUNT Attribute");
									}
									if(!isValid(clearevent)){// default value if clearevent is empty
										clearevent="-1";
									}
									if(!isValid(clearType)){// default value CLEARTYPE is empty
										clearType="0";
									}
									if(!isValid(isMsgRegex)){// default value of ISMESSAGEREGEX is empty
										isMsgRegex="0";
									}
									if(!isValid(matchRules)){// default value MATCHRULES is empty
										matchRules="1";
									}
									if(!isValid(logTime)){
										logTime="";
									}
									if(!isValid(logEndTime)){
										logEndTime="";
									}
									if(!isValid(clearpollscount)){//default value for CLEARCOUNT is empty
										clearpollscount="1";
									}
									if(!isValid(pollstoretry)){// default value for retry intrval is empty
										pollstoretry="1";
									}

									// logdetails is positional and has 26 entries. Index 8 (ETYPE)
									// holds "-1" here and is replaced by the rule type in
									// createEventLogRules, so this order must not change.
									logdetails.add(rulename);// RULENAME
									logdetails.add(eventid);
									logdetails.add(source);
									logdetails.add(category);
									logdetails.add(username);
									logdetails.add(eventtype);
									logdetails.add(discription);
									logdetails.add(severity);
									logdetails.add("-1");// ETYPE
									logdetails.add("1");// ENABLED
									logdetails.add("WindowsEventLogs");// SUBTYPE
									logdetails.add("1");// THRESHOLD
									logdetails.add(clearType);
									logdetails.add(clearpollscount);// CLEAR THRESHOLD
									logdetails.add(matchcount);
									logdetails.add(pollstoretry);
									logdetails.add("-1");// ALARMMESSAGE
									logdetails.add(clearevent);
									logdetails.add(isMsgRegex);
									logdetails.add(matchRules);
									logdetails.add("1");// TIMEFRAME
									logdetails.add(logTime);
									logdetails.add(logEndTime);
									logdetails.add(cleareventsource);
									logdetails.add(cleareventcategory);
									logdetails.add(cleareventusername);
									
									// adding the rule details into hash map corresponding to its log file
									if(eventlogs.containsKey(logfile)){
										// Rules are grouped by log file so that each file's rule
										// type is created once.
										ArrayList events=eventlogs.get(logfile);
										events.add(logdetails);
									}
									else{
										ArrayList events= new ArrayList();
										events.add(logdetails);
										eventlogs.put(logfile,events);
									}
								}	
							}
						}
					}
					else{
						// A file without EVENTLOGS disables the type's WMI configuration instead
						// of creating rules.
						AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set ENABLED='NO' where MONTYPE='"+montype+"'");// No I18N
					}
					// Thrown inside the try, so it reaches only the catch below and is printed. No
					// rules from this file are created.
					if(xmlerror.toString().length()>0){
						throw new Exception("Error while parsing configuration file " +fileName+" :\n Error is "+xmlerror);
					}
					/**
					 * creates event log rules for each log file
					 */
					createEventLogRules(montype,eventlogs);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first child of the first element with this tag name, or "-1" when
	 * the tag or its content is missing.
	 */
	public static String getTagvalue(Element element,String tagname){
		try{
			NodeList rulename = element.getElementsByTagName(tagname);
			if(rulename != null && rulename.getLength()>0){
				NodeList subList = rulename.item(0).getChildNodes();
				if(subList != null && subList.getLength() >0){
					return subList.item(0).getNodeValue();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "-1";
	}

	/**
	 * For each log file, finds or creates its rule type under category "EventLogs". It then
	 * creates every rule whose name is not taken yet, as enabled, and attaches it to the monitor
	 * type's health attribute through insertResourceGroups. Finally it sets LOGSCREATED to "true"
	 * for the type in WMICONFIGDETAILS, which getAllSupportedServerTypes reads.
	 */
	public static void createEventLogRules(String montype,HashMap<String, ArrayList> eventlogs ){

		ResultSet rs=null;
		try{
			// A single health id for the monitor type, so each rule gets one attribute.
			String healthid= AMAttributesCache.getHealthId(montype);
			Set<String> keys = eventlogs.keySet();
			Iterator<String> it = keys.iterator();
			String logFilename="";
			int ruletype=-1;
			while(it.hasNext()){
				logFilename = it.next();
				// Slot 1 is the type id, whether the type was found or newly created.
				int[] returnval=createRuleType("EventLogs", logFilename);// No I18N
				ruletype=returnval[1];
				ArrayList logs=eventlogs.get(logFilename);
				Iterator eventlogit = logs.iterator();
				while(eventlogit.hasNext()){
					ArrayList logdetails = (ArrayList)eventlogit.next();
					// A name that is already taken is skipped without any message.
					if(checkforRuleName((String)logdetails.get(0))){
						logdetails.set(8, String.valueOf(ruletype));
						HashMap logprops=new HashMap();
						int ruleid=addlogRule(logdetails,logprops);
						logprops.put("ruleid", String.valueOf(ruleid));
						logprops.put("status", "1");// No i18n
						logprops.put("rulename", logdetails.get(0)); // No I18N
						// logprops carries the rule id, status "1" and the name, which is what
						// insertResourceGroups reads.
						insertResourceGroups(healthid, logprops);// No I18N
					}
				}
			}
			// Marks the type as done even when some rules were skipped or failed.
			AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set LOGSCREATED='true' where MONTYPE='"+montype+"'");// No I18N
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}

    /**
     * Returns the description for an event type code from the lazily loaded cache. Returns null
     * for an unknown code and "" on error.
     */
    public static String getEventType(String eventTypeId) {
        try {
            // Loads on first use. An empty table leaves the map empty, so the next call tries
            // again.
            if (eventypemap.size() == 0) {
                populateEventTypeCache();
            }
            return (String) eventypemap.get(eventTypeId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Checks emptiness again, so a call made after the map was filled does not reload it.
     */
    private static void populateEventTypeCache() {
        ResultSet rs = null;
        try {
            if(eventypemap.size()==0)
            {
            rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE");
            while (rs.next()) {
                String type = rs.getString("EVENTTYPE");
                String tempDescription = rs.getString("DESCRIPTION");
                eventypemap.put(type, tempDescription);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Reads the rule's details from AMAttributesCache.
     */
    public static ArrayList getEventRuleDetails(String ruleId) {
      return AMAttributesCache.getEventLogRuleDetails(ruleId);
    }

    /**
     * Reads the cluster rules for the cluster resource from AMAttributesCache.
     */
    public static ArrayList getWindowsClusterRules(int clusterResId) {
      return AMAttributesCache.getWindowsClusterRules(clusterResId);
    }

    /**
     * Maps each resource type in the list to the ids, as strings, of its EventLogRuleMatched
     * attributes. Types without such attributes are absent from the map.
     */
    public static HashMap getEventLogAttrListForResourceType(ArrayList resourceTypes) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        HashMap typeVsAttr=new HashMap();
        int iterator = 0;
        try {
            if(resourceTypes.size()>0){
                // The list's toString is split on commas and each part is trimmed. Example: [A, B]
                // gives "A" and "B".
                String types=resourceTypes.toString();
                types=types.substring(1,types.length()-1);
                String[] resourceTypesArr=types.split(",");
                psQuery = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,RESOURCETYPE from AM_Attributes " +
                                     "where RESOURCETYPE"+ DBQueryUtil.getInPreparedStmt(resourceTypesArr.length)+"and ATTRIBUTE='EventLogRuleMatched'");
                for (iterator = 0; iterator <resourceTypesArr.length; iterator++) {
                    psQuery.setString(iterator+1,resourceTypesArr[iterator].trim());
                }
                rs=AMConnectionPool.executeQuery(psQuery);
                while(rs.next()){
                    String type=rs.getString("RESOURCETYPE");
                    String attrId=String.valueOf(rs.getInt("ATTRIBUTEID"));
                    ArrayList attrList=null;
                    if(typeVsAttr.containsKey(type)){
                        attrList=(ArrayList)typeVsAttr.get(type);
                    }else{
                        attrList=new ArrayList();
                        typeVsAttr.put(type, attrList);
                    }
                    attrList.add(attrId);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally{
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closePreparedStatement(psQuery);
        }
        return typeVsAttr;
    }

    /**
     * For each server, deletes the alerts of every event log rule attribute of its type, using the
     * entity "resourceid_attributeid". It clears the server's collected events unless the type is
     * "Windows Cluster" and reruns RCA on its health attribute at the current time.
     */
    public static void deleteEventLogAlertForResourceId(String[] servers) {
        try {
            AMLog.info("EventLogUtil : Deleting the Eventlog alert for Servers ids " + Arrays.toString(servers));
            // Groups the servers by resource type, so each type's attributes are fetched once.
            HashMap<String, ArrayList<String>> typeVsResrcId = EventLogUtil.getResourcetypeSelcted(servers);
            String resrcTypes = typeVsResrcId.keySet().toString();
            ArrayList<String> resourceTypeKeys = new ArrayList<>(typeVsResrcId.keySet());
            HashMap typeVsAttrIds = EventLogUtil.getEventLogAttrListForResourceType(resourceTypeKeys);
            for (Iterator type = typeVsResrcId.keySet().iterator(); type.hasNext();) {
                String resrcType = (String) type.next();
                ArrayList resourceIds = typeVsResrcId.get(resrcType);
                ArrayList attrIds = (ArrayList) typeVsAttrIds.get(resrcType);
                for (int i = 0; i < resourceIds.size(); i++) {
                    long resourceId = (long) resourceIds.get(i);
                    for (int j = 0; j < attrIds.size(); j++) {
                        String attributeid = (String) attrIds.get(j);
                        // Alert entities are keyed as resource id, underscore, attribute id.
                        FaultUtil.deleteAlertsForEntity(resourceId + "_" + attributeid);
                        if (!"Windows Cluster".equals(resrcType)) {
                            AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID=" + resourceId);
                        }
                        String healthAttrId = AMAttributesCache.getHealthId(resrcType);
                        // RCA is recomputed for the resource's health attribute after its alerts
                        // have been removed.
                        new AMRCAnalyser().applyRCA((int) resourceId, Integer.parseInt(healthAttrId), System.currentTimeMillis());
                    }
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles one collection on a resource. matchedruleprops holds [0] log file to rule detail
     * lists, [1] rule id to configured match count, [2] the last collection time and [3] the
     * current one. The method handles 24-hour rules first, compares every collected event with the
     * rules of its log file, and batches matched events. It then checks time-window rules for log
     * files without events, builds "does not match" messages for the rules in
     * checkForEvents["rca_rules"], and finally applies thresholds.
     */
    public void matchEventLogs(List eventLogs, ArrayList matchedruleprops, int resourceid, long dcStartTime, String osType) {
        PreparedStatement ps1 = null;
        Hashtable<String, Integer> rulecount = new Hashtable<String, Integer>();
        Hashtable<String, StringBuffer> rcaMessages = new Hashtable<String, StringBuffer>();
        ArrayList scriptDir = new ArrayList();
        Hashtable scriptFtpdetail = new Hashtable();
        HashMap<String, ArrayList> mappedRules = (HashMap) matchedruleprops.get(0);          //getting logfiles vs rules object array from Java object complete rule details with file name
        HashMap<String, Integer> configuredrulecounts = (HashMap) matchedruleprops.get(1);    //configured match count per rule
        HashMap checkForEvents=new HashMap();
        checkForEvents.put("lastDCTime",matchedruleprops.get(2));
        checkForEvents.put("currentDCTime",matchedruleprops.get(3));
                // Must run before matching, because it can add rules to
                // checkForEvents["rca_rules"] and set "eventTime", which the message step below
                // reads.
                insertLogResourceStatusAndTriggerAlarmFor24Hrs(resourceid, mappedRules, dcStartTime, checkForEvents);

        try {
            ArrayList logFiles = new ArrayList();
            for (Iterator iterator = mappedRules.keySet().iterator(); iterator.hasNext();) {     // loads all the log files into logFiles
                logFiles.add(iterator.next());
            }
            // With no events, the batch statement is never prepared. The log files without events
            // and the threshold step still run.
            if (eventLogs != null && eventLogs.size() > 0) {
                 ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGMONITORDATA values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)");
                if (ps1 == null)
                    AMLog.debug("Prepared Statement is null");
                Iterator eventsitr = eventLogs.iterator();                            //logfiles from event collection
                while (eventsitr.hasNext()) {
                    String[] eventdetail = (String[]) eventsitr.next();
                    // Log file names are compared lowercased and trimmed, so the mappedRules keys
                    // must be lowercase.
                    String logfilename = eventdetail[0].toLowerCase().trim();
                    if (logFiles.contains(logfilename)) {
                        logFiles.remove(logfilename);                                        // log files that received events are removed; the rest
                    }                                                                        // are handled by getLogRulestoAlert
                    if (mappedRules.containsKey(logfilename)) {                   //check for the log file exists in resource
                        ArrayList rules = mappedRules.get(logfilename);
                        // When global exclusion is on, events flagged by DBUtil.checkandExclude
                        // are dropped before matching.
                        if (DBUtil.ExcludeEvents) {
                            boolean toexclude = DBUtil.checkandExclude(eventdetail);
                            if (!toexclude) {
                                compareEventwithLogrules(eventdetail, rules, rulecount, ps1, resourceid, dcStartTime, rcaMessages, configuredrulecounts,checkForEvents);
                            }
                        } else {
                            compareEventwithLogrules(eventdetail, rules, rulecount, ps1, resourceid, dcStartTime, rcaMessages, configuredrulecounts,checkForEvents);
                        }
                    }
                }
                // compareEventwithLogrules puts a rulecount entry for every rule it compares, so
                // the batch is flushed once any event reached a rule, not only after a match.
                if (rulecount.size() > 0) {
                    if (ps1 != null) {
                        try {
                            ps1.executeBatch();
                            ps1.clearBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (logFiles.size() > 0) {                                                     // log files without any collected event
                getLogRulestoAlert(resourceid, logFiles, mappedRules, checkForEvents);
            }
            if(checkForEvents.containsKey("rca_rules")){                   //for generating rule not matched events with from and to time.
                HashMap ruleDetails=(HashMap)checkForEvents.get("rca_rules");
                for(Iterator it=ruleDetails.keySet().iterator();it.hasNext();){
                    String ruleid=(String)it.next();
                    ArrayList eachruleDetail =(ArrayList) ruleDetails.get(ruleid);
                    // Set to 1, so applyThresholdForEventLogs takes its match branch when the
                    // rule's configured count is 1 or less. A higher count sends the rule to its
                    // clear branch instead.
                    rulecount.put(ruleid,1);
                    StringBuffer rcaMessage=new StringBuffer();
                    String logRuleId=(String)eachruleDetail.get(7);
                    String rulename=(String)eachruleDetail.get(8);
                    // When a 24-hour rule triggered, the message names the span from its last
                    // recorded time to the start of this collection.
                    if(checkForEvents.containsKey("eventTime")){
                        long updatedTime=(long)checkForEvents.get("eventTime");
                        SimpleDateFormat DATE_FORMAT_INT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                        Date updatedtimeinDate = new Date(updatedTime);
                        Date dcTimeinDate = new Date(dcStartTime);
                        rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt", new String[]{FormatUtil.getString(rulename)})+ " From ==>" + updatedtimeinDate +" To ==>"+dcTimeinDate);
                    }else{
                        rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt", new String[]{FormatUtil.getString(rulename)}));
                    }
                    rcaMessages.put(logRuleId, rcaMessage);
                } 
            }
            applyThresholdForEventLogs(rcaMessages, rulecount, resourceid, matchedruleprops, dcStartTime);              // Passing rcaMessages for rca generation.
        } catch (Exception e) {
                        e.printStackTrace();
                      } finally {
                        if(ps1 !=null) {
                           try{
                                ps1.close();
                           }
                           catch(Exception e){

                           }
                        }
                      }
    }

    /**
     * Compares one event with each rule of its log file. For matchRules "0" it records or clears
     * AM_EVENTLOGRESOURCESTATUS and collects unmatched rules in checkForEvents["rca_rules"]. For
     * other rules a match raises rulecount, appends the event to the rule's RCA message and queues
     * the event in ps. An event that does not match but equals the rule's clear event first raises
     * the pending alert when the count is reached, then applies the clear status 5.
     */
    public void compareEventwithLogrules(String[] eventdetail, ArrayList logRules, Hashtable<String, Integer> rulecount, PreparedStatement ps, int resourceid, long collectiontime, Hashtable<String, StringBuffer> ruleRCAMessages, HashMap<String, Integer> configuredrulecounts,HashMap checkForEvents) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        try {
            // Patterns are cached per rule id only for this one event, because the map is created
            // anew on each call.
            HashMap<String, Pattern> ruleIdPatternMap = new HashMap<>();
            for (Iterator rulesitr = logRules.iterator(); rulesitr.hasNext();) {
                boolean ismatched = false;
                ArrayList eachruleDetail = (ArrayList) rulesitr.next();
                String ruleid = (String) eachruleDetail.get(7);
                int serverity = Integer.parseInt((String) eachruleDetail.get(10));
                String matchRules=String.valueOf(eachruleDetail.get(16));
                int timeFrame=Integer.parseInt((String) eachruleDetail.get(22));
                Integer matchrulecount = 0;
                // Every rule compared gets a rulecount entry, starting at 0.
                if (rulecount.containsKey(ruleid)) {
                    matchrulecount = rulecount.get(ruleid);
                } else {
                    rulecount.put(ruleid, matchrulecount);
                }
               boolean isClusterRule=false; 
               // Cluster rules carry a Properties entry at index ruleDetailSize.
               isClusterRule= isClusterRule(eachruleDetail);
               int clusterResId=-1;
               Time log_StartTime;
               Time log_EndTime;
                log_StartTime=(Time)eachruleDetail.get(17);
                log_EndTime=(Time)eachruleDetail.get(18);
              checkForEvents.put("log_StartTime",log_StartTime);
              checkForEvents.put("log_EndTime",log_EndTime);
               // currentDCTime must be present in checkForEvents, otherwise this cast throws and
               // the remaining rules for this event are skipped.
               long currentTime=(long)checkForEvents.get("currentDCTime");
               String matchStatus=(String) checkForEvents.get(ruleid);
                // matchRules "0" rules take this branch. Their RCA message says the rule did not
                // match.
                if("0".equals(matchRules)){
                    // 24-hour rules: each match updates or inserts the status row with the current
                    // collection time, which resets the 24-hour check.
                    if(24==timeFrame){
                    ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
                    if(ismatched){
                        insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
                    }
                    }
                    else{
                    // Window rules are checked only while they have not matched yet in this
                    // collection (no "true" entry), while matchEventsTime places the collections
                    // inside the window, and while no status row has RULESTATUS 0.
                    if(!"true".equals(matchStatus) && matchEventsTime(checkForEvents,false) && !isRuleAlreadyMatched(resourceid,Integer.valueOf(ruleid))){
                    ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
                    // The window end is set on today's date from the clock fields of the Time.
                    Calendar rule_EndTime = Calendar.getInstance();
                    rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
                    rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
                    rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
                    Calendar presentTime = Calendar.getInstance();
                    presentTime.setTimeInMillis(currentTime);
                    if(ismatched){
                             // Marks the rule as matched for the rest of this collection, so later
                             // events skip it.
                             checkForEvents.put(ruleid,"true");
                            // A status row is written only before the window end.
                            if (presentTime.getTime().before(rule_EndTime.getTime())){
                               insertRuleMatched(resourceid,timeFrame, Integer.valueOf(ruleid),currentTime);
                            }
                           if(checkForEvents.containsKey("rca_rules")){     //If rule matches it checks rule if already in rca rules delete that rule
                              HashMap criticalRules=(HashMap)checkForEvents.get("rca_rules");
                              criticalRules.remove(ruleid);
                           }
                    }else{
                          // A status row from an earlier collection also counts as matched for the
                          // rest of this collection.
                          boolean eventGenerated= hasEventGenerated(resourceid, Integer.valueOf(ruleid));
                          if(eventGenerated){
                            checkForEvents.put(ruleid,"true");
                          }
                        // Past the window end without a match in this event: any status row is
                        // cleared and the rule is queued once for a "does not match" alert.
                        if (presentTime.getTime().after(rule_EndTime.getTime())) {
                            if(eventGenerated){
                            try {
                                    AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = " + resourceid + " and RULEID =" + Long.parseLong(ruleid));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if(checkForEvents.containsKey("rca_rules")){      //for removing the duplicated rules in rca
                              HashMap criticalRules=(HashMap)checkForEvents.get("rca_rules");
                                // Rules already queued are not added a second time.
                                if(!criticalRules.containsKey(ruleid)){
                                  criticalRules.put(ruleid,eachruleDetail);
                                }
                            }else{
                                HashMap doesNotMatchRules =new HashMap();
                                doesNotMatchRules.put(ruleid,eachruleDetail);
                                checkForEvents.put("rca_rules",doesNotMatchRules);
                            }
                          }
                        }
                    }}
                }else{
                ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap); // to match an event against an eventlog rule
                if (ismatched) {
                    // Non-cluster rules count the match, extend the RCA message and store the
                    // event.
                    if (!isClusterRule) {
                        matchrulecount = matchrulecount + 1;
                        rulecount.put(ruleid, matchrulecount);
                        formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
                    addEventToBatch(eventdetail,resourceid,ruleid,collectiontime,clusterResId,ps);
                  }else{
                          // Cluster rules: on the cluster resource itself they only count and
                          // extend the message. On any other resource the event is stored, tagged
                          // with the cluster resource id, and not counted.
                          clusterResId=getClusterResourceId(eachruleDetail);
                       if(clusterResId==resourceid){
                         matchrulecount = matchrulecount + 1;
                         rulecount.put(ruleid, matchrulecount);
                         formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
                       }else{
                             addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
                        }
                  }
                }
                }
                // The clear event check runs for every rule the event did not match, including
                // window rules.
                if (!ismatched) {
                    String hostEventId=eventdetail[1];
                     String checkclearid = (String) eachruleDetail.get(11);
                     // The clear event filters come from index 11 (event id) and indexes 19 to 21
                     // (source, category, user). Null filters become "".
                     String checkcleareventsource = (eachruleDetail.get(19) != null)? (String) eachruleDetail.get(19):"";
                    String checkcleareventcategory = (eachruleDetail.get(20) != null)?(String) eachruleDetail.get(20):"";
                    String checkcleareventusername = (eachruleDetail.get(21) != null)?(String) eachruleDetail.get(21):"";
                    // Requires a clear event id. The other filters apply only when they are set.
                    if (checkClearEventRuleMatched(eventdetail, checkcleareventsource, checkcleareventcategory, checkcleareventusername, checkclearid)) {
                        // clusterResId is still -1 here, so for a cluster rule the clear event is
                        // only stored, tagged with the cluster resource id, and the rule is
                        // skipped.
                        if (isClusterRule) {
                        if (clusterResId != resourceid) {
                                clusterResId = getClusterResourceId(eachruleDetail);
                            addEventToBatch(eventdetail,resourceid,ruleid,collectiontime,clusterResId,ps);
                        continue;
                        } }
                        int attributeid = -1;
                        // The attribute is found through the resource type and the rule mapping.
                        // -1 stays when the rule has no attribute for this type.
                        String resourcetype = DBUtil.getResourceType(String.valueOf(resourceid));
                        String stmt = "select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE=? and AM_EVENTLOGATTRIBUTEMAPPING.ruleid=? and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID";
                        psQuery = AMConnectionPool.getPreparedStatement(stmt);
                        psQuery.setString(1, resourcetype);
                        psQuery.setLong(2, Long.parseLong(ruleid));
                        try {
                            rs = psQuery.executeQuery();
                            if (rs.next()) {
                                attributeid = rs.getInt("ATTRIBUTEID");
                            }
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
                        }
                        // Poll counts from the rule's threshold profile decide when a status
                        // change is actually applied.
                        AMThresholdApplier app = new AMThresholdApplier();
                        HashMap<String, Integer> pollsToTryDetails=pollsToTryDetailsForAllSeverity(eachruleDetail);
                        // A pending alert message for the rule is applied before the clear. The
                        // message and count are then discarded, so applyThresholdForEventLogs does
                        // not alert again for this rule.
                        if (ruleRCAMessages.containsKey(ruleid)) {
                           // At least: with a configured count of 2, the second match raises
                           // the rule status.
                           if (matchrulecount >= configuredrulecounts.get(ruleid)) {
                               StringBuffer rcamessage = ruleRCAMessages.get(ruleid);
                               int rulestatus = Integer.parseInt((String) eachruleDetail.get(9));
                               int pollsAllowed=getPollsRetryConfigured(attributeid,eachruleDetail,rulestatus);
                               boolean applythrshold= app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed, resourcetype, -1, null, null, 0, collectiontime, 0,pollsToTryDetails);
                                if (applythrshold) {
                                   app.applyThreshold(resourceid, attributeid, rulestatus, collectiontime, rcamessage.toString());
                                }
                            }
                            // Removed whether or not the count was reached.
                            ruleRCAMessages.remove(ruleid);
                            rulecount.remove(ruleid);
                        }
                        // Lists the clear criteria the event matched, for the clear message below.
                        String cleareventmsg = getClearEventIDMessage(checkclearid, checkcleareventsource, checkcleareventcategory, checkcleareventusername);
                        // 5 is the clear status
                        int pollsAllowed = getPollsRetryConfigured(attributeid,eachruleDetail,5);
                        // The clear status 5 goes through the same poll counting as an alert.
                        boolean applythrshold= app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed, resourcetype, -1, null, null, 0, collectiontime, 0,pollsToTryDetails);
                        if(applythrshold)
                           app.applyThreshold(resourceid, attributeid, 5L,collectiontime, FormatUtil.getString("am.eventlog.clearevent.matched", new String[]{cleareventmsg, (String) eachruleDetail.get(8)}));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }
    }

        /**
         * Escapes the five HTML special characters. Example: a<b & "c" becomes a&lt;b &amp;
         * &quot;c&quot;. null stays null.
         */
        private static String escapeHtml(String value) {
        	if(value == null){
        		return null;
        	}
        	StringBuilder sb = new StringBuilder(value.length());
        	for(int i=0; i<value.length(); i++){
        		char c = value.charAt(i);
        		switch(c){
        			case '<': sb.append("&lt;"); break;
        			case '>': sb.append("&gt;"); break;
        			case '&': sb.append("&amp;"); break;
        			case '"': sb.append("&quot;"); break;
        			case '\'': sb.append("&#39;"); break;
        			default: sb.append(c);
        		}
        	}
        	return sb.toString();
        }

        /**
         * Joins the localized text of each non-empty clear criterion with " , ", in the order id,
         * source, category and user.
         */
        private String getClearEventIDMessage(String checkclearid, String checkcleareventsource, String checkcleareventcategory, String checkcleareventusername) {
    		StringBuffer cleareventmsg=new StringBuffer();
    		// A clear event id of "" or "-1" is left out of the message.
    		if(!"".equals(checkclearid) && !"-1".equals(checkclearid) ){
    		cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.id.matched",new String[]{checkclearid}));
    		}
    		if(!"".equals(checkcleareventsource)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    				cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.source.matched",new String[]{checkcleareventsource}));
    			
    		}
    		if(!"".equals(checkcleareventcategory)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    			cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.category.matched", new String[]{checkcleareventcategory}));
    			
    		}	
    		if(!"".equals(checkcleareventusername)){
    			if(cleareventmsg.length()>0){
    				cleareventmsg.append(" , ");
    			}
    			cleareventmsg.append(FormatUtil.getString("am.eventlog.clearevent.username.matched",new String[]{ checkcleareventusername}));
    				
    		}
    		String clearMsgToreturn = cleareventmsg.toString();
    		
    		if(cleareventmsg.length()>0){
    			clearMsgToreturn = FormatUtil.getString("am.eventlog.clearevent.matched.with") +cleareventmsg;
    		}
    		
    		return cleareventmsg.toString();
    		
    	}

        /**
         * Returns true only when the rule has a clear event id, the event's id equals it ignoring
         * case, and each non-empty source, category and user filter also matches ignoring case.
         * Any exception returns false.
         */
        private boolean checkClearEventRuleMatched(String[] eventdetail,String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername, String checkhostEventId) {
    		
    		try{
    		String hostEventId = eventdetail[1];
    		String hostEventSource=eventdetail[2];
    		String hostEventCategory =eventdetail[3];
    		String hostEventUsername =eventdetail[4];
    		// Without a clear event id the rule has no clear event.
    		if( "".equals(checkhostEventId) || "-1".equals(checkhostEventId) ){
    			return false;
    		}
    		if(!hostEventId.equalsIgnoreCase(checkhostEventId)  ){
    			return false;
    		}	
    		if(!"".equals(checkcleareventsource)){
    			if(!hostEventSource.equalsIgnoreCase(checkcleareventsource)){
    				return false;
    			}
    		}
    		if(!"".equals(checkcleareventcategory)){
    			if(!hostEventCategory.equalsIgnoreCase(checkcleareventcategory)){
    				return false;
    			}
    		}	
    		if(!"".equals(checkcleareventusername)){
    			// Apostrophes in the event's user are replaced by backslashes before comparing, as
    			// checkEventWithRule does.
    			hostEventUsername=hostEventUsername.replace("'", "\\");
    			if(!hostEventUsername.equalsIgnoreCase(checkcleareventusername)){
    				return false;
    			}
    		}
    		} catch(Exception e){
    			e.printStackTrace();
    			return false;
    		}
    		return true;
    	}

        /**
         * Appends one event's details to the rule's RCA message and creates the message with a
         * header on first use. When the global setting windowsEventAlertContent is true, the
         * output is plain text. When it is false, the output is HTML tables with the event fields
         * escaped.
         */
        public void formAndAddRCAMessage(String[] eventdetail,Hashtable<String, StringBuffer> ruleRCAMessages,ArrayList eachruleDetail){
    	try{
    		long timeinLong = 0; 
    		String ruleid=(String)eachruleDetail.get(7);
	  		String rulename=(String)eachruleDetail.get(8);
	  		String matchRules=(String) eachruleDetail.get(16);
    		String hosteventgeneratedtime = eventdetail[6];
    		// The host time is parsed for display. An unparsable time falls back to the current
    		// time.
    		timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
    	   	  StringBuffer rcaMessage=null;
    	   	  String RuleDetails = "";
    	   	// Later events for the same rule in this collection are appended to the same buffer.
    	   	if(ruleRCAMessages.containsKey(ruleid)){
    			rcaMessage=ruleRCAMessages.get(ruleid);
    		}else{
    			rcaMessage=new StringBuffer();
    			// matchRules "0" rules get the "does not match" header and no rule details.
    			if("0".equals(matchRules)) {
    				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[]{FormatUtil.getString(rulename)}));
    			}else if(DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    				RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{FormatUtil.getString(eventdetail[0]),FormatUtil.getString(eventdetail[0]),(String)eachruleDetail.get(1),(String)eachruleDetail.get(2),(String)eachruleDetail.get(3),(String)eachruleDetail.get(4),(String)eachruleDetail.get(6)}); 
    				// Every "-1" in the rule details, the marker for an unset filter, is shown as
    				// the localized "any" text.
    				RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
    				RuleDetails=" "+RuleDetails;
    				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.message.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));
    			}else if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
	    			// The HTML variant escapes the log file name. The rule filter values at
	    			// indexes 1 to 4 and 6 are inserted as they are.
	    			RuleDetails = "<table class=\"eventrule\"><tbody><tr><td>"+FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{escapeHtml(FormatUtil.getString(eventdetail[0])),escapeHtml(FormatUtil.getString(eventdetail[0])),(String)eachruleDetail.get(1),(String)eachruleDetail.get(2),(String)eachruleDetail.get(3),(String)eachruleDetail.get(4),(String)eachruleDetail.get(6)})+"</td></tr></tbody></table><br>";
	    			RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
    				rcaMessage.append("<table class=\"eventsheader\"><tbody><tr><td>").append(FormatUtil.getString("am.eventlog.rca.message.txthtml",new String[]{FormatUtil.getString(rulename)})).append("</td></tr></tbody></table>");
    	   			rcaMessage.append(RuleDetails);
    			}
		  		ruleRCAMessages.put(ruleid,rcaMessage);
    		}
    		// Detail fields: source, log file, event id, message and formatted generated time.
    		if(DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    			rcaMessage.append(FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{eventdetail[2],eventdetail[0],eventdetail[1],eventdetail[7],FormatUtil.formatDT(String.valueOf(timeinLong))}));
    		}else if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
    		rcaMessage.append("<table class=\"eventcontent\"><tbody><tr><td>").append(FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{escapeHtml(eventdetail[2]),escapeHtml(eventdetail[0]),escapeHtml(eventdetail[1]),escapeHtml(eventdetail[7]),FormatUtil.formatDT(String.valueOf(timeinLong))})).append("</td></tr></tbody></table><br>");
    		}
    		
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}

        /**
         * Returns true when the event passes every rule filter; "-1" in a filter means any value.
         * Event id, source, category and user are compared in full, ignoring case. Index 15 set to
         * "1" makes the message filter a regex search; otherwise it is a substring test that
         * ignores case. Events with fewer than eight fields are audited and rejected.
         */
        public boolean checkEventWithRule(String[] eventdetail,ArrayList eachruleDetail, HashMap<String, Pattern> ruleidPatternMap){
    		try{
    			// A short event row is written to the audit log as a comma list and matches no
    			// rule.
    			if(eventdetail !=null && eventdetail.length < 8){
    				StringBuffer sbf = new StringBuffer();
    				for(int i=0; i < eventdetail.length; i++){
    					sbf.append(eventdetail[i]+",");
    				}
    				if(sbf != null && sbf.length() > 0){
    					AMLog.audit(sbf.substring(0, sbf.length()-1));
    				}
    				return false;
    			}
	    		String hostLogFile=eventdetail[0];
	    		String hostEventId = eventdetail[1];
	    		String hostSource=eventdetail[2];
	    		String hostCategory =eventdetail[3];
	    		String hostUser =eventdetail[4];
	    		String hostEventType = eventdetail[5];
	    		String hosteventgeneratedtime = eventdetail[6]; 
	    		String hostMessage = eventdetail[7];
	    		
	    		String checkEventId=(String)eachruleDetail.get(1);
			  	String checkSource=(String)eachruleDetail.get(2);
			  	String checkCategory=(String)eachruleDetail.get(3);
			  	String checkUser=(String)eachruleDetail.get(4);
			  	String checkEventType= (String)eachruleDetail.get(5);
			  	String checkMessage= (String)eachruleDetail.get(6);
			  	String ruleid=(String)eachruleDetail.get(7);
			  	String rulename=(String)eachruleDetail.get(8);
			  	String rulestatus=(String)eachruleDetail.get(9);
			  	String isMsgRegex=(String) eachruleDetail.get(15);
			  	
	    		// Rule indexes used: 1 event id, 2 source, 3 category, 4 user, 5 event type, 6
	    		// message, 7 rule id, 15 regex flag.
	    		if(!checkEventId.equals("-1") ){
	    			if(!(hostEventId.equalsIgnoreCase(checkEventId))){
	    				return false;
	    			}
	    		}
	    		if(!checkSource.equals("-1")){
	    			if(!(hostSource.equalsIgnoreCase(checkSource))){
	    				return false;
	    			}
	    		}
	    		if(!checkCategory.equals("-1")){
	    			if(!(hostCategory.equalsIgnoreCase(checkCategory))){
	    				return false;
	    			}
	    		}
	    		if(!checkUser.equals("-1")){
	    			// Apostrophes in the host user are turned into backslashes before comparing.
	    			hostUser=hostUser.replace("'", "\\");
	    			if(!(hostUser.equalsIgnoreCase(checkUser))){
	    				return false;
	    			}
	    		}
	    		if(!checkMessage.equals("-1")){
	    			// Substring test ignoring case, e.g. filter "disk" matches "Disk full".
	    			if("0".equalsIgnoreCase(isMsgRegex)){
	    				if(hostMessage.toLowerCase().indexOf(checkMessage.toLowerCase()) == -1){
	    					return false;
	    				}
	    			}
	    			
	    			if(hostMessage!=null && "1".equalsIgnoreCase(isMsgRegex)){
	    				Pattern p = null;
	    				// The compiled pattern is reused for later rules with the same id within
	    				// this event.
	    				if(ruleidPatternMap.containsKey(ruleid)) {
	    					p = ruleidPatternMap.get(ruleid);
	    				}
	    				else {
	    					p = Pattern.compile(checkMessage, Pattern.CASE_INSENSITIVE);
	    					ruleidPatternMap.put(ruleid, p);
	    				}
	    				// The message is lowercased and the pattern is compiled to ignore case as
	    				// well. find() accepts a match anywhere in the message.
	    				Matcher m = p.matcher(hostMessage.toLowerCase());
    					    boolean b = m.find();
    					    if(!b){
		    					return false;
    					    }
	    			}
	    		}
	    		// An event type of "-1" or "0" accepts every type.
	    		if(checkEventType.equals("-1") || checkEventType.equals("0")){
	    			return true;
	    			
	    		}else{
	    		    // Several types: the event's type must contain one of them. Example: rule
	    		    // "1,2" matches event type "2" and rejects "4".
	    		    if(checkEventType.contains(",")){
		    		    String[] eventType=checkEventType.split(",");
		    		    int size=eventType.length;
		    		    for(int i=0;i<size;i++){    
		    		    	if(hostEventType.indexOf(eventType[i])!=-1){
		    		    		  return true;
		    		    	}
		    		    	if(i==size-1){
		    		    		return false;
		    		    	}
		
		    		    }
		    		    return true;
	    		    }else{
	    		    	if(hostEventType.indexOf(checkEventType) != -1){
	    		    		return true;
	    		    	}else{
	    		    		return false;
	    		    	}  		   
	    		    }
	    		}

    		
    		
    		}catch(Exception e){
    			e.printStackTrace();
    			return false;
    		}
    	
    	}

        // check if the rule is cluster rule
        public boolean isClusterRule(ArrayList matchedRuleDetails) {
                // Boolean.valueOf turns a missing isClusterRule property into false.
                int size=matchedRuleDetails.size();
                boolean isClusterRule=false;
                // Lists no longer than ruleDetailSize have no Properties entry and are not cluster
                // rules.
                if(size>ruleDetailSize){
                	Properties additionalProps=((Properties)matchedRuleDetails.get(ruleDetailSize));
                    isClusterRule= Boolean.valueOf(additionalProps.getProperty("isClusterRule"));
                }
        		return isClusterRule;
        }

        //Gets the resource id of the clustered resource, if it is a cluster eventlog rule 
        public int getClusterResourceId(ArrayList eachruleDetail) {
        	// Returns -1 when the list has no Properties entry, or when clusterResourceId is
        	// missing or not a number.
        	int size=eachruleDetail.size();
        	int clusterResId=-1;
        	try {
		        if(size>ruleDetailSize){
		        	Properties additionalProps=((Properties)eachruleDetail.get(ruleDetailSize));
		            clusterResId=Integer.parseInt(additionalProps.getProperty("clusterResourceId"));
		        }
        	}catch (Exception e) {
        		}
    		return clusterResId;
        }

        // insert events to batch
        public void addEventToBatch(String[] eventdetail, int resourceid, String ruleid, long collectiontime, int clusterResId, PreparedStatement ps) {
        	// Binds the AM_EVENTLOGMONITORDATA columns in this order: resource, rule, event id,
        	// source, category, user, type, message, log file, collection time, generated time,
        	// cluster resource id (-1 for non-cluster events). A bad rule id or event type is
        	// logged and the event is skipped.
        	try {
        	long timeinLong = 0;
    		String hosteventgeneratedtime = eventdetail[6];
    		timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
                   
                // A null statement, which can happen when there were no events to prepare it for,
                // only skips the insert.
                if(ps != null){
                	ps.setInt(1, resourceid);
                	ps.setInt(2, Integer.parseInt(ruleid));
                	ps.setString(3, eventdetail[1]);
                	ps.setString(4, eventdetail[2]);
                	ps.setString(5, eventdetail[3]);
                	ps.setString(6, eventdetail[4]);
                	ps.setInt(7, Integer.parseInt(eventdetail[5]));
                	ps.setString(8, eventdetail[7]);
                	ps.setString(9, eventdetail[0]);
                	ps.setLong(10, collectiontime);
                	ps.setLong(11, timeinLong);
                	ps.setInt(12, clusterResId);
                	ps.addBatch();   
                }
        	}catch(Exception ex) {
        		AMLog.info("EventlogUtil : Exception while adding event to SQL batch",ex);
        	}
        }

        // host generated time in long
        public long getHostEventGeneratedTimeInLong(String eventGenTime){
            // Parses the host time pattern month/day/year hour:minute:second in the server's
            // default time zone.
            long timeinLong = 0;
    		String hosteventgeneratedtime = eventGenTime;
    		try{
    		 // A new formatter per call. SimpleDateFormat instances are not shared.
    		 SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    		 ParsePosition pos = new ParsePosition(0);
    		 Date tempTime=formatter.parse(hosteventgeneratedtime, pos);
    		 // An unparsable string makes parse return null, getTime then throws, and the catch
    		 // uses the current time.
    		 timeinLong= tempTime.getTime();
    		}catch(Exception ex){
    			AMLog.audit("hosteventgeneratedtime error while parsing"+hosteventgeneratedtime);
    			timeinLong= System.currentTimeMillis();
    		}
    		return timeinLong;
        }

        // Apply threshold for eventlog
        public void applyThresholdForEventLogs(Hashtable<String, StringBuffer> rcaMessages,Hashtable<String, Integer> rulecount, int resourceid,ArrayList matchedruleprops,long dcStarttime){
    		// For every mapped rule, looks up the rule's attribute for this resource's type. When
    		// the match count has reached the configured count, it applies the rule status from
    		// index 9 with the RCA message. Otherwise, unless index 14 is "1", it applies the
    		// clear status 5 with a "no event" message. Example: a configured count of 3 with two
    		// matches takes the clear branch.
    		ResultSet rs=null;
    		PreparedStatement psQuery=null;
    		try {
    			HashMap<String,ArrayList> mappedRules=(HashMap)matchedruleprops.get(0);
    			HashMap<String, Integer> configuredrulecounts=((HashMap)matchedruleprops.get(1));
    			Set<String> logfiletpyes=mappedRules.keySet();
    			Iterator<String> logfileitr=logfiletpyes.iterator();
    			while(logfileitr.hasNext()){
    				String logfilename=logfileitr.next();
		    		ArrayList logrules=mappedRules.get(logfilename);
		    		if(logrules != null && logrules.size() > 0 ){
			    		for(int i=0;i<logrules.size();i++){
			    			
			    			try {
				    			ArrayList eventlogdetials=(ArrayList)logrules.get(i);
				    			String ruleid=(String)eventlogdetials.get(7);
				    			String rulename=(String)eventlogdetials.get(8);				    			
				    			//to get resource type from resource id
				    			String resourcetype=DBUtil.getResourceType(String.valueOf(resourceid));	
				    			// Finds the rule's attribute for the resource's type through the
				    			// rule mapping.
				    			String query = "select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE=? and AM_EVENTLOGATTRIBUTEMAPPING.ruleid=? and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID";
				    		    try {
				    		    	psQuery = AMConnectionPool.getPreparedStatement(query);
				    		    	psQuery.setString(1, resourcetype);
				    		    	psQuery.setLong(2,Long.parseLong(ruleid));
				    		    	rs = AMConnectionPool.executeQuery(psQuery);
				    		    	}
				        		catch (Exception e) {
				    			e.printStackTrace();
				    		}
				    			
				    		// No attribute for this type means the rule was not mapped to it. The
				    		// case is logged and the rule skipped.
				    		if(rs.next()){
				    			int attributeid=rs.getInt("ATTRIBUTEID");
				    			int rulestatus=Integer.parseInt((String)eventlogdetials.get(9));
				    			AMThresholdApplier app=new AMThresholdApplier();								    			
				    			HashMap<String, Integer> pollsToTryDetails = pollsToTryDetailsForAllSeverity(eventlogdetials);
				    			//for matched event
				    			if(rulecount.containsKey(ruleid) && rulecount.get(ruleid) >= configuredrulecounts.get(ruleid)){
				    			// A rule that reached its count without a message is only logged.
				    			if(rcaMessages.get(ruleid) != null){
					    		 String rcaMessage=rcaMessages.get(ruleid).toString();
					    		 // In HTML mode the message is prefixed with a localized header
					    		 // and wrapped by GenURLForHTML with a link keyed
					    		 // "resourceid_ruleid".
					    		 if(!DBUtil.getGlobalConfigValueasBoolean("windowsEventAlertContent")){
					    			 String resourceidEventLogRule = resourceid+"_"+ruleid; 
					    			 rcaMessage =FormatUtil.getString("am.eventlog.rca.matched.txt.msg",new String[]{rulename})+" "+GenURLForHTML.genURLforEventLog(new StringBuilder(rcaMessage), resourceidEventLogRule , "EventLogs", resourceidEventLogRule+"_", "eventlog");
					    		 }
					    		 int currentStatus=Integer.parseInt((String)eventlogdetials.get(9));
					    		 int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials, currentStatus);
					    		 boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed, resourcetype, -1, null, null, 0, dcStarttime, 0, pollsToTryDetails);
					    		 	if(applythrshold){
										app.applyThreshold(resourceid, attributeid, rulestatus, dcStarttime, rcaMessage);
				    			}
				    			}else{
				    				AMLog.debug("EventLog :logRule id matched but the RCAMessages is null"+ruleid);
				    			}
				    			//no or too few matched events for the rule
				    			}else{
				    				// Rules with "1" at index 14 are not cleared here.
				    				if(!"1".equals((String)eventlogdetials.get(14))){
				    				String RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{FormatUtil.getString(logfilename),FormatUtil.getString(logfilename),(String)eventlogdetials.get(1),(String)eventlogdetials.get(2),(String)eventlogdetials.get(3),(String)eventlogdetials.get(4),(String)eventlogdetials.get(6)});
				    				int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials, 5);
				    				RuleDetails=" "+RuleDetails;
						    		boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed, resourcetype, -1, null, null, 0, dcStarttime, 0, pollsToTryDetails);
						    		// Every "-1" in the rule details is shown as the localized
						    		// "any" text.
						    		RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
				    				if(applythrshold){
				    					app.applyThreshold(resourceid, attributeid, 5L, dcStarttime, FormatUtil.getString("am.eventlog.rca.noevent.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));
				    				}
				    				}
				    			}
				    		}else{
				    			AMLog.debug("EventLog :EventID for the matched event is missing for resourcetype  "+resourcetype+" and ruleid  "+ruleid+"   resourceid    "+resourceid );
				    		} 
			    		 }finally{
			    				// Each rule's result set and statement are closed before the next
			    				// rule is handled.
			    				AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
			    			}
	                   }
					}
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(psQuery);
            }
    	}

        /**
         * Returns the number of polls from the rule's threshold profile (index 12) for a status: 1
         * critical, 5 clear, 4 warning. Returns 1 when the rule has no profile, the profile is not
         * cached, the value is missing, or the status is another one.
         */
        public int getPollsRetryConfigured(int attributeID,ArrayList ruledetails,int currentStatus){
	   		int retries =1;
	   		try {
	   			String thresholdid = (String)ruledetails.get(12);
	   			// A negative threshold id means the rule has no profile.
	   			if(Integer.parseInt(thresholdid) > -1){
	   			HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdProfile(thresholdid);
	   			if(thresholdInfo != null) {
	   				if(currentStatus == 1 && thresholdInfo.get("CRITICAL_POLLSTOTRY")!=null) {
	   					retries = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
		   			} else if(currentStatus == 5 && thresholdInfo.get("CLEAR_POLLSTOTRY")!=null) {
		   					retries = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
		   			}else if(currentStatus == 4 && thresholdInfo.get("WARNING_POLLSTOTRY")!=null) {
   						retries = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
	   				}
	   			}else{
	   				AMLog.debug("EventLog:Threshold profile for EventLog is not cached properly:");
	   			}
	   			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retries;
   		}

	/**
	 * For log files that produced no events, checks each matchRules "0" rule whose window ended
	 * between the last and current collection. A status row means the rule matched in the window,
	 * and the row is removed. Without a row the rule is queued in checkForEvents["rca_rules"] for
	 * a "does not match" alert.
	 */
	private static void getLogRulestoAlert(int resourceid, ArrayList logFiles, HashMap<String,ArrayList> mappedRules, HashMap checkForEvents) {
		try{
			for (int i=0; i<logFiles.size(); i++) {
				String fileName = (String)logFiles.get(i);
				ArrayList rules = mappedRules.get(fileName);
				for(int j=0; j<rules.size(); j++){
					ArrayList eachruleDetail = (ArrayList) rules.get(j);
					String ruleid = (String) eachruleDetail.get(7);
					String matchRules = String.valueOf(eachruleDetail.get(16));
					if("0".equals(matchRules))//For such rules check the rule's time window against the last and current data collection times
					{
						Time log_StartTime = (Time) eachruleDetail.get(17);
						Time log_EndTime = (Time) eachruleDetail.get(18);

						checkForEvents.put("log_StartTime",log_StartTime);
						checkForEvents.put("log_EndTime",log_EndTime);

						// generateAlert true checks only whether the window end fell between the
						// two collections.
						if (matchEventsTime(checkForEvents,true)) {
							// A status row means an event matched during the window, so no alert
							// is due.
							if(hasEventGenerated(resourceid,Integer.valueOf(ruleid))) //A status row already exists for this rule, so remove it
							{
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+Long.parseLong(ruleid));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							else {
								// Adds to the existing map when one exists, so rules queued
								// earlier in this collection stay queued.
								if(checkForEvents.containsKey("rca_rules"))
                        			{
                        	  			HashMap criticalRules = (HashMap) checkForEvents.get("rca_rules");
                        	  			criticalRules.put(ruleid,eachruleDetail);
                        			}
                        		else
                        			{
                        	  			HashMap doesNotMatchRules = new HashMap<>();
                        	  			doesNotMatchRules.put(ruleid,eachruleDetail);
                        	  			checkForEvents.put("rca_rules",doesNotMatchRules);
                        			}
							}
						}
					}
				}			
			}	
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * A 24-hour rule with an existing row has its GENERATEDTIME moved to the current time. Every
	 * other case inserts a new row.
	 */
	private static void insertRuleMatched(int resourceId, int timeFrame, int ruleId, Long currentTime) {
		try {
			long ifEntryExisted = getLogResourceStatus(resourceId, ruleId);
    		// getLogResourceStatus returns 0 when there is no row.
    		if(ifEntryExisted != 0 && 24 == timeFrame) {
    			updateLogResourceStatus(resourceId, ruleId, currentTime);
    		} else {
    			insertLogResourceStatus(resourceId, ruleId, currentTime);
    		}
		} catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Exception occurred in insertRuleMatched API for ruleId ==> "+ruleId+" and resourceid =>"+resourceId);
		}
	}

	/**
	 * Returns true only when the first status row for the rule and resource has RULESTATUS 0.
	 */
	private static boolean isRuleAlreadyMatched(int resourceid, int ruleid) {
		boolean status = false;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select RULESTATUS from AM_EVENTLOGRESOURCESTATUS where RESOURCEID="+resourceid+" and RULEID = "+ruleid);
			if (rs.next()){
				int value = rs.getInt("RULESTATUS");
				if (value == 0){
					status = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}

	/**
	 * Builds today's window from log_StartTime and log_EndTime and compares it with the last
	 * (lastDCTime) and current (currentDCTime) collection times. With generateAlert true, the
	 * window end must lie between the two. With false, the current collection must be after the
	 * window start and the last one before its end. Example: window 09:00 to 10:00, last 09:55,
	 * now 10:05 gives true for both.
	 */
	private static boolean matchEventsTime(HashMap<String,String> checkForEvents,boolean generateAlert) {
		boolean matchTime = false;
		try{
			// Values are read through String.valueOf, so the Time and Long entries work although
			// the map is declared with String values. A missing entry throws and the result is
			// false.
			Time log_StartTime = Time.valueOf(String.valueOf(checkForEvents.get("log_StartTime")));
			Time log_EndTime = Time.valueOf(String.valueOf(checkForEvents.get("log_EndTime")));
			Long DCTime = Long.valueOf(String.valueOf(checkForEvents.get("lastDCTime")));
			Long currentTime = Long.valueOf(String.valueOf(checkForEvents.get("currentDCTime")));
			Calendar presentTime = Calendar.getInstance();
			presentTime.setTimeInMillis(currentTime);
			
			Calendar lastDCTime = Calendar.getInstance();
			lastDCTime.setTimeInMillis(DCTime);
			
			Calendar rule_StartTime = Calendar.getInstance();
			// The window is placed on today's date, whatever dates the collection times have.
			rule_StartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf((log_StartTime.getHours())));
			rule_StartTime.set(Calendar.MINUTE, Integer.valueOf(log_StartTime.getMinutes()));
			rule_StartTime.set(Calendar.SECOND, Integer.valueOf(log_StartTime.getSeconds()));
			
			Calendar rule_EndTime = Calendar.getInstance();
			rule_EndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf((log_EndTime.getHours())));
			rule_EndTime.set(Calendar.MINUTE, Integer.valueOf(log_EndTime.getMinutes()));
			rule_EndTime.set(Calendar.SECOND, Integer.valueOf(log_EndTime.getSeconds()));
			
			// Alert check: true only in the collection that first passes the window end.
			if(generateAlert){		
				if(presentTime.getTime().after(rule_EndTime.getTime())){
					if (lastDCTime.getTime().before(rule_EndTime.getTime())){
						matchTime = true;
					}
				}
			}else{
				// Overlap check: true while the collections reach into the window.
				if(presentTime.getTime().after(rule_StartTime.getTime())){
					if (lastDCTime.getTime().before(rule_EndTime.getTime())){
						matchTime = true;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return matchTime;
	}

	/**
	 * Returns true when any AM_EVENTLOGRESOURCESTATUS row exists for the resource and rule. Errors
	 * return false.
	 */
	private static boolean hasEventGenerated(int resourceid,int ruleid) {
		boolean status = false;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+ruleid);
			if (rs.next()){
				status = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}

	/**
	 * Returns true when the value is non-null and not blank after trimming.
	 */
	private static boolean isValid(String eventAttr){
		if(eventAttr != null && !"".equals(eventAttr.trim())){
			return true;
		}
		return false;
	}

	/**
	 * Maps each child element name of an EVENT node to the value of its first child, skipping text
	 * nodes. Elements without content are absent. Names keep their case, e.g. <SOURCE>x</SOURCE>
	 * gives SOURCE mapped to x.
	 */
	private static Hashtable getEventLogRuleDetails(Node dbNode) throws Exception {
		Hashtable<String, String> conn = new Hashtable<String, String>();

		NodeList db = dbNode.getChildNodes();
		int len = db.getLength();

		for (int i = 0; i < len; i++) {
			Node params = db.item(i);
			// Whitespace between elements appears as "#text" nodes, which are skipped.
			if (params == null || "#text".equals(params.getNodeName())) {
				continue;
			}
			String name = params.getNodeName();
			Node tempNode = params.getFirstChild();

			// An empty element such as <SOURCE/> has no child and is left out.
			if (tempNode != null) {
				String value=tempNode.getNodeValue();
				conn.put(name, value);
			}
		}
		return conn;
	}

	public static boolean isRuleNameExists(String ruleName){
		return isRuleNameExists(ruleName, null);
	}

	/**
	 * Returns true when a rule with exactly this name exists. When ruleId is given, that rule
	 * itself is excluded, so an edit can keep its own name. Errors return false.
	 */
	public static boolean isRuleNameExists(String ruleName, String ruleId) {
		ResultSet rs = null;
		boolean exists = false;
		PreparedStatement psQuery = null;
		try{
			String query = "select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME=?";
			// The RULEID condition and its placeholder are added together, so the parameter count
			// always matches.
			if(ruleId != null){
				query += " AND RULEID!=?";
			}
	        psQuery = AMConnectionPool.getPreparedStatement(query);
	        psQuery.setString(1,ruleName);
			if(ruleId != null){
				psQuery.setLong(2, Long.parseLong(ruleId));
			}
	        rs = AMConnectionPool.executeQuery(psQuery);
			
			if(rs.next()){
				exists = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			exists = false;
		}
		finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		return exists;
		
	}

	/**
	 * Returns the rule lists of every log file whose TIMEFRAME (index 22) is 24.
	 */
	private List<ArrayList> get24HrsRuleList(HashMap<String,ArrayList> mappedRules) {
		List<ArrayList> toRet = new ArrayList<ArrayList>();
		Set<String> logfileSet = mappedRules.keySet();
		for (String logFile : logfileSet) {
			ArrayList ruleList = mappedRules.get(logFile);
			for(Object ruleDetailsObj : ruleList) {
				ArrayList ruleDetails = (ArrayList) ruleDetailsObj;
				int timeFrame = Integer.parseInt((String) ruleDetails.get(22));
				if(timeFrame == 24) {
					toRet.add(ruleDetails);
				}
			}
			
		}
		return toRet;
	}

	/**
	 * For each 24-hour rule: with no status row, tracking starts at this collection. When the last
	 * recorded time is more than 24 hours before this collection, the rule is queued for a "does
	 * not match" alert and tracking restarts. Example: recorded at hour 0 and collected at hour 25
	 * gives an alert, and the row moves to hour 25.
	 */
	private void insertLogResourceStatusAndTriggerAlarmFor24Hrs(int resourceId, HashMap<String,ArrayList> mappedRules, long dcStartTime, HashMap checkForEvents) {
		Integer ruleId = null;
		try {
			List<ArrayList> rulesList = get24HrsRuleList(mappedRules);
			for(ArrayList rules : rulesList) {
				String ruleIdStr = (String)rules.get(7);
				ruleId = Integer.parseInt(ruleIdStr);
				long generatedTime = getLogResourceStatus(resourceId, ruleId);
				// A first sighting only starts tracking and raises no alert.
				if(generatedTime == 0) {
					insertLogResourceStatus(resourceId, ruleId, dcStartTime);
				} else {
					long diffInTimeinMillis = dcStartTime - generatedTime;
					// 1000*60*60*24 is 86,400,000 ms. Since every match updates the row, exceeding
					// it means no match for a full day.
					if(diffInTimeinMillis > 1000*60*60*24){
                    
						// An existing "rca_rules" map is reused, so every triggering rule in this
						// call remains. eventTime keeps the previous recording time.
						HashMap doesNotMatchRules = checkForEvents.containsKey("rca_rules") ? (HashMap) checkForEvents.get("rca_rules") : new HashMap();
                  		doesNotMatchRules.put(ruleIdStr,rules);
                  		checkForEvents.put("rca_rules",doesNotMatchRules);
	                  	checkForEvents.put("eventTime",generatedTime);
                    
						// Restarts the 24-hour period from this collection so that the alert is
						// not repeated on the next poll.
						updateLogResourceStatus(resourceId, ruleId, dcStartTime);					
					}
				}
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While inserting default entries for following rule and resourceId for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}
	}

	/**
	 * All values are numbers, so the concatenated statement holds no quoted text.
	 */
	private static void insertLogResourceStatus(int resourceId, Integer ruleId, long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_EVENTLOGRESOURCESTATUS (RESOURCEID,RULEID,GENERATEDTIME) VALUES  ("+resourceId+"," +ruleId+","+dcStartTime+")");
	}

	/**
	 * Removes the status rows of every resource for the rule.
	 */
	private static void ruleDeleteWhileEdit(int ruleId) throws SQLException{
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID="+ruleId);
	}

	/**
	 * Moves the tracking time for one resource and rule to dcStartTime.
	 */
	private static void updateLogResourceStatus(int resourceId, Integer ruleId, long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("UPDATE AM_EVENTLOGRESOURCESTATUS SET GENERATEDTIME =" + dcStartTime+" WHERE RULEID="+ruleId+" AND RESOURCEID = "+resourceId);
	}

	/**
	 * Returns GENERATEDTIME of the rule's status row for the resource, or 0 when there is no row
	 * or the read fails. Callers treat 0 as no row.
	 */
	private static long getLogResourceStatus(int resourceId, Integer ruleId) {
		long updatedTime = 0;
		ResultSet getResult = null;
		try {
			getResult = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID="+ruleId+" AND RESOURCEID="+resourceId);
			if(getResult.next()) {
				updatedTime = getResult.getLong("GENERATEDTIME");
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While getting data from Resource Status Table for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		} finally {
		    AMConnectionPool.closeResultSet(getResult);
		}
		return updatedTime;
	}

	/**
	 * Returns every attribute id mapped to the rule, or an empty list on error.
	 */
	private static ArrayList<Long> getAttributeIdsForRuleId(long ruleIDLong) {
		ResultSet rs = null;
		ArrayList<Long> attributeid = new ArrayList<Long>();
		try {
			rs= AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleIDLong);
			while(rs.next())
			{
				attributeid.add(rs.getLong(1));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		  AMConnectionPool.closeResultSet(rs);
		}
		
		return attributeid;
	}

	/**
	 * Returns poll counts per severity from the rule's threshold profile (index 12), under the
	 * keys pollsAllowed_Critical, pollsAllowed_Warning and pollsAllowed_Clear. The map is empty
	 * when the list is too short, the id is negative or the profile is not cached.
	 */
	private HashMap<String, Integer> pollsToTryDetailsForAllSeverity(ArrayList eventLogDetails) {
		HashMap<String, Integer> pollsToTryDetails = new HashMap<String,Integer>();
		// A list with 12 or fewer entries has no threshold id and is treated as "-1".
		String thresholdId = eventLogDetails.size() > 12? (String)eventLogDetails.get(12) : "-1";
		if(Integer.parseInt(thresholdId) > -1) {
			HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdProfile(thresholdId);
			if(thresholdInfo != null) {
				pollsToTryDetails.put("pollsAllowed_Critical",parseOrDefault(thresholdInfo.get("CRITICAL_POLLSTOTRY")));
				pollsToTryDetails.put("pollsAllowed_Warning",parseOrDefault(thresholdInfo.get("WARNING_POLLSTOTRY")));
				pollsToTryDetails.put("pollsAllowed_Clear",parseOrDefault(thresholdInfo.get("CLEAR_POLLSTOTRY")));
			}
		}
		return pollsToTryDetails;
	}

	/**
	 * Parses a poll count. null, a non-numeric value and -1 all become 1; every other value,
	 * including 0, is kept.
	 */
	private int parseOrDefault(String value) {
		int parsedValue = -1;
		try {
			parsedValue = Integer.parseInt(value);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// -1 is the marker for a failed parse, so it maps to the default of 1.
		return parsedValue == -1? 1 : parsedValue;
	}

}
