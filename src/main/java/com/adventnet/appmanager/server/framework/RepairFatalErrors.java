/*
 * Runs an hourly self-repair and housekeeping pass for the monitoring server. It watches heap and
 * disk use, finds monitors whose data collection has stalled, raises JVM heap and thread-pool
 * settings in startup files, repairs database rows, and prunes logs, dumps and backups. The
 * constructor schedules nothing itself; run() does the work and, in its finally block, re-submits
 * the same instance to the FatalErrorHandler scheduler one hour ahead, so the cycle continues
 * after a failure. Alert mail goes through reportError, which uses the SMTP properties and
 * addresses loaded by initMailProps and the HTML template built in the constructor; these are
 * static and so shared by every instance. The static cleanup methods use no instance state; of
 * them, only deleteOldHeapDumpFiles, deleteOldDebugThreadDumpFiles, deleteDebugOutputFiles and
 * deletePGSQLLogFiles are reached from run() here.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.datacorrection.AMDataCorrectionUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.HeapDumper;
import com.adventnet.appmanager.util.KeystoreIntegrityUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.ThreadDumpBean;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.fault.threshold.util.ThresholdUtil;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each run() re-submits this same instance, so a single instance keeps the hourly cycle going once
 * it has run.
 */
public class RepairFatalErrors implements Runnable {

	/**
	 * Mail body template with its static headers already filled in. Every constructor call sets
	 * it, and reportError reads it, putting the per-alert values into new strings so the
	 * placeholders stay for later alerts.
	 */
	private static String htmlMessage="";
	/**
	 * SMTP settings shared by all instances; initMailProps fills them from the database and
	 * updateMailServerConfig overwrites them key by key.
	 */
	private static Properties smtpProps = new Properties();
	/**
	 * Recipient for fatal-error mail. It is public and static, so setAdminEmailid or initMailProps
	 * may replace it at any time; when it is still null at send time, reportError falls back to
	 * Constants.EMAIL_ADDRESS.
	 */
	public static String adminEmailid=null;
	/**
	 * Sender address, loaded from GlobalEMailAddress in initMailProps; when it is null at send
	 * time, reportError takes Constants.EMAIL_ADDRESS or else the admin address.
	 */
	private String fromAddr=null;

	/**
	 * Checked for null in run(); when it is null, run() does not schedule a next pass.
	 */
	private Scheduler fatalErrSchedular = null;

	private static final long ONE_HOUR_IN_MILLS = 1000L*60L*60L;
	/**
	 * Epoch day of the last completed keystore validation; -1 means none yet in this JVM. It is
	 * static and atomic, so the once-per-day limit holds across instances and threads.
	 */
	private static final AtomicLong LAST_KEYSTORE_CHECK_EPOCHDAY = new AtomicLong(-1L);

	/**
	 * Loads the mail properties before it builds the template, and both results go into static
	 * fields, so a new instance replaces what earlier ones loaded.
	 */
	public RepairFatalErrors()
	{
		fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");
		// Moves the start of the stalled-data-collection check one hour past construction, so
		// checkAMFatalErrors reports no stalled monitors during the first hour.
		long dcchecktime=System.currentTimeMillis() + ONE_HOUR_IN_MILLS;
		Constants.setDcStartTime(dcchecktime);
		long time = System.currentTimeMillis() + RepairFatalErrors.ONE_HOUR_IN_MILLS;
		String stTime = Long.valueOf(time).toString();
		AMLog.debug("FatalErrorHandler : The scheduler scheduled  at : "+FormatUtil.formatDT(stTime));
		initMailProps();
		htmlMessage=getHTMLMailTpl();

	}

	/**
	 * Reads the template from ./conf relative to the working directory and fills its product and
	 * label placeholders once; ~message~, ~rootcause~, ~host~, ~protocol~ and ~port~ stay for
	 * reportError. On an IOException the plain-text default is returned instead.
	 */
	private String getHTMLMailTpl()
	{
		try{
			String htmlTpl=FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
			htmlTpl=replaceStdHeaders(htmlTpl);
			return htmlTpl;
		}catch(IOException io){
			AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
			return getDefaultMailTpl();
		}
	}

	/**
	 * Uses the same ~name~ placeholder form that reportError replaces.
	 */
	private String getDefaultMailTpl()
	{
		// DON'T call any API that query the database from here
		String defaultInfo="\n *************************************************\n ";
		defaultInfo+="This alert is generated from Applications Manager running at http://~host~:~port~";
		defaultInfo+="\n   Details of entities that invoked the action \n\n";
		defaultInfo+="     Message               : ~message~ \n";
		defaultInfo+="     Root Cause            : ~rootcause~ \n";
		defaultInfo+="     Additional information: ~userinfo~ \n";
		return defaultInfo;
	}


	/**
	 * One hourly pass. The steps run in a fixed order inside one outer try. An exception that
	 * escapes a step skips the rest of this pass, but the finally block still schedules the next
	 * pass an hour later.
	 */
	@Override
	public void run() {
		try{
			// Admin servers skip the average data-collection time update, just as
			// checkAMFatalErrors skips the stalled-monitor check for them.
			if(!EnterpriseUtil.isAdminServer())
			{
				int avgDcTimeinSecs = AMDiagnoseUtil.getAMDiagnoseUtil().getAvgDatacollectionTime();
				AMDiagnoseUtil.setAvgDcTimeinSecs(avgDcTimeinSecs);
			}
			long totalMem = Runtime.getRuntime().totalMemory();
			long freeMem = Runtime.getRuntime().freeMemory();
			Constants.logDiagnosticInfo("MemLog: "+" Total="+totalMem/1024+"kb"+" Freemem="+freeMem/1024 +" kb"+"\n");
			// freeMemory counts free space inside the heap allocated now, not up to the maximum
			// heap, and integer division truncates, so 1,572,864 bytes count as 1 MB. While the
			// value stays below Constants.heapDumpThresholdMB, a heap dump and a thread dump are
			// taken on every hourly pass.
			long freeMemoryMB = freeMem /1024/1024;
			if(freeMemoryMB < Constants.heapDumpThresholdMB){
				try {
					HeapDumper.dumpHeap(true);
					ThreadDumpBean tdb = new ThreadDumpBean();
					tdb.printStackTrace();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			checkAMFatalErrors();
			checkCircularDependency();
			// Costs little to call hourly, because it returns at once after the first completed
			// check of the day.
			checkKeystoreCorruptionOncePerDay();
			try
			{
				AMLog.logCleanupInfo("RepairFatalErrors :: removeNodeAlarmStrayEntries started");
				removeNodeAlarmStrayEntries();
				AMLog.logCleanupInfo("RepairFatalErrors :: removeNodeAlarmStrayEntries ended");
			}
			catch (Exception ex) 
			{            
				ex.printStackTrace();
			}

			// PostgreSQL log pruning runs only when the database type is pgsql and the product is
			// not running as a plugin.
			if(("pgsql".equalsIgnoreCase(DBQueryUtil.getDBType())) && !PluginUtil.isPlugin()){
				deletePGSQLLogFiles();
			}
			
			Calendar currentCal = Calendar.getInstance();
			int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
			int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
			// This holds only on Saturdays in the first or third week
			// of the month, from 23:00 on. Since the task runs hourly, that is usually one run per
			// matching Saturday.
			if((currentDay==Calendar.SATURDAY) && (((currentCal.get(Calendar.WEEK_OF_MONTH)==1) ||(currentCal.get(Calendar.WEEK_OF_MONTH)==3))) && (currenthour >= 23) && !( EnterpriseUtil.isAdminServer ) )
			{
				try
				{
					AMLog.logCleanupInfo("RepairFatalErrors :: removeSQLMonitorStrayEntries started");
					ServerRepairFatalErrors.removeSQLMonitorStrayEntries();
				}
				catch (Exception ex) 
				{            
					ex.printStackTrace();
				}
			}

			// Holds from 23:00 on, so with an hourly cycle this normally runs once a day, in the
			// last hour.
			if(currenthour >= 23)
			{
				AMDataCorrectionUtil.updateFalseDownTime();
			}

			// Saturday or Sunday from 23:00, so normally two runs per weekend.
			if(((currentDay == Calendar.SATURDAY) || (currentDay == Calendar.SUNDAY)) && (currenthour >= 23))
			{
				ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_WEEKEND);
				ThresholdUtil.cleanupActionsOnThresholdProfileDelete();
			}

		}catch(Exception exc){
			exc.printStackTrace();
		}finally
		{

			// Re-submits this same instance rather than a new one, so instance fields such as
			// fromAddr persist between passes. The logged time is computed a moment after the
			// scheduled one and can differ by a few milliseconds.
			if(fatalErrSchedular != null)
			{
				fatalErrSchedular.scheduleTask(this, System.currentTimeMillis() + ONE_HOUR_IN_MILLS);
				long time = System.currentTimeMillis() + RepairFatalErrors.ONE_HOUR_IN_MILLS;
				String stTime = Long.valueOf(time).toString();
				AMLog.debug("FatalErrorHandler : The scheduler again scheduled  at : "+FormatUtil.formatDT(stTime));
			}
		}
	}

	
	/**
	 * Runs, in order: a memory probe thread, heap and thread-pool tuning, the
	 * stalled-data-collection check, disk checks with dump pruning, and debug-folder cleanup. Each
	 * block catches its own exceptions, so a failure in one still lets the next run.
	 */
	public void checkAMFatalErrors()
	{
		ResultSet set = null;

		try
		{
			// The probe runs on its own thread and is joined, so tuning waits for it to end. An
			// OutOfMemoryError caught here sends an alert mail and, when auto restart is "true",
			// restarts the service.
			MemoryErrorCheck testThread = new MemoryErrorCheck();
			testThread.start();
			testThread.join();
		}catch(OutOfMemoryError oumerror)
		{
			reportError("Memory overflow error");
			if (Constants.getAuto_restart().equals("true")) {
				AMLog.debug("FatalErrorHandler : Memory overflow error restarting the ApplicationsManager...");

				SWMgmtUtil.restartService();
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}


		try
		{
			// Tuning is skipped when the DEMOUSER system property is "true". The monitor count
			// sets both the heap cap and the thread targets.
			if(!"true".equalsIgnoreCase(System.getProperty("DEMOUSER")))
			{
				int totalMonitors = DBUtil.getNumberOfMonitors();
				doMemoryTuning(totalMonitors);
				doThreadTuning(totalMonitors);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Check for the DC is stopped for all the monitors
		try
		{
			if(!EnterpriseUtil.isAdminServer())
			{
				if(!"true".equalsIgnoreCase(System.getProperty("DEMOUSER")))
				{
					int noofErrMons = 0;
					int totalMons = 0;
					long currenttime = System.currentTimeMillis();
					StringBuilder resIdList = new StringBuilder();
					StringBuilder errorDetails = new StringBuilder();
					// The start time is one hour after construction, so the first hour after
					// start-up never reports stalled monitors.
					if(currenttime > Constants.getDcStartTime()){
						String query="select count(*) from  AM_MONITOR_ERRORS";
						try
						{
							// totalMons counts every row of AM_MONITOR_ERRORS, not only rows
							// joined to a managed object. It stays 0 if this query fails, and a 0
							// turns off the percentage check below.
							set = AMConnectionPool.executeQueryStmt(query);
							if(set.next()){
								totalMons=set.getInt(1);
							}
						}catch(Exception exc){
							exc.printStackTrace();
						}finally
						{
							AMConnectionPool.closeResultSet(set);
						}
		
						// A monitor counts as stalled when its NEXT_POLL lies more than one hour
						// in the past. For example, with now at 10:00, a NEXT_POLL of 08:59
						// matches and one of 09:01 does not.
						long dcThreshtime = currenttime - (1000*60*60);
		
						query="SELECT AM_MONITOR_ERRORS.RESOURCEID, DISPLAYNAME, TYPE, LAST_POLLED, NEXT_POLL, ERROR_TYPE, POLL_FAILURE_COUNT, ERROR_MESSAGE " +
								"FROM AM_MONITOR_ERRORS, AM_ManagedObject " +
								"WHERE AM_MONITOR_ERRORS.RESOURCEID > 0 AND AM_ManagedObject.RESOURCEID=AM_MONITOR_ERRORS.RESOURCEID " +
								"AND NEXT_POLL < " + dcThreshtime;
		
						try
						{
							errorDetails.append("RESOURCEID | DISPLAYNAME | TYPE | LAST_POLLED | NEXT_POLL | ERROR_TYPE | POLL_FAILURE_COUNT | ERROR_MESSAGE").append(System.getProperty("line.separator"));
							set = AMConnectionPool.executeQueryStmt(query);
							while(set.next()){
								errorDetails.append(set.getLong("RESOURCEID")).append(" | ")
								.append(set.getString("DISPLAYNAME")).append(" | ")
								.append(set.getString("TYPE")).append(" | ")
								.append(new Date(set.getLong("LAST_POLLED")).toString()).append(" | ")
								.append(new Date(set.getLong("NEXT_POLL")).toString()).append(" | ")
								.append(set.getInt("ERROR_TYPE")).append(" | ")
								.append(set.getInt("POLL_FAILURE_COUNT")).append(" | ")
								.append(set.getString("ERROR_MESSAGE")).append(System.getProperty("line.separator"));
								// Builds a comma-separated id list such as 12,15,40 with no
								// leading comma.
								if (resIdList.length() == 0) {
									resIdList.append(set.getString("RESOURCEID"));
								}
								else {
									resIdList.append(",").append(set.getString("RESOURCEID"));
								}
								noofErrMons++;
							}
						}catch(Exception exc){
							exc.printStackTrace();
						}finally
						{
							// The id list is passed on even when the query failed part-way, so the
							// monitors already read are still reported.
							AMConnectionPool.closeStatement(set);
							try
							{
								if(resIdList!=null && resIdList.length() > 0)
								{
									AMLog.debug("MONITORERROR : DataCollection seems to have stopped for last 1 hour for "+noofErrMons+" monitors out of "+totalMons+" monitors. Error monitors are  : "+System.getProperty("line.separator") + errorDetails.toString());
									// With stalled-collection mail enabled, the ids are mailed at
									// once; otherwise they are only stored through AMDiagnoseUtil.
									if( (Constants.getSenddcstoppedmail() != null) && (Constants.getSenddcstoppedmail().equals("true")) )
									{
										Constants.sendMonitorErrorMail(resIdList.toString());
									}
									else
									{
										AMDiagnoseUtil.setDCStoppedIdList(resIdList.toString());
									}
								}
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
		
						if(noofErrMons > 0 && totalMons > 0)
						{
							// Integer percentage, truncated. 6 of 10 gives 60 and triggers; 5 of
							// 10 gives exactly 50 and does not, because the test is strictly
							// greater. Only in this case is the stop time recorded, threads
							// dumped, mail sent and a restart possible.
							int errpercent = noofErrMons*100/totalMons;
							if(errpercent > 50)
							{
								AMDiagnoseUtil.setDCStoppedTime(System.currentTimeMillis());
								String mailMessage = "RepairFatalErrors "+ new Date() +" Data collection stopped for "+noofErrMons+" monitors in a total of " + totalMons + " monitors";
								Constants.logDiagnosticInfo(mailMessage);
								ThreadDumpBean tdb = new ThreadDumpBean();
								tdb.printStackTrace();
								reportError(mailMessage);
								if(Constants.getAuto_restart().equals("true"))
								{
									AMLog.debug("FatalErrorHandler : Data collection stopped for "+noofErrMons+" monitors in a total of " + totalMons + " monitors, restarting the ApplicationsManager...");
									SWMgmtUtil.restartService();
								}
							}
						}
					}
				}
			}
			else
			{
				AMLog.debug("RepairFatalErrors : DataCollection check is ignored for admin server");
			}

		}catch(Exception exc)
		{
			exc.printStackTrace();
		}

		// A true result means the emergency cleanup already ran on the heap dump and debug
		// folders, so the 30-day pruning is skipped this pass.
		boolean emergencyDone = checkDiskAndCleanupIfRequired();
		if (!emergencyDone) {
			try {
				deleteOldHeapDumpFiles();
			} catch (Exception e) {
				AMLog.debug("RepairFatalErrors : problem while deleting heap dump files " + e.getMessage());
			}
			try {
				deleteOldDebugThreadDumpFiles();
			} catch (Exception ex) {
				AMLog.debug("RepairFatalErrors : problem while deleting debug thread dump files " + ex.getMessage());
			}
		}
		try {

			if (!"true".equalsIgnoreCase(System.getProperty("DEMOUSER"))) {
				// When specific monitors are set for debug output, only their output is trimmed
				// and kept; otherwise the whole dcDebug folder is removed.
				if (DBUtil.hasGlobalConfigValue("am.conf.debug.enable.specific.monitor") && !StringUtils.isBlank(DBUtil.getGlobalConfigValuesFromDB("am.conf.debug.enable.specific.monitor"))) {
					deleteDebugOutputFiles();
				} else {
					File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, "dcDebug");
					if (f.exists()) {
						AMLog.logDiagnosticInfo("Clean up debug folder " + f.getAbsolutePath());
						FileUtils.deleteDirectory(f);
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("RepairFatalErrors : problem while deleting debug conf output files with error " + e.getMessage());
		}

	} // Fatal Errors Check ends here

	/**
	 * Returns true only when the emergency cleanup ran. Any failure, including invalid disk
	 * figures or a missing working folder, returns false, so the caller falls back to normal
	 * pruning.
	 */
	private boolean checkDiskAndCleanupIfRequired() {
		try {
			File apmDir = AMSecurityUtil.getSecureFile(
					AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "", false);
			if (!apmDir.exists()) {
				return false;
			}
			long total = apmDir.getTotalSpace();
			long free  = apmDir.getFreeSpace();

			// Guards against a filesystem that reports zero or inconsistent sizes, which would
			// give a meaningless usage percentage.
			if (total <= 0 || free < 0 || free > total) {
				AMLog.logCleanupInfo("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Invalid disk values." + " Total: " + total + " Free: " + free);
				return false;
			}

			// Example: total 500 GB and free 40 GB give (460 / 500) * 100 = 92 percent, which
			// meets the default threshold of 90.
			double usedPercent = (((double)(total - free)) / total) * 100;

			AMLog.logCleanupInfo("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Total Space: " + total + ", Free Space: " + free + ", Usage: " + String.format("%.2f", usedPercent) + "%");

			int threshold = 90; // default

			try {
				String value = DBUtil.getGlobalConfigValuesFromDB("am.disk.cleanup.threshold");

				if (value != null && !value.trim().isEmpty()) {
					// A value outside 50 to 99 falls back to 90. A non-numeric value throws here
					// and also keeps 90, because threshold changes only after a successful parse.
					threshold = Integer.parseInt(value.trim());

					if (threshold < 50 || threshold > 99) {
						AMLog.logCleanupInfo("RepairFatalErrors :: checkDiskAndCleanupIfRequired :"
								+ " Invalid disk threshold configured: " + threshold + "%. Resetting to default 90%");
						threshold = 90;
					}
				}
			} catch (Exception ex) {
				AMLog.debug("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Unable to fetch disk threshold. Using default 90%");
			}

			// Check thresholds
			if (!(usedPercent >= threshold)) {
				return false;
			}

			String message = "APM Installation disk usage exceeded " + threshold + "%. Current usage: " + String.format("%.2f", usedPercent) + "%";

			Constants.logDiagnosticInfo(message);
			AMLog.logCleanupInfo("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Emergency disk cleanup triggered.");
			// The heap dump folder is resolved under the working folder, while the debug folder
			// comes from Constants.logsDirectory, so the two may sit under different roots.
			String heapDir = apmDir.getCanonicalPath() + File.separator + "heapdump";
			FileDirUtil.cleanupDirectoryFiles(heapDir, true);
			String debugDir = new File(Constants.logsDirectory + "debug").getCanonicalPath();
			FileDirUtil.cleanupDirectoryFiles(debugDir, false);

			AMLog.logCleanupInfo("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Emergency disk cleanup completed.");

			return true;

		} catch (Exception e) {
			AMLog.debug("RepairFatalErrors :: checkDiskAndCleanupIfRequired : Disk check failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Raises the maximum heap written to the startup file only when the OS has more than 20
	 * percent free, the JVM has under 15 percent free, and the current maximum is within the cap
	 * for the monitor count; it never lowers it. Example: OS free 8000 of 16000 MB, JVM free 100
	 * of 1024 MB, maxHeap 1024, 80 monitors (cap 3072). The first candidate is 10 percent of 8000
	 * = 800, below 1024, so it grows to 20 percent = 1600. The loop stops there, and 1600 is
	 * written because it is within the cap.
	 */
	public void doMemoryTuning(int totalMonitors){
		try{
			int dataSize = 1024 * 1024 ;
			OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long osFreeMem = os.getFreePhysicalMemorySize() / dataSize;
			long osTotalMem = os.getTotalPhysicalMemorySize() / dataSize;
			double osFreeMemPer = osFreeMem * 100.0 / osTotalMem;

			long appFreeMem = Runtime.getRuntime().freeMemory() / dataSize;
			long appTotalMem = Runtime.getRuntime().totalMemory() / dataSize;
			double appFreeMemPer = appFreeMem * 100.0 / appTotalMem;

			HashMap detailsMap = new HashMap();
			if(AMCacheHandler.jvmParamsMap.isEmpty())
			{
				AMCacheHandler.readJVMparamsFromStartupFile();
			}
			// detailsMap is the stored entry "0" itself, so putting a new maxHeap (in MB) also
			// changes AMCacheHandler.jvmParamsMap. The map is read from the startup file the first
			// time it is needed.
			detailsMap = AMCacheHandler.jvmParamsMap.get("0");
			long appMaxMem = Long.valueOf(detailsMap.get("maxHeap").toString());

			Constants.logDiagnosticInfo("doMemoryTuning::: detailsMap::"+detailsMap+" AMCacheHandler.jvmParamsMap::"+AMCacheHandler.jvmParamsMap+"\ndoMemoryTuning::: totalMonitors::"+totalMonitors+
					" FreeMemory = "+ appFreeMem + " MB. TotalMemory = "+ appTotalMem + " MB. MaxMemory = "+ appMaxMem +" MB. OSFreeMemory = "+ osFreeMem + " MB. OSFreeMemPerc = " + osFreeMemPer 
					+ " %. AppFreeMemPerc = "+ appFreeMemPer +" %.");
			
			long newMaxHeapMem = appMaxMem;
			long newMaxHeapMemOS = appMaxMem;
			if(osFreeMemPer > 20.0 && appFreeMemPer < 15.0 && !isMaxHeapMemExceeded(totalMonitors, newMaxHeapMem))
			{
				// Candidates step by 10 percent of OS free memory, from 10 up to at most 80
				// percent, until one reaches the current maximum or passes the cap.
				long initPerInc = 10;
				long maxPerInc = 80;
				newMaxHeapMemOS = ((initPerInc * osFreeMem)/100);
				// The loop exits with the first value that exceeds the cap, so the final candidate
				// can itself be above the cap; such a candidate leaves the heap as it is.
				while(newMaxHeapMemOS < appMaxMem && Long.compare(maxPerInc, initPerInc) > 0 && !isMaxHeapMemExceeded(totalMonitors, newMaxHeapMemOS))
				{
					initPerInc = initPerInc + 10;
					newMaxHeapMemOS = ((initPerInc * osFreeMem)/100);
				}
				Constants.logDiagnosticInfo("doMemoryTuning::: initPerInc:"+initPerInc +" newMaxHeapMemOS : "+newMaxHeapMemOS);

				if(!isMaxHeapMemExceeded(totalMonitors, newMaxHeapMemOS))
				{
					newMaxHeapMem = newMaxHeapMemOS;
				}
			}

			// Only an increase is persisted. When the conditions are not met, newMaxHeapMem stays
			// equal to appMaxMem and nothing is written.
			if(newMaxHeapMem > appMaxMem){
				detailsMap.put("maxHeap", newMaxHeapMem);
				AMCacheHandler.writeJVMparamsToStartupFile(detailsMap);
				Constants.logDiagnosticInfo("doMemoryTuning::: newMaxHeapMem : "+newMaxHeapMem+" detailsMap::"+detailsMap+" AMCacheHandler.jvmParamsMap::"+AMCacheHandler.jvmParamsMap);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Caps in MB by monitor count: up to 50 monitors 2048, up to 100 3072, up to 200 4096, up to
	 * 300 5120, above 300 6144; a 32-bit JVM is capped at 1843 whatever the count. The first
	 * matching branch decides. For example, with 150 monitors and 4500 MB, the 50 and 100 branches
	 * fail on count, and the 200 branch finds 4500 > 4096 and returns true.
	 */
	public boolean isMaxHeapMemExceeded(int totalMonitors, long maxHeapMem){
		boolean excceds = false;
		try{
			if(("32".equals(System.getProperty("sun.arch.data.model")) && maxHeapMem > 1843 ) ){
				excceds = true;
			}else if( ( totalMonitors <= 50 && maxHeapMem > 2048 ) ){
				excceds = true;
			}else if( ( totalMonitors <= 100 && maxHeapMem > 3072 ) ){
				excceds = true;
			}else if( ( totalMonitors <= 200 && maxHeapMem > 4096 ) ){
				excceds = true;
			}else if( ( totalMonitors <= 300 && maxHeapMem > 5120 ) ){
				excceds = true;
			}else if( ( totalMonitors >  300 && maxHeapMem > 6144 ) ){
				excceds = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return excceds;
	}

	/**
	 * Runs only on non-admin servers with more than 50 monitors. For each pool key that matches a
	 * bucket of getMonitorTypeCount, a target above the configured value is written to
	 * conf/threads.conf under the working directory. Returns one "key:old:new" entry per pool it
	 * tried to raise, such as "URLMonitor:20:40"; the list is empty when nothing was raised or
	 * tuning was skipped.
	 */
	public List<String> doThreadTuning(int totalMonitors){
		List<String> result = new ArrayList<String>();
		try{
			if( !EnterpriseUtil.isAdminServer() && totalMonitors > 50 )
			{
				HashMap<String, String> detailsMap = new LinkedHashMap<String, String>();
				if(AMCacheHandler.threadsMap.isEmpty())
				{
					AMCacheHandler.readThreadsConfFileProps();
				}
				// Values must parse as integers. If one does not, the exception leaves forEach,
				// the outer catch prints it, and the keys that come after it are not tuned.
				detailsMap = AMCacheHandler.threadsMap.get("0");

				Constants.logDiagnosticInfo("doThreadTuning::: detailsMap::"+detailsMap+" AMCacheHandler.threadsMap::"+AMCacheHandler.threadsMap);
				String confFilePath = System.getProperty("user.dir") + File.separator +"conf"+File.separator+"threads.conf";
				Map<String, Integer> monTypeCount = getMonitorTypeCount();
				Constants.logDiagnosticInfo("doThreadTuning::: monTypeCount::"+monTypeCount);
				detailsMap.forEach((key, value) -> {
					if(monTypeCount.containsKey(key)){
						int typeCount = monTypeCount.get(key);
						int threadCount = getThreadCountByType(typeCount, Integer.parseInt(value));
						if( threadCount > Integer.parseInt(value)){
							try{
								Constants.logDiagnosticInfo("doThreadTuning ::: key::"+key+" value::"+value+" threadCount::"+threadCount);
								AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, key, String.valueOf(threadCount), " ", false);
							}catch(Exception ex1){
								ex1.printStackTrace();
							}
							result.add(key+":"+value+":"+threadCount);
						}
					}
				});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Sorts managed monitors into seven thread-pool buckets. Every bucket starts at 0, so each key
	 * is present even if the query fails. Network and HAI types and unmanaged resources are left
	 * out. A type goes to the first Constants list that contains it, checked in the order
	 * CustomMonitor, MQSeries, QueryMonitor, URLMonitor, WebService_Monitor, DataCollection; a
	 * type in none of them is added to KeyValue_Monitor.
	 */
	public Map<String, Integer> getMonitorTypeCount(){
		Map<String, Integer> monTypeCount = new HashMap<String, Integer>();
		try{
			monTypeCount.put("KeyValue_Monitor", 0);
			monTypeCount.put("DataCollection", 0);
			monTypeCount.put("CustomMonitor", 0);
			monTypeCount.put("MQSeries", 0);
			monTypeCount.put("QueryMonitor", 0);
			monTypeCount.put("URLMonitor", 0);
			monTypeCount.put("WebService_Monitor", 0);
			ResultSet rs = null;

			Constants.logDiagnosticInfo("getMonitorTypeCount ::: threadCustomMonitor::"+Constants.threadCustomMonitor+" threadMQSeries::"+Constants.threadMQSeries
					+" threadQueryMonitor::"+Constants.threadQueryMonitor+" threadURLMonitor::"+Constants.threadURLMonitor+" threadWebService_Monitor::"+Constants.threadWebService_Monitor+" threadDataCollection::"+Constants.threadDataCollection);

			// COUNT(DCSTARTED) counts only rows where DCSTARTED is not null, by SQL counting
			// rules, so monitors without that value add nothing.
			String typeCountQuery = "select TYPE, COUNT(DCSTARTED) as TOTAL from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE and TYPE not in ('Network','HAI') and RESOURCEID not in (select distinct RESID from AM_UnManagedNodes) group by TYPE order by TYPE";
			try{
				rs = AMConnectionPool.executeQueryStmt(typeCountQuery);
				while (rs.next()) {
					String type = rs.getString(1);
					int count = rs.getInt(2);
					if(Constants.threadCustomMonitor.contains(type)){
						monTypeCount.put("CustomMonitor", monTypeCount.get("CustomMonitor") + count);
					}else if(Constants.threadMQSeries.contains(type)){
						monTypeCount.put("MQSeries", monTypeCount.get("MQSeries") + count);
					}else if(Constants.threadQueryMonitor.contains(type)){
						monTypeCount.put("QueryMonitor", monTypeCount.get("QueryMonitor") + count);
					}else if(Constants.threadURLMonitor.contains(type)){
						monTypeCount.put("URLMonitor", monTypeCount.get("URLMonitor") + count);
					}else if(Constants.threadWebService_Monitor.contains(type)){
						monTypeCount.put("WebService_Monitor", monTypeCount.get("WebService_Monitor") + count);
					}else if(Constants.threadDataCollection.contains(type)){
						monTypeCount.put("DataCollection", monTypeCount.get("DataCollection") + count);
					}else{
						monTypeCount.put("KeyValue_Monitor", monTypeCount.get("KeyValue_Monitor") + count);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			Constants.logDiagnosticInfo("getMonitorTypeCount ::: monTypeCount::"+monTypeCount);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return monTypeCount;
	}

	/**
	 * Returns a larger pool size only when the number of monitors of the type exceeds the current
	 * size; the first band whose monitor limit and thread ceiling both fit sets the new size. 120
	 * monitors with 20 threads skip the 50 and 100 bands and get 40; 30 monitors with 28 threads
	 * fail the 25-thread band and get 30; 10 monitors with 20 threads keep 20. A size above a
	 * band's ceiling falls through, so 40 monitors with 35 threads get 40.
	 */
	public int getThreadCountByType(int typeCount, int threadCount){
		try{
			if( typeCount != 0 && typeCount > threadCount){
				if( typeCount <= 50 && threadCount <= 25 ){
					threadCount = 25;
				}else if( typeCount <= 100 && threadCount <= 30 ){
					threadCount = 30;
				}else if( typeCount <= 200 && threadCount <= 40 ){
					threadCount = 40;
				}else if( typeCount <= 300 && threadCount <= 50 ){
					threadCount = 50;
				}else if( typeCount <= 400 && threadCount <= 60 ){
					threadCount = 60;
				}else if( typeCount > 400 && threadCount <= 70 ){
					threadCount = 70;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return threadCount;
	}

	/**
	 * Does nothing unless stalled-collection mail is enabled. Otherwise it builds the root cause
	 * text, with a restart note that depends on auto restart, and sends one mail.
	 */
	public void reportError(String message)
	{
		if( (Constants.getSenddcstoppedmail() != null) && (Constants.getSenddcstoppedmail().equals("true")) )
		{
			String subject="Fatal Error : Alert from Applications Manager";
			String rootcause="[" + message + "] FatalError has occurred in Applications Manager.";
			String restartMsg=" Please restart the product to bring back to stable state. ";
			if(Constants.getAuto_restart().equals("true"))
			{
				restartMsg=" Applications Manager is being automatically restarted to bring back to stable state";
			}
			rootcause+=restartMsg;
			String htmlMess=htmlMessage;
			int mailformat=0;

			try
			{
				// When no admin address is loaded, Constants.EMAIL_ADDRESS becomes the recipient;
				// with neither set, the method returns without sending.
				if(adminEmailid == null){
					if( Constants.EMAIL_ADDRESS == null) {
						AMLog.fatal("RepairFatalError : Failed to get the admin email id  ");
						return;
					}
					adminEmailid=Constants.EMAIL_ADDRESS;
				}
				if(fromAddr == null) {
					if(Constants.EMAIL_ADDRESS != null){
						fromAddr = Constants.EMAIL_ADDRESS;
					} else {
						fromAddr = adminEmailid;
					}
				}
				if(htmlMess!=null){
					// A webserver.port of "0" switches the link to https and the ssl.port value.
					// The host is the local host name, or "localhost" if that lookup fails.
					String portNumber=System.getProperty("webserver.port");
					String hostName="localhost";
					String protocol="http";
					if(portNumber.equals("0")){
						protocol="https";
						portNumber=System.getProperty("ssl.port");
					}
					try{
						hostName=InetAddress.getLocalHost().getHostName();
					}catch(Exception e){e.printStackTrace();}

					// Each replacement yields a new string, so the shared template keeps its
					// placeholders for later alerts.
					String messagefilled=FormatUtil.findReplace(htmlMess,"~message~",message);
					String rootcausefilled=FormatUtil.findReplace(messagefilled,"~rootcause~",rootcause);
					String hostFilled=FormatUtil.findReplace(rootcausefilled,"~host~",hostName);
					String protocolFilled=FormatUtil.findReplace(hostFilled,"~protocol~",protocol);
					String portFilled=FormatUtil.findReplace(protocolFilled,"~port~",portNumber);
					htmlMess=portFilled;
				}

				// The plain message and the filled template are passed together with mailformat 0.
				// Delivery errors are logged and not thrown to the caller.
				SmtpMailer mailer = new SmtpMailer(smtpProps,adminEmailid,fromAddr,subject);
				mailer.sendMessage(message,null,true,htmlMess,mailformat,null);
			}catch (Exception exc) {
				exc.printStackTrace();
				AMLog.fatal("RepairFatalError : Unable to send mail for fatal error ",exc);
			}
		}
	}

	/**
	 * Loads SMTP settings only when AM_GLOBALCONFIG marks the mail server as configured. A missing
	 * row or any other value returns early and leaves smtpProps and both addresses as they were,
	 * while a failure of the check itself lets loading continue. Then the admin user's email
	 * becomes the recipient and GlobalEMailAddress the sender.
	 */
	private void initMailProps()
	{
		ResultSet rs = null;
		String checkMailConfig = "select value from AM_GLOBALCONFIG where NAME='mailserverconfigured'";

		try
		{
			rs = AMConnectionPool.executeQueryStmt(checkMailConfig);
			if(rs.next())
			{
				String mailConfigured = rs.getString(1);
				if( !("true".equalsIgnoreCase(mailConfigured)) )
				{
					AMLog.debug("RepairFatalErrors : Mail server is not configured ");
					return;
				}
			}
			else
			{
				AMLog.debug("RepairFatalErrors : Mail server is not configured ");
				return;
			}
		}catch (Exception exc)
		{
			AMLog.fatal("RepairFatalErrors : Unable to check mail server configuration",exc);
		}finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}

		// The password column goes through DBQueryUtil.decodeBytes in the SQL and is read as
		// bytes, then turned into a String with the platform default charset.
		String query="select HOST,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+", PROTOCOL,AUTHTYPE,CONNECTURL,OAUTH_PROVIDERID from AM_MAILSETTINGS where ID=1";

		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				String serverAddr=rs.getString(1);
				int serverPort=rs.getInt(2);
				String username=rs.getString(3);
				String password=new String(rs.getBytes(4));
				String connectURL=rs.getString(7);
				String oAuthProviderID=rs.getString(8);

				smtpProps.put("protocol", rs.getString(5));
				smtpProps.put("authType", rs.getString(6));
				smtpProps.put("connectionURL", (connectURL != null ? connectURL:""));
				smtpProps.put("oAuthProviderID", ( oAuthProviderID != null ? oAuthProviderID : "0"));

				smtpProps.put("mail.smtp.host", serverAddr);
				smtpProps.put("mail.smtp.port", String.valueOf(serverPort));
				smtpProps.put("mail.smtp.username",username);
				smtpProps.put("mail.smtp.password",password);
				// Authentication is switched on only for a non-empty username.
				smtpProps.put("mail.smtp.auth","false");
				if(username != null && username.length() >0) {
					smtpProps.put("mail.smtp.auth","true");
				}
			}
			AMConnectionPool.closeStatement(rs);
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}

		query="select EMAILID from AM_UserPasswordTable where USERNAME='admin'";
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			String eMailId = null;
			if(rs.next())
			{
				eMailId = rs.getString(1);
				// A null email keeps any earlier adminEmailid.
				if(eMailId != null)
				{
					adminEmailid=eMailId;
				}
			}
			AMConnectionPool.closeStatement(rs);
			String globalMail = "select VALUE from AM_GLOBALCONFIG where NAME like 'GlobalEMailAddress'";
			rs = AMConnectionPool.executeQueryStmt(globalMail);
			if(rs.next())
			{
				fromAddr = rs.getString(1);
			}
		}catch(Exception exc)
		{
			exc.printStackTrace();
			AMLog.fatal("RepairFatalError : Exception while trying to get admin Emailid " + exc);
		}finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Fills the template's static placeholders. The top heading and ~product name~ use the
	 * rebranded product name when isRebranded is "true", and product.name otherwise. ~reason~,
	 * ~msg~, ~addinfo~, ~reportby~ and ~userinfo~ get localized labels, and ~mytable~ becomes a
	 * single space.
	 */
	private String replaceStdHeaders(String htmlMess)
	{
		String topheading = null;
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			//If rebranded use the rebrand product name
			topheading=FormatUtil.findReplace(htmlMess, "~topheading~",FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
		}
		else
		{
			//If not rebranded use the product name
			topheading=FormatUtil.findReplace(htmlMess, "~topheading~",FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[]{OEMUtil.getOEMString("product.name")}));
		}
		String reasonHead=FormatUtil.findReplace(topheading,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		String rcHead=FormatUtil.findReplace(reasonHead,"~msg~",FormatUtil.getString("am.webclient.messages"));
		String addInfoHead=FormatUtil.findReplace(rcHead,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		String reportHead=FormatUtil.findReplace(addInfoHead,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		String myTablehead=FormatUtil.findReplace(reportHead,"~mytable~"," ");

		//message
		String userinfoStr=null;
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text",new String[]{OEMUtil.getOEMString("rebrand.product.name")});

		}
		else
		{
			userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text",new String[]{FormatUtil.getString("product.name")});
		}
		String userinforpl=FormatUtil.findReplace(myTablehead,"~userinfo~",userinfoStr);
		String productname=null;
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			productname=FormatUtil.findReplace(userinforpl,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));

		}
		else
		{
			productname=FormatUtil.findReplace(userinforpl, "~product name~", OEMUtil.getOEMString("product.name"));
		}
		return productname;
	}

	/**
	 * Overwrites the shared SMTP properties and uses defaults for null arguments: empty host, port
	 * 25, protocol SMTP and auth type Basic. A null or empty username and a null password keep any
	 * earlier username, password and auth entries, so this method never switches authentication
	 * off.
	 */
	public static void updateMailServerConfig(String smtpServer, String smtpPort, String username, String password, String protocol, String authType, String connectionURL, String oAuthProviderID){

		smtpProps.put("mail.smtp.host", smtpServer != null ? smtpServer : "");
		smtpProps.put("mail.smtp.port", smtpPort != null ? smtpPort : 25);
		smtpProps.put("protocol", protocol != null ? protocol : "SMTP");
		smtpProps.put("authType", authType != null ? authType : "Basic");
		smtpProps.put("connectionURL", connectionURL != null ? connectionURL : "");
		smtpProps.put("oAuthProviderID", oAuthProviderID != null ? oAuthProviderID : "0");

		if(username != null && username.length() > 0){
			smtpProps.put("mail.smtp.username", username);
			smtpProps.put("mail.smtp.auth", "true");
		}
		if(password != null){
			smtpProps.put("mail.smtp.password", password);
		}
	}

	/**
	 * Appends one timestamped line. Write failures are printed and swallowed, and the writer is
	 * neither flushed nor closed here.
	 */
	private void restartlog(FileWriter fw,String msg)
	{			
		try
		{
			fw.write(new Date()+ " : "+msg+"\n");
		}catch(Exception exc) { exc.printStackTrace();}
	}

	public static void setAdminEmailid(String adminEmail){
		adminEmailid = adminEmail;
	}	


	/**
	 * Prunes the Debug-Info folder under the webnms.rootdir property once it exceeds
	 * am.html.dirsize bytes, with the string 536870912 kept if the lookup throws. Files are
	 * deleted oldest first while the running size stays above sizelimit, then empty folders are
	 * removed. Files whose path contains MySqlProcess or ThreadDump are neither counted nor
	 * deleted.
	 */
	public static void deleteOldFiles()
	{
		String amp = System.getProperty("webnms.rootdir");
		File dir = new File(File.separator+amp+File.separator+"Debug-Info");
		ArrayList time = new ArrayList();

		String[] children = dir.list();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				String filename = children[i];
				AMLog.logCleanupInfo("RepairFatalErrors.deleteOldFiles() : File/Directory==>"+filename);
			}
		}

		if(dir.exists()){
			Vector fileList = com.adventnet.utilities.file.FileUtils.listFiles(dir);
			long dSize = 0;
			try {
				// Falls back to summing the listed file lengths if the library size call throws.
				dSize = FileUtils.sizeOfDirectory(dir);
			} catch (Exception e) { 
				dSize = dirSize(fileList);
			}

			String sizeInProps = "536870912";//512MB
			try{
				sizeInProps = DBUtil.getServerConfigValue("am.html.dirsize");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			AMLog.logCleanupInfo("RepairFatalErrors.deleteOldFiles() :  directory size=========>:"+dSize+" amserver props  ============>:"+sizeInProps);

			HashMap newfileList = new HashMap();

			String sizelimit = (Integer.parseInt(sizeInProps) * 0.8)+""; //80% of max limit
			sizelimit = (sizelimit.indexOf(".") != -1)?sizelimit.substring(0,sizelimit.indexOf(".")):sizelimit;
			AMLog.logCleanupInfo("RepairFatalErrors.deleteOldFiles() : The size in props==>"+sizelimit);
            //putting the files into one hashmap with lastmodifoed time as key...
			for(int i=0;i<fileList.size();i++)
			{
				File file = (File)fileList.get(i);
				String abspath =file.getAbsolutePath();
                if(file.isFile()){
                    if(abspath.contains("MySqlProcess") || abspath.contains("ThreadDump")){
                        dSize = dSize - file.length();
                    }
                    else if(time.contains(file.lastModified()))
				    {
                        // When another file already has this modification time, this file is
                        // stored under that time plus its list index, so both stay in the map. For
                        // example, two files at time T at indexes 0 and 3 are keyed T and T+3.
                        newfileList.put(file.lastModified()+i,file);
                        if(newfileList.containsKey(file.lastModified() + i))
				   	    {
				   	   	   time.add(file.lastModified()+i);
				  	    }
                        else
				   	    {
				   	   	    newfileList.put(file.lastModified()+i+1,file);
				   		    time.add(file.lastModified() + i+ 1);
				   	    }
			        }
                    else
			        {
				        newfileList.put(file.lastModified(),file);
				        time.add(file.lastModified());
			        }
                }
		    }

            AMLog.logCleanupInfo("Folder size after ignoring the process and thread dump files : " + dSize);

			//sorting the files, newest first
			Collections.sort(time, Collections.reverseOrder());

			if(dSize > Long.parseLong(sizeInProps)){
				AMLog.logCleanupInfo("RepairFatalErrors.deleteOldFiles() : The size before manage===>"+dSize+"The limited size==>"+Long.parseLong(sizeInProps));
				while(dSize > Long.parseLong(sizelimit) && !time.isEmpty()){
					try{
						// Taking from the end of the newest-first list removes the oldest
						// remaining file. A failed delete still drops the entry but leaves dSize
						// unchanged, and the loop also ends when no candidates remain.
						File delFile = (File)newfileList.get((Long)time.get(time.size()-1));
						long delFileLen = delFile.length();
						boolean deleted = delFile.delete();
						newfileList.remove((Long)time.get(time.size()-1));
						time.remove(time.size()-1);
						time.trimToSize();
						if(deleted){
							dSize = dSize - delFileLen; 
						} 
					}catch(Exception e){
						time.remove(time.size()-1);
						time.trimToSize();
					}
				}
				// Runs only after a pruning pass, to drop folders the deletion left empty.
				manageFolders(dir.listFiles());
				AMLog.logCleanupInfo("RepairFatalErrors.deleteOldFiles() : The size after manage===>"+dirSize(com.adventnet.utilities.file.FileUtils.listFiles(dir)));
			}
		}
	}

	/**
	 * Uses the same size-based, oldest-first pruning as deleteOldFiles, applied to the temp folder
	 * under webnms.rootdir. Here every file counts and none is exempt, and no empty-folder removal
	 * follows.
	 */
	public static void deleteOldExtProdSyncFiles()
	{
		String amp = System.getProperty("webnms.rootdir");
		File dir = new File(File.separator+amp+File.separator+"temp");
		ArrayList time = new ArrayList();
		if(dir.exists()){
			Vector fileList = com.adventnet.utilities.file.FileUtils.listFiles(dir);
			long dSize = dirSize(fileList);
			String sizeInProps = "536870912";//512MB
			try{
				sizeInProps = DBUtil.getServerConfigValue("am.html.dirsize");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			AMLog.logCleanupInfo("RepairFatalErrors.deleteOldExtProdSyncFiles() :  directory size=========>:"+dSize+" amserver props  ============>:"+sizeInProps);
			HashMap newfileList = new HashMap();

			String sizelimit = (Integer.parseInt(sizeInProps) * 0.8)+""; //80% of max limit
			sizelimit = (sizelimit.indexOf(".") != -1)?sizelimit.substring(0,sizelimit.indexOf(".")):sizelimit;
			AMLog.logCleanupInfo("RepairFatalErrors.deleteOldExtProdSyncFiles() : The size in props==>"+sizelimit);

			for(int i=0;i<fileList.size();i++)
			{
				File file = (File)fileList.get(i);
				long date= file.lastModified();
				String abspath =file.getAbsolutePath();
				if(file.isFile()){				
					if(time.contains(date))
					{
						newfileList.put(file.lastModified()+i,file);
						if(newfileList.containsKey(file.lastModified()+i))
						{
							time.add(file.lastModified()+i);
						}
						else
						{
							newfileList.put(file.lastModified()+i+1,file);
							time.add(((file.lastModified())+i+1));
						}
					}else{
						newfileList.put(file.lastModified(),file);
						time.add(file.lastModified());
					}
				}
			}

			// Orders the timestamps from newest to oldest: position y ends with the largest value
			// among itself and the positions after it, because any larger value found is swapped
			// in.
			for(int y=0;y<time.size();y++)
			{
				long firstTime = ((Long)time.get(y)).longValue();
				for(int x=y+1;x<time.size();x++)
				{
					long nextTime = ((Long)time.get(x)).longValue();
					if(firstTime < nextTime)
					{
						time.set(x,Long.valueOf(firstTime));
						time.set(y,Long.valueOf(nextTime));
						firstTime = nextTime;
					}
				}
			}					

			if(dSize > Long.parseLong(sizeInProps)){
				AMLog.logCleanupInfo("RepairFatalErrors.deleteOldExtProdSyncFiles() : The size before manage===>"+dSize+"The limited size==>"+Long.parseLong(sizeInProps));
				while(dSize > Long.parseLong(sizelimit) && !time.isEmpty()){
					try{
						File delFile = (File)newfileList.get((Long)time.get(time.size()-1));
						long delFileLen = delFile.length();
						boolean deleted = delFile.delete();
						newfileList.remove((Long)time.get(time.size()-1));
						time.remove(time.size()-1);
						time.trimToSize();
						if(deleted){
							dSize = dSize - delFileLen; 
						} 
					}catch(Exception e){
						time.remove(time.size()-1);
						time.trimToSize();
					}

				}

				AMLog.logCleanupInfo("RepairFatalErrors.deleteOldExtProdSyncFiles() : The size after manage===>"+dirSize(com.adventnet.utilities.file.FileUtils.listFiles(dir)));
			}
		}
	}

	/**
	 * Walks the given entries recursively and deletes directories that are empty when visited;
	 * regular files are never touched. A folder that holds only empty folders is kept on this
	 * pass, because it is checked for emptiness before its children are removed.
	 */
	public static void manageFolders(File[] files) 
	{
		try
		{
			for(int i=0;i<files.length;i++)
			{
				File filename = files[i];
				if (filename.isDirectory())
				{
					if(filename.listFiles().length > 0)
					{
						manageFolders(filename.listFiles());
					}
					else
					{
						filename.delete();
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Adds up File.length over the list; an empty list gives 0.
	 */
	public static long dirSize(Vector fileList) {

		long dirSize = 0;

		for(int i=0;i<fileList.size();i++)
		{
			File file = (File)fileList.get(i);
			dirSize = dirSize + file.length();
		}
		return dirSize;
	}


	/**
	 * Purges debug-info records and their files older than a retention in days, 30 unless
	 * am.htmldata.jre.daystoretain or am.htmldata.mysql.daystoretain override it. The first
	 * applies to "Thread Dump" records, the second to both "Process list" and "Ingres Process
	 * list". Nothing is purged unless the html/Data folder exists.
	 */
	public static void deleteOldHTMLDataFiles()
	{
		String jredaysBack = "30";
		String mysqldaysBack = "30";
		try
		{
			String amp = System.getProperty("webnms.rootdir");
			File dir = new File(File.separator+amp+File.separator+"html"+File.separator+"Data");

			try{
				if(DBUtil.hasServerConfigValue("am.htmldata.jre.daystoretain"))
				{
					jredaysBack = DBUtil.getServerConfigValue("am.htmldata.jre.daystoretain");
				}
				if(DBUtil.hasServerConfigValue("am.htmldata.mysql.daystoretain"))
				{
					mysqldaysBack = DBUtil.getServerConfigValue("am.htmldata.mysql.daystoretain");
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}

			// Example: with the default 30 days the cutoff is now minus 30 * 86,400 * 1000 =
			// 2,592,000,000 ms.
			long jrepurgeTime = (System.currentTimeMillis()- (Integer.parseInt(jredaysBack)*24*60*60*1000L));
			long mysqlpurgeTime = (System.currentTimeMillis()- (Integer.parseInt(mysqldaysBack)*24*60*60*1000L));

			if(dir.exists())
			{
				ArrayList jreFileList = getDebugFiles(jrepurgeTime, "Thread Dump");
				deleteFileLists(jreFileList);

				ArrayList mysqlFileList = getDebugFiles(mysqlpurgeTime, "Process list");
				deleteFileLists(mysqlFileList);

				ArrayList ingresFileList = getDebugFiles(mysqlpurgeTime, "Ingres Process list");
				deleteFileLists(ingresFileList);
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Each stored path is appended to the webnms.rootdir value with no separator added, so a root
	 * of /opt/app and a URL of /html/Data/x.txt give /opt/app/html/Data/x.txt. Missing files are
	 * skipped, and a failure on one file is printed before the loop moves on.
	 */
	public static void deleteFileLists(ArrayList deleteFileList){
		String filePath = System.getProperty("webnms.rootdir");
		try{
			for(int k = 0; k < deleteFileList.size(); k++){
				String delFileName = null;
				try {
					delFileName = filePath+deleteFileList.get(k);
					File delFile = new File(delFileName);
					if(delFile.exists()){
						boolean status = delFile.delete();
						AMLog.logCleanupInfo("RepairFatalErrors : Delete file "+delFileName+" status : "+status);
					}
				}catch(Exception de){
					de.printStackTrace();
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Returns the URL of every AM_MONITOR_DEBUG_INFO row of the given type collected before
	 * purgeTime, and queues a delete of each such row by REFERENCEID and COLLECTIONTIME. The batch
	 * runs in finally, so rows read before a failure are still removed; the caller then deletes
	 * the files. The batch uses a statement from AMConnectionPool.getConnection() with a
	 * 600-second timeout.
	 */
	public static ArrayList getDebugFiles(long purgeTime, String type){
		ArrayList<String> fileList = new ArrayList<String>();
		ResultSet rs = null;
		String query = null;
		Statement bulkDelete = null;
		try {
			bulkDelete = AMConnectionPool.getConnection().createStatement();
			bulkDelete.setQueryTimeout(600);
			query= "select REFERENCEID,URL,COLLECTIONTIME from AM_MONITOR_DEBUG_INFO where TYPE='"+type+"' and COLLECTIONTIME < "+purgeTime;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				fileList.add(rs.getString("URL"));
				bulkDelete.addBatch("delete from AM_MONITOR_DEBUG_INFO where REFERENCEID='"+rs.getLong("REFERENCEID")+"' and COLLECTIONTIME="+rs.getLong("COLLECTIONTIME"));
			}
			AMConnectionPool.closeStatement(rs);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try {
				bulkDelete.executeBatch();
				bulkDelete.clearBatch();
				bulkDelete.close();
				AMConnectionPool.closeStatement(rs);
			} catch (Exception exp){exp.printStackTrace();}
		}
		return fileList;
	}
	public static void deleteTomcatLogs(){
		try{
			String tomcatDir = new String(Constants.logsDirectory + File.separator+"tomcat");
			// 2,678,400 seconds is 31 days; files in the tomcat log folder last modified before
			// that cutoff are deleted.
			long fileAge = System.currentTimeMillis()-(2678400L * 1000L);
			FileDirUtil.deleteFilesInDirectory(tomcatDir,fileAge);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void deleteAgentLogs(){
		try{
			String agentLogsDirectory = AMSecurityUtil.AMFolders.APM_AGENT_LOGS_FOLDER.getLocation();
			AMLog.logCleanupInfo("deleteAgentLogs : agentLogsDirectory is "+agentLogsDirectory);
			// Uses the same 31-day cutoff as the Tomcat log pruning, applied to the agent logs
			// folder.
			long fileAge = System.currentTimeMillis()-(2678400L * 1000L);
			FileDirUtil.deleteFilesInDirectory(agentLogsDirectory,fileAge);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes png and jpg files, searched recursively under webclient/temp, that were last
	 * modified more than 24 hours ago. A failure on one file is logged and the others are still
	 * checked.
	 */
	public static void deleteOldImages(){
		try
		{
			String[] filterImageFiles = {"png","jpg"};
			File tmpImageDir = new File(System.getProperty("webnms.rootdir")+File.separator+"webclient"+File.separator+"temp");
			Collection<File> tmpImages = FileUtils.listFiles(tmpImageDir, filterImageFiles, true);
			Long deleteTime = System.currentTimeMillis()-(24*60*60*1000L);
			for(File tmpImage : tmpImages){
				try{
					Long fileModifiedTime = tmpImage.lastModified();
					if(fileModifiedTime < deleteTime ){
						tmpImage.delete();
					}
				}catch(Exception ex){
					AMLog.logCleanupInfo("RepairFatalErrors.deleteOldImages() : Error while deleting image file from "+tmpImage.getCanonicalPath()+". Error Message: "+ex.getMessage());
				}
			}
		}catch(Exception e){
			AMLog.logCleanupInfo("RepairFatalErrors.deleteOldImages() : Error while deleting images from "+System.getProperty("webnms.rootdir")+File.separator+"webclient"+File.separator+"temp directory. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * The 30L keeps the product in long arithmetic, because 30 days in milliseconds
	 * (2,592,000,000) is above the int maximum of 2,147,483,647.
	 */
	public static void deleteOldHeapDumpFiles(){
		try
		{			
			String amp = System.getProperty("webnms.rootdir")+File.separator+"heapdump";
			long hdpurgeTime = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
			FileDirUtil.deleteFilesInDirectory(amp,hdpurgeTime);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Applies the same 30-day cutoff as the heap dump pruning to the debug folder under the logs
	 * directory.
	 */
	public static void deleteOldDebugThreadDumpFiles() {
		try {
			String debugDir = new String(Constants.logsDirectory + File.separator + "debug");
			long tdpurgeTime = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
			FileDirUtil.deleteFilesInDirectory(debugDir, tdpurgeTime, "ThreadDump_*"); //Deleting only ThreadDump_* starts with name
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps debug output only for the monitors listed in am.conf.debug.enable.specific.monitor,
	 * laid out as dcDebug/type/resourceId_name. Folders of other types and other monitors are
	 * removed, and inside a kept monitor folder every regular file except latestFile is deleted.
	 * If no listed monitor is found, or dcDebug cannot be listed, the whole dcDebug folder is
	 * deleted.
	 */
	public static void deleteDebugOutputFiles() {

		String specificMonitor = DBUtil.getGlobalConfigValuesFromDB("am.conf.debug.enable.specific.monitor");
		ResultSet rs = null;
		String parentLogDirectory = "dcDebug";
		HashMap<String, ArrayList<String>> existingMonitorListTocheck = new HashMap<String, ArrayList<String>>();
		if (!StringUtils.isBlank(specificMonitor)) {
			try {
				// The id list goes through getLongArrayasString before it is placed in the IN
				// clause.
				specificMonitor = AMSecurityUtil.getLongArrayasString(specificMonitor);
				rs = AMConnectionPool.executeQueryStmt("Select TYPE,RESOURCEID,DISPLAYNAME from AM_ManagedObject where ResourceID  in (" + specificMonitor + ");");
				while (rs.next()) {
					String type = rs.getString("TYPE");
					ArrayList<String> temp = null;
					if (existingMonitorListTocheck.containsKey(type)) {
						temp = existingMonitorListTocheck.get(type);
					}
					else {
						temp = new ArrayList<String>();
					}
					// Folder names are RESOURCEID_DISPLAYNAME, with each character that is not a
					// letter or digit replaced by an underscore; 42 and "Web Srv-1" give
					// 42_Web_Srv_1.
					String displayName = rs.getString("DISPLAYNAME").replaceAll("[^\\p{L}\\p{N}]", "_");
					temp.add(rs.getString("RESOURCEID") + "_" + displayName);
					existingMonitorListTocheck.put(rs.getString("TYPE"), temp);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}


		try {
			File directory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, parentLogDirectory);
			File[] monitorTypeFolder = directory.listFiles();
			if(existingMonitorListTocheck.size()>0 && monitorTypeFolder != null)
			{
				for (File monitorType : monitorTypeFolder) {
					try {
						if (monitorType.isDirectory() && existingMonitorListTocheck.containsKey(monitorType.getName())) {
							String monitorTypeName = monitorType.getName();
							ArrayList<String> debbugingMonitorList = existingMonitorListTocheck.get(monitorTypeName);
							File monitorDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, parentLogDirectory + File.separator + monitorTypeName);
							File[] monitorIds = monitorDir.listFiles();
							for (File monitorId : monitorIds) {
								if (monitorId.isDirectory() && debbugingMonitorList.contains(monitorId.getName()) ) {
									File dcFiles = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, parentLogDirectory + File.separator + monitorTypeName + File.separator +  monitorId.getName());
									Path filesList = Paths.get(dcFiles.getAbsolutePath());
									// latestFile is the maximum under a comparator that orders by
									// File pathname first and uses modification time only for
									// equal pathnames; it is then the one regular file spared
									// below.
									Path latestFile = Files.list(filesList)
											.max(Comparator.comparing(Path::toFile).thenComparingLong(p -> p.toFile().lastModified())).orElse(null);
									Files.list(filesList).filter(p -> p.toFile().isFile()).filter(p -> !p.equals(latestFile))
											.forEach(p -> { try { Files.delete(p); } catch (IOException e) {AMLog.logDiagnosticInfo("RepairFatalErrors :: deleteDebugOutputFiles : File deleted " + p.toAbsolutePath());e.printStackTrace(); } });
								} else {
									FileUtils.deleteDirectory(monitorId);
								}
							}
						} else {
							AMLog.logDiagnosticInfo("RepairFatalErrors :: deleteDebugOutputFiles : Debug folder getting deleted for type " + monitorType);
							FileUtils.deleteDirectory(monitorType);
						}
					} catch (Exception e) {
						AMLog.logDiagnosticInfo("RepairFatalErrors :: deleteDebugOutputFiles : Exception occur in deleting debug files of monitor " + monitorType.getName() + " with error " + e.getMessage());
						e.printStackTrace();
					}
				}
			}else
			{
				File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, parentLogDirectory);
				AMLog.logDiagnosticInfo("RepairFatalErrors :: deleteDebugOutputFiles : Clean up debug folder " + f.getAbsolutePath());
				FileUtils.deleteDirectory(f);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Finds AM_RCAMAPPER rows that map a resource attribute to itself, with the same resource and
	 * attribute on both sides and attribute ids 17 and 18 ignored. It logs each row to the audit
	 * log, deletes them all, then queries once more and deletes again if any remain. Nothing is
	 * deleted when the first query finds none.
	 */
	private void checkCircularDependency()
	{
		String selectQuery="SELECT PARENT.RESOURCEID AS PARENTRESOURCEID, PARENT.DISPLAYNAME AS PARENTDISPLAYNAME, PARENT.TYPE AS PARENTTYPE, PARENTATTRIBUTE.ATTRIBUTEID AS PARENTATTRIBUTEID, PARENTATTRIBUTE.DISPLAYNAME AS PARENTATTRIBUTE, PARENTATTRIBUTE.TYPE AS PARENTATTRIBUTETYPE FROM AM_RCAMAPPER, AM_ManagedObject PARENT, AM_ManagedObject CHILD, AM_ATTRIBUTES PARENTATTRIBUTE, AM_ATTRIBUTES CHILDATTRIBUTE "
				+ "WHERE PARENTRESOURCEID=CHILDRESOURCEID and PARENT_RESOURCEATTRIBUTEMAPPERID=CHILD_RESOURCEATTRIBUTEMAPPERID AND PARENT_RESOURCEATTRIBUTEMAPPERID NOT IN (17,18) AND CHILD_RESOURCEATTRIBUTEMAPPERID NOT IN (17,18) "
				+ "AND PARENT.RESOURCEID=PARENTRESOURCEID AND CHILD.RESOURCEID=CHILDRESOURCEID AND PARENTATTRIBUTE.ATTRIBUTEID=PARENT_RESOURCEATTRIBUTEMAPPERID AND CHILDATTRIBUTE.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID";

		String deleteQuery="delete from AM_RCAMAPPER where PARENTRESOURCEID=CHILDRESOURCEID and PARENT_RESOURCEATTRIBUTEMAPPERID=CHILD_RESOURCEATTRIBUTEMAPPERID " +
				"and PARENT_RESOURCEATTRIBUTEMAPPERID NOT IN (17,18) and CHILD_RESOURCEATTRIBUTEMAPPERID NOT IN (17,18)";

		boolean deleteRequired=false;
		ResultSet rs = null;
		try
		{
			rs=AMConnectionPool.executeQueryStmt(selectQuery);
			while(rs!= null && rs.next()){
				deleteRequired=true;
				AMLog.audit("Cyclic dependency found for the monitor " + rs.getString("PARENTDISPLAYNAME")  + " (" + rs.getString("PARENTRESOURCEID") + ") of type " +rs.getString("PARENTTYPE") +
						" corresponding to the Attribute= "+ rs.getString("PARENTATTRIBUTE") +" (" +rs.getString("PARENTATTRIBUTEID")+ ")" );
			}
			if(deleteRequired){
				// The first result set is closed before the delete; the reassigned rs is closed in
				// finally.
				AMConnectionPool.closeResultSet(rs);
				rs = null;
				AMLog.audit("Deleting all the cyclic dependencies found in AM_RCAMAPPER table");
				AMConnectionPool.executeUpdateStmt(deleteQuery);
				rs=AMConnectionPool.executeQueryStmt(selectQuery);
				if(rs!= null && rs.next()){
					AMLog.audit("Deleting the cyclic dependency entries found in AM_RCAMAPPER table once again ");
					AMConnectionPool.executeUpdateStmt(deleteQuery);
				}else{
					AMLog.audit("Successfully deleted all the cyclic dependency entries in AM_RCAMAPPER table");
				}
			}else{
				AMLog.debug("No cyclic dependencies found in AM_RCAMAPPER table. Rescheduling the check after one hour.");
			}
		}catch(Exception e){
			AMLog.audit("Exception while checking for cyclic Dependencies="+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Runs at most once per calendar day. Validates the keystore files and, if they are
	 * corrupted or missing, renames them so they are recreated on the next product startup.
	 * Old keystore backups are deleted afterwards.
	 */
	private void checkKeystoreCorruptionOncePerDay() {
		long today = LocalDate.now().toEpochDay();
		if (today == LAST_KEYSTORE_CHECK_EPOCHDAY.get()) {
			return;
		}
		String homeDir = System.getProperty("user.dir", ".");
		// Keystore files are looked up in the parent of the working directory.
		homeDir = homeDir+ File.separator +".."; 
		KeystoreIntegrityUtil.KeystoreStatus status;
		try {
			status = KeystoreIntegrityUtil.validate(homeDir);
		} catch (Exception e) {
			AMLog.debug("RepairFatalErrors :: checkKeystoreCorruptionOncePerDay : " + e.getMessage());
			return;
		}
		// The day is recorded only after validate returns. A validation that throws is therefore
		// retried on the next hourly pass, while a completed one, valid or not, is not repeated
		// until the next day.
		LAST_KEYSTORE_CHECK_EPOCHDAY.set(today);
		if (status != KeystoreIntegrityUtil.KeystoreStatus.VALID) {
			AMLog.fatal("RepairFatalErrors :: checkKeystoreCorruptionOncePerDay : calvodex.keystore is corrupted / missing, renaming so it is recreated on the next product startup.");
			KeystoreIntegrityUtil.renameCorruptedFiles(homeDir);
		} else {
			AMLog.logDiagnosticInfo("RepairFatalErrors :: checkKeystoreCorruptionOncePerDay : keystore status = " + status);
		}
		
		
		try {
			KeystoreIntegrityUtil.deleteOldBackups(homeDir);
		} catch (Exception e) {
			AMLog.debug("RepairFatalErrors :: checkKeystoreCorruptionOncePerDay : Error deleting old keystore backups : " + e.getMessage());
		}
	}
	
	/**
	 * Deletes files older than 30 days matching apm_* in Cert and cacerts_* in jre/lib/security,
	 * both under the working directory. A failure in the first folder skips the second.
	 */
	public static void deleteTruststoreBackups() {
		try {
			long fileAge = System.currentTimeMillis() - (30L * 86400L * 1000L);

			String truststoreDir = System.getProperty("user.dir", ".") + File.separator + "Cert"
					+ File.separator;
			String keystoreRegex = "apm_*";
			FileDirUtil.deleteFilesInDirectory(truststoreDir, fileAge, keystoreRegex);

			truststoreDir = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "lib"
					+ File.separator + "security" + File.separator;
			keystoreRegex = "cacerts_*";
			FileDirUtil.deleteFilesInDirectory(truststoreDir, fileAge, keystoreRegex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes Alert and Event rows of categories 750 and 751 whose SOURCE is a resource in
	 * resource group SYS of any type but Node. The Event delete runs only when the Alert count is
	 * positive and comes after the Alert delete, so a failing Alert delete skips it.
	 */
	private void removeNodeAlarmStrayEntries(){
		String selQuery ="SELECT COUNT(*) FROM Alert WHERE CATEGORY IN ('750', '751') AND SOURCE IN (SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE NOT IN ('Node') AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP = 'SYS')";
        ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(selQuery);
			if(rs!=null && rs.next()){
				int count = rs.getInt(1);
				if(count > 0){
					AMLog.logCleanupInfo("RepairFatalErrors :: removeNodeAlarmStrayEntries : Clean up Alert table");
					AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE CATEGORY IN ('750', '751') AND SOURCE IN (SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE NOT IN ('Node') AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP = 'SYS')");
					AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE CATEGORY IN ('750', '751') AND SOURCE IN (SELECT RESOURCEID FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE NOT IN ('Node') AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP = 'SYS')");
				}
				else{
					AMLog.logCleanupInfo("RepairFatalErrors :: removeNodeAlarmStrayEntries : No Node Alarm stray entries found in Alert table");
				}
			}
		}catch(Exception e){
			AMLog.logCleanupInfo("Exception while removing Node Alarm stray entries from Alert,Event table="+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Sizes are in decimal GB, or binary GB on Windows. For example, 500 GB total with 8 GB free
	 * qualifies (8 < 50 and 8 < 10), while 100 GB total with 12 GB free does not. Only then is the
	 * pgsql_log folder measured; a measured size of 0 is reported as restricted, and nothing is
	 * deleted unless the folder is above 1 GB.
	 */
	public static void deletePGSQLLogFiles() {
		try {
			String logDir = System.getProperty("webnms.rootdir") + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "pgsql_log";
			File file = new File(logDir);
			if (file.exists() && file.isDirectory()) {
				final boolean isWindows = System.getProperty("os.name").startsWith("Windows") || (System.getProperty("os.name").startsWith("windows"));
				double totalSpace = ((Double.valueOf(file.getTotalSpace()) / 1000000000));
				double freeSpace = ((Double.valueOf(file.getFreeSpace()) / 1000000000));
				if (isWindows) // on Windows sizes are measured in binary GB
				{
					totalSpace = ((Double.valueOf(file.getTotalSpace()) / 1073741824));
					freeSpace = ((Double.valueOf(file.getFreeSpace()) / 1073741824));
				}
				
				double tenPercentageOfTotalSpace = totalSpace / 10;
				// Clear the logs only if free space is below 10% of the total and below 10 GB, or below 5 GB
				if ((Double.compare(freeSpace, tenPercentageOfTotalSpace) == -1 && Double.compare(freeSpace, 10) == -1) || Double.compare(freeSpace, 5) == -1) {
					long logFolderSize = FileUtils.sizeOfDirectory(file);
					if (logFolderSize != 0)
					{
						double folderSizeInGB = (Double.valueOf(logFolderSize) / 1000000000);
						if (isWindows) // on Windows sizes are measured in binary GB
						{
							folderSizeInGB = (Double.valueOf(logFolderSize) / 1073741824);
						}
						if (Double.compare(folderSizeInGB, 1) == 1) { // Clear the pgsql log files only when they are larger than 1 GB
							long fileAge = System.currentTimeMillis() - (7L * 86400L * 1000L);    // Delete all files identified which are older than 7 days
							FileDirUtil.deleteFilesInDirectory(logDir, fileAge);
						} 
						else {
							StartUtil.printStr("RepairFatalErrors:deletePGSQLLogFiles(): Disk memory is low, FreeSpace is " + String.format("%.1f", freeSpace) + " GB of total space: " + String.format("%.1f", totalSpace) + " GB, total pgsql log files size = " + String.format("%.1f", folderSizeInGB) + " GB.");
						}
					}
					else {
						StartUtil.printStr("RepairFatalErrors:deletePGSQLLogFiles(): " + logDir +" is security restricted...");
					}
				}
			} else {
				StartUtil.printStr("RepairFatalErrors:deletePGSQLLogFiles(): PGSQL Log directory : " + logDir + " is not found...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
