/*
 * Runs every five minutes to move applog usage and state between a managed server and the admin
 * server, and to keep the Try Now demo up to date. On non-admin servers, run pulls total and demo
 * usage from the admin into AM_APPLOG_USAGE and the caches, and writes this server's agent and
 * profile flags to AM_APPLOG_MAS_DETAILS. It then flushes cached usage to the database, checks
 * log-type limits and trims recent searches. The demo is fed its usage, or deactivated when an
 * add-on exists or the user type isn't "R".
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.applog.persistence.RecentSearchDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class ApplogUsageSync implements Runnable {
    private Scheduler scheduler = null;

    public ApplogUsageSync() {
        scheduler = Scheduler.getScheduler("ApplogUsageSync");
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        try {
			// An exception in any step skips the rest of the try block, including the license
			// checks and the demo update, but the task is still rescheduled below.
			if (!EnterpriseUtil.isAdminServer()) {
				getTotalUsageFromAdminServer();
				updateApplogsInfo();
				ApplogUsage.updateApplogsTotalUsagefromCache();
				ApplogUsage.updateApplogsLogTypeUsageFromCache();
				ApplogUsage.syncTryNowDemoUsageToDb();
				ApplogLicenseUtil.checkLogTypeUsageAndNotify(); 
				RecentSearchDBUtil.trimRecentSearches();
			}
			if(EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()){
				ApplogLicenseUtil.checkOverallApplogUsageAndNotify();
			}
			updateTryNowDemoUsage();  // update demo usage on both admin and probe
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsageSync run() :: Error in scheduler :: ", e);
		}
        long elapsedMs = System.currentTimeMillis() - startTime;
        AMLog.logApplogAgent("ApplogUsageSync run() :: Scheduler completed in " + elapsedMs + " ms");
        // Reschedule after 5 minutes
        long nextSchedule = System.currentTimeMillis() + 300000L; 
        scheduler.scheduleTask(this, nextSchedule);
    }

    /**
     * Update Try Now Demo usage in TryNowDemoManager.
     * Called periodically (every 5 minutes) from ApplogUsageSync scheduler.
     * Deactivates the demo if the addon license is present or the user type is no longer "R".
     */
    private void updateTryNowDemoUsage() {
        try {
            TryNowDemoManager.DemoStatus demoStatus = ApplogTryNow.getDemoStatus();
            // No status means the demo was never activated; an inactive demo gets no usage update
            // and is not deactivated again.
            if (demoStatus == null || !demoStatus.isActive()) {
                return;
            }
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            // Eligibility is checked before usage, so an add-on license ends the demo even when
            // usage is under the limit.
            if (fed.isApplogsAddOnPresent() || !"R".equals(fed.getUserType())) {
            	ApplogTryNow.deactivateDemo();
                AMLog.logApplogAgent("ApplogUsageSync :: updateTryNowDemoUsage :: Try Now Demo deactivated "
                        + "since addon license was purchased or user is no longer eligible for free edition");
                
                syncTryNowDeactivateToProbes("APPLOG");
                return;
            }
            long demoUsageInBytes;
            // The admin server reads a total from its database, while other servers take
            // ApplogUsage's current demo figure.
            if (EnterpriseUtil.isAdminServer()) {
                demoUsageInBytes = ApplogUsage.getTotalTryNowDemoUsageFromDb();
            } else {
                demoUsageInBytes = ApplogUsage.getTryNowDemoUsage();
            }

            // Integer division truncates only the logged value: 1,610,612,736 bytes (1.5 GB) logs
            // as 1 GB, while updateDemoUsage gets the full byte count.
            long usageInGB = demoUsageInBytes / (1024L * 1024 * 1024);
            ApplogTryNow.updateDemoUsage(demoUsageInBytes);
            AMLog.logApplogAgent("ApplogUsageSync :: Updated Try Now demo usage: "
                + usageInGB + " GB (" + demoUsageInBytes + " bytes)");

        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogUsageSync :: Error updating Try Now demo usage", e);
        }
    }
    
    private void syncTryNowDeactivateToProbes(String moduleName) {
        // Only the admin server queues the deactivation; on other servers the call does nothing.
        if(EnterpriseUtil.isAdminServer()) {
            try {
                // Queues a PUT to the v3 deactivate endpoint for the given module, aimed at target
                // "all".
                APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(null,
                        "/api/v3/trynow/deactivate?module=" + moduleName, "PUT", "all", 101, 3);
                MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
                AMLog.logApplogAgent("ApplogUsageSync :: syncTryNowDeactivateToProbes :: "
                        + "Synced TryNow deactivation to all probes for module: " + moduleName);
            } catch (Exception e) {
                AMLog.logApplogAgentErr("ApplogUsageSync :: syncTryNowDeactivateToProbes :: "
                        + "Error syncing TryNow deactivation to probes", e);
            }
        }
    }

    public static void getTotalUsageFromAdminServer() {
        // Returns at once unless this is a managed server, the admin server is running and a sync
        // key exists; local values then stay as they are.
        if (!EnterpriseUtil.isManagedServer() || !EnterpriseUtil.isAdminServerRunning() || Constants.getSyncKey() == null) return;
        AMLog.logApplogAgent("ApplogUtil :: getTotalUsageFromAdminServer() :: Going to fetch usage from admin");
        try {
            String requestUri = "/AppManager/json/ApmAdminServices/getApplogUsage";
            EEAPIRequest request = new EEAPIRequest();
            request.setHost(EnterpriseUtil.getAdminServerHost());
            request.setPort(Integer.parseInt(EnterpriseUtil.getAdminServerPort()));
            request.setServerId(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
            request.setSyncKey(Constants.getSyncKey());
            request.setUrl(requestUri);
            request.setMethod("POST");
            request.setFailover(true);
            request.setContentType("application/x-www-form-urlencoded");
            Multimap<String, String> formData = ArrayListMultimap.create();
            formData.put("serverId", EnterpriseUtil.getDistributedStartResourceId());
            request.setPayload(formData);
            HTTPResponse response = EnterpriseUtil.performEERequest(request);
            // -1 marks a value that was not received, so a non-200 response or a missing
            // TRYNOW_USAGE skips the matching update. A 200 reply without USAGE makes getLong
            // throw, which the catch below logs, and then neither value is stored.
            long usage = -1;
            long tryNowUsage = -1;
            if (response.getResponseCode() == 200) {
                JSONObject json = new JSONObject(response.getResponse());
                usage = json.getLong("USAGE");
                if (json.has("TRYNOW_USAGE")) {
                    tryNowUsage = json.getLong("TRYNOW_USAGE");
                }
            }
            // Neither update has a WHERE clause, so every AM_APPLOG_USAGE row takes the admin's
            // value, and the PROBE_USAGE cache entry is set to the same number.
            if (usage != -1) {
                String updateQuery;PreparedStatement updatePs = null;
                try {
                    updateQuery = "UPDATE AM_APPLOG_USAGE SET USAGE=?, UPDATETIME=?";
                    updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
                    updatePs.setLong(1, usage);
                    updatePs.setLong(2, System.currentTimeMillis());
                    AMConnectionPool.executeUpdateStmt(updatePs);
                } finally {
                    AMConnectionPool.closePreparedStatement(updatePs);
                }
                ApplogUsage.updateTotalLogUsageCache("PROBE_USAGE", usage);
            }
            if (tryNowUsage != -1) {
                String updateQuery;
                PreparedStatement tryNowPs = null;
                try {
                    updateQuery = "UPDATE AM_APPLOG_USAGE SET TRYNOW_USAGE=?";
                    tryNowPs = AMConnectionPool.getPreparedStatement(updateQuery);
                    tryNowPs.setLong(1, tryNowUsage);
                    AMConnectionPool.executeUpdateStmt(tryNowPs);
                } finally {
                    AMConnectionPool.closePreparedStatement(tryNowPs);
                }
                // The demo figure is stored both in the table and in ApplogUsage's probe demo
                // value.
                ApplogUsage.updateProbeTryNowDemoUsage(tryNowUsage);
            }
        } catch (Exception ex) {
            AMLog.logApplogAgentErr("ApplogUsgaeSync :: getTotalUsageFromAdminServer() :: "
                    + "Error in getting Applog Usage value from admin server ", ex);
        }
    }

    public static void updateApplogsInfo(){
    	boolean isAppLogEnabled = getApplogenabledStatus();
    	boolean isLogProfileconfigured = getLogProfileConfigured();
    	// A profile mapping alone counts as configured while the stored flag is false. Once the
    	// stored flag is true, at least one log type profile is also needed: with mapper rows, a
    	// stored true and an empty WM_APP_LOGTYPE_PROFILE, false is written.
    	if(isLogProfileconfigured){
    		boolean previousStatus = getPreviousLogProfileStatus();
    		if(previousStatus){
    			isLogProfileconfigured = getLogTypeConfigured();
    		}
    	}

    	PreparedStatement ps = null;
    	try{
    		String update = "UPDATE AM_APPLOG_MAS_DETAILS SET IS_APPLOG_ENABLED=?,IS_APPLOG_PROFILE_CONFIGURED=? where SERVERID = ?";
    		ps = AMConnectionPool.getPreparedStatement(update);
    		ps.setBoolean(1, isAppLogEnabled);
    		ps.setBoolean(2, isLogProfileconfigured);
    		// A null or non-numeric server id makes parseLong throw; the catch logs it and no row
    		// is updated.
    		ps.setLong(3, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
    		AMConnectionPool.executeUpdateStmt(ps);
			EnterpriseUtil.addUpdateQueryToFile(update, new String[]{String.valueOf(isAppLogEnabled), String.valueOf(isLogProfileconfigured), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())}, new String[]{"boolean", "boolean", "long"});
    	}
    	catch(Exception e){
    		AMLog.logApplogAgentErr("Error while updating Applog Usage data to sync to Admin :: ",e);
    	}
    	finally{
    		AMConnectionPool.closePreparedStatement(ps);
    	}	
    }
    
    public static boolean getApplogenabledStatus(){
    	return getCountForQuery("SELECT COUNT(*) FROM am_server_subagents WHERE TYPE = 'APPLOGS_FSAGENT' AND STATE = 'INSTALLED' ")>0;
    }
    
    public static boolean getLogProfileConfigured(){
    	return getCountForQuery("SELECT COUNT(PROFILE_ID) FROM WM_APPLOG_PROFILE_MAPPER")>0;
    }
    
    public static boolean getLogTypeConfigured(){
    	return getCountForQuery("SELECT COUNT(PROFILE_ID) FROM WM_APP_LOGTYPE_PROFILE")>0;
    }
    
    private static int getCountForQuery(String query){
    	// The lambda resource closes the statement behind the ResultSet, and try-with-resources
    	// runs it before closing rs. An empty result or any error gives 0, which callers read as
    	// false.
    	try(ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)){
			if(rs.next()){
				return rs.getInt(1);
			}
		}
    	catch(Exception e){
    		AMLog.debug("Error while fetching count data :: ", e);
    	}
    	return 0;
    }
    
    public static boolean getPreviousLogProfileStatus(){
    	String query = "SELECT IS_APPLOG_PROFILE_CONFIGURED FROM AM_APPLOG_MAS_DETAILS";
    	// Only the first row's flag is read; no rows or an error give false, and updateApplogsInfo
    	// then skips the log-type check.
    	try(ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)){
			if(rs.next()){
				return rs.getBoolean("IS_APPLOG_PROFILE_CONFIGURED");
			}
		}
		catch(Exception e){
			AMLog.debug("Error while fetching previous applog profile status :: ", e);
		}
    	return false;
    }
}
