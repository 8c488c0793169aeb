/*
 * Applies one batch of data collected from a Windows host to its monitor, with the work chosen by
 * dcType: 0 runs the full parse-and-update sequence, 1 refreshes configuration and 2 inserts bulk
 * data with the Windows routine. Each path does its work only when
 * isMonitorInUnManagedAndMaintenance returns true, except that type 0 still records errors when it
 * returns false. The full sequence covers CPU, network interfaces, disks, memory, uptime,
 * processes, page memory, adapters and services.
 */
package com.adventnet.appmanager.server.agent.types;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.model.InventoryData;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.serveragent.util.HostResourceMonitorUtil;

public class WindowsResourceMonitor extends HostResourceMonitorUtil {

    public WindowsResourceMonitor(String jsonData, MonitorHostInfo serverInfo, int dcType) throws Exception {
        super(jsonData, serverInfo, dcType);
    }

    public WindowsResourceMonitor(MonitorHostInfo serverInfo, InventoryData inventoryData, int dcType) {
        super(serverInfo, inventoryData, dcType);
    }

    @Override
    public boolean doAction() {
        try {
            // Runs before the branch, so the branch reads dcType as it stands after this call.
            determineProcessingTypeBasedOnTimeDiff(dcType);
            if (dcType == 0) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    HostUtil.applyThresholdForAvailabilityChange((int)serverInfo.getResourceId(),1,collectionTime, resType);
                    parseAndUpdateCpuDetails();
                    parseAndUpdateNetworkInterfaceWindows();
                    parseAndUpdateDiskInfoDetails();
                    parseAndUpdateCpuAndMemoryInfo();
                    parseAndUpdateServerUptime();
                    parseAndUpdateProcessInfo();
                    updatePageMemoryUsageStats();
                    updateNetworkAdapterDetailsInfo();
                    updateServicesInfo();
                    updateConfigDetails();
                    affectAvailabilityAndHealthAttribute();
                    updateErrors();
                } else {
                    // No metrics are parsed here, but errors are still recorded.
                    updateErrors();
                }

            } else if (dcType == 1) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    updateConfigurationDetails();
                }
            } else if (dcType == 2) {
                if (isMonitorInUnManagedAndMaintenance()) {
                    insertBulkDataForWindows();
                }
            }

            // Also reached for any dcType other than 0, 1 or 2, which does nothing.
            return true;
        } catch (Exception e) {
            // Any step that throws ends the sequence, and earlier steps are not undone.
            AMLog.serverAgentErr("Exception occurred while processing agent data for this resourceId : " + resourceId +
                    " resname : " + resName + " resType :" + resType + " collectionTime :" + collectionTime, e);
            e.printStackTrace();
            return false;
        }
    }
}
