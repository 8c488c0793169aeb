/*
 * Runs database backups either on a schedule or on request from the web client, each as a thread
 * that records its progress in AM_DBBackupDetails. initiateScheduleBackup reads
 * AM_ScheduleBackupDetails, works out the next run time and hands a scheduled instance to the
 * "DataBaseBackup" Scheduler. After each scheduled run, run() passes the same object back for
 * CustomDBUtil.getNextScheduleTime(). executeBackupFromWebClient starts an immediate instance in
 * its own thread, and terminateBackupExecution interrupts it. The running checks look mainly for
 * EXECUTING rows with TIMETAKEN 0, and fall back to the two static instances only when that query
 * fails.
 */
package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbprocesses.BackupData;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
* This thread holds the following parameters
* <li>executedType - Backup initiated from SCHEDULE/GUI - String instance
* <li>backupType - Backup - All/Configuration - String instance
* <li>executionMethod -  Backup execution method - dumpDB/tables - String instance
* <li>backupFolderPath - Folder where the backup is stored - String instance
* 
*/
public class ScheduledBackupThread extends Thread
{
    /**
     * Holds the latest scheduled instance and is replaced by each initiateScheduleBackup.
     * reInitiateScheduleBackup uses it to drop the pending task, and isScheduleBackupRunning uses
     * it as a fallback.
     */
    static ScheduledBackupThread scheduleobj = null;
    /**
     * Holds the instance started from the web client; terminateBackupExecution clears it.
     */
    static ScheduledBackupThread executeNowThread = null;
    /**
     * Set to "GUI" or "SCHEDULE" and stored in the details row. Only "SCHEDULE" makes run() send
     * failure mail and reschedule itself.
     */
    private String executedType = "";
    private String backupType = "";
    private String executionMethod = "";
    private String backupFolderPath = "";
    
    private ScheduledBackupThread()//No i18N
    {
        
    }
    private void initBackupType(String executedType,String backupType,String executionMethod,String backupFolderPath)
    {
        this.executedType = executedType;
        this.backupType = backupType;
        this.executionMethod = executionMethod;
        this.backupFolderPath = backupFolderPath;
    }
   
    /**
     * A backupType of "all" selects the dumpDB method; any other value, null included, selects
     * tables. For example, (true, "all", "/data/bk") gives SCHEDULE, all, dumpDB, /data/bk.
     */
    private ScheduledBackupThread(boolean isSchedule,String backupType,String backupFolderPath)//No i18N
    {
        String executionMethod="";
        if ("all".equals(backupType)) {
            executionMethod = "dumpDB";//No I18N
        }
        else {
            executionMethod = "tables";//No I18N
        }
        if(!isSchedule) {
            initBackupType("GUI", backupType, executionMethod,backupFolderPath);
        }
        else{
            initBackupType("SCHEDULE", backupType, executionMethod,backupFolderPath);
        }
    }
    
    @Override
    public void run() {
    	// A currentID of -1 means no details row exists yet. completed turns true once the final
    	// status is written, so the catch block does not overwrite it.
    	int currentID = -1;
    	long startTime = System.currentTimeMillis();
    	boolean completed = false;
    	try {
			BackupData backupData=new BackupData();
	        CustomDBUtil cd = new CustomDBUtil();
	        	// The new row is written as Processing/EXECUTING with time taken 0, which is
	        	// exactly what the two running checks query for.
	        	currentID = cd.getIncrementedID("ID", "AM_DBBackupDetails", null);//No I18N
			CustomDBUtil.updateBackupProcessInDB(currentID, "Processing", "EXECUTING", executedType,0);//No I18N
			// startTime is reset after the bookkeeping so the recorded time measures only the
			// backup itself.
			startTime = System.currentTimeMillis();
	        // Runs the backup synchronously. The parameters are passed in the order type, method,
	        // folder.
	        backupData.initProcess(new String[] { backupType, executionMethod, backupFolderPath });
	        String fileName = backupData.getZipFileName();
            String backupStatus = backupData.getBackupStatus();
            // Read before the final update; it is -1 when the schedule table has no row or the
            // query fails.
            long actionIDforFailureAlert = getAssociatedActionID();
            // For PostgreSQL the zip name becomes a full path. An empty folder gives
            // <webnms.rootdir>/backup/<name>; otherwise the result is <folder>/<name>.
            if(DBQueryUtil.isPgsql()){ 
            	if("".equals(backupFolderPath))//No I18N
            	{	
            		fileName = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + fileName;//No I18N
            	}
            	else
            	{
            		fileName = backupFolderPath + File.separator + fileName;
            	}
                
            }
            if (DBQueryUtil.isMssql() && DBUtil.getGlobalConfigValueasBoolean("am.backupschedule.mssql.cus.folder.backup")) {// No I18N
            	fileName = backupFolderPath + File.separator + fileName;//No I18N
           	}
            // Stores the final status and the elapsed milliseconds in the row created above.
            CustomDBUtil.updateBackupProcessInDB(currentID, fileName, backupStatus, executedType, (System.currentTimeMillis()-startTime));
            completed = true;
			// The same object goes back to the scheduler, so later runs keep this instance's type
			// and folder. Changed settings take effect only through reInitiateScheduleBackup.
			if ("SCHEDULE".equals(executedType)) {//No I18N
            	
				// Mail is sent only when the backup failed and an action is configured.
				if("FAILED".equals(backupStatus) && actionIDforFailureAlert!=-1) {//No I18N
					sendBackupFailureAlert(startTime,actionIDforFailureAlert);
				    }
				long nextTime = CustomDBUtil.getNextScheduleTime();
				StartUtil.printStr("ScheduleBackupThread : Next backup scheduled at : " + nextTime);
				Scheduler.getScheduler("DataBaseBackup").scheduleTask(this, nextTime);//No I18N
			}
		}
		catch (Exception e) {
			AMLog.debug("Exception occur in database backup thread : "+e.getMessage());//No I18N
			// If the final update already succeeded, later errors from mail or rescheduling are
			// only logged. Otherwise the row is marked FAILED and a scheduled run is queued again,
			// so one failure does not end the schedule.
			if (!completed) {
				if (currentID != -1) {
					try {
						// a positive time taken updates the EXECUTING row instead of inserting a second one
						CustomDBUtil.updateBackupProcessInDB(currentID, "Processing", "FAILED", executedType, Math.max(1, System.currentTimeMillis()-startTime));//No I18N
					} catch (Exception ex) {
						AMLog.debug("Exception occur while updating backup status : "+ex.getMessage());//No I18N
					}
				}
				if ("SCHEDULE".equals(executedType)) {//No I18N
					try {
						Scheduler.getScheduler("DataBaseBackup").scheduleTask(this, CustomDBUtil.getNextScheduleTime());//No I18N
					} catch (Exception ex) {
						AMLog.debug("Exception occur while rescheduling backup : "+ex.getMessage());//No I18N
					}
				}
			}
		}
    }
    
    /**
     * Checks the highest SCHEDULE row that is EXECUTING with TIMETAKEN 0. With no such rows, max
     * gives SQL NULL, getInt reads it as 0 and the result is false. If the query throws, the
     * result depends on whether scheduleobj is alive.
     */
    public static boolean isScheduleBackupRunning() 
    { 
    	ResultSet rs = null;
    	try {
    		String qry="SELECT max(ID) as backupID from AM_DBBackupDetails where EXECUTIONTYPE='SCHEDULE' and STATUS='EXECUTING' and TIMETAKEN=0";//NO i18N
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next() && rs.getInt("backupID")>0) {
            	
            	return true;
            	}
		}
		catch (Exception e) {
			e.printStackTrace();
			if(scheduleobj !=null && scheduleobj.isAlive()) {
				return true;
			}
		}
    	finally
    	{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return false;
    }
 
    /**
     * Same check as isScheduleBackupRunning, but for GUI rows, with executeNowThread as the
     * fallback.
     */
    public static boolean isBackupNowRunning()
    {
    	ResultSet rs = null;
    	try {
    		String qry="SELECT max(ID) as backupID from AM_DBBackupDetails where EXECUTIONTYPE='GUI' and STATUS='EXECUTING' and TIMETAKEN=0";//NO i18N
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next() && rs.getInt("backupID")>0) {
            	
            	return true;
            	}
		}
		catch (Exception e) {
			e.printStackTrace();
			if(executeNowThread !=null && executeNowThread.isAlive()) {
				return true;
			}
		}
    	finally
    	{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return false;
    }
    
    /**
     * Removes the old instance's pending task, only if it is still queued, before scheduling anew,
     * so a settings change does not leave two schedules running.
     */
    public static void reInitiateScheduleBackup() {
		if(scheduleobj !=null && Scheduler.getScheduler("DataBaseBackup").getTasks().contains(scheduleobj)) {
			Scheduler.getScheduler("DataBaseBackup").removeTask(scheduleobj);//No I18N
		}
		initiateScheduleBackup();
	}
    
    public static void initiateScheduleBackup()
    {
    	// These defaults apply when the table has no row or the query fails: enabled, 23:00,
    	// monthly, day 1, type all, empty folder.
    	String status = "enable";//No i18N
    	int hour = 23;
    	String scheduleInterval = "monthly";//No i18N
    	int periodValue = 1;
    	String scheduleType = "all";//NO i18N
    	ResultSet rs = null;
    	String backupFolderPath ="";
    	try {
    		rs = AMConnectionPool.executeQueryStmt("SELECT STATUS,SCHEDULETYPE,SCHEDULEHOUR,SCHEDULEINTERVAL,PERIODVALUE from AM_ScheduleBackupDetails"); //No I18N
            if(rs.next())
        	{
    			status = rs.getString("STATUS");//No i18N
    			scheduleType = rs.getString("SCHEDULETYPE");//NO i18N
    			hour = rs.getInt("SCHEDULEHOUR");
    			scheduleInterval = rs.getString("SCHEDULEINTERVAL");//No i18N
    			periodValue = rs.getInt("PERIODVALUE");
    			backupFolderPath = getBackupFolderPath();
            	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	
    	// Any status other than "enable", null included, schedules nothing.
    	if("enable".equals(status))//No i18N
    	{
	    	Calendar cal = Calendar.getInstance();
	    	if("monthly".equals(scheduleInterval))//No i18N
	    	{
	    		// For monthly runs, periodValue is the day of the month. Suppose the 15th, period
	    		// 1, hour 23: the 15th is past day 1, so the date moves a month on and is set to
	    		// the 1st at 23:00. On the 1st at exactly 23:00 the minute is 0, so the run stays
	    		// in this month.
	    		if(cal.get(Calendar.DATE) > periodValue || ((cal.get(Calendar.DATE) == periodValue) && ((cal.get(Calendar.HOUR_OF_DAY) > hour)|| ((cal.get(Calendar.HOUR_OF_DAY)==hour)&&(cal.get(Calendar.MINUTE) > 0)))))
	    		{
	    			cal.add(Calendar.MONTH, 1);
	    		}
	    		cal.set(Calendar.DATE, periodValue);
	    	}
	    	else if("daily".equalsIgnoreCase(scheduleInterval))//No i18N
	    	{
	    		// For daily runs, any time at or after the hour moves the run to tomorrow. With
	    		// hour 23, 23:05 gives tomorrow at 23:00, while 22:59 gives today at 23:00.
	    		if(cal.get(Calendar.HOUR_OF_DAY) >= hour)
	    		{
	    			cal.add(Calendar.DATE, 1);
	    		}
	    	}
	    	else
	    	{
	    		// Every other interval is treated as weekly, with periodValue as a Calendar
	    		// DAY_OF_WEEK from 1 (Sunday) to 7 (Saturday). On a Thursday (5) with period 2,
	    		// the date moves one week ahead and then to that week's Monday.
	    		if(cal.get(Calendar.DAY_OF_WEEK) > periodValue || ((cal.get(Calendar.DAY_OF_WEEK) == periodValue) && ((cal.get(Calendar.HOUR_OF_DAY) > hour)|| ((cal.get(Calendar.HOUR_OF_DAY)==hour)&&(cal.get(Calendar.MINUTE) > 0)))))
	    		{
	    			cal.add(Calendar.WEEK_OF_MONTH, 1);
	    		}
	    		cal.set(Calendar.DAY_OF_WEEK, periodValue);
	    	}
	    	// The minute is zeroed, but seconds and milliseconds keep their current values.
	    	cal.set(Calendar.HOUR_OF_DAY, hour);
	    	cal.set(Calendar.MINUTE, 0);
	    	scheduleobj = new ScheduledBackupThread(true,scheduleType,backupFolderPath);
	    	scheduleobj.setName("ScheduleDBBackupThread-"+new Date(System.currentTimeMillis()).toString());//No i18N
	    	StartUtil.printStr("Scheduled Backup :: Scheduled at::::"+cal.getTime());//No I18N
	    	Scheduler.getScheduler("DataBaseBackup").scheduleTask(scheduleobj, cal.getTimeInMillis());//No i18N
    	}
    }
    
    /**
     * Returns "Executing" while a scheduled backup runs and "Started" otherwise. "Started" comes
     * back even when a web backup is already running, and in that case no second thread is
     * started.
     */
    public static String executeBackupFromWebClient(String backupType) 
    {
		String response = "Started";//No i18N
		if (isScheduleBackupRunning()) {
			response = "Executing";//No i18N
		}
		else if (!isBackupNowRunning()) {
			executeNowThread =  new ScheduledBackupThread(false,backupType,getBackupFolderPath());
			executeNowThread.setName("ExecuteBackupThread-"+new Date(System.currentTimeMillis()).toString());//No i18N
			executeNowThread.start();
		}
		return response;
	}

    /**
     * Returns "NotRunning" unless a GUI row is EXECUTING. If executeNowThread is null at that
     * point, nothing changes. Otherwise the thread is interrupted, every EXECUTING GUI row becomes
     * TERMINATED and the field is cleared. The interrupt is only a signal to the backup code.
     */
    public static String terminateBackupExecution() {
		String response = "NotRunning";
		String updateQuery = "UPDATE AM_DBBackupDetails SET STATUS='TERMINATED' WHERE EXECUTIONTYPE = 'GUI' and STATUS = 'EXECUTING'";//NO I18N
		if (isBackupNowRunning()) {
			try {
				if (executeNowThread != null) {
					executeNowThread.interrupt();
					AMConnectionPool.executeUpdateStmt(updateQuery);
					executeNowThread = null;
					response = "success";//NO I18N
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = "Failed. " + e.getMessage();//NO I18N
			}
		}
		return response;
	}
    
    public static boolean getCurrentBackupNowStatus() {
    	return isBackupNowRunning();
    }
    
    public static String getBackupFolderPath()
    {
    	// Because && binds tighter than ||, the folder is read for PostgreSQL, or for MSSQL when
    	// the custom-folder flag is set. In every other case, and on no row or an error, the
    	// method returns "", which run() treats as the default location.
    	if(DBQueryUtil.isPgsql() || DBQueryUtil.isMssql() && DBUtil.getGlobalConfigValueasBoolean("am.backupschedule.mssql.cus.folder.backup")) {     //No I18N
        	String query = "SELECT BACKUPFOLDERPATH FROM AM_ScheduleBackupDetails";//NO I18N
        	ResultSet rs = null;
        	try
        	{
    			rs = AMConnectionPool.executeQueryStmt(query);
    			return rs.next()?rs.getString("BACKUPFOLDERPATH"):"";//NO i18N
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	finally
        	{
        		AMConnectionPool.closeResultSet(rs);
        	}
        }
    	return "";
    }

    /**
     * Get associated alert action configured for failure notification
     * @return long
     * */
    public static Long getAssociatedActionID() {
    	// The method returns -1 when the table has no row or the query fails.
    	String query = "SELECT ACTIONID FROM AM_ScheduleBackupDetails";//NO I18N
    	ResultSet rs = null;
    	long actionID=-1;
    	try
    	{
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				actionID = (rs.getLong("ACTIONID"));
			}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		AMConnectionPool.closeResultSet(rs);
    	}
		return actionID;
	}

    /**
     * Sends mail alert for failure
     * @param startTime - long
     * @param actionID - long
     * */
	public void sendBackupFailureAlert(long startTime, long actionID) {
		// Loads the action's mail settings and stops if the action is disabled. The subject
		// carries the product name, rebranded when flagged, and the body carries the start time
		// plus a host and port footer. Exceptions are printed and swallowed, so run() still
		// reschedules.
		StringBuilder mailContent = new StringBuilder();
    	Calendar calendar = Calendar.getInstance();
    	String host = Constants.getAppHostName();
    	String port = System.getProperty("webserver.port");
    	String productName = "";
        try {
        Properties mailProperties = AMMailAction.getMailProperties(actionID);
		if("false".equals(mailProperties.getProperty("enable"))) { //NO I18N
			AMLog.logActionInfo("ScheduledBackupThread: FAULT --> ACTION DISABLED --> BACKUP SCHEDULE FAILURE MAIL ALERT CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+mailProperties.getProperty("actionName")+" ("+mailProperties.getProperty("actionId")+")");//NO I18N
			return;
		}
        String fromAddress = mailProperties.getProperty("fromAddress");
        String toAddress = mailProperties.getProperty("toAddress");
        if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))//No I18N
        {
          productName=OEMUtil.getOEMString("rebrand.product.name");
        }else
        {
          productName=OEMUtil.getOEMString("product.name");
        }
        String subject = FormatUtil.getString("am.webclient.backup.failure.notifications.title",new String[]{productName});
        
        calendar.setTimeInMillis(startTime);
        mailContent.append(FormatUtil.getString("am.webclient.backup.failure.notifications.info",new String[]{calendar.getTime().toString()}));//No I18N
        mailContent.append(FormatUtil.getString("am.product.footer.txt", new String[]{host,port}));     
        
        SmtpEMailer mailer = new SmtpEMailer(fromAddress, toAddress, "", subject);
        mailer.setModule("Scheduled Backup Failure Notification"); //NO I18N
        AMLog.debug("Backup schedule failure mail alert initiated");//NO I18N
        mailer.sendMessage("", "Success", true, mailContent.toString(), 0); //NO I18N
        AMLog.debug("Backup schedule failure mail alert sent successfully"); //NO I18N
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
