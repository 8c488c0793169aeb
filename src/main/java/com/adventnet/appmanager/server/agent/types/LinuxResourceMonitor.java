/*
 * Applies one batch of data collected from a Linux host to its monitor, with the work chosen by
 * dcType. Type 0 runs the full sequence of parse-and-update steps inherited from
 * HostResourceMonitorUtil, type 1 refreshes configuration and type 2 inserts bulk data. Each path
 * does its work only when isMonitorInUnManagedAndMaintenance returns true, except that type 0
 * still records errors when it returns false. The base class constructors set the fields that
 * doAction reads.
 */
package com.adventnet.appmanager.server.agent.types;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.model.InventoryData;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.serveragent.util.HostResourceMonitorUtil;

public class LinuxResourceMonitor extends HostResourceMonitorUtil {

    /**
     * Declared to throw, so any exception from the base constructor reaches the caller before
     * doAction can run.
     */
    public LinuxResourceMonitor(String jsonData, MonitorHostInfo serverInfo, int dcType) throws Exception {
        super(jsonData, serverInfo, dcType);
    }

    public LinuxResourceMonitor(MonitorHostInfo serverInfo, InventoryData inventoryData, int dcType) {
        super(serverInfo, inventoryData, dcType);
    }

    @Override
    public boolean doAction() {
        try {
            // Runs before the branch, so the branch reads dcType as it stands after this call.
            determineProcessingTypeBasedOnTimeDiff(dcType);
            if (dcType == 0) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    // The resource id is narrowed to int for HostUtil before any metric is parsed.
                    HostUtil.applyThresholdForAvailabilityChange((int) serverInfo.getResourceId(), 1, collectionTime, resType);
                    parseAndUpdateCpuDetails();
                    parseAndUpdateKernalInfo();
                    parseAndUpdateNetworkInfo();
                    parseAndUpdateDiskInfoDetails();
                    parseAndUpdateInodeUsageDetails();
                    parseAndUpdateSystemLoadInfoDetails();
                    parseAndUpdateCpuAndMemoryInfo();
                    parseAndUpdateServerUptime();
                    parseAndUpdateHostProcessDetailsInfo();
                    parseAndUpdateProcessInfo();
                    updateConfigDetails();
                    manageCronJobs();
                    parseAndUpdateMemoryExtendedInfo();
                    parseAndUpdateConnectionStatsInfo();
                    parseAndUpdateMailqInfo();
                    parseAndUpdateServiceInfo();
                    parseAndUpdateNtpStatInfo();
                    affectAvailabilityAndHealthAttribute();
                    updateErrors();
                } else {
                    // When the check returns false, no metrics are parsed for type 0, but errors
                    // are still recorded.
                    updateErrors();
                }

            } else if (dcType == 1) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    updateConfigurationDetails();
                }
            } else if (dcType == 2) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    insertBulkDataForLinux();
                }
            }


            // A dcType other than 0, 1 or 2 does nothing and still counts as success.
            return true;
        } catch (Exception e) {
            // The first step that throws stops the rest of the sequence. Steps that already ran
            // keep their effects, and the caller only sees false.
            AMLog.serverAgentErr("Exception occurred while processing agent data for this resourceId : " + resourceId +
                    " resname : " + resName + " resType :" + resType + " collectionTime :" + collectionTime, e);
            e.printStackTrace();
            return false;
        }
    }
}
