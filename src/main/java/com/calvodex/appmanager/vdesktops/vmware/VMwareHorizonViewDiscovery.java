/*
 * Runs periodic discovery for a Horizon connection broker through the poller interface. setResID
 * must be called first to fix the resource ID; initiateDC then reads the version from the
 * arguments and picks a collection path. Version 8 requests discovery data as JSON from the
 * PowerShell helper, while version 7 pings the host and runs a component script. Both paths hand
 * their result to VMwareHorizonViewUtil.handleViewInvetory, and afterwards the status and next
 * poll time are written for the resource.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.util.Constants;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Discovery class for ViewConnection Broker <br/>
 * <p>
 * this class is responsible for Discovery of Domains, VCenter, vDesktops etc.
 */
public class VMwareHorizonViewDiscovery implements MGMoPollerInf {

    private int resourceid;
    private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();

    @Override
    public void setResID(String resID) {
        // Parses the ID once; a non-numeric value throws NumberFormatException here.
        resourceid = Integer.parseInt(resID);
    }

    @Override
    public void initiateDC(HashMap args) {
        // An empty map returns before any status is written, so this run records neither success
        // nor failure.
        if (args.isEmpty()) {
            AMLog.warning("VMWareHorizon Discovery will not happen due to " + "no input arguments available");
            return;
        }
        long collectiontime = System.currentTimeMillis();
        boolean isDCSuccess = false;
        try {
            // Only the clone loses PASSWORD, so the original map still carries the password to the
            // scripts.
            HashMap argsCloneForLogging = (HashMap) args.clone(); //clone and remove password
            argsCloneForLogging.remove(HorizonConstants.HorizonDiscoveryArgs.PASSWORD); //Remove password after clone ... So that, Actual args get used
            AMLog.debug("HorizonDiscovery : Started with args => " + argsCloneForLogging);

            // A missing or non-Integer VERSION throws inside the try, so the run is recorded as a
            // failure.
            int version = (Integer) args.get(HorizonConstants.HorizonDiscoveryArgs.VERSION);

            switch (version) {
                case HorizonConstants.VERSION_8 : {
                    // This key is written into the caller's own map, so it stays there after this
                    // call.
                    args.put("SelectedMetric", HorizonConstants.PSScript.COLLECT_DISCOVERY_DATA);
                    String jsonDiscoveryResponse = viewUtil.getHVDataViaPowershell(args);
                    viewUtil.handleViewInvetory(resourceid, jsonDiscoveryResponse, args);
                    break;
                } case HorizonConstants.VERSION_7 : {
                    performHorizonVersion7Discovery(args);
                    break;
                }
                // Any other version throws and is recorded as a failure.
                default : throw new RuntimeException("Version not supported for VMware View Datacollection : initiateDC : version=" + version);
            }
            isDCSuccess = true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The success status is recorded only when discovery did not throw, else the failure. A
        // missing POLLINGINTERVAL throws here, outside the try block.
        Integer pollinterval = (Integer) args.get(HorizonConstants.HorizonDiscoveryArgs.POLLINGINTERVAL);
        // The interval is in seconds, so 600 puts the next poll 600000 ms after collectiontime.
        long nextPoll = collectiontime + (pollinterval * 1000);
        if (isDCSuccess) {
            Constants.updateErrors(resourceid, "information", "am.datacollection.success", collectiontime, nextPoll,-1,collectiontime);
        } else {
            Constants.updateErrors(resourceid, "error", "am.datacollection.failure", collectiontime, nextPoll,-1,collectiontime);
        }
    }

    /**
     * Performs Horizon Discovery for Version 7
     *
     * @param discoveryArguments
     */
    private void performHorizonVersion7Discovery(HashMap<String, Object> discoveryArguments) {
        String hostname = (String) discoveryArguments.get(HorizonConstants.HorizonDiscoveryArgs.HOSTNAME);
        WMIDBUtil wmiutil = new WMIDBUtil();
        int availability;
        // A failed ping only logs a warning below and throws nothing, so initiateDC still records
        // success.
        availability = wmiutil.pingTest(hostname) ? HorizonConstants.RESOURCE_AVAILABLE : HorizonConstants.RESOURCE_NOT_AVAIALBLE;
        if (availability == HorizonConstants.RESOURCE_AVAILABLE) {
            Hashtable temp = viewUtil.getPSOutput(discoveryArguments, "HorizonViewComponents.ps1", 0);
            // Output is ignored when it is null or when its only entry is under "error". Anything
            // else, including output that has an error key among other entries, goes to the
            // inventory.
            if (temp != null && !(temp.size() == 1 && temp.get("error") != null)) {
                viewUtil.handleViewInvetory(resourceid, temp, discoveryArguments);
            }
        } else {
            AMLog.warning("[VMWareHorizonViewDiscovery:performV7Discovery] For resource : " + resourceid + " ping test failed for hostname :" + hostname);
        }
    }
}
