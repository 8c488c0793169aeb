/*
 * Oracle VM subclass of VMDataFetcher whose constructor and three fetch overrides only delegate to
 * the superclass; OVMVMDataCollector uses it for guest data and polling.
 */
package com.calvodex.appmanager.vservers.oracleVM;

import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

public class OracleVMVMDataFetcher extends VMDataFetcher {

	public OracleVMVMDataFetcher(String resID, String resName) throws Exception {
		super(resID, resName);
	}

	@Override
	public void fetchProcessData() {
		super.fetchProcessData();
	}

	@Override
	public void fetchServiceData() {
		super.fetchServiceData();
	}
	
	@Override
	public void fetchEventLogData() {
		super.fetchEventLogData();	
	}

}
