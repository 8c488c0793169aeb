/*
 * Specializes the generic VM data fetcher for RHEV VMs: each process, service and event-log fetch
 * logs a debug line on entry and then delegates unchanged to the parent, while performance polling
 * configuration is inherited as is.
 */
package com.calvodex.appmanager.vservers.rhev.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

public class RHEVVMDataFetcher extends VMDataFetcher {

	public RHEVVMDataFetcher(String resID, String resName) throws Exception {
		super(resID,resName);
	}
	
	@Override
	public void fetchProcessData() {
		AMLog.debug("[RHEVVMDataFetcher] inside fetchProcessData");
		super.fetchProcessData();
	}

	@Override
	public void fetchServiceData() {
		AMLog.debug("[RHEVVMDataFetcher] inside fetchServiceData");
		super.fetchServiceData();
	}
	
	@Override
	public void fetchEventLogData() {
		AMLog.debug("[RHEVVMDataFetcher] inside fetchEventLogData");
		super.fetchEventLogData();
	}
}
