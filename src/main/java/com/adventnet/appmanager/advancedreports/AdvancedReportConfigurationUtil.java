package com.adventnet.appmanager.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * 
 * This is a utility class for Advanced Reports. Contains methods to get the advanced reports parameter, to update the advanced report id in schedule report type mapping if any of the advanced report id deleted in the advanced reports detail table
 */
public class AdvancedReportConfigurationUtil {
	public Map<String, String> getAdvancedReportsParams(long reportID) throws Exception {
		
		Map<String, String> params = new HashMap<>();	//No I18N
		ResultSet rs = null, rs1 = null;
		PreparedStatement ps = null, ps1 = null;
		List<String> defaultReportIDS = new ArrayList<String>();
		try{

			// The configured default ids are '#'-separated, for example "3#7#12". The report is
			// marked default only on an exact string match with reportID.
			if(DBUtil.hasGlobalConfigValue("am.default.advancedreports.key")) {
				defaultReportIDS = Arrays.asList(DBUtil.getGlobalConfigValue("am.default.advancedreports.key").split("#")); //No I18N
			}
			
			ps = AMConnectionPool.getPreparedStatement("SELECT NAME,DESCRIPTION FROM AM_ADVANCEDREPORTS_DETAILS WHERE REPORTID = ?"); //No I18N
			ps.setLong(1, reportID);
			rs = AMConnectionPool.executeQuery(ps);
			// When no details row exists, the returned map is empty and the params query is not
			// run.
			if(rs.next()) {
				params.put("name", rs.getString(1)); //No I18N
				params.put("description", rs.getString(2)); //No I18N
				params.put("default", String.valueOf(defaultReportIDS.contains(String.valueOf(reportID)))); //No I18N
				//Fetching Params
				ps1 = AMConnectionPool.getPreparedStatement("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS WHERE REPORTID = ?"); //No I18N
				ps1.setLong(1, reportID);
				rs1 = AMConnectionPool.executeQuery(ps1);
				while(rs1.next()) {
					// Param keys share the map with "name", "description" and "default", so a
					// param with one of those keys overwrites it.
					params.put(rs1.getString(1), rs1.getString(2));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// The error is rethrown after logging, so callers receive the original exception.
			throw ex;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
		}
		return params;
	}
	
	/**
	 * Fetches those schedule id's and their advanced report id's that are affected when the  
	 * given advanced report id's are deleted, writes the remaining report id's back
	 * and disables the schedules that have no report id left.
	 * 
	 * @param deletedReportIDs the String array of the advanced report id's that were deleted
	 */
	public void updateDeletedAdvancedReportsInScheduleReportTypeMappingTable(String[] deletedReportIDs) {
		try {
			/**
			 * Map contains updated advanced report configuration.
			 * Key denotes schedule id.
			 * Value denotes its children advanced report configuration.
			 */
			Map<Long, Set<String>> updatedAdvancedReports = getUpdatedAdvancedReportScheduleMapping(deletedReportIDs);
			// Schedules are only ever disabled here and never re-enabled. Each affected schedule's
			// RESOURCEID is rewritten even when some of its ids remain.
			Iterator<Map.Entry<Long, Set<String>>> iterator = updatedAdvancedReports.entrySet().iterator();
			while(iterator.hasNext()) {
				final Map.Entry<Long, Set<String>> entry = iterator.next();
				long scheduleReportID = entry.getKey();
				Set<String> reportIDs = entry.getValue();
				// An empty set still goes on to the update below. It joins to an empty string, so
				// a disabled schedule gets an empty RESOURCEID.
				if(reportIDs.size() == 0) {
					//When all the report ID's of the schedule are deleted, the schedule
					//should get disabled
					disableSchedule(scheduleReportID);
				}
				//Update the actual value
				String commaSeparatedReportIDs = StringUtils.join(reportIDs, ","); //No I18N
				updateResourceIDInSchedulerReporttypeMapping(scheduleReportID,commaSeparatedReportIDs.toString());
			}
		} catch(Exception ex) {
			// Failures are printed and swallowed, so callers cannot tell whether any schedule was
			// updated.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches only those schedule id's and their advanced report id's that are affected when the  
	 * given report id's are deleted and returns the schedule id's with their remaining report id's.
	 * <p>&nbsp;&nbsp;<u>Usage: </u><i>Called from <code><b>updateDeletedAdvancedReportsInScheduleReportTypeMappingTable</b></code></i></p> 
	 * 
	 * @param deletedReportIDs the String array of the advanced report id's that were deleted
	 * @return the Map of schedule id's (Long) versus their remaining report id's (Set of String)
	 */
	public Map<Long, Set<String>> getUpdatedAdvancedReportScheduleMapping(String[] deletedReportIDs) {
		Map<Long, Set<String>> scheduledAdvancedReports = getScheduledAdvancedReports();
		Iterator<Map.Entry<Long,Set<String>>> iterator = scheduledAdvancedReports.entrySet().iterator();
		while(iterator.hasNext()) {
			
			Map.Entry<Long,Set<String>> entry = iterator.next();
			Set<String> reportIds = entry.getValue();
			
			int removedIDCount = 0;
			// Removing from reportIds changes the set held inside the map. The caller therefore
			// sees the remaining ids without a copy being made.
			for(String id: deletedReportIDs){
			    if(reportIds.remove(id)){
			    	removedIDCount++;
			    }
            }
			/**
			 * Do not change to just check that reportIds is empty or not.
			 * Schedules that contained none of the deleted report id's are unaffected,
			 * so they are removed here and ignored in the later updates.
			 */
			if(removedIDCount == 0) {
				iterator.remove();
			}
		}
		return scheduledAdvancedReports;
	}
	
	public Map<Long, Set<String>> getScheduledAdvancedReports() {
		// Only mapping rows with REPORTID 33 are read. RESOURCEID is taken as a comma-separated
		// list of advanced report ids, and a null RESOURCEID fails on split, leaving the map
		// partly filled.
		String scheduledAdvancedReportQuery = "SELECT SCHEDULEID, RESOURCEID FROM AM_SCHEDULER_REPORTTYPE_MAPPING WHERE REPORTID = 33"; //No I18N
		ResultSet scheduledAdvancedReportSet = null;
		Map<Long, Set<String>> scheduledAdvancedReports = new HashMap<Long, Set<String>>();
		try{
			scheduledAdvancedReportSet = AMConnectionPool.executeQueryStmt(scheduledAdvancedReportQuery);
			while(scheduledAdvancedReportSet.next()) {
				long scheduleID = scheduledAdvancedReportSet.getLong("SCHEDULEID"); //No I18N
				Set<String> advancedReportIds = new HashSet<>();
				String advancedReportIDs = scheduledAdvancedReportSet.getString("RESOURCEID"); //No I18N
				// Ids are stored exactly as split, with no trimming, so "1, 2" keeps " 2". Such an
				// id will not match a deleted id of "2" later.
				String[] reportIDs = advancedReportIDs.split(","); //No I18N
				for(String id: reportIDs) {
					advancedReportIds.add(id);
				}
				scheduledAdvancedReports.put(scheduleID, advancedReportIds);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(scheduledAdvancedReportSet);
		}
		return scheduledAdvancedReports;
	}

	public long getCountOfColumnsInAdvancedReports(long reportID){
		String query="SELECT VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS  WHERE REPORTID = ? AND KEYCOLUMN='headerSequence'"; //No I18N
		PreparedStatement ps = null;
		ResultSet rs=null;
		String headerSequence=null;
		JSONArray jsonArray = null;
		// -1 means the count could not be read or parsed. A successful read gives the number of
		// header entries, for example 4 for a four-element array.
		long count=-1;
		try{
			ps= AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1,reportID);
			rs= AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				headerSequence = rs.getString(1);
			}
			// With no headerSequence row, headerSequence stays null and parsing throws. The method
			// then returns -1.
			jsonArray = new JSONArray(FormatUtil.decodeSplCharacters(headerSequence));
			count = jsonArray.length();

		}catch(Exception ex){
			ex.printStackTrace();
			return count;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return count;
	}
	
	public void updateResourceIDInSchedulerReporttypeMapping(long scheduleID, String resourceIDs){
		String query="UPDATE AM_SCHEDULER_REPORTTYPE_MAPPING SET RESOURCEID = ? WHERE SCHEDULEID = ? "; //No I18N
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1,resourceIDs);
			ps.setLong(2,scheduleID);
			// Errors are logged and not rethrown, so the caller carries on even if this update
			// failed.
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * The parameter is used as the AM_SCHEDULEDETAILS ID, so it must be a schedule id.
	 */
	public void disableSchedule(long reportID){
		String query="UPDATE AM_SCHEDULEDETAILS SET STATUS='disable' where ID=?"; //No I18N
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1,reportID);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

}
