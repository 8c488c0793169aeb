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

public class EventLogUtil {
	
	private static HashMap eventypemap = new HashMap<>();
	private static final int LAST24HOURSENABLE=24;
	public static final String EVENTLOG_ERROR="EventLogError#";
	private static final int INSERTION=0;
	private static final int UPDATION=1;
	private static final int MILLISECONDS24HOURS=86400000;
	private int ruleDetailSize=23;
	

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
			// If the lookup threw, rs is still null here. The outer catch then handles the
			// exception and the method returns {0,0}.
			if(rs.next()){
				returnval[0]=INSERTION;
				returnval[1]=rs.getInt(1);
			}else{
				// Non-admin servers draw type ids below 10000, and admin servers use ids of 10000
				// and up, so the two ranges never overlap.
				if(typeid==-1){
					if(EnterpriseUtil.isAdminServer()){
						typeid=DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE");
					}else{
						typeid=DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE","RULETYPE < 10000");
					}
				}
				try{
					// This also raises a typeid passed in by the caller when it is below 10000 on
					// an admin server.
					if(EnterpriseUtil.isAdminServer() && typeid < 10000){
						typeid = 10000;
					}
					try{
						// The lookup statement is closed before psQuery is reused, because the
						// finally block only closes whatever psQuery holds last.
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
				// This runs even if the insert above failed, since its exceptions are only
				// printed.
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
	
	public static ArrayList<String> insertResourceGroups(String inserthealthids,HashMap<String,String> logprops){
		ResultSet rs = null;
		ArrayList<String> rcaresids = new ArrayList<String>();
		PreparedStatement psQuery = null;
		try{
			HashMap winattrmapping = new HashMap();
			String WINquery = null;
			// The array is sized by the number of ids given. Only ids whose attribute has TYPE=2
			// fill rows, in query result order.
			String[][] WINHealth=new String[(inserthealthids.split(",")).length][2];
			//to get Eventlog healthid's of eventlog type resource only as others eventlog won't be suitable for windows eventlog
			List<Integer> inthealthIDs = Arrays.stream(inserthealthids.split(",")) 
         			   .map(Integer::parseInt) 
         			   .collect(Collectors.toList()); 
			// This turns the list's text form into an IN list, e.g. "[12, 34]" becomes "12, 34". A
			// non-numeric id fails parseInt above, and the method returns an empty list.
			String parsedhealthIds = inthealthIDs.toString().substring(1, inthealthIDs.toString().length() - 1);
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
			int tempattributeid = DBUtil.getMaxAttributeId();
			// This is the first id this call inserts. The cache is refreshed from here onward.
			int attrToUpdateCache = tempattributeid+1;
			for(int i=0;i<WINHealth.length;i++){
				// Nothing is inserted while the table's max attribute id is not positive.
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
					AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+Long.parseLong(logprops.get("ruleid"))+")"); 
					// The dependency on the health attribute is only recorded for rules with
					// status "1".
					if("1".equals(logprops.get("status"))){
					 WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+Long.parseLong(WINHealth[i][1])+","+tempattributeid+")";
					 AMConnectionPool.executeUpdateStmt(WINquery);
					}
					// The key is the health attribute id as a string, the same form used for
					// lookup at line 151.
					winattrmapping.put(WINHealth[i][1], tempattributeid) ;
				}
				// The max id is re-read after each row, so the next id follows whatever the table
				// now holds.
				tempattributeid=DBUtil.getMaxAttributeId();
			}
			if(winattrmapping.size() >0){
				AttributesGlobalCache.updateAttributesDetailsinCache(attrToUpdateCache,true);
			}
			
			String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+parsedhealthIds+")";
			rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
			// RCA mapper rows and the returned "resourceid,healthid" pairs are only produced for
			// status "1" on non-admin servers. Otherwise the list is empty.
			if ("1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()) {
				Statement s = AMConnectionPool.getConnection().createStatement();
				int resourceid=-1;
				while(rs.next()){
					 resourceid = rs.getInt("RESOURCEID");
					 String healthID = rs.getString("ATTRIBUTEID");
					 if(winattrmapping.get(healthID) != null){
					 String queryforRCAMAPPER = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceid+","+Long.parseLong(healthID)+","+resourceid+","+winattrmapping.get(""+healthID)+")";
					 s.addBatch(queryforRCAMAPPER);				 
					 }
					 String rcawinrule=resourceid+","+healthID;
					 rcaresids.add(rcawinrule);
				}
				try {		
					s.executeBatch();
					s.close();
				}catch (SQLException e) {
					e.printStackTrace();
					AMLog.debug(e);
					// This walks the chain of batch exceptions, logging each one after the first.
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
	
	public static int addlogRule(ArrayList<String> logdetails,int ruleid,HashMap<String,String> logprops){
		try{
			PreparedStatement ps1;
			// The rule id range is split the same way as rule types: below 10000 on non-admin
			// servers, 10000 and up on admin servers.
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
			// logdetails must hold at least 26 entries, since index 25 is read below.
			String clearpollscount=logdetails.get(13);
			String cleartype=logdetails.get(12);
			String severity=logdetails.get(7);
			String stTime = logdetails.get(21);
			String endTime = logdetails.get(22);
			// A blank time becomes midnight. A null time is passed through unchanged.
			stTime = (stTime != null && stTime.trim().length() == 0)? "00:00" : stTime;
			endTime = (endTime != null && endTime.trim().length() == 0)? "00:00" : endTime;
			thresholdid=thresholdProfileOperations("add", clearpollscount, logdetails.get(15), logdetails.get(7), logdetails.get(0), "-1");
			// PostgreSQL needs the time strings cast explicitly. Other databases take them as
			// plain parameters.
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
			ps1.setInt(17,Integer.parseInt(logdetails.get(12)));
			ps1.setInt(18,Integer.parseInt(logdetails.get(18)));
			ps1.setInt(19,Integer.parseInt(logdetails.get(19)));
			ps1.setString(20, stTime);
			ps1.setString(21, endTime);
			ps1.setString(22,logdetails.get(23));
			ps1.setString(23,logdetails.get(24));
			ps1.setString(24,logdetails.get(25));
			ps1.setInt(25, Integer.parseInt(logdetails.get(20)));
			// This is set before the insert, so logprops carries the threshold id even when the
			// insert fails.
			logprops.put("thresholdid", String.valueOf(thresholdid));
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
				// A batch SQLException still returns the rule id. Other exceptions return -1.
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
	
	public static int addlogRule(ArrayList<String> logdetails,HashMap<String,String> logprops){
	return addlogRule(logdetails,-1,logprops);
	}
	
	/**
	 * Returns true only when no rule has this name, meaning the name is free. It returns false
	 * when the name exists or the lookup throws.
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
	
	public static HashMap getEventLogDetails(String resourceId){
		HashMap logdetails=new HashMap();
		String hosteventlogstatus="-1";
		ResultSet rs=null;
		try{
			// This only includes events not tied to a cluster, ordered newest first.
			String query="select AM_EVENTLOGMONITORDATA.RULETYPE,AM_EVENTLOGMONITORDATA.SOURCE,AM_EVENTLOGMONITORDATA.EVENTID,AM_EVENTTYPE.DESCRIPTION,AM_EVENTLOGMONITORDATA.USERNAME,AM_EVENTLOGMONITORDATA.DESCRIPTIONSTRING,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME,AM_GLOBALEVENTLOGRULES.RULENAME from AM_EVENTLOGMONITORDATA,AM_EVENTTYPE,AM_GLOBALEVENTLOGRULES where (AM_EVENTLOGMONITORDATA.RESOURCEID="+Long.parseLong(resourceId)+") and (AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=-1) and (AM_EVENTLOGMONITORDATA.EVENTTYPE=AM_EVENTTYPE.EVENTTYPE) and (AM_GLOBALEVENTLOGRULES.RULEID=AM_EVENTLOGMONITORDATA.RULEID) order by AM_EVENTLOGMONITORDATA.COLLECTIONTIME desc,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME desc";
			// This limits the result to the five latest events. Each row holds rule type, source,
			// event id, type description, user, description, generated time and rule name.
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
			if(rs.next()){
				hosteventlogstatus=rs.getString("STATUS");
			}else{
				// "-1" marks a host with no event log status row.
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
	
}
