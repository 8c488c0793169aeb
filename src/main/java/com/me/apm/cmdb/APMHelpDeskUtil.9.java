package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.response.record.Record;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APMHelpDeskUtil implements HelpDeskFields,HelpDeskConstants{

	private static Logger logger = Logger.getLogger("CMDB");
	
	static class CustomSort implements Comparator<Properties> {
        private final String key;
        public CustomSort(
            String key) {
            this.key = key;
        }

        public int compare(Properties p1, Properties p2) {
            // A null row or a row missing the key compares equal to everything instead of throwing
            // during the sort.
            if(p1 == null || p1.getProperty(key) == null || p2 == null || p2.getProperty(key)==null){
                return 0;
            }
            // A row whose label is the localized "choose a value" text compares equal to
            // everything, so the sort leaves it at the head of the list where getSupportgroups put
            // it.
            if(FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) || FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))){
            	return 0;
            }
            // Values are trimmed and lower-cased before comparing, so "  Network" and "network"
            // sort as equal.
            return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
        }
    }
	
	private static Map<String,String> getLatestAlertDetails(String entity){
        Map<String,String> toReturn = null;
        if(entity != null && entity.indexOf("_") != -1) {
            toReturn = new HashMap<>();
            // The entity is "<resourceId>_<attributeId>", e.g. "10000123_708" gives RESOURCEID
            // 10000123 and ATTRIBUTEID 708; anything after a second underscore is ignored.
            StringTokenizer strToken = new StringTokenizer(entity, "_");
            String resourceId = strToken.nextToken();
            String attrId = strToken.nextToken();
            toReturn.put("RESOURCEID", resourceId);
            toReturn.put("ATTRIBUTEID", attrId);
            // Both ids pass through Long.parseLong before going into the SQL, so a non-numeric id
            // throws NumberFormatException here, outside the try, and no query runs.
            String query = new StringBuilder().append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,TEXT as text,TTIME as time,CATEGORY,SOURCE ")
                                            .append(" from Event event join AM_ManagedObject mo on mo.RESOURCEID=event.SOURCE join AM_ATTRIBUTES attr on ")
                                            .append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
                                            .append("=event.CATEGORY where event.SOURCE='").append(Long.parseLong(resourceId)).append("' and attr.ATTRIBUTEID='")
                                            .append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,TTIME DESC")
                                    .toString();
            ResultSet rs = null;
            try{
                rs = AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                    toReturn.put("SEVERITY", rs.getString("severity"));
                    toReturn.put("MESSAGE", rs.getString("text"));
                    toReturn.put("CATEGORY", rs.getString("CATEGORY"));
                    toReturn.put("RESOURCE", rs.getString("SOURCE"));
                    toReturn.put("TIME", rs.getString("time"));
                    toReturn.put("RESOURCENAME", rs.getString("name"));
                    toReturn.put("DISPLAYNAME", rs.getString("displayname"));
                    toReturn.put("ATTRIBUTE", rs.getString("attribute"));
                    toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
                }else{
                    query = new StringBuilder().append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,MMESSAGE as text,MODTIME  as time,CATEGORY,SOURCE ")
                                            .append(" from Alert alert join AM_ManagedObject mo on mo.RESOURCEID=alert.SOURCE join AM_ATTRIBUTES attr on ")
                                            .append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
                                            .append("=alert.CATEGORY where alert.SOURCE='").append(Long.parseLong(resourceId)).append("' and attr.ATTRIBUTEID='")
                                            .append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,MODTIME DESC")
                                            .toString();
                    rs=AMConnectionPool.executeQueryStmt(query);
                    if(rs.next()){
                        toReturn.put("SEVERITY", rs.getString("severity"));
                        toReturn.put("MESSAGE", rs.getString("text"));
                        toReturn.put("CATEGORY", rs.getString("CATEGORY"));
                        toReturn.put("RESOURCE", rs.getString("SOURCE"));
                        toReturn.put("TIME", rs.getString("time"));
                        toReturn.put("RESOURCENAME", rs.getString("name"));
                        toReturn.put("DISPLAYNAME", rs.getString("displayname"));
                        toReturn.put("ATTRIBUTE", rs.getString("attribute"));
                        toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
                    }
                }
            }catch(Exception e){
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
        }
        // Returns null when the entity has no underscore, and only the two ids when neither table
        // has a matching row or the query fails.
        return toReturn;
    }
	
	public static void deleteTicketMappingForInvalidTickets(int resID, int attributeID, int severity) {
		// Nothing is deleted unless both ids are positive and the severity is zero or more.
		if(resID > 0 && attributeID > 0 && severity >= 0) {
			StringBuilder deleteQuery = new StringBuilder("delete from SDP_WORKORDERID where ID in ");
			if (DBQueryUtil.isMysql()){
				// On MySQL the subquery is wrapped in a derived table aliased "temp", because
				// MySQL rejects a delete whose subquery reads the table being deleted from.
				deleteQuery.append(" (select * from  ");
			}
			// Selects work-order mappings whose resource, attribute and action no longer match any
			// row in AM_ATTRIBUTEACTIONMAPPER.
			deleteQuery.append("(select wo.ID from SDP_WORKORDERID wo left join AM_ATTRIBUTEACTIONMAPPER aam on wo.SOURCE=aam.ID and wo.ATTRIBUTEID=aam.ATTRIBUTE and wo.ACTIONID=aam.ACTIONID where aam.ATTRIBUTE is null and wo.SOURCE=")
							.append("'").append(resID).append("' and wo.ATTRIBUTEID='").append(attributeID).append("'");
			// Without this setting every orphaned mapping for the resource and attribute is
			// removed, whatever severity it was raised for.
			if(APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {	//only mappings raised for a different severity are removed
				deleteQuery.append(" and wo.WOSEVERITY!=").append(severity);
			}
			deleteQuery.append(")").toString();
			if (DBQueryUtil.isMysql()){
				deleteQuery.append(" as temp ) ");
			}
			try {
				AMConnectionPool.executeUpdateStmt(deleteQuery.toString());
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
        }
	}
	/**
	 * Raise ticket for alerts raised during help desk down time.
	 * hdDownMap : help desk downtime per MAS id; the first entry of each list is the start time
	 * of the downtime in milliseconds.
   */
	public static void raiseTicketsForAlertsRaisedDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		
		if(hdDownMap == null || hdDownMap.isEmpty()) {
			return;
		}
		String query = getMasVsAlertMaxModTimeQuery();
		ResultSet rs = null;
		ResultSet rs1 = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int masId = Integer.parseInt(rs.getString("MASID"));
				// A MAS with no recorded downtime gets a floor of 10001, so every matching alert
				// for it is replayed.
				long maxModTime = 10001;
				if(hdDownMap.containsKey(masId)) { 		//if help desk was down, alerts from shortly before the downtime began are executed again
					maxModTime= Long.parseLong(hdDownMap.get(masId).get(0));
					// The window starts 5 seconds before the downtime began, e.g. a start of
					// 1700000000000 gives 1699999995000, so alerts raised just before the outage
					// are sent again.
					maxModTime= maxModTime-5000;	//5 seconds deduction
				}
				String query1 = getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(masId, maxModTime);
				try{
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while(rs1.next()){
						long source = Long.parseLong(rs1.getString("SOURCE"));
						int severity = Integer.parseInt(rs1.getString("SEVERITY"));
						int attrId = Integer.parseInt(rs1.getString("CATEGORY"));
						String message = rs1.getString("MMESSAGE");
						long modTime = Long.parseLong(rs1.getString("MODTIME"));
						int actionId = Integer.parseInt(rs1.getString("ACTIONID"));
						List<Integer> actions = new ArrayList<Integer>(1);
						actions.add(actionId);
						try{
							// Each alert runs with only its own mapped action; a failure is logged
							// and the loop goes on to the next alert.
							AMActionExecuter.executeAction(source, attrId, severity, message, modTime, actions);
						}catch(Exception e){
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
					}
				}finally{
					// rs1 is closed after each MAS so its result set is not left open when the
					// next query replaces it.
					AMConnectionPool.closeResultSet(rs1);
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs1);
		}
	}

	public static void syncCIsDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		syncCIsDuringHDDown(hdDownMap, false);
	}
	
	/**
	 * Synchronized so that two resyncs cannot build requests and start the resync thread at the
	 * same time.
	 */
	public static synchronized void syncCIsDuringHDDown(Map<Integer,List<String>> hdDownMap, boolean isSendUpdate) {
		
		String query = null;
		if(hdDownMap == null || hdDownMap.isEmpty()) {
			return;
		} 
		if(isSendUpdate) {
			query = getMasVsCILastUpdatedTimeQuery();
		} else {
			query = getMasVsMOMaxCreationTimeQuery();
		}
		ResultSet rs = null;
		ResultSet rs1 = null;
		HashMap<Integer, Long> masIdVsModTime = new HashMap<Integer, Long>();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int masId = Integer.parseInt(rs.getString("MASID"));
				long maxModTime = 10001;
				if(hdDownMap.containsKey(masId)) { 		//if help desk was down, sync from shortly before the downtime began
					maxModTime= Long.parseLong(hdDownMap.get(masId).get(0));
					maxModTime= maxModTime-5000;	//5 seconds deduction
					// Only MAS ids present in hdDownMap go into the request; the 10001 default is
					// computed but never stored.
					masIdVsModTime.put(masId, maxModTime);
				}
			}
			CMDBResyncThread thread = CMDBResyncThread.getInstance();
			// An update sync resends smart fields from last-updated times; otherwise smart CIs are
			// synced from creation times.
			CISyncHandler.SYNC_MODE syncMode = isSendUpdate ? CISyncHandler.SYNC_MODE.SMART_FIELDS : CISyncHandler.SYNC_MODE.SMART_CI;
			CMDBResyncRequest resyncRequest = new CMDBResyncRequest(syncMode, masIdVsModTime);
			thread.startSync(resyncRequest);
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs1);
		}
	}
	
	public static String getMasVsCILastUpdatedTimeQuery(){
		
		StringBuilder toReturn = new StringBuilder("");
		// MAS id is the resource id divided by EnterpriseUtil.RANGE; MySQL's "/" gives a decimal,
		// so it is rounded, while other databases divide integers and truncate.
		if(DBQueryUtil.isMysql()){
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME ,")
						.append(" round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID") 
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		
		}
		else{
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID")
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		// Logs the whole generated query at INFO level on every call.
		logger.log(Level.INFO,"getMasVsCILastUpdatedTimeQuery - toReturn:{0}",new String[]{returnQuery});
		return toReturn.toString();
	}
	
	/**
	 * This method returns the query for masId vs max modification time from the Alert or Event table
	 * 
	 */	
	public static String getMasVsAlertMaxModTimeQuery(){
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try{
		// If the config lookup fails, the Alert table is used.
		event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}catch(Exception e){
		    logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		String tableName = event ? "Event" : "Alert";
		String modtimeColumnName = event ? "TTIME" : "MODTIME";
		if(DBQueryUtil.isMysql()){
			// Rows with CATEGORY '10000000' are left out of the per-MAS maximum.
			toReturn.append("select round(SOURCE/").append(EnterpriseUtil.RANGE).append(")as MASID,max(").append(modtimeColumnName)
						.append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by round(SOURCE/")
						.append(EnterpriseUtil.RANGE).append(") ");
		}
		else{
			toReturn.append("select SOURCE/").append(EnterpriseUtil.RANGE).append(" as MASID,max(").append(modtimeColumnName)
						.append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by SOURCE/")
						.append(EnterpriseUtil.RANGE);
		}
		return toReturn.toString();
	}
	
	
	public static String getMasVsMOMaxCreationTimeQuery(){
		
		StringBuilder toReturn = new StringBuilder("");
		if(DBQueryUtil.isMysql()){
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME ,")
						.append(" round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID") 
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		
		}
		else{
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID")
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		logger.log(Level.INFO,"toReturn:{0}",new String[]{returnQuery});
		return returnQuery;
		
	}

	/**
	 * Builds a query for alerts, or events when the global flag is set, on or after maxModTime for
	 * resources of one MAS that have ticket actions mapped for the alert's severity and attribute.
	 */
	private static String getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(int masId,long maxModTime){
		
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try{
		event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}catch(Exception e){
		    logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		if(DBQueryUtil.isPgsql()){
			if (event) {
			// The Event table is aliased "Alert", so the shared where clause below works for both
			// tables.
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME")
					.append(" from Event Alert join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME")
					.append(" from Alert join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}else{
			if (event){
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME from Event Alert")
					.append(" join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME from Alert")
					.append(" join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}
		if(!"".equalsIgnoreCase(toReturn.toString())){//No i18n
			if(masId > 0){
				// For MAS n only sources strictly between n*RANGE and (n+1)*RANGE match, and alert
				// ids must be above RANGE; masId*RANGE is int arithmetic if RANGE is an int.
				toReturn.append(" where Alert.ID>").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE>").append(masId*EnterpriseUtil.RANGE)
					.append(" and Alert.SOURCE< ").append((masId+1)*EnterpriseUtil.RANGE);
					if (event) {
					toReturn.append(" and Alert.TTIME>=");	
					}else {
					toReturn.append(" and Alert.MODTIME>=");
					}
					toReturn.append(maxModTime);
			}else{
				// MAS 0, or any id not above 0, is the local server: alert ids below RANGE and
				// sources between 0 and RANGE.
				toReturn.append(" where Alert.ID<").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE> ").append(0).append(" and Alert.SOURCE<")
					.append(" ").append(EnterpriseUtil.RANGE);
					if (event) {
					toReturn.append(" and Alert.TTIME>=");	
					}else {
					toReturn.append(" and Alert.MODTIME>=");
					}
					toReturn.append(maxModTime);
			}
			// Only action profiles of types 17, 19 and 28 are included.
			toReturn.append(" and  ap.TYPE in (").append(17).append(",").append(19).append(",").append(28).append(") ");
			if (event) {
			// Ascending time order replays the actions in the order the alerts happened.
			toReturn.append(" order by Alert.TTIME asc"); 
			}
			else {
			toReturn.append(" order by Alert.MODTIME asc");	
			}
		}
		return toReturn.toString();
	}
	
	public static ArrayList getCategories(String accountId){
		AdminOperationObject obj = new AdminOperationObject(AdminOperation.categories);
		// The "Choose a Value" placeholder, compared ignoring case, means no account filter.
		if(accountId != null && !accountId.equalsIgnoreCase("Choose a Value")){
			obj.setAttribute("ACCOUNTID", accountId);			
		}
		return getArrayList(getRecords(obj));
	}
	
	public static ArrayList getSupportgroups(String accountName,String siteName,int siteId){
		if(siteName != null && !siteName.equalsIgnoreCase("Choose a Value")){
			List<Record> records = null;
			boolean isv3 = true;
			// A siteId of -1 goes straight to the older techgroup call, which looks up by account
			// and site name.
			if(siteId == -1) {
				AdminOperationObject obj = getAdminOperationObject(AdminOperation.techgroup, accountName, siteName);
				records = getRecords(obj);
				isv3 = false;
			} else {
				AdminOperationObject obj = getAdminOperationObject(AdminOperation.support_group, null, String.valueOf(siteId));
				records = getRecords(obj);
				if(records != null && records.size() == 1 && !records.get(0).isRecordSuccess()) {
					String errorMessage = (String) records.get(0).getAttribute("message");
					// Only this error message triggers the fallback to the older call; any other
					// single failed record leaves the list holding only the placeholder.
					if(errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/requests/group")) {
						AMLog.logAddOnIntegration("V3 API not supported for Support group | Hence proceeding to try V1 API");
						isv3 = false;
						obj = getAdminOperationObject(AdminOperation.techgroup, accountName, siteName);
						records = getRecords(obj);
					} else {
						records = null;	//HD settings properly configured but some other error occurred,so breaking the flow and no need to try v1 api
					}
				}
			}
			// Capacity is one more than the record count to leave room for the placeholder row.
			ArrayList<Properties> toReturn = new ArrayList<Properties>(records == null ? 1 : records.size()+1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			if(records != null) {
				for(Record record : records){
					Properties props = new Properties();
					String id = isv3 ? (String) record.getAttribute("id") : (String) record.getAttribute("groupid");
					String name = isv3 ? (String) record.getAttribute("name") : (String) record.getAttribute("groupname");
					props.setProperty("label", FormatUtil.getString(name));
					// Value is "<id>_<name>", e.g. "5_Network"; a null id makes the StringBuilder
					// constructor throw.
					props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
					toReturn.add(props);
				}
			}
			// Sorted by label ignoring case, with the placeholder kept first.
			Collections.sort(toReturn, new CustomSort("label"));
			return toReturn;
		}else{
			ArrayList<Properties> toReturn = new ArrayList<Properties>(1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			return toReturn;
		}
	}
}
