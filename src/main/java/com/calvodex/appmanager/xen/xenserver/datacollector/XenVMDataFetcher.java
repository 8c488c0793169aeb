/*
 * Adapts VMDataFetcher for Xen VMs. Each of the three fetch overrides writes one debug line and
 * then runs the parent's implementation unchanged, so behavior matches VMDataFetcher.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

public class XenVMDataFetcher extends VMDataFetcher {

    /**
     * Passes the resource id and display name straight to the parent. Its declared Exception must
     * be handled by callers.
     */
    public XenVMDataFetcher(String resourceID, String displayName) throws Exception {
        super(resourceID, displayName);
    }

    @Override
    public void fetchProcessData() {
        AMLog.debug("[XenVMDataFetcher] inside fetchXenVMProcessData");
        super.fetchProcessData();
    }

    @Override
    public void fetchServiceData() {
        AMLog.debug("[XenVMDataFetcher] inside fetchServiceData");
        super.fetchServiceData();
    }

    @Override
    public void fetchEventLogData() {
        AMLog.debug("[XenVMDataFetcher] inside fetchEventLogData");
        super.fetchEventLogData();
    }
}
