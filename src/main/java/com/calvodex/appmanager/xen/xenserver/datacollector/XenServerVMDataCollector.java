/*
 * Polls one XenServer VM. Discovery reuses the host class's credential check, and the collection
 * step is replaced. callMain runs XenServerVMAgentDataCollector and turns its map into the
 * returned string. It then parses the XML reply to record the guest OS and read availability. When
 * availability is 0, XenVMDataFetcher fetches process, service and event log data (only if
 * GuestConfig is set) and applies performance polling configuration. These follow-up steps never
 * change the returned string.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.xen.xenserver.datacollector.XenServerVMAgentDataCollector;

import java.util.HashMap;
import java.util.Properties;

import org.dom4j.Document;

/**
 * It collect the data from XenServerVM (Host)
 **/
public class XenServerVMDataCollector extends XenServerHostDataCollector implements DiscoveryInterface {

    /**
     * Discover the XenServerVM
     *
     * @param properties key-value paired data
     * @return properties { It returns the result of the CheckAuthentication() }
     */

    @Override
    public Properties discover(Properties properties) {
        // VM discovery runs the same host credential check, so it reports only the authentication
        // outcome and an optional error.
        return CheckAuthentication(properties);
    }

    /**
     * Collect a data from XenServerVM
     *
     * @param properties key-value collected data
     * @return resultStr {monitor data}
     */

    @Override
    public String callMain(Properties properties) {
        String resultStr;
        int availabilityStatus = 0;
        String resourceid = properties.getProperty("resourceid");
        String xenserverVMHostName = properties.getProperty("displayname");
        AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] inside callMain()");
        int dcStarted = Integer.parseInt(String.valueOf(properties.getProperty("dcstarted", "1")));
        AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] dcStarted :: " + dcStarted);
        // dcstarted 7 returns availability 1 with the not-associated message, and no collection
        // runs. Any other value, including the default 1, goes on to collect.
        if (dcStarted == 7) {
            StringBuffer buff = new StringBuffer();
            availabilityStatus = 1;
            buff.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.vmHostUnderResourcePool.notAssociatedToAnyVM") + "\n");
            buff.append("script_availability=" + availabilityStatus + "\n");
            resultStr = buff.toString();
        } else {
            String resourcename = properties.getProperty("resourcename");
            XenServerVMAgentDataCollector xenServerVMCollector = new XenServerVMAgentDataCollector();
            HashMap returnDataHash = xenServerVMCollector.startDatacollection(properties);
            // The returned string is fixed here from the agent output. Failures in the steps that
            // follow are only logged.
            resultStr = AgentUtil.getInstance().getResultString(returnDataHash);
            String guestConfig = properties.getProperty("GuestConfig");
            XenVMDataFetcher vmCollector = null;
            try {
                // The fetcher constructor may throw, which skips OS recording, availability
                // parsing and all fetches.
                vmCollector = new XenVMDataFetcher(resourceid, resourcename);

                String dataCollectorResultStr = (String) returnDataHash.get("xmlResponse");
                if ((dataCollectorResultStr != null) && (!dataCollectorResultStr.equals(""))) {
                    Document xmlDoc = XmlUtil.parseXml(dataCollectorResultStr);
                    String osName = xmlDoc.getRootElement().attributeValue("OSName");
                    if ((osName != null) && (!osName.equals(""))) {
                        // The guest OS is recorded only when the reply carries a non-empty OSName.
                        new VMMonitorDBUtil().addinVMGuestOSMapper(resourceid, osName);
                    }
                    // A missing attribute makes parseInt throw, which is caught below and skips
                    // the fetches. An empty or absent XML reply leaves availability at 0, so the
                    // fetches still run.
                    availabilityStatus = Integer.parseInt(xmlDoc.getRootElement().attributeValue("script_availability"));
                }
                AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] vmCollector:" + vmCollector + "\tavailability:" + availabilityStatus);

                if ((vmCollector != null) && (availabilityStatus == 0)) {
                    AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] GuestConfig :" + guestConfig);
                    // Any GuestConfig value enables guest data. If one of the three fetches
                    // throws, the remaining ones are skipped, but performance polling
                    // configuration still runs.
                    if (guestConfig != null) {
                        try {
                            vmCollector.fetchProcessData();
                            vmCollector.fetchServiceData();
                            vmCollector.fetchEventLogData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] Exception while getting Process, Service and Event Log data");
                        }
                    }
                    AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] calling performance polling config");
                    // The resource id must be numeric; otherwise parseInt throws and the outer
                    // catch logs it.
                    vmCollector.handlePerformancePollingConfig(Integer.parseInt(resourceid), resourcename);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        AMLog.debug("[XenServerVMDataCollector]::[RESOURCE ID:" + resourceid + "]::[vmHostName:" + xenserverVMHostName + "] the collected data : " + resultStr);
        return resultStr;
    }
}
