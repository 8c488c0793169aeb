/*
 * Runs the data cleanup steps as a self-rescheduling job on the "main" scheduler. callMain is the
 * entry point: it reads the interval from global config, sets a timestamp through
 * AMDataCleanupUtil and schedules this object to run 15 minutes later. Each run() fixes its next
 * run time before working, then performs the cleanup steps and reschedules itself in finally, so
 * runs chain indefinitely. dataCleanupInterval is state shared between the two methods: callMain
 * writes it and run reads it. Off-business mode limits cleanup to night hours, and MCP session
 * cleanup happens only on Saturday nights.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.appmanager.util.debug.DebugStorageDAO;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;
import com.me.apm.mcp.dao.MCPDao;
import com.me.apm.mcp.util.MCPCacheHandler;
import com.me.apm.mcp.util.MCPUtil;

import java.util.Calendar;
import java.util.Date;

public class AMDataCleanupProcess extends Thread implements RunProcessInterface {

    /**
     * Set to true at the start of callMain and never reset, so isInitialized reports true after
     * any call, including one that returns early.
     */
    private boolean initialized = false;
    /**
     * Hours between runs; written by callMain and read by run, keeping 2 when the configured value
     * is missing or not a number.
     */
    private int dataCleanupInterval = 2;

    public void callMain(String[] str) {
        initialized = true;
        // When the system property isDataPrePopulationStart is set to true, this returns before
        // anything is scheduled, so cleanup never starts in that process.
        if (Boolean.getBoolean("isDataPrePopulationStart")) {
            return;
        }
        String orignalName = Thread.currentThread().getName();
        StringBuilder threadName = new StringBuilder(orignalName).append("#").append("DataCleanUpProcess");
        Thread.currentThread().setName(threadName.toString());
        try {
            // A null or non-numeric config value makes parseInt throw NumberFormatException, which
            // leaves the default of 2 in place.
            dataCleanupInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("meam.datacleanup.interval"));
            AMLog.logCleanupInfo("DataCleanup : Interval (in hours) : " + dataCleanupInterval);
        } catch (NumberFormatException nfe) {
            AMLog.logCleanupInfo("DataCleanup : The data cleanup interval is not a number. Continuing with the default interval of 2 hours day.");
        } catch (Exception ex) {
            AMLog.logCleanupInfo("DataCleanup : Exception caught - dataCleanupInterval", ex);
        }
        try {
            AMDataCleanupUtil util = new AMDataCleanupUtil();
            util.setTimeStamp();
        } catch (Exception e) {
            AMLog.logCleanupInfo("DataCleanup : Exception while setting TimeStamp", e);
        }
        if (!initialized) {
            try {
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMDataCleanupProcess Failure");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                AMLog.fatal("DataCleanup : Error occured when trying to shut down NMS", e);
            }

        }
        Thread.currentThread().setName(orignalName);
        // The first run is 15 minutes after start-up (15 * 60 * 1000 = 900,000 ms from now); each
        // run then schedules the next.
        Scheduler.getScheduler("main").scheduleTask(this, (System.currentTimeMillis() + (15 * 60 * 1000)));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
    }

    public void run() {
        String orignalName = Thread.currentThread().getName();
        StringBuilder threadName = new StringBuilder(orignalName).append("#").append("DataCleanUpProcess");
        Thread.currentThread().setName(threadName.toString());
        long timestamp = System.currentTimeMillis();
        Date d = new Date(timestamp);
        Calendar cl = Calendar.getInstance();
        cl.setTime(d);
        // The next run time is fixed before any work and counts from this run's start: a run
        // started at 01:00 with an interval of 2 schedules the next for 03:00, however long the
        // cleanup takes.
        cl.add(Calendar.HOUR_OF_DAY, dataCleanupInterval);
        long start = System.currentTimeMillis();
        Date curDate = new Date(start);

        AMLog.logCleanupInfo("DataCleanup :  StartTime : " + new Date(start));
        try {
            AMDataCleanupUtil util = new AMDataCleanupUtil();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(curDate);
            
            // Cleanup stale MCP conversations (runs only on Saturday from 10 PM, independent of off-business cleanup config)
            cleanupMCPSessions(currentCal);
            
            String offBusinessCleanup = Constants.getOffBusinessCleanup();
            // Only the exact lowercase string "true" turns on off-business mode.
            if(offBusinessCleanup.equals("true")){
                int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
                // Accepts hours 19 to 23 and 0 to 7; a run at 18:30 has hour 18 and does nothing,
                // leaving the last cleanup time unchanged until a later run lands in the window.
                if((currenthour > 18 && currenthour <= 23) || (currenthour >= 0 && currenthour < 8)) {
                	AMDiagnoseUtil.setLastDataCleanupTime(start);
                    AMLog.logCleanupInfo("Data Cleaning happening"+currenthour);
                	util.selfCleanup();
                	new PartitionDataCleanupUtil().cleanup();
                	util.cleanup();
                    DebugStorageDAO.deleteExpiredDebugResponses();
                    util.deleteUnwantedPatches();
                    // Recorded only when every step above finishes without throwing.
                    AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis()-start);
            	}
            }else{
				AMDiagnoseUtil.setLastDataCleanupTime(start);
                util.selfCleanup();
                new PartitionDataCleanupUtil().cleanup();
                util.cleanup();
                DebugStorageDAO.deleteExpiredDebugResponses();
                util.deleteUnwantedPatches();
                AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis()-start);
            }
        } catch (AMDataCleanupException ex) {
            AMLog.logCleanupInfo("DataCleanup : Exception Message : " + ex.getMessage());
        } finally {
        	// Placed in finally so the chain of runs continues even when a step throws.
        	Scheduler.getScheduler("main").scheduleTask(this, cl.getTime());
        }
        long end = System.currentTimeMillis();
        Thread.currentThread().setName(orignalName);
        // Covers the whole run, including runs that did no cleanup because they fell outside the
        // off-business window.
        SupportZipUtil.cleanupTimetaken = (end - start);
        AMLog.logCleanupInfo("DataCleanup : EndTime : " + new Date(end) + ". Total time taken for cleanup = " + (System.currentTimeMillis() - start) + " ms");
    }
    
    private void cleanupMCPSessions(Calendar currentCal) {
        // Proceeds only on Saturday from 22:00 to 23:59; with the default 2-hour interval roughly
        // one run falls in that window, while a longer interval can miss it in some weeks.
        if (currentCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY || currentCal.get(Calendar.HOUR_OF_DAY) < 22) {
            return;
        }
        try {
            // Converts retention days to milliseconds with a long factor so large day counts do
            // not overflow int; for example, 30 days gives a cutoff 2,592,000,000 ms before now.
            long cutoff = System.currentTimeMillis() - (MCPUtil.getSessionRetentionDays() * 86400000L);
            int deleted = MCPDao.deleteExpiredSessions(cutoff);
            // Cached chat histories are cleared only when at least one session was deleted.
            if (deleted > 0) {
                MCPCacheHandler.clearChatHistories();
            }
            AMLog.logMCPDebug("AMDataCleanupProcess :: cleanupMCPSessions() :: " + deleted + " stale conversation(s) deleted");
        } catch (Exception e) {
            AMLog.logMCPDebug("AMDataCleanupProcess :: cleanupMCPSessions() :: " + e);
        }
    }
}
