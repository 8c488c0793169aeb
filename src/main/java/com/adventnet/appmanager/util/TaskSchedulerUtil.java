/*
 * Keeps the rows of the AM_TASK_SCHEDULER_DETAILS table, each pairing a module with a day count,
 * an enabled flag, a status and an action time, and reads them back. Each method gets a prepared
 * statement from AMConnectionPool, binds values, executes it and closes it in a finally block.
 * Failures are logged and returned as false or as an empty or partial map rather than thrown.
 * Inserts and plain updates write SCHEDULED or DISABLED with time 0. Status updates write the
 * current milliseconds only for COMPLETED. The reset method recomputes every enabled and disabled
 * row of a module around a day cutoff.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TaskSchedulerUtil {
	
	/**
	 * Constant names are written as they stand into the MODULE column through toString, so
	 * renaming one leaves existing rows unmatched by every query here.
	 */
	public enum TASK_SCHEDULER_MODULE{
		License_Expiry_Notification, Rum_Pageviews_Notification, Monitor_Limit_Notification, Applog_Usage_Notification
	}
	
	/**
	 * Stored by name in the STATUS column; COMPLETED is the only value that gets a nonzero
	 * ACTION_PERFORMED_TIME from updateTaskSchedulerStatus.
	 */
	public enum TASK_SCHEDULER_STATUS{
		SCHEDULED, COMPLETED, DISABLED
	}
    
	/**
	 * Passes false, so a row added this way starts with IS_ENABLED false and status DISABLED.
	 */
	public static Boolean insertTaskSchedulerDetails(TASK_SCHEDULER_MODULE schedulerModule, long scheduleDays) {
		return insertTaskSchedulerDetails(schedulerModule, scheduleDays, false);
	}
	
    /**
     * The status follows the flag, SCHEDULED when enabled and DISABLED otherwise, and
     * ACTION_PERFORMED_TIME is left out of the insert. Returns true only if the statement ran
     * without an exception.
     */
    public static Boolean insertTaskSchedulerDetails(TASK_SCHEDULER_MODULE schedulerModule, long scheduleDays, Boolean isEnabled) {
		Boolean isTaskSchedulerCreated = false;
	   	PreparedStatement ps = null;
        try {
			String queryString = "INSERT INTO AM_TASK_SCHEDULER_DETAILS(MODULE, SCHEDULE_DAYS, IS_ENABLED, STATUS) VALUES(?,?,?,?)";
            
			ps = AMConnectionPool.getPreparedStatement(queryString);
			ps.setString(1,schedulerModule.toString());
			ps.setLong(2,scheduleDays);
			ps.setBoolean(3, isEnabled);
			// Unboxing a null isEnabled here throws, which the catch turns into a false result
			// with no row written.
			String status = isEnabled ? TASK_SCHEDULER_STATUS.SCHEDULED.toString() : TASK_SCHEDULER_STATUS.DISABLED.toString();
			ps.setString(4, status);
			AMConnectionPool.executeUpdateStmt(ps);
            isTaskSchedulerCreated = true;
		}
        catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: insertTaskSchedulerDetails() :: Exception occurred while inserting Task Scheduler Details for the Module: "+ schedulerModule.toString() + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
	         AMConnectionPool.closePreparedStatement(ps);
		}
		
		return isTaskSchedulerCreated;
    }
    
	/**
	 * Changes every row matching both the day count and the module, and resets
	 * ACTION_PERFORMED_TIME to 0 so a re-enabled task no longer shows a completion time.
	 */
	public static Boolean updateTaskSchedulerDetails(Long schedulerDays, TASK_SCHEDULER_MODULE schedulerModule, Boolean isEnabled) {
		PreparedStatement ps = null;
	    Boolean isTaskSchedulerUpdated = false;
        try {
            String queryString = "UPDATE AM_TASK_SCHEDULER_DETAILS SET IS_ENABLED = ?, STATUS = ?, ACTION_PERFORMED_TIME = ?"
									+ " WHERE SCHEDULE_DAYS = ? AND MODULE = ?";


            ps = AMConnectionPool.getPreparedStatement(queryString);
            ps.setBoolean(1, isEnabled);
            String status = isEnabled ? TASK_SCHEDULER_STATUS.SCHEDULED.toString() : TASK_SCHEDULER_STATUS.DISABLED.toString();
            ps.setString(2, status);
            ps.setLong(3, 0l);
            ps.setLong(4, schedulerDays);
            ps.setString(5, schedulerModule.toString());
            AMConnectionPool.executeUpdateStmt(ps);
            isTaskSchedulerUpdated = true;
        }
        catch (Exception ex) {
            AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerDetails() :: Exception occurred while updating Task Scheduler Status for schedulerDays: "
                        +  schedulerDays + " :: Module Name: " + schedulerModule.toString() + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        
		return isTaskSchedulerUpdated;
    }
    
    /**
     * The query has no IS_ENABLED placeholder, so isEnabled goes in as null to keep it unbound.
     * MODULE comes before SCHEDULE_DAYS to match the bind order of the general overload.
     */
    public static Boolean updateTaskSchedulerStatus(Long schedulerDays, TASK_SCHEDULER_MODULE schedulerModule, TASK_SCHEDULER_STATUS status)
    {
		String updateQuery = "UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS=?, ACTION_PERFORMED_TIME=? WHERE MODULE=? AND SCHEDULE_DAYS=?";

		return updateTaskSchedulerStatus(schedulerDays, schedulerModule, status, null, updateQuery);
    }

	/**
	 * The caller's query must list its placeholders as STATUS, ACTION_PERFORMED_TIME, then
	 * whichever of IS_ENABLED, MODULE and SCHEDULE_DAYS are supplied, in that order. The counter
	 * assigns the next free position to each supplied value.
	 */
	public static Boolean updateTaskSchedulerStatus(Long schedulerDays, TASK_SCHEDULER_MODULE schedulerModule, TASK_SCHEDULER_STATUS status, Boolean isEnabled, String updateQuery)
	{
		PreparedStatement ps = null;
	    Boolean isTaskSchedulerStatusUpdated = false;
		int queryPointer = 1;
        try {
			// For example, COMPLETED stores System.currentTimeMillis(), while SCHEDULED or
			// DISABLED stores 0, so a nonzero time marks a completed task.
			long actionPerformedTime = TASK_SCHEDULER_STATUS.COMPLETED.toString().equalsIgnoreCase(status.toString()) ? System.currentTimeMillis() : 0l;
			
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setString(queryPointer++, status.toString());
            ps.setLong(queryPointer++, actionPerformedTime);
	    
			// Optional parameters are bound only when given, in the order the query expects them
			if (SecurityUtil.isValid(isEnabled))
			{
				ps.setBoolean(queryPointer++, isEnabled);
			}
			if (SecurityUtil.isValid(schedulerModule))
			{
				ps.setString(queryPointer++, schedulerModule.toString());
			}
			if (SecurityUtil.isValid(schedulerDays))
			{
				ps.setLong(queryPointer++, schedulerDays);
			}
			
			// An update matching no rows still reaches this point, so true means the statement
			// ran, not that a row changed.
			AMConnectionPool.executeUpdateStmt(ps);
		    isTaskSchedulerStatusUpdated = true;
        }
        catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerStatus() :: Exception occurred while updating Task Scheduler Status for schedulerDays: "+ schedulerDays + " :: Module Name: " + schedulerModule.toString() + " :: Status: " + status.toString() + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
        }finally {
				AMConnectionPool.closePreparedStatement(ps);
		}
        
		return isTaskSchedulerStatusUpdated;
    }

	/**
	 * Uses -1 as the day cutoff. With non-negative day counts, the first update of the
	 * two-argument form then matches every enabled row and the second matches none.
	 */
	public static Boolean resetTaskSchedulerStatus(TASK_SCHEDULER_MODULE schedulerModule)
	{
		return resetTaskSchedulerStatus(schedulerModule, -1l);
	}
	
    /**
     * Runs three updates through updateTaskSchedulerStatus. Enabled rows above the cutoff become
     * COMPLETED, enabled rows at or below it become SCHEDULED, and all disabled rows become
     * DISABLED. For scheduleDays 30, enabled rows of 45 days are stamped with the current time,
     * while those of 7 or 30 days return to SCHEDULED with time 0.
     */
    public static Boolean resetTaskSchedulerStatus(TASK_SCHEDULER_MODULE schedulerModule, Long scheduleDays) {
		PreparedStatement ps = null;
	    Boolean isTaskSchedulerReset = false;
		String updateQuery = null;
        try {
			updateQuery = "UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS=? ,ACTION_PERFORMED_TIME=?"
											+ " WHERE IS_ENABLED=? AND MODULE=? AND SCHEDULE_DAYS>?";
			isTaskSchedulerReset = updateTaskSchedulerStatus(scheduleDays, schedulerModule, TASK_SCHEDULER_STATUS.COMPLETED, true, updateQuery);
			
			updateQuery = "UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS=? ,ACTION_PERFORMED_TIME=?"
											+ " WHERE IS_ENABLED=? AND MODULE=? AND SCHEDULE_DAYS<=?";
			// The && short-circuits, so once one update fails the later ones are skipped and the
			// method returns false.
			isTaskSchedulerReset = isTaskSchedulerReset && updateTaskSchedulerStatus(scheduleDays, schedulerModule, TASK_SCHEDULER_STATUS.SCHEDULED, true, updateQuery);
			
			updateQuery = "UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS=? ,ACTION_PERFORMED_TIME=?"
											+ " WHERE IS_ENABLED=? AND MODULE=?";
			// The day count is passed as null because this query has no SCHEDULE_DAYS placeholder;
			// every disabled row of the module is matched whatever its day count.
			isTaskSchedulerReset = isTaskSchedulerReset && updateTaskSchedulerStatus(null, schedulerModule, TASK_SCHEDULER_STATUS.DISABLED, false, updateQuery);
        }
        catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerStatus() :: Exception occurred while reseting Task Scheduler Status for Module Name: " + schedulerModule.toString() + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
        }
		finally {
	      AMConnectionPool.closePreparedStatement(ps);
		}
        
		return isTaskSchedulerReset;
    }
    
	/**
	 * Deletes by ID alone, since the null module leaves the MODULE condition out of the query.
	 */
	public static Boolean deleteUserToken(Long id) {
		return deleteTaskScheduler(id, null);
    }

	/**
	 * The same isValidModule flag decides both whether the MODULE condition is added and whether
	 * the second parameter is bound, which keeps the query and its bindings in step.
	 */
	public static Boolean deleteTaskScheduler(Long id, TASK_SCHEDULER_MODULE schedulerModule) {
		PreparedStatement ps = null;
	    Boolean isTaskSchedulerRemoved = false;
        try {
			Boolean isValidModule = SecurityUtil.isValid(schedulerModule);
            String deleteQuery = "DELETE FROM AM_TASK_SCHEDULER_DETAILS WHERE ID = ?";
			if (isValidModule)
			{
				deleteQuery += " AND MODULE = ?";
			}
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setLong(1, id);
			if (isValidModule)
			{
	            ps.setString(2, schedulerModule.toString());
			}
            AMConnectionPool.executeUpdateStmt(ps);
            isTaskSchedulerRemoved = true;
        }
        catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: deleteTaskScheduler() :: Exception occurred while deleting task Scheduler for Id: "+ id + " :: Module Name: " + schedulerModule + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
        }finally {
		 AMConnectionPool.closePreparedStatement(ps);
		}
        
		return isTaskSchedulerRemoved;
    }

	/**
	 * Removes every row of the module. An invalid module returns false before any statement is
	 * prepared, and the finally block then runs with the statement still null.
	 */
	public static Boolean deleteTaskScheduler(TASK_SCHEDULER_MODULE schedulerModule) {
		PreparedStatement ps = null;
	    Boolean isTaskSchedulerRemoved = false;
        try {
			if (! SecurityUtil.isValid(schedulerModule))
			{
				return isTaskSchedulerRemoved;
			}
            String deleteQuery = "DELETE FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, schedulerModule.toString());
            AMConnectionPool.executeUpdateStmt(ps);
            isTaskSchedulerRemoved = true;
        }
        catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: deleteTaskScheduler() :: Exception occurred while deleting all task Scheduled for the module: "+ schedulerModule.toString() + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
        }finally {
		 AMConnectionPool.closePreparedStatement(ps);
		}
        
		return isTaskSchedulerRemoved;
    }

	/**
	 * Filters only on IS_ENABLED, with no status condition, so rows in any status are returned.
	 */
	public static HashMap<String, String> getEnabledTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName)
	{
		return getTaskSchedulerDetails(moduleName, true, null);
	}

	public static HashMap<String, String> getTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName, TASK_SCHEDULER_STATUS status)
	{
		return getTaskSchedulerDetails(moduleName, null, status);
	}

	/**
	 * The WHERE clause gets IS_ENABLED, STATUS, both or neither, depending on which filters are
	 * valid. The binding branches mirror the query branches so parameter positions 2 and 3 line
	 * up.
	 */
	public static HashMap<String, String> getTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName, Boolean isEnabled, TASK_SCHEDULER_STATUS status)
	{
		ResultSet rs=null;
		PreparedStatement ps=null;
		HashMap<String,String> enabledTaskScheduler=new HashMap<String,String>();
		
		try
		{
		    StringBuffer query = new StringBuffer();
			Boolean isEnabledValid = SecurityUtil.isValid(isEnabled);
			Boolean isStatusValid = SecurityUtil.isValid(status);
					query.append("SELECT ID, SCHEDULE_DAYS FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
				    if (isEnabledValid && isStatusValid)
					{
						query.append(" AND IS_ENABLED = ? AND STATUS = ?");
					}
					else if (isEnabledValid)
					{
						query.append(" AND IS_ENABLED = ?");
					}
					else if (isStatusValid)
					{
						query.append(" AND STATUS = ?");
					}

				    ps = AMConnectionPool.getPreparedStatement(query.toString());
			        ps.setString(1, moduleName.toString());
					if (isEnabledValid && isStatusValid)
					{
						// The IS_ENABLED parameter is always bound as true rather than from
						// isEnabled.
						ps.setBoolean(2, true);
						ps.setString(3, status.toString());
					}
				    else if (isEnabledValid)
					{
						ps.setBoolean(2, true);
					}
				    else if (isStatusValid)
					{
				        ps.setString(2, status.toString());
					}
					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()){
						// The map goes from ID to the day count, both as strings. With no matching
						// rows or on an error it is returned empty.
						enabledTaskScheduler.put(String.valueOf(rs.getLong("ID")), rs.getString("SCHEDULE_DAYS"));	
					}
				
			}
		catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Module Name: "+ moduleName + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return enabledTaskScheduler;
	}

	/**
	 * Returns day count to enabled flag as strings, for example "30" to "true". Two rows with the
	 * same day count share a key, so the one read last replaces the earlier one.
	 */
	public static HashMap<String, String> getTaskSchedulerDetailsForModule(TASK_SCHEDULER_MODULE moduleName)
	{
		ResultSet rs=null;
		PreparedStatement ps=null;
		HashMap<String,String> taskSchedulerDetails=new HashMap<String,String>();
		
		try
		{
		    StringBuffer query = new StringBuffer();
					query.append("SELECT SCHEDULE_DAYS, IS_ENABLED FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
					
				    ps = AMConnectionPool.getPreparedStatement(query.toString());
			        ps.setString(1, moduleName.toString());
					
					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()){
						taskSchedulerDetails.put(rs.getString("SCHEDULE_DAYS"), String.valueOf(rs.getBoolean("IS_ENABLED")));	
					}
				
			}
		catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Module Name: "+ moduleName + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return taskSchedulerDetails;
	}

	/**
	 * Returns a map from each ID to that row's columns. A null, zero or negative id drops the ID
	 * condition, so every row of the module is returned.
	 */
	public static HashMap<String, HashMap<String, String>> getTaskSchedulerDetailsForModule(Long id, TASK_SCHEDULER_MODULE moduleName)
	{
		ResultSet rs=null;
		PreparedStatement ps=null;
		HashMap<String, HashMap<String, String>> taskSchedulerDetails=new HashMap<String, HashMap<String, String>>();
		
		try
		{
			Boolean isValidId = SecurityUtil.isValid(id) && id > 0;
		    StringBuffer query = new StringBuffer();
		    query.append("SELECT ID, SCHEDULE_DAYS, IS_ENABLED, STATUS, ACTION_PERFORMED_TIME FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
			if (isValidId)
			{
				query.append(" AND ID = ?");
			}
					
				    ps = AMConnectionPool.getPreparedStatement(query.toString());
			        ps.setString(1, moduleName.toString());
					if (isValidId)
					{
			        	ps.setLong(2, id);
					}
					
					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()){
						// Each row is read in its own try, so a row whose columns cannot be read
						// is skipped and the rows already collected are kept.
						try {
							HashMap<String, String> taskDetails = new HashMap<String, String>();
							String taskId = String.valueOf(rs.getLong("ID"));
							taskDetails.put("ID", taskId);
							taskDetails.put("SCHEDULE_DAYS", rs.getString("SCHEDULE_DAYS"));
							taskDetails.put("IS_ENABLED", String.valueOf(rs.getBoolean("IS_ENABLED")));
							taskDetails.put("STATUS", rs.getString("STATUS"));
							// Read as a string: "0" unless the row was last set COMPLETED by
							// updateTaskSchedulerStatus, in which case it is the epoch
							// milliseconds of that update.
							taskDetails.put("ACTION_PERFORMED_TIME", rs.getString("ACTION_PERFORMED_TIME"));
						
							taskSchedulerDetails.put(taskId, taskDetails);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				
			}
		catch (Exception ex) {
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Id: "+ id +" :: Module Name: "+ moduleName + ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return taskSchedulerDetails;
	}

}
