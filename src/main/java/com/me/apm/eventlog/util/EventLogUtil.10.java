package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Event log utility class. Among others it holds helpers that match log rules to resources,
// record and update rule status rows in the database, check rule names, read rule details
// from XML nodes, and work out poll thresholds.
public class EventLogUtil {

	/**
	 * Handles rules whose flag at index 16 is "0" once their window end passes. An existing status
	 * row is deleted; otherwise the rule is added to the shared "rca_rules" map. A file with no
	 * entry in mappedRules throws, and the outer catch then skips all remaining files.
	 */
	private static void getLogRulestoAlert(int resourceid, ArrayList logFiles, HashMap<String,ArrayList> mappedRules, HashMap checkForEvents) {
		try{
			for (int i=0; i<logFiles.size(); i++) {
				String fileName = (String)logFiles.get(i);
				ArrayList rules = mappedRules.get(fileName);
				for(int j=0; j<rules.size(); j++){
					ArrayList eachruleDetail = (ArrayList) rules.get(j);
					String ruleid = (String) eachruleDetail.get(7);
					// String.valueOf turns a null flag into "null", so such a rule is skipped
					// rather than failing.
					String matchRules = String.valueOf(eachruleDetail.get(16));
					if("0".equals(matchRules))//For such rules check the rule's time window against the last and current data collection times
					{
						Time log_StartTime = (Time) eachruleDetail.get(17);
						Time log_EndTime = (Time) eachruleDetail.get(18);

						checkForEvents.put("log_StartTime",log_StartTime);
						checkForEvents.put("log_EndTime",log_EndTime);

						if (matchEventsTime(checkForEvents,true)) {
							if(hasEventGenerated(resourceid,Integer.valueOf(ruleid))) //A status row already exists for this rule, so remove it
							{
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+Long.parseLong(ruleid));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							else {
								// The existing map is reused so rules from several files
								// accumulate.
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
	 * An existing row is updated only for 24-hour rules. Every other time frame inserts a new row
	 * even if one exists.
	 */
	private static void insertRuleMatched(int resourceId, int timeFrame, int ruleId, Long currentTime) {
		try {
			// A 0 here means either no row or a read error; the two cannot be told apart.
			long ifEntryExisted = getLogResourceStatus(resourceId, ruleId);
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
	 * This is true only when a row exists with RULESTATUS 0. A missing row or an error gives
	 * false.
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
	 * Rule start and end times are put on today's date with the current milliseconds, so a window
	 * is never treated as spanning midnight. String.valueOf lets the map hold Time objects or
	 * "HH:mm:ss" strings. Any missing or unparsable value returns false.
	 */
	private static boolean matchEventsTime(HashMap<String,String> checkForEvents,boolean generateAlert) {
		boolean matchTime = false;
		try{
			Time log_StartTime = Time.valueOf(String.valueOf(checkForEvents.get("log_StartTime")));
			Time log_EndTime = Time.valueOf(String.valueOf(checkForEvents.get("log_EndTime")));
			Long DCTime = Long.valueOf(String.valueOf(checkForEvents.get("lastDCTime")));
			Long currentTime = Long.valueOf(String.valueOf(checkForEvents.get("currentDCTime")));
			Calendar presentTime = Calendar.getInstance();
			presentTime.setTimeInMillis(currentTime);
			
			Calendar lastDCTime = Calendar.getInstance();
			lastDCTime.setTimeInMillis(DCTime);
			
			Calendar rule_StartTime = Calendar.getInstance();
			rule_StartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf((log_StartTime.getHours())));
			rule_StartTime.set(Calendar.MINUTE, Integer.valueOf(log_StartTime.getMinutes()));
			rule_StartTime.set(Calendar.SECOND, Integer.valueOf(log_StartTime.getSeconds()));
			
			Calendar rule_EndTime = Calendar.getInstance();
			rule_EndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf((log_EndTime.getHours())));
			rule_EndTime.set(Calendar.MINUTE, Integer.valueOf(log_EndTime.getMinutes()));
			rule_EndTime.set(Calendar.SECOND, Integer.valueOf(log_EndTime.getSeconds()));
			
			// The alert mode is true only when the rule's end time falls between the last and
			// current collection. For example, with end 18:00, last 17:55 and current 18:05 it is
			// true; at the next poll, last is 18:05, so it fires once a day.
			if(generateAlert){		
				if(presentTime.getTime().after(rule_EndTime.getTime())){
					if (lastDCTime.getTime().before(rule_EndTime.getTime())){
						matchTime = true;
					}
				}
			}else{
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
	 * Null, empty or whitespace-only values are invalid.
	 */
	private static boolean isValid(String eventAttr){
		if(eventAttr != null && !"".equals(eventAttr.trim())){
			return true;
		}
		return false;
	}
	



	
	/**
	 * Maps each child element name to the value of its first child. Text nodes and elements
	 * without children are left out, and a repeated name keeps the last value.
	 */
	private static Hashtable getEventLogRuleDetails(Node dbNode) throws Exception {
		Hashtable<String, String> conn = new Hashtable<String, String>();

		NodeList db = dbNode.getChildNodes();
		int len = db.getLength();

		for (int i = 0; i < len; i++) {
			Node params = db.item(i);
			if (params == null || "#text".equals(params.getNodeName())) {
				continue;
			}
			String name = params.getNodeName();
			Node tempNode = params.getFirstChild();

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
	 * Passing ruleId excludes that rule, so editing a rule without renaming it does not count as a
	 * clash. Any error, including a non-numeric ruleId, returns false.
	 */
	public static boolean isRuleNameExists(String ruleName, String ruleId) {
		ResultSet rs = null;
		boolean exists = false;
		PreparedStatement psQuery = null;
		try{
			String query = "select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME=?";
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
	
	private List<ArrayList> get24HrsRuleList(HashMap<String,ArrayList> mappedRules) {
		List<ArrayList> toRet = new ArrayList<ArrayList>();
		Set<String> logfileSet = mappedRules.keySet();
		for (String logFile : logfileSet) {
			ArrayList ruleList = mappedRules.get(logFile);
			for(Object ruleDetailsObj : ruleList) {
				ArrayList ruleDetails = (ArrayList) ruleDetailsObj;
				// Index 22 must hold a numeric String, or this throws.
				int timeFrame = Integer.parseInt((String) ruleDetails.get(22));
				if(timeFrame == 24) {
					toRet.add(ruleDetails);
				}
			}
			
		}
		return toRet;
	}
	
	/**
	 * For 24-hour rules, the first sighting only records dcStartTime. After more than 86,400,000
	 * ms the rule is raised and the timer restarts. For example, generated 1,000,000 and dcStart
	 * 87,400,001 gives 86,400,001, which triggers; exactly 24 hours does not.
	 */
	private void insertLogResourceStatusAndTriggerAlarmFor24Hrs(int resourceId, HashMap<String,ArrayList> mappedRules, long dcStartTime, HashMap checkForEvents) {
		Integer ruleId = null;
		try {
			List<ArrayList> rulesList = get24HrsRuleList(mappedRules);
			for(ArrayList rules : rulesList) {
				String ruleIdStr = (String)rules.get(7);
				ruleId = Integer.parseInt(ruleIdStr);
				long generatedTime = getLogResourceStatus(resourceId, ruleId);
				if(generatedTime == 0) {
					insertLogResourceStatus(resourceId, ruleId, dcStartTime);
				} else {
					long diffInTimeinMillis = dcStartTime - generatedTime;
					if(diffInTimeinMillis > 1000*60*60*24){
                    
						// This puts a new map each time, replacing any "rca_rules" map already
						// present, so only the last triggering rule in this call remains.
						// eventTime keeps the previous recording time.
						HashMap doesNotMatchRules = new HashMap<>();
                  		doesNotMatchRules.put(ruleIdStr,rules);
                  		checkForEvents.put("rca_rules",doesNotMatchRules);
	                  	checkForEvents.put("eventTime",generatedTime);
                    
						updateLogResourceStatus(resourceId, ruleId, dcStartTime);					
					}
				}
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While inserting default entries for following rule and resourceId for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}
	}

	private static void insertLogResourceStatus(int resourceId, Integer ruleId, long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_EVENTLOGRESOURCESTATUS (RESOURCEID,RULEID,GENERATEDTIME) VALUES  ("+resourceId+"," +ruleId+","+dcStartTime+")");
	}
	
	/**
	 * Clears status rows of this rule for every resource.
	 */
	private static void ruleDeleteWhileEdit(int ruleId) throws SQLException{
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID="+ruleId);
	}
	

	private static void updateLogResourceStatus(int resourceId, Integer ruleId, long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("UPDATE AM_EVENTLOGRESOURCESTATUS SET GENERATEDTIME =" + dcStartTime+" WHERE RULEID="+ruleId+" AND RESOURCEID = "+resourceId);
	}
	
	/**
	 * Returns 0 when no row exists or the query fails.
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
	 * Returns an empty list on no rows or error, and a partial one if reading fails midway.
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
	
	private HashMap<String, Integer> pollsToTryDetailsForAllSeverity(ArrayList eventLogDetails) {
		HashMap<String, Integer> pollsToTryDetails = new HashMap<String,Integer>();
		// Threshold id is at index 12. A shorter list means no threshold, and a non-numeric id
		// throws.
		String thresholdId = eventLogDetails.size() > 12? (String)eventLogDetails.get(12) : "-1";
		if(Integer.parseInt(thresholdId) > -1) {
			HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdProfile(thresholdId);
			// An unknown profile leaves the map empty.
			if(thresholdInfo != null) {
				pollsToTryDetails.put("pollsAllowed_Critical",parseOrDefault(thresholdInfo.get("CRITICAL_POLLSTOTRY")));
				pollsToTryDetails.put("pollsAllowed_Warning",parseOrDefault(thresholdInfo.get("WARNING_POLLSTOTRY")));
				pollsToTryDetails.put("pollsAllowed_Clear",parseOrDefault(thresholdInfo.get("CLEAR_POLLSTOTRY")));
			}
		}
		return pollsToTryDetails;
	}
	
	/**
	 * Unparsable values and -1 both become 1; 0 and other values are kept.
	 */
	private int parseOrDefault(String value) {
		int parsedValue = -1;
		try {
			parsedValue = Integer.parseInt(value);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return parsedValue == -1? 1 : parsedValue;
	}
}
