/*
 * Fetches guest process, service and event log data for a KVM VM by passing each fetch straight to
 * VMDataFetcher. The fetcher is built from the resource id and name, as callMain does.
 */
package com.calvodex.appmanager.vservers.kvm;

import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

public class KVMVMDataFetcher extends VMDataFetcher {

    public KVMVMDataFetcher(String resID, String resName) throws Exception {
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
