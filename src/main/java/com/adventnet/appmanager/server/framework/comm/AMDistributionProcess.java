/*
 * Keeps the admin server's data in step with its managed servers and checks for newer builds. At
 * startup, callMain prepares the tables and records this server's details. On an admin server it
 * starts this object's run() as the normal-sync thread and waits until that thread has done its
 * one-time cleanup. Only then does it start the quick-sync and common-sync threads. Each sync pass
 * hands the list of distributed servers to initiateAsynchronousSynch, which runs one CommJob per
 * idle server in a pool and waits up to a deadline. Every periodic thread asks the "main"
 * scheduler to run it again from its finally block.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This program is responsible to sync the data collection of all the MAS. By default it runs a job every 5 mins.
 * It also checks for the latest version and the upgrade download status.
*/
public class AMDistributionProcess extends Thread implements  RunProcessInterface {
    /**
     * Set at the end of callMain on both the normal and the failure path, because the assignment
     * follows the try/catch.
     */
    private boolean initialized=false;
    /**
     * Read only by run(). On the first pass it triggers a 120000 ms sleep, forces the license push
     * to managed servers and makes initiateAsynchronousSynch rebuild the normal status table.
     */
    private boolean firstTime = true; //To indicate whether the DC for that MAS is runnning for the first time
    /**
     * Keyed by the trimmed manager ID. The value "started" is written when a quick-sync job for
     * that server is handed to the pool.
     */
    public static HashMap serverStatus = new HashMap();// to handle the quick sync in EU for MAS    
    /**
     * Volatile because run() sets it on the sync thread while callMain's wait loop reads it on the
     * starting thread.
     */
    private volatile boolean isParentChildMapperRecreated =false;
    /**
     * Seconds to sleep after each server's job is submitted. A value of -1 turns the pause off. It
     * is replaced from am.sync.delay.between.mas only after the one-time cleanup has finished.
     */
    private int syncDelayBetweenMas = 5;
    /**
     * Static and volatile, and shared in the same way as the flag above: run() sets it and the
     * wait loop in callMain polls it.
     */
    private static volatile boolean isRBMAgentDetailsRecreated = false;
    
    @Override
    public void callMain(String[] args) {    
        try  {
            // Columns are added before any query that reads them. The last argument is passed as
            // true for both.
            DBUtil.addColumn("SWDetails","BACKUPREQUIRED","VARCHAR","10","",true);   
            DBUtil.addColumn("AM_SERVERID_IP","SERVERROLE","VARCHAR","20","",true);
            EnterpriseUtil.addColumnsTo_AM_MAS_SERVER();
            EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
			// Runs on every server that is not a managed server, so both admin and standalone
			// installs record their own details.
			if(!EnterpriseUtil.isManagedServer()) {									
                //reuse earlier entry of das installation details
                if(!Boolean.getBoolean("isDataPrePopulationStart")){
                // The server-ID 2 row is inserted only when it is missing and the
                // isDataPrePopulationStart system property is not true, so an existing row is kept
                // as it is.
                String hostAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from AM_SERVERID_IP where SERVERID=2", null);
                    if(hostAddress == null) {
		    String sy = "SY";
		    SWMgmtUtil.insertServeridIP(2, sy, null);
		}
                }
                //THIS HAS TO BE DONE ONLY FOR DAS INSTANCE..
                if(EnterpriseUtil.isAdminServer()){
                    SWMgmtUtil.copyPPMFileToPatchesFolder();
            }
		SWMgmtUtil.populateAdminServerSWDetails();
			}
            if(EnterpriseUtil.isAdminServer()){
                
                //Check for parentchildmapper 
                if("true".equals(DBUtil.getGlobalConfigValue("PARENTCHILDMAPPPER.RECREATED"))){
                    isParentChildMapperRecreated = true;
                }
                //Check for rbmagentdata
                if("true".equals(DBUtil.getGlobalConfigValue("RBMAGENTDATA.RECREATED"))){
                    isRBMAgentDetailsRecreated=true;
                }
                // To populate the swdetails in the Admin Server for the managed server                
                SWMgmtUtil.populateMASSWDetails();                
                // Starts this object's own run() as the normal-sync thread. This must happen
                // before the wait loop below, because only run() can set the flags it waits on.
                start();
                
                //wait for parentchildmapper and rbmagentdata to be removed by the normal sync thread
                while(!(isParentChildMapperRecreated && isRBMAgentDetailsRecreated)){
                    Thread.sleep(1000);
                }
                
                //If there is no value set for am.sync.delay.between.mas, then using default value, which is 5 secs              
                String sync_delay = DBUtil.getGlobalConfigValue("am.sync.delay.between.mas");
                // An empty value keeps the default of 5. A null value makes trim() throw, which
                // the catch logs while keeping the current value. For example, " 10 " parses to
                // 10.
                if (!"".equals(sync_delay)) {
                    try {
                        syncDelayBetweenMas = Integer.parseInt(sync_delay.trim());
                    } catch (Exception e) {
                        AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | Exception occured while parsing the am.sync.delay.between.mas global key's value | Error : " + e.getMessage());
                    }
                }
                // The quick-sync thread starts only after the delay is settled, so its first pass
                // already uses the configured value.
                new QuickSynchThread().start();                
                CredentialManagerUtil.stopFailedCredentialReSync();
                new CommonSyncThread().start();
			} else if(EnterpriseUtil.isManagedServer()) {
                SWMgmtUtil.updateSWDetailsInMas();
			}
            // Upgrade_Notification stores the last build number seen at startup. It is inserted on
            // first run, and when it differs the change is logged and the stored value replaced.
            String runningVersion = SWMgmtUtil.getRunningBuildNumber();
			if (!DBUtil.hasGlobalConfigValue("Upgrade_Notification")) {
				DBUtil.insertIntoGlobalConfig("Upgrade_Notification", runningVersion);
			}else if(!runningVersion.equals(DBUtil.getGlobalConfigValue("Upgrade_Notification"))){
				AMLog.debug("AMDistributionProcess : Seems Applications Manager is upgraded from version : " + DBUtil.getGlobalConfigValue("Upgrade_Notification") + " to version : " + runningVersion);
				DBUtil.updateGlobalConfigValue("Upgrade_Notification", runningVersion);
			}

			if (!EnterpriseUtil.isManagedServer()) {
                    boolean isJapanInstallation=false;
                    // An explicit am.japan.installation.setup value overrides the
                    // installation-country lookup. The latest-version check starts only when the
                    // result is false.
                    if(!DBUtil.hasGlobalConfigValue("am.japan.installation.setup")){
                        isJapanInstallation ="Japan".equalsIgnoreCase(AppManagerUtil.getAPMInstallationCountry());
                    }else{
                        isJapanInstallation = DBUtil.getGlobalConfigValueasBoolean("am.japan.installation.setup");
                    }
                    if(!isJapanInstallation){
					new LatestVersionThread().start();
                    }
			}
		}catch(Exception ex){
			AMLog.logSyncErr("Enterprise : Fatal Error : Got Error while distribution Process",ex);
			 try{
					AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMDistributionProcess Failure");
					ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
				}catch(Exception e){
					AMLog.logSyncErr("Enterprise : Error occured when trying to shut down Applications Manager. ",e);
					e.printStackTrace();
				}
		}
        initialized=true;
    }
    /**
     * Determines whether the process is initialized properly.
     * @return true if the process is initialized properly
     */
    @Override
    public boolean isInitialized(){      
        return initialized;
    }

    @Override
    public void shutDown(){}

    /**
     * Fetches both the compatible and the latest version properties, then compares the compatible
     * website version with the running and downloaded builds. It reschedules itself daily whether
     * or not the check succeeds.
     */
    class LatestVersionThread extends Thread{
        LatestVersionThread(){
            AMLog.debug("LatestVersionThread-Thread started");
        }
        @Override
        public void run(){
            long st = System.currentTimeMillis();
            // One day in seconds. Multiplied by 1000 it gives 86,400,000 ms, which still fits in
            // an int.
            int pollInterval = 24*60*60;
            try {
                Properties compatibleLatestVersionProps=SWMgmtUtil.populateLatestVersionProps(true);
                SWMgmtUtil.setCompatibleLatestVersionProps(compatibleLatestVersionProps);
                Properties latestVersionProps=SWMgmtUtil.populateLatestVersionProps(false);
                SWMgmtUtil.setLatestVersionProps(latestVersionProps);
                AMLog.logUpgradeDebug("[EU] getCompatibleLatestVersionFromWebSite [AMDistribution]"+SWMgmtUtil.getCompatibleLatestVersionFromWebSite());
                AMLog.logUpgradeDebug("[EU] getLatestVersionFromWebSite [AMDistribution] "+SWMgmtUtil.getLatestVersionFromWebSite());
                String versionInWebSite = SWMgmtUtil.getCompatibleLatestVersionFromWebSite();
                String runningVersion = SWMgmtUtil.getRunningBuildNumber();
                String downloadedVersion = SWMgmtUtil.getDownloadedVersion("2");
                SWMgmtUtil.masRunningVersion=runningVersion;
                // Acts only for a real new version. For example, with the website at B, running A
                // and downloaded C, it proceeds; if the website shows A or C, or is empty or "0",
                // nothing happens.
                if (!versionInWebSite.equals("") && !versionInWebSite.equals(runningVersion) && !versionInWebSite.equals(downloadedVersion) && !versionInWebSite.equals("0"))
                {
                    int checkId = -10;
                    String reason = FormatUtil.getString("am.latestversion.messages")+" "+versionInWebSite;
                    String versionInDB = DBUtil.getGlobalConfigValue("SWVersion_Notification");
                    // The mail goes out only when the stored SWVersion_Notification is empty or
                    // differs, so each new website version is mailed at most once while the stored
                    // value holds.
                    if(versionInDB == null || "".equals(versionInDB)){
                        DBUtil.insertIntoGlobalConfig("SWVersion_Notification",versionInWebSite);
                        com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason,checkId,null,null,reason);
                    }else if (!versionInDB.equals(versionInWebSite)) {
                        DBUtil.updateGlobalConfigValue("SWVersion_Notification",versionInWebSite);
                        com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason,checkId,null,null,reason);
                    }
                    String downloadStatus = "STARTED";
                    String newVersion = versionInWebSite;
                    String chkSum = SWMgmtUtil.getchkSumFromWebSite();
                    String newPkgname = SWMgmtUtil.getLatestPkgNameFromWebSite();
                    String webSiteLocation = SWMgmtUtil.getPkgLocationWebSite();
                    String synchStatus = "DISABLED";
                    String serverID = "2";
                    // The download check runs only when the easyUpgrade global flag is true;
                    // otherwise only the notification above is sent.
                    if (DBUtil.getGlobalConfigValueasBoolean("easyUpgrade")) {
                        SWMgmtUtil.doSWDownloadCheck(downloadStatus, newVersion, chkSum, newPkgname, webSiteLocation, synchStatus, serverID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            // The finally block still runs after this return, so a failed check is retried a day
            // later.
            return; 
            }finally{
                long endTime = System.currentTimeMillis();
                Date date = new Date();
                date = new Date(date.getTime() + pollInterval*1000);
                String dcMessage = "Next Latest version check will happen at "+date;
                AMLog.debug("LatestVersionThread Time taken " + TimeUnit.MILLISECONDS.toSeconds(endTime-st) + " seconds. Message : " + dcMessage);
                // Hands this same thread object to the "main" scheduler with the next run time,
                // rather than looping inside run().
                Scheduler.getScheduler("main").scheduleTask(this, date);
            }
        }
    }

    /**
     * Repeats every 30 seconds. Its own firstTime flag is independent of the outer one and
     * controls the rebuild of the quick-sync status table.
     */
    class QuickSynchThread extends Thread{
        private boolean firstTime =true;
        QuickSynchThread() {
            AMLog.logSyncInfo("QuickSynch-Thread started");
        }
        @Override
        public void run(){
            long st = System.currentTimeMillis();
            int pollInterval = 30;
            boolean printLog = true;

            try {
                pollInterval = 30;
            } catch (Exception e) {
                pollInterval=30;
            }

            String dcMessage = "No Message";
            try {
                AMLog.logSyncInfo("%%%%%%%%%%%%%%%%% Quick sync starts %%%%%%%%%%%%%%%%%");
                List listOfMAS = CommDBUtil.getDistributedServers();
                EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
                int MASListSize = listOfMAS.size();
                // Passing true selects the quick-sync status table and skips the license marking
                // done for a normal sync.
                initiateAsynchronousSynch(listOfMAS, true,firstTime);
            }catch(Exception e){
                dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
                AMLog.logSyncErr(dcMessage, e);
            }catch(Throwable tw){
                tw.printStackTrace();
            }finally {
                long endTime = System.currentTimeMillis();
                Date date = new Date();
                date = new Date(date.getTime() + pollInterval*1000);
                dcMessage = dcMessage+" Next data collection at "+date;
                if(printLog) {
                    AMLog.logSyncDebug("QuickSynch Time taken " + TimeUnit.MILLISECONDS.toSeconds(endTime-st) + " seconds. DC Message : " + dcMessage);
                }
                // Cleared in finally, so even a failed first pass does not rebuild the quick-sync
                // table again.
                firstTime=false;
                Scheduler.getScheduler("main").scheduleTask(this, date);
            }
            try {
                // Calling run() directly executes the downtime-schedule sync on this thread, after
                // the next quick sync has already been scheduled.
                new DowntimeScheduleSyncThread().run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AMLog.logSyncInfo("%%%%%%%%%%%%%%%%% Quick sync ends %%%%%%%%%%%%%%%%%");     
        }
    }

    /**
     * Normal sync, run as this object's thread and then through the scheduler. The interval comes
     * from MAS.SYNC.POLLINTERVAL, and a null, empty or non-numeric value falls back to 300
     * seconds.
     */
    @Override
            public void run(){
            long st = System.currentTimeMillis();
            int pollInterval = 300;
            boolean printLog = true;

            try {
                pollInterval = Integer.parseInt(DataCollectionDBUtil.getGlobalConfigValue("MAS.SYNC.POLLINTERVAL"));
            } catch (Exception e) {
                pollInterval=300;
            }

            String dcMessage = "No Message";
            List listOfMAS = null;
        int MASListSize = 0;
        try{
            listOfMAS = CommDBUtil.getDistributedServers();
            MASListSize = listOfMAS.size();
            AMLog.logSyncInfo("############ Normal sync starts ############");
                // Removes the relationship entries once, marked in the global config
                if (!isParentChildMapperRecreated) {                      
                    try {
                        AMLog.logSyncDebug("Removing parentchildmapper entries on starting query=delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000");
                        AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000");
                        DBUtil.insertIntoGlobalConfig("PARENTCHILDMAPPPER.RECREATED", "true");
                        isParentChildMapperRecreated = true;
                        AMLog.logSyncDebug("Parent child mapper Removed Successfully");
                    } catch (Exception e) {
                        e.printStackTrace();
                        }
                    }
                if(!isRBMAgentDetailsRecreated){
                    try {
                        AMLog.logSyncDebug("Removing both RBMAgentData and RBMData");
                        AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_RBMDATA");
                        AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_RBMAGENTDATA");
                        DBUtil.insertIntoGlobalConfig("RBMAGENTDATA.RECREATED", "true");
                        isRBMAgentDetailsRecreated = true;
                        AMLog.logSyncDebug("RBM AGENT DETAILS Removed Successfully");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The two-minute first-pass sleep comes after the cleanups, so callMain is
                // released and can start the quick sync without waiting for it.
                if (firstTime) {
                    Thread.currentThread().sleep(120000);
                }
            //set list of MAs and its configuration
                EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
                AMLog.logSyncInfo("Enterprise : Normal Sync : List Of MAS in AMDistributionProcess "+listOfMAS);
                // On the first pass every managed server gets the license status pushed. The flag
                // is cleared again after initiateAsynchronousSynch returns.
                if(firstTime) {
                    EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(true);
                }

                if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) {
                    CommDBUtil.setLicenseStatusInMASServer();
                }

                initiateAsynchronousSynch(listOfMAS, false,firstTime);
            
                firstTime=false;
                if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) {
                    EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(false);
                }
                // A value of -1 from either count skips the check. For example, 120 monitors
                // against 100 permitted turns on URI-collector access.
                int exact_monitors = CommDBUtil.getTotalMonitorCountInAdminServer();
                if(exact_monitors != -1) {
                    int allowed_count = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
                    if(allowed_count != -1 && exact_monitors > allowed_count) {
                        AMLog.logSyncDebug("Enterprise : Monitors count is " + exact_monitors + " but allowed value is .. " + allowed_count);
                        // Monitor count exceeds the permitted count
                        EnterpriseUtil.setUriCollectorAccess(true);
                    }
                }
            }catch(Exception e){
                dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
                AMLog.logSyncErr(dcMessage, e);
            }catch(Throwable tw){
            tw.printStackTrace();
            }finally {
                // These refreshes run on every pass, and their own catch makes sure a failure here
                // does not stop the rescheduling below.
                try {
                EnterpriseUtil.setDeivceConfigured();
                EnterpriseUtil.setExtDeviceTypes();
                EnterpriseUtil.setAvaAndHealthKeys();
                FaultUtil.applyRCAForAdminMonitorGroup();
                }catch (Throwable thr) {
                    thr.printStackTrace();
            }
                long endTime = System.currentTimeMillis();
                Date date = new Date();
                // With the default 300 seconds, the next normal sync is set 300000 ms after the
                // time the pass finished.
                date = new Date(date.getTime() + pollInterval*1000);
                dcMessage = dcMessage+" Next Synch will happen at "+date;
                if(printLog) {
                    AMLog.logSyncDebug("Normal sync ended in " + TimeUnit.MILLISECONDS.toSeconds(endTime-st) + " second. Synch Message : " + dcMessage);
                }
                Scheduler.getScheduler("main").scheduleTask(this, date);
            }
        AMLog.logSyncInfo("############ Normal sync ends ############");
    }

    /**
     * Submits a CommJob for each server whose status entry is "false", then waits for the pool's
     * completed count to reach the number submitted. The pool has one core thread per listed
     * server; an empty list creates a size-0 pool, skips both loops and just shuts the pool down.
     */
    private void initiateAsynchronousSynch(List listOfMAS,boolean quickSynch,boolean firstTimeAfterRestart){

        ScheduledThreadPoolExecutor normalSynchPool = null;
        int syncInProgressCount = 0;
        int size = listOfMAS.size();
        normalSynchPool = new ScheduledThreadPoolExecutor(size);
        String synchType = quickSynch ? "Quick" : "Normal";
        try {
            // On the first pass after a restart the chosen status table is replaced, with each
            // named server set to "false" (idle). Entries without a SERVERNAME are left out.
            if(firstTimeAfterRestart) {
                Hashtable tempTable1 = new Hashtable();
                for (int i = 0; i < size; i++){
                Map jobInfo = (Map) listOfMAS.get(i);
                    String serverName = (String)jobInfo.get("SERVERNAME");
                    if(serverName!=null){
                        tempTable1.put(serverName,"false");
                    }
                }
                if(quickSynch) {
                    EnterpriseUtil.setMasQuickSynchStatusTable(tempTable1);
                }else{
                    EnterpriseUtil.setMasDcProgressStatusTable(tempTable1);
                }
            }
            for (int i = 0; i < size; i++){
                long startTime = System.currentTimeMillis();
            Map jobInfo = (Map) listOfMAS.get(i);
                String managerId =(String) jobInfo.get("ID");
                // A non-numeric ID throws outside the per-server try. The outer catch then ends
                // the loop for the remaining servers, and the pool is still shut down.
                int id = Integer.parseInt(managerId);
                String tempServerName = (String)jobInfo.get("SERVERNAME");
                Hashtable statusTable = new Hashtable();
                    if(quickSynch) {
                        statusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                    } else {
                        String licenseStatus = (String)jobInfo.get("LICENSESTATUS");
                        // For a normal sync, the job is marked with ugLe when the global
                        // license-upgrade flag is set or the server's LICENSESTATUS is "FALSE".
                        // isLicenseExtended is added only when the license is extended.
                        if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || licenseStatus.equals("FALSE")) {
                            jobInfo.put("ugLe", "true");
                            if(EnterpriseUtil.getIsLicenseExtended()) {
                                jobInfo.put("isLicenseExtended", "true");
                            }
                        }
                        statusTable= EnterpriseUtil.getMasDcProgressStatusTable();
                    }
                try {
                        AMLog.logSyncDebug(synchType + "Synch: AMDistributionProcess.run():statusTable::::" + statusTable + "    tempServerName::::" + tempServerName);
                        // There are three outcomes: "false" submits the job, "true" skips the
                        // server as still busy, and anything else on a normal sync adds the server
                        // with "false" so a later pass can pick it up.
                        if(statusTable != null && statusTable.get(tempServerName) != null && statusTable.get(tempServerName).equals("false")) {
                            if(quickSynch) {
                                serverStatus.put(managerId.trim(), "started");
                            }
                            //hands over the particular server detail to the not busy thread, else waits for some other thread to complete its task and start processing the task
                            normalSynchPool.execute(new CommJob(id, jobInfo, quickSynch));
                            if(quickSynch) {
                                AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "Thread :"+Thread.currentThread().getName()+" Quick sync: server " + tempServerName + "  in progress. ");
                            } else {
                                AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "Thread :"+Thread.currentThread().getName()+" normal sync: server " + tempServerName + "  in progress.");
                            }
                            syncInProgressCount++;
                            // The sleep follows every submitted job, including the last. For
                            // example, three idle servers with a 5-second delay spend 15 seconds
                            // here. A single server never sleeps.
                            if (syncDelayBetweenMas != -1 && size > 1) {
                                try {
                                    AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | Synch Started for MAS ID - " + id + " | QuickSynch - " + quickSynch + " | Entering Sleep for " + syncDelayBetweenMas +" second(s)");
                                    // Delay between the synch of one MAS server and the next, as configured in the GlobalConfig.
                                    Thread.sleep(syncDelayBetweenMas * 1000);
                                } catch (Exception ex) {
                                    AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "quickSynch :"+quickSynch+" : id :"+id+": ThreadName :"+Thread.currentThread().getName() + " : error :" + ex.getMessage(),ex);
                                    ex.printStackTrace();
                                }
                            }
                        } else if(statusTable != null && statusTable.get(tempServerName) != null && statusTable.get(tempServerName).equals("true")) {
                             AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "Thread :"+Thread.currentThread().getName()+" " +quickSynch+ " sync:  server " + tempServerName + " already in progress. hence skipping the sync" );
                        } else if(!quickSynch) {
                            if(!EnterpriseUtil.getMasDcProgressStatusTable().contains(tempServerName)) {
                                AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | the getMasDcProgressStatusTable is not containing the MAS server "+tempServerName+" hence adding it to the table");
                                EnterpriseUtil.getMasDcProgressStatusTable().put(tempServerName, "false");
                            }
                        }
                    }catch (Exception e){
                    AMLog.logSyncErr("Not able synch the Probe server "+id+" data : ",e);
                    }finally{
                        long endTime = System.currentTimeMillis();
                    AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "Thread :"+Thread.currentThread().getName()+" quickSynch : "+quickSynch+" sync:  server " + tempServerName + " synch completed in "+ (endTime-startTime) + " milliseconds");
                    }
            }
            // The wait starts only if something was submitted. The deadline is counted from this
            // moment, not from the start of submission.
            if(size>0 && syncInProgressCount>0) {	
                long currenttime = System.currentTimeMillis();
                long timeout = currenttime+(15*60*1000);
                if (quickSynch) {
                    timeout = currenttime + (10 * 60 * 1000);
                }
                // The pool's completed count is an approximate figure, and it is checked again
                // once a second.
                long completedTask = normalSynchPool.getCompletedTaskCount(); 
                AMLog.logSyncDebug(synchType + "Synch: " + "Waiting for the MAS asycnhronus synching to be completed " + "CompletedTask "+completedTask);
                // Waits until the pool's completed count reaches the number of submitted jobs or
                // the deadline passes. Skipped servers are not counted. The deadline is 15 minutes
                // for a normal sync and 10 for a quick one.
                while(completedTask<syncInProgressCount && currenttime<timeout) {
                    try {
                        Thread.sleep(1000);
                        completedTask = normalSynchPool.getCompletedTaskCount();
                    } catch (Throwable exc) {
                        exc.printStackTrace();
                    }finally{
                            currenttime = System.currentTimeMillis();
                        }
                }
                // On a timeout the current status table is logged. Entries that are still "true"
                // point to servers whose jobs have not finished.
                if(completedTask!=syncInProgressCount) {
                        Hashtable activeSynchList = quickSynch ? EnterpriseUtil.getMasQuickSynchStatusTable() : EnterpriseUtil.getMasDcProgressStatusTable();
                    AMLog.logSyncDebug(synchType + "Synch Timeout : TaskSize = " + completedTask + " MASListSize = " + size + ". Synching did not complete on the stipulated timeinterval " + "and hence clearing the scheduler.");
                        AMLog.logSyncDebug(synchType + "Synch TimeOut: " + activeSynchList + " Following MAS are active and have not completed synching with in timelimt");
                    } else {
                        AMLog.logSyncDebug(synchType + "Synch: " + "Data synched for all MAS ");
                    }
            }
        }catch(Throwable exc){
                exc.printStackTrace();
        }finally{
            try {
                AMLog.logSyncDebug("AMDistributionProcess | initiateAsynchronousSynch | " + "Thread :"+Thread.currentThread().getName()+" syncInProgressSize "+syncInProgressCount+" shutdownNow stared");
                // shutdownNow interrupts jobs still running after the deadline and drops any that
                // are queued, so no pool outlives the pass that created it.
                normalSynchPool.shutdownNow();
            } catch (Exception exc) {
                AMLog.logSyncDebug(synchType + "Synch: " + "Unable to shutdown the task due to " + exc.getMessage());
                exc.printStackTrace();
            } 
        }
    }
    
}
