/*
 * Periodically registers and deploys quick-fix packages for this server. run() first scans the
 * quickfixes folder under the webnms.rootdir system property for files whose names end in .ppm and
 * contain quick_fix, registering each through validateAndInsertQPMDetails as the system user. On a
 * managed server or the current standby, it then rechecks packages left in progress (standby
 * only), downloads pending ones and may start deployment. validateAndInsertQPMDetails records a
 * package for this server and, on an active node with a live failover peer, also for the standby.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class QuickFixTimerTask extends TimerTask {
    @Override
    public void run() {
        String webnmsDir = System.getProperty("webnms.rootdir");
        File quickFixFolder = new File(webnmsDir + File.separator + "quickfixes");
        int serverID = SWMgmtUtil.getServerID();
        String autoRestartKey = "am.qpm.auto.restart";
        // Catching everything keeps exceptions from escaping run(), because an uncaught one would
        // cancel the java.util.Timer running this task; a failure still skips the rest of this
        // run.
        try {
            if (quickFixFolder.exists() && quickFixFolder.isDirectory()) {
                File[] qpmFiles = quickFixFolder.listFiles(file -> file.getName().endsWith(".ppm") && file.getName().contains("quick_fix"));
                if (qpmFiles != null) {
                    // Read once before the loop and not refreshed, so it holds only packages
                    // already in progress when the scan began.
                    Set<String> toBeInstalledQPM = QPMDetailsUtil.getInProgressQPM(serverID, false);
                    for (File qpmFile : qpmFiles) {
                        validateAndInsertQPMDetails(qpmFile, serverID, false, toBeInstalledQPM, "System User", 0);
                    }
                    // Starts deployment right away only when the global auto-restart flag is set.
                    if (DBUtil.getGlobalConfigValueasBoolean(autoRestartKey)) {
                        QPMDetailsUtil.initiateQPMDeployment(serverID);
                    }
                }
            }
            if (EnterpriseUtil.isManagedServer() || HAMgmtUtil.isCurrentStandby()) {
                if (HAMgmtUtil.isCurrentStandby()) {
                    Connection connection = null;
                    try {
                        // Only the standby rechecks in-progress packages against their files,
                        // sharing one pooled connection across the loop; a failure here is logged
                        // and the download step still runs.
                        Set<String> inProgressQPM = QPMDetailsUtil.getInProgressQPM(serverID, true);
                        if (inProgressQPM.size() > 0) {
                            connection = AMConnectionPool.getConnection();
                            for (String qpmName : inProgressQPM) {
                                File qpmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmName);
                                QPMDetailsUtil.checkAndUpdateQPMStatus(qpmFile, serverID, connection);
                                AMLog.logQuickFixInfo("QuickFixTimerTask :: run() : The QPM " + qpmName + " is in progress state in the standby setup. Hence checking the file and updating the status if applicable at " + new Date());
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logQuickFixErr("QuickFixTimerTask :: run() : Exception while updating the in progress QPM status for the standby server : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                Set<String> downloadPendingQPM = QPMDetailsUtil.getDownloadPendingQPM(serverID);
                if (downloadPendingQPM.size() > 0) {
                    Map<String, Boolean> downloadedQPM = QPMDetailsUtil.downloadEachQPM(downloadPendingQPM, serverID);
                    for (Map.Entry<String, Boolean> entry : downloadedQPM.entrySet()) {
                        if (entry.getValue()) {
                            AMLog.logQuickFixInfo("QuickFixTimerTask :: run() : Quick fix file " + entry.getKey() + " is downloaded successfully at " + new Date());
                        } else {
                            AMLog.logQuickFixInfo("QuickFixTimerTask :: run() : Quick fix file " + entry.getKey() + " is not downloaded successfully at " + new Date());
                        }
                    }
                }
                // A standby always starts deployment; a managed server does so only with the
                // auto-restart flag.
                if (DBUtil.getGlobalConfigValueasBoolean(autoRestartKey) || HAMgmtUtil.isCurrentStandby()) {
                    QPMDetailsUtil.initiateQPMDeployment(serverID);
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QuickFixTimerTask :: run() : Exception while running timer task for the quickfixes folder : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Emergency-patch files are skipped, and an already applied package only has its file deleted.
     * Otherwise a package is registered only when its file exists and its name is not in
     * toBeInstalledQPM; if either test fails, nothing happens.
     */
    public static void validateAndInsertQPMDetails(File qpmFile, int serverID, boolean isApplyOnlyOnAdminServer, Set<String> toBeInstalledQPM, String userName, int userID) {
        String fileName = qpmFile.getName();
        if (QPMDetailsUtil.isEmergencyPatchFile(fileName)) {
            AMLog.logQuickFixInfo("QuickFixTimerTask :: validateAndInsertQPMDetails() : The file " + fileName + " is managed by Emergency Patching. Hence skipping automatic QPM deployment.");
            return;
        }
        // A positive value is the applied time in milliseconds and means the package is applied;
        // zero or less means it is not.
        long qpmAppliedTime = QPMDetailsUtil.hasQPMApplied(qpmFile.getName(), serverID, null);
        if (qpmAppliedTime > 0) {
            // The delete runs inside the log argument, so removing this log call would also stop
            // the file from being removed; the message shows whether delete succeeded.
            AMLog.logQuickFixInfo("QuickFixTimerTask :: validateAndInsertQPMDetails() : The QPM " + fileName + " is already applied on the server at " + new Date(qpmAppliedTime) + ". Hence deleting the file " + qpmFile.delete());
        } else if (qpmFile.exists() && !toBeInstalledQPM.contains(fileName)) {
            String hostIp = AppManagerInetAddress.getInstance().getLocalIpAddress();
            QPMDetailsUtil.insertAdminQPMDetails(serverID, fileName, isApplyOnlyOnAdminServer,userName,userID,"NONE",hostIp);
            // When this server is the active node and the failover peer is alive, the package is
            // also recorded for the standby with this file's checksum and the current time in
            // milliseconds; an empty standby address skips that with an error log.
            if (HAMgmtUtil.isFailoverServerAlive() && HAMgmtUtil.isCurrentActive()) {
                int standByServerID = HAMgmtUtil.getPeerServerID();
                String standByHostIp = HAMgmtUtil.getStandByHostAddress();
                if(!StringUtils.isEmpty(standByHostIp)){
                    QPMDetailsUtil.insertManagedQPMDetails(standByServerID, fileName, QPMDetailsUtil.getCheckSumForQPMFIle(fileName), String.valueOf(System.currentTimeMillis()),userName,userID,"NONE",standByHostIp);
                }else{
                    AMLog.logQuickFixErr("QuickFixTimerTask :: validateAndInsertQPMDetails() : Standby server host IP is not available. Hence not inserting the QPM details for the standby server for the file "+fileName);
                }
            }
            AMLog.logQuickFixInfo("QuickFixTimerTask :: validateAndInsertQPMDetails() : Quick fix file " + fileName + " is found at " + new Date());
        }
    }
}
