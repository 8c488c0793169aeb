/*
 * Watches how long a managed server has gone without contact from the admin server and escalates
 * as that gap grows. startAdminServerHealthCheckerThread seeds the last-contact time when none is
 * recorded. It then schedules checkAdminServerHealth on a single-thread executor every 24 hours
 * after a 5 second delay. Each run gives the stored time to sendMail, which turns it into whole
 * days and picks a level: attention from day 1, trouble from day 4, and shutdown of the managed
 * server from day 7. The first time the trouble level is reached, changeInterval moves the check
 * to every 12 hours, using the future, executor and flag kept in fields.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdminServerHealthChecker {
    
	/**
	 * Periods in seconds: 86400 for the normal check and 43200 once the trouble level is reached.
	 */
	private static final long HEALTH_CHECKER_INTERVAL					  						= 24*60*60; 	   
	private static final long HEALTH_CHECKER_UPDATED_INTERVAL				  					= 12*60*60; 
    /**
     * Delay in seconds before the first check.
     */
    private static final long HEALTH_CHECKER_INITIAL_DELAY									  	= 5;

    /**
     * No of days we allow the Admin server to be down. Once the down time exceeds these many days we will shut down the Managed server.
     */
    private final int criticalDay = 7; // On 7th day we will shut down the Managed server
    private final int attentionDay = 1; // On 1st day we will send an Attention alert to user on the admin server
    private final int troubleDay = 4; // On 4th day we will send an Trouble alert to user on the admin server
    /**
     * Given to the executor only as a Runnable; the executor calls its run method, which runs
     * checkAdminServerHealth on the executor's own thread.
     */
    Thread adminServerHealthCheckerThread = null;
	ScheduledFuture adminServerConfUpdater = null;
	/**
	 * Stays true until changeInterval runs, so the switch to the 12 hour period happens once.
	 */
	Boolean enteredIntoTroubleForFirstTime = true;
	ScheduledExecutorService executorService = null;
	
	/**
	 * Starts the administrator server health status checker.
	 */
	public void startAdminServerHealthCheckerThread(){
		try{
			if(EnterpriseUtil.isManagedServer()){
				long lTime = EnterpriseUtil.getLastUpdateTimeOfAdminServer();
				//This indicates that no contact with admin has happened so far.
				if(lTime == -1){
					AMLog.logSyncDebugExt("AdminServerHealthChecker : Admin server last contact time updated");
					EnterpriseUtil.setlastUpdateTimeOfAdminServer();
				}
			}
			executorService = Executors.newSingleThreadScheduledExecutor();
			Runnable healthChecker = () -> checkAdminServerHealth(); 
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH_mm_ss");
			String timestamp = dateFormat.format(new Date());
			adminServerHealthCheckerThread = new Thread(healthChecker,"Thread-AdminServerHealthChecker_"+timestamp);
			// The handle is kept so changeInterval can cancel this schedule and replace it.
			adminServerConfUpdater = executorService.scheduleAtFixedRate(adminServerHealthCheckerThread,HEALTH_CHECKER_INITIAL_DELAY,HEALTH_CHECKER_INTERVAL, TimeUnit.SECONDS);
			AMLog.logSyncDebugExt("AdminServerHealthChecker : Admin server health checker Thread Initiated at "+new Date()+" HEALTH_CHECKER_INITIAL_DELAY "+HEALTH_CHECKER_INITIAL_DELAY+" HEALTH_CHECKER_INTERVAL "+HEALTH_CHECKER_INTERVAL);
		}
		catch (Exception e) {
			AMLog.logSyncDebugExt("AdminServerHealthChecker : Error while starting AdminServerHealthChecker Thread :: exception :"+e.getMessage());
		}
	}
	
	/**
	 * 	Checks the health status of the admin server
	 */
    private void checkAdminServerHealth() {
        try {
            // Exceptions are caught and logged here, so a failed check does not stop the later
            // scheduled runs.
            sendMail(EnterpriseUtil.getLastUpdateTimeOfAdminServer(), EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"));
        } catch (Exception e) {
            AMLog.logSyncDebugExt("AdminServerHealthChecker : Error while checking admin server health :: exception :"+e.getMessage());
        }
    }
	
    /**
     * Sends alert email to the user.
     * @param lastUpdateTime - Time at which the Managed server made its last contact with the Admin server.
     * @param managedServerHostName - Managed server name
     */
    private void sendMail(long lastUpdateTime, String managedServerHostName) {
        // A stored time of 0 is treated as now, which gives 0 days and clears the status message.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        String message = "";
        LocalDateTime adminServerLastContactDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastUpdateTime), ZoneId.systemDefault());
        String formattedDate = adminServerLastContactDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDateTime currentDate = LocalDateTime.now();
        // Counts whole days between the two local times, e.g. last contact 3 days and 20 hours ago
        // gives 3.
        long noOFDaysConnectionLost = ChronoUnit.DAYS.between(adminServerLastContactDate, currentDate);
        AMLog.logSyncDebugExt("AdminServerHealthChecker : Admin health checker Thread last contacted time is "+formattedDate+" noOFDaysConnectionLost "+noOFDaysConnectionLost);
        // Levels are tested from the highest down, so each gap matches one level. For example, 5
        // days skips critical, matches trouble since 5 >= 4, and reports 7 - 5 = 2 days left.
        if (noOFDaysConnectionLost >= criticalDay) {
            AMLog.logSyncDebugExt("AdminServerHealthChecker : #### Critical : Connection Lost with the Admin server Server more than "+criticalDay+" days hence shuting down the Managed server. Only able to start this probe when communication has been established with Admin server.####");
            message = FormatUtil.getString("am.communicationlost.mail.message.finalday", new String[]{String.valueOf(criticalDay)});
            EnterpriseUtil.notifyAlerts(7, FormatUtil.getString("am.communicationlost.mail.subject.alert.critical"), message);
            EnterpriseUtil.sendMail(managedServerHostName, lastUpdateTime, 7, criticalDay, -1, null);
            // Runs after the alert and mail, so both are sent before shutdown.
            EnterpriseUtil.shutDownServer(noOFDaysConnectionLost);
        } else if (noOFDaysConnectionLost >= troubleDay  ) {
           // The reschedule happens before this run's alert is sent.
           if (enteredIntoTroubleForFirstTime) {
        	   changeInterval();
           }
            AMLog.logSyncDebugExt("AdminServerHealthChecker : #### Trouble : Connection Lost with the Admin server Server more than "+noOFDaysConnectionLost+" days hence shuting down the Managed server in another "+(criticalDay - noOFDaysConnectionLost)+" days if still not communicated");
            message = FormatUtil.getString("am.communicationlost.mail.message.first.trouble.day", new String[]{formattedDate, String.valueOf((int)(criticalDay - noOFDaysConnectionLost))});
            EnterpriseUtil.setAdminHealthStatusMessage(message);
            EnterpriseUtil.notifyAlerts(5, FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{String.valueOf(criticalDay - noOFDaysConnectionLost)}), message);
            EnterpriseUtil.sendMail(managedServerHostName, lastUpdateTime, 5, (int) noOFDaysConnectionLost, (int)(criticalDay - noOFDaysConnectionLost), formattedDate);
        } else if (noOFDaysConnectionLost >= attentionDay) {
            AMLog.logSyncDebugExt("AdminServerHealthChecker : #### Attention : Connection Lost with the Admin server Server more than "+noOFDaysConnectionLost+" days hence shuting down the Managed server in another "+(criticalDay - noOFDaysConnectionLost)+" days if still not communicated");
            message = FormatUtil.getString("am.communicationlost.mail.message.first.trouble.day", new String[]{formattedDate, String.valueOf((int)(criticalDay - noOFDaysConnectionLost))});
            EnterpriseUtil.setAdminHealthStatusMessage(message);
            EnterpriseUtil.notifyAlerts(3, FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", new String[]{String.valueOf(criticalDay - noOFDaysConnectionLost)}), message);
            EnterpriseUtil.sendMail(managedServerHostName, lastUpdateTime, 3, (int) noOFDaysConnectionLost, (int)(criticalDay - noOFDaysConnectionLost), formattedDate);
        } else {
            // Under one day, any earlier status message is cleared.
            EnterpriseUtil.setAdminHealthStatusMessage("");
        }
    }
    
    /**
     * Change the health checker scheduler interval from 1 day to 12 hours after user enters into trouble stage.
     */
    private void changeInterval() {
    	// Cancels the 24 hour schedule and starts one whose first run is 12 hours from now. It
    	// needs executorService and adminServerConfUpdater set by
    	// startAdminServerHealthCheckerThread.
    	adminServerConfUpdater.cancel(true);
	    adminServerConfUpdater = executorService.scheduleAtFixedRate(adminServerHealthCheckerThread,HEALTH_CHECKER_UPDATED_INTERVAL,HEALTH_CHECKER_UPDATED_INTERVAL, TimeUnit.SECONDS);
	    enteredIntoTroubleForFirstTime = false;
    }
}
