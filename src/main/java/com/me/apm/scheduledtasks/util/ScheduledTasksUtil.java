/*
 * Polls a Windows host for its scheduled tasks by running a VBScript remotely, matches each
 * reported row to the tasks configured as children of that host, batches the rows into
 * AM_SCHEDULEDTASKSMONITORDATA and raises alerts on each task's enabled state, last run result,
 * missed runs and status. getScheduledTasks drives a poll: it loads configured tasks and
 * skip-alert entries from the database, runs the script through getNonConfiguredScheduledTasks,
 * then calls addTasksToBatch and applyThreshold per matched row and reports configured tasks the
 * host no longer lists. getScheduledTasksForAdding runs the same script but only returns the rows,
 * with a status entry first. All methods share static state set once at class load: the date and
 * time patterns that getParsedDate tries in order, the success and running code lists that turn
 * any other result code into "-1", and the insert statement id.
 */
package com.me.apm.scheduledtasks.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.Vector;

public class ScheduledTasksUtil {
	
	/**
	 * Date patterns tried in list order by getParsedDate; the first pattern that parses wins, so
	 * the order decides how ambiguous day and month text is read.
	 */
	private static ArrayList<String> dateFormat = new ArrayList<String>();
	/**
	 * getParsedDate tries every date pattern with the first time pattern before it moves on to the
	 * second.
	 */
	private static ArrayList<String> timeFormat = new ArrayList<String>();
	/**
	 * Last run result codes, as decimal strings, that count as passed; a code in neither this list
	 * nor the running list is rewritten to "-1" and later alerted as failed.
	 */
	public static Vector<String> lastRunResult_SuccessCodes = new Vector<>();
	public static Vector<String> lastRunResult_RunningCodes = new Vector<>();
	/**
	 * Set once in the static block; its eight placeholders match the eight parameters bound by
	 * addTasksToBatch.
	 */
	private static int psId = -1;
    public static final String SCHEDULED_TASK_ERROR="ScheduledTask";

	static {
		dateFormat.add("MM/dd/yyyy");
		dateFormat.add("M/dd/yyyy");
		dateFormat.add("M/dd/yy");
		dateFormat.add("MM/dd/yy");
		dateFormat.add("yy/MM/dd");
		dateFormat.add("dd-MM-yyyy");
		dateFormat.add("dd-MMM-yy"); 
		dateFormat.add("yyyy-MM-dd");
		dateFormat.add("yyyy/MM/dd");
		lastRunResult_SuccessCodes.add("0");//(0x0)
		lastRunResult_SuccessCodes.add("267008");//(0x41300)
		lastRunResult_SuccessCodes.add("267010");//(0x41302)
		lastRunResult_SuccessCodes.add("267011");//(0x41303)
		lastRunResult_SuccessCodes.add("267012");//(0x41304)
		lastRunResult_SuccessCodes.add("267013");//(0x41305)
		lastRunResult_SuccessCodes.add("267014");//(0x41306)
		lastRunResult_SuccessCodes.add("267015");//(0x41307)
		lastRunResult_SuccessCodes.add("267016");//(0x41308)
		lastRunResult_SuccessCodes.add("267035");//(0x4131B)
		lastRunResult_SuccessCodes.add("267036");//(0x4131C)
		lastRunResult_SuccessCodes.add("267045");//(0x41325)
		lastRunResult_SuccessCodes.add("2147750694");//(0x80041326)
		lastRunResult_SuccessCodes.add("2147943623");//(0x800704C7)
		
		lastRunResult_RunningCodes.add("267009");//(0x41301)
		lastRunResult_RunningCodes.add("2147750687");
		lastRunResult_RunningCodes.add("1073807364");//(0x40010004)

		timeFormat.add("HH:mm:ss");
		timeFormat.add("h:mm:ss");
		psId = AMPreparedStatementHandler.getInstance().getPSId("insert into AM_SCHEDULEDTASKSMONITORDATA values (?, ?, ?, ?, ?, ?, ?, ?)");
	}
	
	
	/**
	 * Returns early on the first error row when WMI error handling is enabled, leaving the batch
	 * empty and no alerts applied; otherwise each reported row whose name matches a configured
	 * task is stored and evaluated, and removal messages are appended to hostErrorMsg.
	 */
	public static void getScheduledTasks(Properties hostProps, String resourceid, long collectionTime, StringBuffer hostErrorMsg){
		
		// With these flags the map is keyed by DISPLAYNAME and NEXTRUNTIME is already parsed to a
		// Date; matched entries are removed in the loop, so the leftovers are tasks the host did
		// not report.
		HashMap<String, HashMap<String, Object>> configuredTasks = getConfiguredTasksForHost(resourceid, false,true);
		if(configuredTasks.size() > 0){	
			// Task resource id mapped to the last run time for which the result alert is
			// suppressed.
			HashMap<String, String> configuredSkipAlertTasks=getConfiguredSkipAlertsForHost(resourceid);
    		AMLog.serverOut("ScheduledTasksUtil:getScheduledTasks:tasks added for host: "+hostProps.getProperty("resourceName")+" and resourceid:"+resourceid+" are: "+configuredTasks);
			PreparedStatement ps = null;	
			// Host clock in milliseconds from the CurrentTime row; it stays -1 if that row is
			// absent or fails to parse, which turns off the next-run-time check below.
			long currentMillis = -1l;
			ArrayList<String> nonConfiguredTaskList = getNonConfiguredScheduledTasks(hostProps);
			AMLog.serverOut("ScheduledTasksUtil:getScheduledTasks:tasks collected for host: "+hostProps.getProperty("resourceName")+" are: "+nonConfiguredTaskList);
			// Only the first error row is used; its message is appended after a <BR> separator
			// when hostErrorMsg already has text.
			if(DBUtil.getGlobalConfigValueasBoolean("am.wmi.dc.error.handling.enabled") && nonConfiguredTaskList != null && !nonConfiguredTaskList.isEmpty()){ // errorhandling for scheduledtasks
				for (String taskRow : nonConfiguredTaskList) {
					if (taskRow != null && taskRow.contains("Error #")) {
						AMLog.serverOut("ScheduledTasksUtil:getScheduledTasks:: Error while collecting scheduled tasks data for resourceid: "+ resourceid + " :: Error is: " + taskRow);
						// The row is prefixed with SCHEDULED_TASK_ERROR before the lookup, and the
						// message entry of the returned map becomes the appended text.
						String dcError = HostUtil.checkWMIError(SCHEDULED_TASK_ERROR + taskRow,false).get("message").toString();
						if (hostErrorMsg.length() > 0) {
							hostErrorMsg.append("<BR>");
						}
						hostErrorMsg.append(dcError);
						return;
					}
				}
			}

			if(nonConfiguredTaskList != null && nonConfiguredTaskList.size() > 0){
				try{	
			// Both settings are read for the resource type matching the host OS; each flag is true
			// only when the setting is valid text that parses to true.
			String performanceResourceType=PerformancePollingUtil.getPerforamceResourceTypeForOS(hostProps.getProperty("OSTYPE"));
					  String taskStatus=MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(Long.parseLong(resourceid)),
							  performanceResourceType,"ErrorAlert_Scheduled_Task_Status");
					  String taskRemoved=MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(Long.parseLong(resourceid)),
							  performanceResourceType,"ErrorAlert_Scheduled_Task_Removed");
					  boolean schtaskAlertInEveryPoll = (SecurityUtil.isValid(taskStatus) && Boolean.valueOf(taskStatus));
					  boolean showScheduledTaskRemovedAlert=(SecurityUtil.isValid(taskRemoved) && Boolean.valueOf(taskRemoved));
					// One statement serves the whole loop; rows are added to its batch and
					// executed once after the loop.
					ps = AMPreparedStatementHandler.getInstance().getPreparedStatement(psId);

					for (String task : nonConfiguredTaskList) {
						// Fields split on '|': index 0 is the task name, 1 the enabled flag, 2 the
						// last run time, 3 the last result, 5 the missed runs and 6 the status, as
						// read by addTasksToBatch and applyThreshold.
						String [] taskArrInfo = task.split("\\|"); 
						String firstColumn = taskArrInfo[0]; 
						// The CurrentTime row is never treated as a task; task rows that come
						// before it are evaluated with currentMillis still -1.
						int currentTimeIndex = firstColumn.indexOf("CurrentTime:");
						if(currentTimeIndex != -1){
							String currentServerDateTime = firstColumn.substring(13);
							Object[] dateInfoObj = getParsedDate(currentServerDateTime, resourceid, 0, 0, null);
							Date currentServerDate = dateInfoObj != null ? (Date) dateInfoObj[0] : null;
							if(currentServerDate != null) {
								currentMillis = currentServerDate.getTime();
							}
							continue;
						}
						
						// Skipping the TaskName row of output 
						if(configuredTasks.containsKey(firstColumn) && firstColumn.indexOf("TaskName")==-1){
							
							HashMap<String, Object> configuredTaskList = configuredTasks.get(firstColumn);
							String taskResID = (String) configuredTaskList.get("RESOURCEID");
							Date expectedDateInDB = (Date) configuredTaskList.get("NEXTRUNTIME");
							long expectedMillis = -1l;
							// addTasksToBatch also rewrites an unknown result code in taskArrInfo
							// to "-1", so the later checks see the normalized value.
							addTasksToBatch(taskResID, taskArrInfo, ps, collectionTime);
	
	
							// A second row with the same display name finds no entry and is
							// ignored.
							configuredTasks.remove(firstColumn);	
							if(!lastRunResult_SuccessCodes.contains(taskArrInfo[3]) && !lastRunResult_RunningCodes.contains(taskArrInfo[3])){
								taskArrInfo[3] = "-1";
							}
							// expectedMillis is only set when both times are known; otherwise it
							// stays -1 and the time test below is false.
							if(expectedDateInDB != null && currentMillis != -1l) {
								expectedMillis = expectedDateInDB.getTime(); 
							}
							String lastRunTime = taskArrInfo[2];
							AMLog.serverOut("ScheduledTasksUtil:getScheduledTasks :: Alert in every polling for Scheduled Task Status ::"+schtaskAlertInEveryPoll+"  resourceid :: "+resourceid+" : currentMillis: "+currentMillis+", expectedMillis: "+expectedMillis+" for the task: "+firstColumn);
							// If the stored last run time equals the reported one, the result is
							// set to null so applyThreshold skips the result alert; a different
							// time means the task ran again, so the skip entry is deleted and
							// later results alert normally.
							if(configuredSkipAlertTasks.containsKey(taskResID)){
								if(lastRunTime.equals(configuredSkipAlertTasks.get(taskResID))){
									taskArrInfo[3]=null;
								}else{
									removeScheduledTasksSkipAlert(taskResID);
								}
							}
							// && binds tighter than ||: true when alerts run every poll, or when
							// the host clock has passed the stored next run time, e.g. stored
							// 10:00 and host time 10:05 gives true and all four checks run.
							if(schtaskAlertInEveryPoll || expectedMillis != -1l && currentMillis >= expectedMillis){
								applyThreshold(taskResID, collectionTime, taskArrInfo, true);
								continue;
							}
							// A row with a real last run time and field 4 beginning "12:00:00"
							// also counts as reached; any other row gets only the enabled-state
							// check.
							if(SecurityUtil.isValid(lastRunTime) && !"-1".equals(lastRunTime) && taskArrInfo[4].startsWith("12:00:00")) {
								 applyThreshold(taskResID, collectionTime, taskArrInfo, true);

							}
							else{
								applyThreshold(taskResID, collectionTime, taskArrInfo, false);
							}

						}
					}
				// Runs only when the setting is on; the names of configured tasks the host did not
				// report are joined with commas into one message.
				if(showScheduledTaskRemovedAlert && !configuredTasks.isEmpty()){
					StringJoiner aListTasks=new StringJoiner(",");
					 for(String task : configuredTasks.keySet()){
						 aListTasks.add(task);
						}
					applyThreshold(aListTasks.toString(),hostErrorMsg);

					}
			
				// Batch failures are printed and not rethrown, so the poll still finishes.
				if (ps != null) {
					try {
						ps.executeBatch();
						ps.clearBatch();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}finally{
				// Clearing here also covers an exception thrown inside the loop, so no queued rows
				// remain on the statement fetched by psId.
				if(ps != null) {
					try {
						ps.clearBatch();
					} catch (SQLException e) {
                        AMLog.serverErr("ScheduledTasksUtil::getScheduledTasks:Exception during batch execution"+e);
						e.printStackTrace();
					}
				}
			}
			}

		}
	}
	
	/**
	 * Element 0 of the result is a one-entry vector with the collection status; each later element
	 * is one task row. Collection stops at the first error row, keeping rows gathered before it.
	 */
	public static Vector<Vector<String>> getScheduledTasksForAdding(HostDetails host,String resourceid,Integer timeout){
		Properties hostProps = host.getProperties();
		// getNonConfiguredScheduledTasks reads TIMEOUT back as an Integer and uses 180 when it is
		// absent.
		hostProps.put("TIMEOUT", timeout);
		ArrayList<String> scheduledTasks = getNonConfiguredScheduledTasks(hostProps);
		if (scheduledTasks == null) {
			scheduledTasks = new ArrayList<>();
		}
		
		String [] row;
		Vector<Vector<String>> allTasks = new Vector<>();
		// Replaced by the message for the first error row.
		String dcErrors="Data Collection Successful";

		
		for (String row1 : scheduledTasks) {
			if (row1 == null || row1.isEmpty()) {
				continue;
			}
			if (row1.contains("Error #")) {
				AMLog.debug("ScheduledTasksUtil::getScheduledTasksForAdding:: Error while collecting scheduled tasks data for resourceid: "+ resourceid + " :: Error is: " + row1);
				Map<String, Object> result = HostUtil.checkWMIError(row1,false);
				dcErrors = result.get("message").toString();
				break;
			}

			// Header and host-clock rows are not tasks.
			if (row1.startsWith("CurrentTime:") || row1.startsWith("TaskName")) {
				continue;
			}

			row = row1.split("\\|");
			if (row.length > 0) {
				// getTaskAsVector reads indexes 0 to 6, so a row with fewer than seven fields
				// throws ArrayIndexOutOfBoundsException.
				allTasks.add(getTaskAsVector(row));
			}
		}
		Vector<String> taskErrorList = new Vector<String>(1);
		taskErrorList.add(dcErrors);
		// Putting the status first lets callers read it before the rows, e.g. two tasks and no
		// error give [["Data Collection Successful"], task1, task2].
		allTasks.add(0,taskErrorList);

		return allTasks;
	}
	
	/**
	 * Copies the first seven fields; the result code is trimmed only for the lookup, kept as given
	 * when known and replaced by "-1" in the passed array otherwise.
	 */
	private static Vector<String> getTaskAsVector(String[] currTask){
		Vector<String> toReturn = new Vector<>();
		toReturn.add(currTask[0]);
		toReturn.add(currTask[1]);
		toReturn.add(currTask[2]);
		if(!lastRunResult_SuccessCodes.contains(currTask[3].trim()) && !lastRunResult_RunningCodes.contains(currTask[3].trim())){
			currTask[3] = "-1";
		}
		toReturn.add(currTask[3]);
		toReturn.add(currTask[4]);
		toReturn.add(currTask[5]);
		toReturn.add(currTask[6]);
		return toReturn;
	}

	/**
	 * Binds the task resource id, fields 1 to 6 with field 5 as an int, and the collection time; a
	 * non-numeric id or missed-runs field throws NumberFormatException, which is not caught here.
	 * A null statement adds nothing.
	 */
	private static void addTasksToBatch(String taskId,String [] taskdetail, PreparedStatement ps, long collectionTime){
		try{
			if(ps != null) {
				ps.setInt(1, Integer.parseInt(taskId));
				ps.setString(2, taskdetail[1]);
				ps.setString(3, taskdetail[2]);
				// The rewrite changes the caller's array, which getScheduledTasks then uses for
				// its alerts.
				if(!lastRunResult_SuccessCodes.contains(taskdetail[3]) && !lastRunResult_RunningCodes.contains(taskdetail[3])){
					taskdetail[3] = "-1";
				}
				ps.setString(4, taskdetail[3]);
				ps.setString(5, taskdetail[4]);
				ps.setInt(6, Integer.parseInt(taskdetail[5]));
				ps.setString(7, taskdetail[6]);
				ps.setLong(8, collectionTime);
				ps.addBatch();
			}
		}catch(SQLException ex){
            AMLog.debug("ScheduledTasksUtil::addTasksToBatch:Exception while adding event to SQL batch for task: "+ taskdetail,ex);
		}
	}
	// it will insert the taskid to avoid last run result alert.
	public static void skipResultAlertForTaskID(String taskID,String lastRunTime){
		PreparedStatement psQuery = null;
		try{

		 // getScheduledTasks suppresses the result alert only while the host keeps reporting this
		 // same last run time; any error, including a non-numeric id, is logged.
		 String taskQuery = "INSERT INTO AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG VALUES(?,?)";
		 psQuery = AMConnectionPool.getPreparedStatement(taskQuery);
		 psQuery.setLong(1, Long.parseLong(taskID));
		 psQuery.setString(2, lastRunTime);
	     psQuery.executeUpdate();
	
		}
		catch(Exception e){
			AMLog.debug("ScheduledTasksUtil :: skipResultAlertForTaskID :: Exception occured while inserting taskid to skip last run result :: TaskID - "+taskID,e);
		}finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		
	}
	
	/**
	 * Deletes every skip entry for the task; the id is parsed to a long first, so non-numeric
	 * input throws before the query and is logged.
	 */
	public static void removeScheduledTasksSkipAlert(String taskID){
		try{
		 String taskQuery = "DELETE FROM AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG WHERE RESOURCEID = "+Long.parseLong(taskID);
	     AMConnectionPool.executeUpdateStmt(taskQuery);
	
		}
		catch(Exception e){
			AMLog.debug("ScheduledTasksUtil :: removeScheduledTasksSkipAlert :: Exception occured while removing taskid from skipping last run result :: TaskID - "+taskID,e);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Keyed by task resource id as text; an empty map is returned on any error.
	 */
	public static HashMap<String, String> getConfiguredSkipAlertsForHost(String resourceid){
		HashMap<String, String> toreturn = new HashMap<String, String>();
		ResultSet resultSet = null;	
		try{
		 // The join on the parent-child mapper keeps only entries for tasks whose parent is this
		 // host.
		 String taskQuery = "SELECT alert.RESOURCEID,alert.LASTRUNTIME FROM AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG alert INNER JOIN AM_PARENTCHILDMAPPER mapper ON mapper.CHILDID=alert.RESOURCEID AND mapper.PARENTID = "+Long.parseLong(resourceid);
		 resultSet =  AMConnectionPool.executeQueryStmt(taskQuery);
		 while(resultSet.next()) {
					toreturn.put(resultSet.getString("RESOURCEID"),resultSet.getString("LASTRUNTIME"));
		}
		}
		catch(Exception e){
			AMLog.debug("ScheduledTasksUtil :: getConfiguredSkipAlertsForHost : Exception while retrieving data from AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG :: " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return toreturn;	
	}

	
	/**
	 * 
	 * @param resourceid id of the host
	 * @return map of task details keyed by display name, or by resource id when both flags are set
	 */
	public static HashMap<String, HashMap<String, Object>> getConfiguredTasksForHost(String resourceid,boolean getAdditionalColumnsForDetails,boolean getAdditionalColumnsForPolling){
		ResultSet rs = null;
		HashMap<String, HashMap<String, Object>> toreturn = new HashMap<>();
		try{
			String additionalColumns = "";
			// expectedDate and formatForParsing persist across rows: once one next run time
			// parses, its pattern is reused for later rows and the pattern search is skipped.
			Date expectedDate = null;
			String formatForParsing = null;
			// The polling flag takes precedence when both flags are set, so only NEXTRUNTIME and
			// LASTRUNTIME are selected.
			if(getAdditionalColumnsForPolling){
				additionalColumns = "NEXTRUNTIME,LASTRUNTIME";
			}
			else if(getAdditionalColumnsForDetails){
				additionalColumns = "ENABLED,NEXTRUNTIME,LASTRUNTIME,LASTRESULT,MISSEDRUNS,STATUS";
			}
			// Each child of type ScheduledTask joined to its newest monitor data row; the outer
			// join keeps tasks with no data yet, with the extra columns null.
			String taskQuery = "select RESOURCEID,DISPLAYNAME," + additionalColumns + " FROM (SELECT RESOURCEID,DISPLAYNAME from AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_PARENTCHILDMAPPER.PARENTID="+Long.parseLong(resourceid)+" AND AM_ManagedObject.TYPE='ScheduledTask') T1 LEFT OUTER JOIN AM_SCHEDULEDTASKSMONITORDATA ON AM_SCHEDULEDTASKSMONITORDATA.TASKID=T1.RESOURCEID and COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM AM_SCHEDULEDTASKSMONITORDATA where TASKID = T1.RESOURCEID) order by COLLECTIONTIME";
			rs = AMConnectionPool.executeQueryStmt(taskQuery);
			while(rs.next()){
				HashMap<String, Object> map = new HashMap<>();
				String final_datetime = null;
				map.put("RESOURCEID", rs.getString(1));
				map.put("DISPLAYNAME", rs.getString(2));
				if(getAdditionalColumnsForPolling){
					String expectedNextRunTime = rs.getString(3);
					// 12-hour text is converted first because the time patterns use HH, e.g.
					// "5/3/2024 3:15:00 PM" becomes "5/3/2024 15:15:00", which parses with
					// "MM/dd/yyyy HH:mm:ss".
					final_datetime = checkAMorPM(expectedNextRunTime);
					if(final_datetime != null){
						Object[] dateInfoObj = getParsedDate(final_datetime, resourceid, 0, 0, formatForParsing);
						expectedDate = dateInfoObj != null ? (Date) dateInfoObj[0] : null;
						if(expectedDate != null) {
							formatForParsing = (String) dateInfoObj[1];
						}
					}
					map.put("NEXTRUNTIME", expectedDate);
					map.put("LASTRUNTIME", rs.getString(4));
				}else if(getAdditionalColumnsForDetails){
					map.put("ENABLED", rs.getString(3));
					map.put("NEXTRUNTIME", rs.getString(4));
					map.put("LASTRUNTIME", rs.getString(5));
					map.put("LASTRESULT", rs.getString(6));
					map.put("MISSEDRUNS", rs.getString(7));
					map.put("STATUS", rs.getString(8));
					
				}
				// Keyed by resource id only when both flags are set; otherwise by display name, so
				// equal names overwrite each other.
				if(getAdditionalColumnsForDetails && getAdditionalColumnsForPolling){
					toreturn.put(rs.getString("RESOURCEID") , map);
				}else {
					toreturn.put(rs.getString("DISPLAYNAME") , map);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception rsexc) {
				rsexc.printStackTrace();
			}
		}
		return toreturn;
	}

	/**
	 * Converts a 12-hour "PM" time to 24-hour by adding 12 to the hour, e.g. "5/3/2024 3:15:00 PM"
	 * becomes "5/3/2024 15:15:00"; 12 PM stays 12. Text after the time, including the AM/PM
	 * marker, is dropped. 12 AM becomes hour 0 with the marker dropped; other AM values and values
	 * without a marker are returned as given.
	 */
	private static String checkAMorPM(String expectedNextRunTime) {
		String final_datetime = null;
		if(expectedNextRunTime != null){
			if(expectedNextRunTime.indexOf("PM") != -1){
				String [] date_time = expectedNextRunTime.split(" ");
				// Expects date and time separated by a single space; the hour is the text before
				// the first colon, e.g. "3:15:00" gives 3, then 15.
				int hours = Integer.parseInt(date_time[1].substring(0, date_time[1].indexOf(":")));
				if(hours != 12){
					hours += 12;
				}
				String updated_hour = hours + date_time[1].substring(date_time[1].indexOf(":"));
				final_datetime = String.format("%s %s",date_time[0], updated_hour);
			}else if(expectedNextRunTime.indexOf("AM") != -1){
				String [] date_time = expectedNextRunTime.split(" ");
				if(date_time.length > 1 && date_time[1].startsWith("12:")){
					final_datetime = String.format("%s %s",date_time[0], "0" + date_time[1].substring(2));
				}else{
					final_datetime = expectedNextRunTime;
				}
			}else{
				final_datetime = expectedNextRunTime;
			}
		}
		return final_datetime;
	}
	
	/**
	 * Builds "X is deleted." for one name or "X are deleted." for a comma list, e.g. "TaskA,TaskB"
	 * gives "TaskA,TaskB are deleted.<br>", and appends it after FormatUtil.getString.
	 */
	private static void applyThreshold(String deleteTasks,StringBuffer hostErrorMsg){
		String message = null;
		if(deleteTasks.split(",").length > 1) {
			message = FormatUtil.getString(deleteTasks+" are deleted.")+"<br>";
		}
		else {
			message = FormatUtil.getString(deleteTasks+" is deleted.")+"<br>";
		}
		hostErrorMsg.append(message);
	}

	/**
	 * The enabled state is checked on every call; the last result, missed runs and status are
	 * checked only when isTimeReached is true.
	 */
	private static void applyThreshold(String resourceid, long dcTime, String [] currTask, boolean isTimeReached){
		AMLog.debug("ScheduledTasksUtil:applyThreshold:details of task for server resourceid: "+resourceid+" is: "+currTask +" :: isTimeReached :: "+isTimeReached);
		AMThresholdApplier apply = new AMThresholdApplier();
		String taskEnabled = null;
		String lastRunResult = null;
		String status = null;
		int missedRuns = -1;
		String taskName = currTask[0];
		taskEnabled = currTask[1];
		lastRunResult = currTask[3];
		status = currTask[6];
		// Parsed before any check, so a non-numeric field throws NumberFormatException and no
		// alert is applied; missedRuns is -1 only when the field is "-1".
		missedRuns = Integer.parseInt(currTask[5]);
        if(taskEnabled != null){
        	AMLog.debug("ScheduledTasksUtil :: Apply Threshold for taskEnabled :: "+taskEnabled );
			// The message says Enabled only when the field is exactly "True".
			apply.applyPatternMatcher(Integer.parseInt(resourceid), 740, taskEnabled, dcTime, FormatUtil.getString(taskName+" is in "+ (taskEnabled.equals("True") ?"Enabled" :"Disabled state")));
		}
		// A null result, set by the skip-alert logic, skips this check; "-1" maps to Failed, a
		// running code to Running and anything else to Passed.
		if(lastRunResult != null && isTimeReached){
			if(lastRunResult.equals("-1")){
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Last Run Result :: -1 :: failed." );
				apply.applyPatternMatcher(Integer.parseInt(resourceid), 743, "Failed", dcTime, FormatUtil.getString("Scheduled Task failed."));
			}else if(lastRunResult_RunningCodes.contains(lastRunResult)){
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Last Run Result :: "+lastRunResult+" :: Running." );
				apply.applyPatternMatcher(Integer.parseInt(resourceid), 743, "Running", dcTime, FormatUtil.getString("Scheduled Task Running."));
			}
			else{
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Last Run Result :: "+lastRunResult+" :: passed." );
				apply.applyPatternMatcher(Integer.parseInt(resourceid), 743, "Passed", dcTime, FormatUtil.getString("Scheduled Task passed."));
			}
		}
		if(missedRuns != -1 && isTimeReached){
			// A positive count is passed as a plain threshold value; zero or another non-positive
			// count other than -1 is passed with a message.
			if(missedRuns > 0){
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Missed Runs :: "+missedRuns );
				apply.applyThreshold(Integer.parseInt(resourceid), 744, missedRuns, dcTime);
			}
			else{
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Missed Runs (Failed) :: "+missedRuns );
				apply.applyThreshold(Integer.parseInt(resourceid), 744, missedRuns, dcTime,FormatUtil.getString(taskName+" failed + "+missedRuns+" times"));
			}
		}
		if(status != null && isTimeReached){
			AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Status :: "+status );
			apply.applyPatternMatcher(Integer.parseInt(resourceid), 745, status, dcTime, FormatUtil.getString( "Status of "+taskName+" is "+status));
		}
		
	}
	
	/**
	 * Runs ScheduledTasks.vbs with the host credentials and returns the output lines except
	 * one-character lines and the script host banner lines. A null userName throws before the try;
	 * an exception inside the try before the list is created returns null.
	 */
	private static ArrayList<String> getNonConfiguredScheduledTasks(Properties hostProps){
		String toReturn = null;
		WindowsPerformDataCollectionIfcImpl wpdcimp = new WindowsPerformDataCollectionIfcImpl();
		ArrayList<String> scheduledTasks = null;
		String host = hostProps.getProperty("resourceName");
		String userName = hostProps.getProperty("userName").replaceAll("\"","");
		String password = hostProps.getProperty("password");
		Integer timeout = (Integer)hostProps.get("TIMEOUT");
		if(timeout == null) {
			timeout = 180;
		}
		String domain = "";
		String vbscript = "ScheduledTasks.vbs";
		try{
			int index = userName.indexOf("\\");
			if(userName.contains("\\")){
				domain =  userName.substring(0, index);
				userName = userName.substring(index+1, userName.length());
			}
			Vector<String> args = new Vector<>();
			if(!wpdcimp.isResourceLocalHost(host) && domain != "") {
				args.add(domain);
			}
			toReturn = wpdcimp.execute(host, userName , password, vbscript,args,timeout);
			scheduledTasks = new ArrayList<>();
			if(toReturn != null){
				for (String row1 : toReturn.split("\n")) { 
					if(row1 != "" && row1.length() > 1){
						if(row1.indexOf("Microsoft (R) Windows Script") == -1 && row1.indexOf("(C) Microsoft Corp") == -1){
							scheduledTasks.add(row1);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return scheduledTasks;
	}
	
	/**
	 * Returns [Date, pattern]. A given pattern gets one attempt, with a null Date on failure.
	 * Otherwise the date index advances first and, after the last date pattern fails, the time
	 * index advances and the date index resets, so at most 9 × 2 = 18 attempts are made; e.g.
	 * "05/03/2024 10:00:00" parses at once with "MM/dd/yyyy HH:mm:ss". Null or "12:00:00"-prefixed
	 * input returns [null, "-1"].
	 */
	public static Object[] getParsedDate(String sDate,String resourceid,int date_index,int time_index,String dateTimeFormat){
        Object[] toReturn = new Object[2];
		SimpleDateFormat format = new SimpleDateFormat();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (sDate != null && !sDate.startsWith("12:00:00")) {
			if (dateTimeFormat != null) {
				format = new SimpleDateFormat(dateTimeFormat);
				try {
					toReturn[0] = format.parse(sDate);
					toReturn[1] = dateTimeFormat;			
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return toReturn;
			}
			// Reached only after both time patterns have failed with every date pattern.
			if (time_index == timeFormat.size()) {
				AMLog.debug("ScheduledTasksUtil::getScheduledTasks:: Date time format is not parsable: " + sDate + " for resourceid: " + resourceid);
				return null;
			}
			String dateTime = String.format("%s %s", dateFormat.get(date_index), timeFormat.get(time_index));
			try {
				format = new SimpleDateFormat(dateTime);
				toReturn[0] = format.parse(sDate);
				toReturn[1] = dateTime;
			} catch (ParseException e) {
				if (date_index == dateFormat.size() - 1) {
					toReturn = getParsedDate(sDate, resourceid, 0, time_index + 1, dateTimeFormat);
				} else {
					toReturn = getParsedDate(sDate, resourceid, date_index + 1, time_index, dateTimeFormat);
				}
			}
			return toReturn;
		}
	        toReturn[0] = null;
		toReturn[1] = "-1";
		return toReturn;
	}

	/**
	 * Unknown codes, including the normalized "-1", map to Failed.
	 */
	public static String getLastRunResult(String lastRunResult) {
		if (lastRunResult_SuccessCodes.contains(lastRunResult)) {
			return "Passed";
		} else if (lastRunResult_RunningCodes.contains(lastRunResult)) {
			return "Running";
		} else {
			return "Failed";
		}
	}

}
