/*
 * Polls a Nutanix cluster over its REST API and turns one poll into a text payload of key=value
 * lines and tab-and-pipe tables framed by start and end marker lines. CheckAuthentication sets up
 * the urlDC client (credential header, retry delay, proxy) and probes the cluster endpoint.
 * callMain runs that check first, then requests the cluster, host, disk, virtual disk and storage
 * container endpoints, plus VMs, alerts and events when enabled, and hands each reply to a method
 * that appends its block to nutanixData. When NutanixUtil.isV4Mode holds, both entry points pass
 * the work to NutanixV4ClusterCollector. Static maps outlive each poll: VM-to-host pairs and
 * per-VM disk rows, read through the static getters, and per-resource event times.
 */
package com.calvodex.appmanager.vservers.nutanix;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.v4.NutanixV4ClusterCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both the per-poll collection entry point (callMain) and the discovery check (discover).
 * The requests in callMain rely on hostName, port, proxy and client settings that
 * CheckAuthentication stores on this same instance, which is why callMain invokes it before any
 * request.
 */
public class NutanixDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Cluster address, taken from the HostName property in CheckAuthentication; used for every
     * request and in the log lines.
     */
    private String hostName;
    /**
     * Parsed from the Port property; a non-numeric value throws inside CheckAuthentication's try
     * block and leaves its result as failed.
     */
    private int port;
    /**
     * Copy of AddVMS. 0 skips the VM request, 1 writes VM rows with availability and RCA columns,
     * and 2 writes VM rows and records each VM's host; any other positive value fetches VMs but
     * writes no rows.
     */
    private int monitorVMStatus;
    /**
     * Set from the resourceid property at the start of callMain. It keys lastCollectionData and
     * the database lookups in buildEventUrl, and it shows as 0 in log lines when only discover has
     * run on this instance.
     */
    private long resourceId;
    /**
     * True when ProxyUtil.proxyCheck returned a valid, non-empty property set; it is passed with
     * proxyProperty to every getData call.
     */
    private boolean isProxyRequired;
    /**
     * Becomes true in callMain when AddVMS is 2, and is written as the Monitor VMS column of each
     * VM row.
     */
    private boolean isVMMonitoringSupported = false;
    /**
     * Output buffer, recreated at the start of each non-V4 callMain. Every append method writes
     * into it in call order, and callMain returns its contents.
     */
    private StringBuilder nutanixData;
    /**
     * Proxy settings looked up for hostName in CheckAuthentication, on every check.
     */
    private Properties proxyProperty = null;
    /**
     * One HTTP helper per collector instance. CheckAuthentication sets its headers, response type
     * and retry delay, and those settings carry over to every later request made from callMain.
     */
    private URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
    /**
     * Maps VM uuid to host uuid and is filled only in VM mode 2. It is shared by every instance;
     * this class only puts entries into it and never removes any, so pairs for VMs that no longer
     * appear remain.
     */
    private static HashMap<String, String> vmHostDetails = new HashMap<>();
    /**
     * Static and shared by every collector instance. processVirtualDiskDetails merges in the
     * complete per-VM lists after each successful parse, so readers never see a partly built list.
     */
    private static ConcurrentHashMap<String, ArrayList<String>> vmStorageDetails = new ConcurrentHashMap<>();
    /**
     * Keyed by resource id. The inner map holds eventMaxCollectionTime and maxCollectionTime in
     * epoch milliseconds; performEventDC reads the entry for the current resource and writes the
     * poll time into the inner map it obtained.
     */
    private static HashMap<Long, HashMap<String, Long>> lastCollectionData = new HashMap<Long, HashMap<String, Long>>();
    
    /**
     * Returns the payload for one poll. On failed authentication it returns only the script_* and
     * custom_dc_* error lines. Otherwise the blocks appear in the order of the append calls and
     * end with script_responsetime, script_availability and script_message.
     */
    @Override
    public String callMain(Properties props) {
    	// In V4 mode the whole poll, output format included, comes from NutanixV4ClusterCollector,
    	// and none of this object's fields are touched.
    	if (NutanixUtil.isV4Mode(props)) {
    		return new NutanixV4ClusterCollector().callMain(props);
    	}
        // Reset on each poll, so text from a previous payload cannot carry into this one.
        nutanixData = new StringBuilder();
        long collectionTime = System.currentTimeMillis();
        // Throws NumberFormatException if resourceid is missing or non-numeric, before any request
        // is made.
        this.resourceId = Long.parseLong(props.getProperty("resourceid"));
        // Besides returning the status, this call configures urlDC, hostName, port and the proxy
        // fields that every request below uses.
        Properties DcProperties = CheckAuthentication(props);
        // Only an explicit failed result stops the poll here. A 401 reply also yields failed, so
        // it returns with availability 0 and the 401 message; any other error code or an exception
        // returns availability 1.
        if (SecurityUtil.isValid(DcProperties.getProperty("authentication")) && ("failed".equalsIgnoreCase(DcProperties.getProperty("authentication")))) {
            String availmess = DcProperties.getProperty("error");
            nutanixData.append("script_availability").append("=").append(DcProperties.getProperty("script_availability")).append("\n");
            nutanixData.append("script_message").append("=").append(availmess).append("\n");
            nutanixData.append("script_code").append("=").append("error").append("\n");
            nutanixData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
            nutanixData.append("custom_dc_error_code").append("=").append("error").append("\n");
            // script_health is fixed at 1 on this path and carries the same message as the error
            // fields.
            nutanixData.append("script_health").append("=").append(1).append("\n");
            nutanixData.append("script_health_message").append("=").append(availmess).append("\n");
            return nutanixData.toString();
        }
        // Holds the Boolean flags AlertValues and EventValues that switch on the optional alert
        // and event requests below.
        Properties dcComponents = (Properties) props.get("DCComponents");
        String availmess = FormatUtil.getString("am.webclient.nutanix.cluster.running");
        // AddVMS must be present and numeric; otherwise parseInt throws and the exception leaves
        // callMain.
        monitorVMStatus = Integer.parseInt(props.getProperty("AddVMS"));
        if(monitorVMStatus == 2) {
            isVMMonitoringSupported = true;
        }
        AMLog.debug("NutanixDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: DataCollection Started.");
        urlDC.useHTTPClient5();
        urlDC.setMonitorType("Nutanix");

        // The requests run one after another with no early exit. The append methods check each
        // reply with NutanixUtil.checkResponseCode and write an empty table, or no cluster lines,
        // when a reply fails.
        HashMap<String, Object> clusterResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "cluster/"), isProxyRequired, proxyProperty);
        HashMap<String, Object> hostResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "hosts/"), isProxyRequired, proxyProperty);
        HashMap<String, Object> diskResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "disks/"), isProxyRequired, proxyProperty);
        HashMap<String, Object> vmStorageResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "virtual_disks/"), isProxyRequired, proxyProperty);
        HashMap<String, Object> storageContainerResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "storage_containers/"), isProxyRequired, proxyProperty);
        // Left empty when AddVMS is 0, so no VMs request is sent. appendVMDetails still writes the
        // child resource markers and TotalVM=0.
        HashMap<String, Object> vmResponse = new HashMap<>();
        if(monitorVMStatus > 0) {
            vmResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "vms/"), isProxyRequired, proxyProperty);
        }

        // The call order sets the order of the blocks in the output. appendVMDetails fills
        // vmHostDetails, and processVirtualDiskDetails updates vmStorageDetails, for readers of
        // the static getters.
        appendHostDetails(hostResponse);
        appendClusterDetails(clusterResponse);
        appendDiskDetails(diskResponse);
        appendVMDetails(vmResponse);
        processVirtualDiskDetails(vmStorageResponse);
        appendStorageContainerDetails(storageContainerResponse);

        // The casts unbox these flags, so DCComponents and both its AlertValues and EventValues
        // entries must be present.
        if ((Boolean)dcComponents.get("AlertValues")) {
            // Default number of alerts requested. The setting am.nutanix.alert.count overrides it:
            // 50 gives the sub-URL alerts/?count=50, while a missing or non-numeric value hits the
            // catch below and keeps 20.
            int alertMaxCount = 20;
            try {
                alertMaxCount = Integer.parseInt(DBUtil.getServerConfigValue("am.nutanix.alert.count"));
            } catch (NumberFormatException | NullPointerException e) {
                AMLog.debug("NutanixDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Failed to parse am.nutanix.alert.count, using default value: " + alertMaxCount + " :: Error: " + e.getMessage());
            }
            String alertSubUrl = "alerts/?count=" + alertMaxCount;
            HashMap<String, Object> alertResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, alertSubUrl), isProxyRequired, proxyProperty);
            appendAlertDetails(alertResponse);
        }
        // Events are fetched for the window since the last recorded collection; buildEventUrl
        // works out the window.
        if ((Boolean)dcComponents.get("EventValues")) {
            performEventDC(collectionTime);
        }
        long dcTotalTime = System.currentTimeMillis() - collectionTime;
        AMLog.debug("NutanixDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: DataCollection Completed :: " + dcTotalTime + "ms");
        // script_responsetime is the duration of the single cluster request in
        // CheckAuthentication, not of the whole poll; the total time only goes to the log.
        nutanixData.append("script_responsetime").append("=").append(DcProperties.getProperty("script_responsetime")).append("\n");
        nutanixData.append("script_availability").append("=").append(DcProperties.getProperty("script_availability")).append("\n");
        // On this path script_message is always the fixed running-cluster text, whichever
        // individual requests failed.
        nutanixData.append("script_message").append("=").append(availmess).append("\n");
        return nutanixData.toString();
    }

	/**
	 * Discovery is the same check as CheckAuthentication, V4 hand-off included. The non-V4 result
	 * carries authentication, error, script_availability and, when the request completed,
	 * script_responsetime.
	 */
	@Override
	public Properties discover(Properties properties) {
		return CheckAuthentication(properties);
	}

	/**
	 * Checks connectivity and credentials with one cluster request and leaves this instance
	 * configured for the requests callMain makes afterwards. The defaults are failed, the
	 * eum.dc.errorcode.7006 text and availability 1, and they stay in place if any step throws,
	 * for example on a non-numeric Port.
	 */
	@Override
    public Properties CheckAuthentication(Properties DcProperties) {
    	if (NutanixUtil.isV4Mode(DcProperties)) {
    		return new NutanixV4ClusterCollector().checkAuthentication(DcProperties);
    	}
        String authentication = "failed";
        Properties authenticationStatus = new Properties();
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        Integer availability = Integer.parseInt("1");
        try {
            this.hostName = DcProperties.getProperty("HostName");
            this.port = Integer.parseInt(DcProperties.getProperty("Port"));
            // The Basic scheme prefix plus NutanixUtil.encodePassword of the user name and
            // password becomes the credential header that urlDC sends on every later request.
            String encodedPassword = "Basic " + NutanixUtil.encodePassword(DcProperties.getProperty("UserName"), DcProperties.getProperty("Password"));
            urlDC.setFormSubmissionData("G");
            urlDC.setHeaders(NutanixUtil.headerValue(encodedPassword));
            urlDC.setResponseType("J");
            // Use the configured retry delay only when it is shorter than the polling interval.
            if(DcProperties.containsKey("resourceid") && DBUtil.hasGlobalConfigValue("am.nutanix.retry.delay.value") && SecurityUtil.isValid(DBUtil.getGlobalConfigValue("am.nutanix.retry.delay.value"))) {
            	try {
	                // The poll interval arrives in minutes and is compared in seconds. With
	                // pollintervalinmin 5 (300 s), a configured delay of 60 is used, while a delay
	                // of 300 or more falls back to 30.
	                long pollingIntervalInSec = Long.parseLong(DcProperties.getProperty("pollintervalinmin")) * 60;
	                String retryDelay = DBUtil.getGlobalConfigValue("am.nutanix.retry.delay.value");
	                if(pollingIntervalInSec > Long.parseLong(retryDelay)) {
	                    urlDC.setRetryDelay(retryDelay);
	                } else {
	                    urlDC.setRetryDelay("30");
	                }
            	} catch (Exception e) {
                    AMLog.debug("NutanixDataCollector :: CheckAuthentication() :: Setting retry delay to 30 seconds due to exception. Error message: " + e.getMessage());
            		urlDC.setRetryDelay("30");
            	}
            }
            urlDC.useHTTPClient5();
            urlDC.setMonitorType("Nutanix");
            // The proxy decision is made again on every check, so changed proxy settings apply
            // from the next poll.
            proxyProperty = ProxyUtil.proxyCheck(hostName);
            this.isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
            // The timing wraps only this request and is reported as script_responsetime.
            long dcStartTime = System.currentTimeMillis();
            HashMap<String, Object> response = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "cluster/"), isProxyRequired, proxyProperty);
            long dcEndTime = System.currentTimeMillis();
            // A missing responsecode makes parseInt throw; control goes to the catch and the
            // failed defaults remain.
            int responsecode = Integer.parseInt((String) response.get("responsecode"));
            if (responsecode == 200) {
                authentication = "passed";
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                availability = Integer.parseInt("0");
            } else if (responsecode == 401) {
                availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                availability = Integer.parseInt("0");
            } else {
                // Other codes take the message key from the reply's error entry, with hostName
                // filled in as its argument.
                availmess = FormatUtil.getString((String)response.get("error"), new String[]{hostName});
            }
            // Set only when the request returned; on the exception path this key is absent.
            authenticationStatus.setProperty("script_responsetime", String.valueOf(dcEndTime - dcStartTime));
            if ("passed".equalsIgnoreCase(authentication)) {
                AMLog.debug("NutanixDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + this.hostName + " :: Connection Established.");
            } else {
                AMLog.debug("NutanixDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + this.hostName + " :: Unable to connect to Perform Data Collection. Error Message: " + availmess);
            }
        } catch (Exception exception) {
            AMLog.debug("NutanixDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + this.hostName + " :: Exception while performing Check Authentication. Error Message: " + exception.getMessage());
            exception.printStackTrace();
        }
        authenticationStatus.setProperty("authentication", authentication);
        authenticationStatus.setProperty("error", availmess);
        authenticationStatus.setProperty("script_availability", String.valueOf(availability));
        return authenticationStatus;
    }

    /**
     * Fetches events for the window since the previous event collection and appends the
     * EventDetails table. eventMaxCollectionTime stays 0 when this resource has no stored entry,
     * which makes buildEventUrl look up the start time elsewhere. Any exception, including one
     * thrown by buildEventUrl, skips the EventDetails block entirely.
     */
    private void performEventDC(long collectionTime) {
        long eventMaxCollectionTime = 0;
        try {
            HashMap<String,Long> LastCollectionTime = lastCollectionData.containsKey(resourceId) ? lastCollectionData.get(resourceId) : new HashMap<>();
            if(!LastCollectionTime.isEmpty()) {
                eventMaxCollectionTime = Long.parseLong(LastCollectionTime.get("eventMaxCollectionTime").toString());
            } else {
                AMLog.debug("NutanixDataCollector :: performEventAndAlertDC() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: No previous data found as it is the first time. So couldnt calculate the difference in time");
            }
            String eventSubUrl = buildEventUrl("events", eventMaxCollectionTime, collectionTime);
            HashMap<String, Object> eventsResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, eventSubUrl), isProxyRequired, proxyProperty);
            // Recorded before the reply is parsed, so the window end is stored even when appending
            // the rows fails.
            LastCollectionTime.put("eventMaxCollectionTime", collectionTime);
            appendEventDetails(eventsResponse);
            LastCollectionTime.put("maxCollectionTime", collectionTime);
        } catch (Exception e) {
            AMLog.debug("NutanixDataCollector :: performEventAndAlertDC() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occured while performing EVent & Alert module Data Collection. Error Message: " + e.getMessage());
            e.printStackTrace();
        }  
    }

    /**
     * Builds the events sub-URL with an optional microsecond time window and count. The start time
     * comes, in order, from the caller, from DifferentialPollingUtil's last collected time for
     * EventValues, or from the latest COLLECTIONTIME stored for this resource. If every source is
     * 0 or less, no window is sent. Example: start 5000 ms, end 65000 ms and count 100 give
     * events/?start_time_in_usecs=5000000&end_time_in_usecs=65000000&count=100.
     */
    private String buildEventUrl(String eventsSubUrl, long maxCollectionTime, long collectionTime) {
        boolean includeTime = true;
        StringBuilder toReturn = new StringBuilder();
        toReturn.append(eventsSubUrl).append("/?");
        // Fallback table name, used when the attribute lookup below returns no row or fails.
        String tableName = "AM_Managedobjectdata";
        // Read before any branch. A value that does not parse as an int throws
        // NumberFormatException out of this method, and performEventDC then writes no event block.
        int eventCount = Integer.parseInt(DBUtil.getServerConfigValue("am.nutanix.event.count"));
        // A non-zero caller value skips every lookup and is used as the window start as it is.
        if (maxCollectionTime == 0) {
            maxCollectionTime = DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceId), "EventValues");
        if (maxCollectionTime <= 0) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // Looks up the data table that holds this attribute's collected values; the first
                // row's DataTable replaces the default.
                rs = AMConnectionPool.executeQueryStmt("select DataTable from AM_Attributes_Ext where ATTRIBUTEID=78760");
                if (rs.next()) {
                    tableName = rs.getString(1);
                }
            } catch (Exception ex) {
               ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            // The name goes through AMSecurityUtil.matchTableNamePattern before it is concatenated
            // into SQL, and a null result skips the query.
            tableName = AMSecurityUtil.matchTableNamePattern(tableName);
            if (tableName != null) {
                try {
                    // Only the table name is concatenated into the statement; the resource id is
                    // bound as a parameter.
                    ps = AMConnectionPool.getConnection().prepareStatement("select Max(COLLECTIONTIME) from " + tableName + " where ResourceId=?");
                    ps.setLong(1, resourceId);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        maxCollectionTime = rs.getLong(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
            // With still no usable start time, the URL carries only the count, if there is one.
            if (maxCollectionTime <= 0) {
                includeTime = false;
            }
        }
        }
        if (includeTime) {
            // Collection times are epoch milliseconds and these parameters are in microseconds,
            // hence the factor 1000. Each pair ends with & so that the count can follow.
            toReturn.append("start_time_in_usecs=").append(maxCollectionTime * 1000).append("&");
            toReturn.append("end_time_in_usecs=").append(collectionTime * 1000).append("&");
        }
        // A count of 0 or less is left out; with no time window either, the URL is just events/?.
        if (eventCount > 0) {
            toReturn.append("count=").append(eventCount);
        }
        AMLog.debug("NutanixDataCollector :: buildEventUrl() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: The Event URL Value: " + toReturn.toString());
        return toReturn.toString();
    }

    /**
     * Writes cluster-wide values as plain key=value lines with no table markers. The whole block
     * sits in one try, so a missing field or a non-numeric stat stops it midway and keeps the
     * lines already appended. A failed reply writes nothing.
     */
    private void appendClusterDetails(HashMap<String, Object> clusterResponse) {
        if(NutanixUtil.checkResponseCode(clusterResponse)) {
            try {
                JSONObject jo = new JSONObject((String) clusterResponse.get("htmlresponse"));
                JSONObject jo_stats = jo.getJSONObject("stats");
                JSONObject jo_usageStats = jo.getJSONObject("usage_stats");
                // All nested objects and arrays are fetched before any output, so a reply that
                // lacks stats, usage_stats, hypervisor_types or rackable_units writes no lines at
                // all.
                JSONArray ja_hypervisor = jo.getJSONArray("hypervisor_types");
                JSONArray ja_block = jo.getJSONArray("rackable_units");
                int numBlock = ja_block.length();

                nutanixData.append("ClusterName").append("=").append(jo.getString("name")).append("\n");
                nutanixData.append("ClusterVersion").append("=").append(jo.getString("version")).append("\n");
                nutanixData.append("NoOfHosts").append("=").append(jo.getInt("num_nodes")).append("\n");
                nutanixData.append("CloudCluster").append("=").append(jo.getBoolean("cloudcluster")).append("\n");
                nutanixData.append("MultiCluster").append("=").append(jo.getBoolean("multicluster")).append("\n");
                // NoOfBlock is the number of rackable_units entries.
                nutanixData.append("NoOfBlock").append("=").append(numBlock).append("\n");
                // Only the first hypervisor type is reported; an empty array throws here, after
                // the earlier lines have been written.
                nutanixData.append("HyperVisorType").append("=").append(ja_hypervisor.getString(0)).append("\n");
                // Usage stats arrive as strings in parts per million and are turned into
                // percentages by NutanixUtil.ppmToPercentage; Integer.parseInt limits them to the
                // int range.
                nutanixData.append("ClusterCPUUsage").append("=").append(NutanixUtil.ppmToPercentage(Integer.parseInt(jo_stats.getString("hypervisor_cpu_usage_ppm")))).append("\n");
                nutanixData.append("ClusterMemoryUsage").append("=").append(NutanixUtil.ppmToPercentage(Integer.parseInt(jo_stats.getString("hypervisor_memory_usage_ppm")))).append("\n");

                String totalMemory = jo_usageStats.getString("storage.capacity_bytes");
                String usedMemory = jo_usageStats.getString("storage.usage_bytes");
                String freeMemory = jo_usageStats.getString("storage.free_bytes");

                // Byte counts are converted by NutanixUtil.convertBytes with unit code 3, the same
                // code used for host and disk sizes.
                nutanixData.append("TotalPhysicalMemory").append("=").append(NutanixUtil.convertBytes(3, Long.parseLong(totalMemory))).append("\n");
                nutanixData.append("PhysicalMemoryUsed").append("=").append(NutanixUtil.convertBytes(3, Long.parseLong(usedMemory))).append("\n");
                nutanixData.append("FreePhysicalMemory").append("=").append(NutanixUtil.convertBytes(3, Long.parseLong(freeMemory))).append("\n");

                nutanixData.append("ClusterIOPS").append("=").append(jo_stats.getString("controller_num_iops")).append("\n");
                nutanixData.append("ClusterReadIOPS").append("=").append(jo_stats.getString("controller_num_read_iops")).append("\n");
                nutanixData.append("ClusterWriteIOPS").append("=").append(jo_stats.getString("controller_num_write_iops")).append("\n");
                
                // Bandwidth stats are in kBps and use unit code 1 of NutanixUtil.convertBytes.
                nutanixData.append("ClusterIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(jo_stats.getString("controller_io_bandwidth_kBps")))).append("\n");
                nutanixData.append("ClusterReadIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(jo_stats.getString("controller_read_io_bandwidth_kBps")))).append("\n");
                nutanixData.append("ClusterWriteIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(jo_stats.getString("controller_write_io_bandwidth_kBps")))).append("\n");

                // Latency stats are in microseconds and are converted by NutanixUtil.microToMilli.
                nutanixData.append("ClusterIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(jo_stats.getString("controller_avg_io_latency_usecs")))).append("\n");
                nutanixData.append("ClusterReadIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(jo_stats.getString("controller_avg_read_io_latency_usecs")))).append("\n");
                nutanixData.append("ClusterWriteIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(jo_stats.getString("controller_avg_write_io_latency_usecs")))).append("\n");
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendClusterDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Cluster Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the HostDetails table: start marker, header row, one row per entity, end marker. The
     * markers and header are written even when the request failed, which gives an empty table.
     * Each row is built in its own buffer and appended only when complete, so a host with a
     * missing or malformed field is logged and left out without shifting other rows' columns.
     */
    private void appendHostDetails(HashMap<String, Object> hostResponse) {
        nutanixData.append("<--table HostDetails starts-->\n");
        // The column order here must match the order of values in each row. The last column,
        // display name, repeats the host name.
        nutanixData.append("HostUuid" + "\t|" + "HostName" + "\t|" + "HostIPAddress" + "\t|" + "HostHypervisorType" + "\t|" + "HostHypervisorState" + "\t|" + "NumberOfVMs" + "\t|" + "HostCPUUsage" + "\t|" + "HostCPUCapacity" + "\t|" + "HostMemoryUsage" + "\t|" + "HostMemoryCapacity" + "\t|" + "HostMemoryUsageValue" + "\t|" + "HostDiskUsage" + "\t|" + "HostDiskCapacity" + "\t|" + "HostIOPS" + "\t|" + "HostIOBandwidth" + "\t|" + "HostIOLatency" + "\t|" + "display name" + "\n");
        if(NutanixUtil.checkResponseCode(hostResponse)) {
            try {
                JSONObject jo = new JSONObject((String) hostResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        JSONObject jo_stats = jo_entities.getJSONObject("stats");
                        JSONObject jo_usage = jo_entities.getJSONObject("usage_stats");
                        StringBuilder nutanixHostDetails = new StringBuilder();
                        nutanixHostDetails.append(jo_entities.getString("uuid")).append("\t|");
                        nutanixHostDetails.append(jo_entities.getString("name")).append("\t|");
                        nutanixHostDetails.append(jo_entities.getString("hypervisor_address")).append("\t|");
                        nutanixHostDetails.append(jo_entities.getString("hypervisor_type")).append("\t|");
                        nutanixHostDetails.append(jo_entities.getString("hypervisor_state")).append("\t|");
                        nutanixHostDetails.append(jo_entities.getString("num_vms")).append("\t|");
                        // CPU usage in ppm becomes a percentage, and CPU capacity in Hz becomes
                        // GHz through NutanixUtil.hzToGHz.
                        nutanixHostDetails.append(NutanixUtil.ppmToPercentage(Integer.parseInt(jo_stats.getString("hypervisor_cpu_usage_ppm")))).append("\t|");
                        nutanixHostDetails.append(NutanixUtil.hzToGHz(Long.parseLong(jo_entities.getString("cpu_capacity_in_hz")))).append("\t|");
                        // Memory usage percent and capacity are kept as doubles so that
                        // NutanixUtil.calculateUsedValues can derive HostMemoryUsageValue from
                        // both.
                        double memoryUsage = NutanixUtil.ppmToPercentage(Integer.parseInt(jo_stats.getString("hypervisor_memory_usage_ppm")));
                        double memoryCapacity = NutanixUtil.convertBytes(3, Long.parseLong(jo_entities.getString("memory_capacity_in_bytes")));
                        nutanixHostDetails.append(memoryUsage).append("\t|");
                        nutanixHostDetails.append(memoryCapacity).append("\t|");
                        nutanixHostDetails.append(NutanixUtil.calculateUsedValues(memoryUsage, memoryCapacity)).append("\t|");
                        long hostDiskUsage = Long.parseLong(jo_usage.getString("storage.usage_bytes"));
                        long hostDiskCapacity = Long.parseLong(jo_usage.getString("storage.capacity_bytes"));
                        nutanixHostDetails.append(NutanixUtil.convertBytes(3, hostDiskUsage)).append("\t|");
                        nutanixHostDetails.append(NutanixUtil.convertBytes(3, hostDiskCapacity)).append("\t|");
                        // IOPS is copied as the raw string.
                        nutanixHostDetails.append(jo_stats.getString("controller_num_iops")).append("\t|");
                        long hostIOBandwidth = Long.parseLong(jo_stats.getString("controller_io_bandwidth_kBps"));
                        nutanixHostDetails.append(NutanixUtil.convertBytes(1, hostIOBandwidth)).append("\t|");
                        long hostIOLatency = Long.parseLong(jo_stats.getString("controller_avg_io_latency_usecs"));
                        nutanixHostDetails.append(NutanixUtil.microToMilli(hostIOLatency)).append("\t|");
                        // The host name again, as the display name column that ends the row.
                        nutanixHostDetails.append(jo_entities.getString("name")).append("\n");
                        nutanixData.append(nutanixHostDetails);
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: appendHostDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Host Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendHostDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Host Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--table HostDetails ends-->\n");
    }

    /**
     * Writes the DiskDetails table with the same marker, header and per-row pattern as the host
     * table; a disk whose row fails to build is skipped.
     */
    private void appendDiskDetails(HashMap<String, Object> diskResponse) {
        nutanixData.append("<--table DiskDetails starts-->\n");
        nutanixData.append("DiskId" + "\t|" + "DiskUuid" + "\t|" + "DiskName" + "\t|" + "DiskType" + "\t|" + "DiskStatus" + "\t|" + "DiskPath" + "\t|" + "DiskTotalSize" + "\t|" + "DiskFreeSize" + "\t|" + "DiskUsedSize" + "\t|" + "display name" + "\n");
        if(NutanixUtil.checkResponseCode(diskResponse)) {
            try {
                JSONObject jo = new JSONObject((String) diskResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        JSONObject jo_usageStats = jo_entities.getJSONObject("usage_stats");
                        JSONObject jo_diskHardware = jo_entities.getJSONObject("disk_hardware_config");
                        String diskId = jo_entities.getString("id");
                        String diskClusterUuid = jo_entities.getString("cluster_uuid");
                        // The cluster uuid followed by :: is removed wherever it appears: with
                        // cluster uuid abc-1 and id abc-1::42, the row gets 42. replaceAll treats
                        // the uuid as a regular expression.
                        diskId = diskId.replaceAll(diskClusterUuid + "::", "");
                        StringBuilder nutanixDiskDetails = new StringBuilder();
                        nutanixDiskDetails.append(diskId).append("\t|");
                        nutanixDiskDetails.append(jo_entities.getString("disk_uuid")).append("\t|");
                        // DiskName holds the hardware serial number, which is also written as the
                        // display name at the end of the row.
                        nutanixDiskDetails.append(jo_diskHardware.getString("serial_number")).append("\t|");
                        nutanixDiskDetails.append(jo_entities.getString("storage_tier_name")).append("\t|");
                        nutanixDiskDetails.append(jo_entities.getString("disk_status")).append("\t|");
                        nutanixDiskDetails.append(jo_entities.getString("mount_path")).append("\t|");
                        // Total, free and used sizes, in that order to match the header, each
                        // converted with unit code 3.
                        nutanixDiskDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.capacity_bytes")))).append("\t|");
                        nutanixDiskDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.free_bytes")))).append("\t|");
                        nutanixDiskDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.usage_bytes")))).append("\t|");
                        nutanixDiskDetails.append(jo_diskHardware.getString("serial_number")).append("\n");
                        nutanixData.append(nutanixDiskDetails);
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: appendDiskDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Disk Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendDiskDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Disk Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--table DiskDetails ends-->\n");
    }

    /**
     * Writes the StorageContainerDetails table. The three user size fields are optional: a missing
     * one still writes its tab-pipe separator, which leaves an empty cell and keeps the later
     * columns aligned.
     */
    private void appendStorageContainerDetails(HashMap<String, Object> storageContainerResponse) {
        nutanixData.append("<--table StorageContainerDetails starts-->\n");
        nutanixData.append("SCUuid" + "\t|" + "SCName" + "\t|" + "ReplicaFactor" + "\t|" + "SCTotalSize" + "\t|" + "SCFreeSize" + "\t|" + "SCUsedSize" + "\t|" + "display name" + "\n");
        if(NutanixUtil.checkResponseCode(storageContainerResponse)) {
            try {
                JSONObject jo = new JSONObject((String) storageContainerResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        JSONObject jo_usageStats = jo_entities.getJSONObject("usage_stats");
                        StringBuilder nuatnixStorageDetails = new StringBuilder();
                        nuatnixStorageDetails.append(jo_entities.getString("storage_container_uuid")).append("\t|");
                        nuatnixStorageDetails.append(jo_entities.getString("name")).append("\t|");
                        // The replication factor is copied as given.
                        nuatnixStorageDetails.append(jo_entities.getString("replication_factor")).append("\t|");
                        // storage.user_capacity_bytes fills SCTotalSize, storage.user_free_bytes
                        // fills SCFreeSize and storage.user_usage_bytes fills SCUsedSize.
                        if(jo_usageStats.has("storage.user_capacity_bytes")) {
                            nuatnixStorageDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.user_capacity_bytes")))).append("\t|");
                        } else {
                            nuatnixStorageDetails.append("\t|");
                        }
                        if(jo_usageStats.has("storage.user_free_bytes")) {
                            nuatnixStorageDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.user_free_bytes")))).append("\t|");
                        } else {
                            nuatnixStorageDetails.append("\t|");
                        }
                        if(jo_usageStats.has("storage.user_usage_bytes")) {
                            nuatnixStorageDetails.append(NutanixUtil.convertBytes(3, Long.parseLong(jo_usageStats.getString("storage.user_usage_bytes")))).append("\t|");
                        } else {
                            nuatnixStorageDetails.append("\t|");
                        }
                        nuatnixStorageDetails.append(jo_entities.getString("name")).append("\n");
                        nutanixData.append(nuatnixStorageDetails);
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: appendStorageContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Storage Container Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendStorageContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Storage Container Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--table StorageContainerDetails ends-->\n");
    }

    /**
     * Writes the NutanixVirtualMachine child resource block and then a TotalVM line. TotalVM is
     * the number of entities in the reply, counted before any row is parsed, so rows that fail
     * still count. It stays 0 when the reply fails or its body cannot be read.
     */
    private void appendVMDetails(HashMap<String, Object> vmResponse) {
        int vmCount = 0;
        // The markers are written in every mode, AddVMS 0 included, so the block is always present
        // even when it is empty.
        nutanixData.append("<--childresource NutanixVirtualMachine starts-->\n");
        if(NutanixUtil.checkResponseCode(vmResponse)) {
            try {
                JSONObject jo = new JSONObject((String) vmResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                vmCount = ja.length();
                if(monitorVMStatus == 2) {
                    // Mode 2 rows hold uuid, name and true for Monitor VMS.
                    nutanixData.append("Resource Name|Display Name|Monitor VMS\n");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo_entities = ja.getJSONObject(i);
                        try {
                            String vmUuid = jo_entities.getString("uuid");
                            StringBuilder nutanixVMDetails = new StringBuilder();
                            nutanixVMDetails.append(vmUuid).append("\t|");
                            nutanixVMDetails.append(jo_entities.getString("name")).append("\t|");
                            nutanixVMDetails.append(isVMMonitoringSupported).append("\n");
                            // Only mode 2 records VM-to-host pairs. A VM without host_uuid gets no
                            // entry, and a VM seen again overwrites its earlier host.
                            if(jo_entities.has("host_uuid")) {
                                vmHostDetails.put(vmUuid, jo_entities.getString("host_uuid"));
                            }
                            nutanixData.append(nutanixVMDetails);
                        } catch (Exception ex) {
                            AMLog.debug("NutanixDataCollector :: appendVMDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific VM Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                } else if(monitorVMStatus == 1) {
                    // Mode 1 rows add an availability flag and a root cause message.
                    nutanixData.append("Resource Name|Display Name|Monitor VMS|Availability|RCA Message\n");
                    for (int i = 0; i < ja.length(); i++) {
                        int vmAvailability = 0;
                        String vmRCAMessage = "";
                        JSONObject jo_entities = ja.getJSONObject(i);
                        try {
                            String vmName = jo_entities.getString("name");
                            String vmState = jo_entities.getString("power_state");
                            StringBuilder nutanixVMDetails = new StringBuilder();
                            nutanixVMDetails.append(jo_entities.getString("uuid")).append("\t|");
                            nutanixVMDetails.append(vmName).append("\t|");
                            nutanixVMDetails.append(isVMMonitoringSupported).append("\t|");
                            // The power states Off, Suspended and Paused, compared ignoring case
                            // (so OFF matches), mark the VM with availability 1 and a message that
                            // names the VM and its state. Any other state, for example On, leaves
                            // 0 and an empty message.
                            if ("Off".equalsIgnoreCase(vmState) || "Suspended".equalsIgnoreCase(vmState) || "Paused".equalsIgnoreCase(vmState)) {
                                vmAvailability = 1;
                                vmRCAMessage = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[]{vmName, vmState});
                            }
                            nutanixVMDetails.append(vmAvailability).append("\t|");
                            nutanixVMDetails.append(vmRCAMessage).append("\n");
                            nutanixData.append(nutanixVMDetails);
                        } catch (Exception ex) {
                            AMLog.debug("NutanixDataCollector :: appendVMDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific VM Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendVMDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending VM Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--childresource NutanixVirtualMachine ends-->\n");
        // Written after the end marker, so it is a plain key=value line of the parent output.
        nutanixData.append("TotalVM").append("=").append(vmCount).append("\n");
    }

    /**
     * Writes the EventDetails table, one row per event, with the placeholders in each message
     * filled from its context arrays. Unacknowledged events get - in both acknowledgement columns,
     * and events without affected_entities get - in that column.
     */
    private void appendEventDetails(HashMap<String, Object> eventsResponse) {
        nutanixData.append("<--table EventDetails starts-->\n");
        nutanixData.append("EventId" + "\t|" + "EventMessage" + "\t|" + "EventAffectedEntities" + "\t|" + "EventCreatedTimeStamp" + "\t|" + "EventAcknowledgedUser" + "\t|" + "EventAcknowledgedTimeStamp" + "\n");
        if(NutanixUtil.checkResponseCode(eventsResponse)) {
            try {
                JSONObject jo = new JSONObject((String) eventsResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        StringBuilder nutanixEventDetails = new StringBuilder();
                        nutanixEventDetails.append(jo_entities.getString("id")).append("\t|");
                        String eventMessage = jo_entities.getString("message");
                        // context_types and context_values are required; an event that lacks
                        // either is skipped.
                        JSONArray ja_contextType = jo_entities.getJSONArray("context_types");
                        JSONArray ja_contextValue = jo_entities.getJSONArray("context_values");
                        eventMessage = getProperEventMessage(eventMessage, ja_contextType, ja_contextValue);
                        nutanixEventDetails.append(eventMessage).append("\t|");
                        if(jo_entities.has("affected_entities")) {
                            JSONArray ja_affectedEntities = jo_entities.getJSONArray("affected_entities");
                            StringBuilder entities = new StringBuilder();
                            // Affected entity types are joined with commas, so entries of types A
                            // and B give A,B; an empty array gives an empty cell.
                            for (int j = 0; j < ja_affectedEntities.length(); j++) {
                                JSONObject jo_affectedEntities = ja_affectedEntities.getJSONObject(j);
                                if (j != 0) {
                                    entities.append(",");
                                }
                                entities.append(jo_affectedEntities.getString("entity_type"));
                            }
                            nutanixEventDetails.append(entities.toString()).append("\t|");
                        } else {
                            nutanixEventDetails.append("-\t|");
                        }
                        // Timestamps arrive as microsecond strings and are passed to
                        // NutanixUtil.timeStampToDate unchanged.
                        nutanixEventDetails.append(NutanixUtil.timeStampToDate(Long.parseLong(jo_entities.getString("created_time_stamp_in_usecs")))).append("\t|");
                        if(jo_entities.getBoolean("acknowledged")) {
                            nutanixEventDetails.append(jo_entities.getString("acknowledged_by_username")).append("\t|");
                            nutanixEventDetails.append(NutanixUtil.timeStampToDate(Long.parseLong(jo_entities.getString("acknowledged_time_stamp_in_usecs")))).append("\n");
                        } else {
                            nutanixEventDetails.append("-\t|-\n");
                        }
                        nutanixData.append(nutanixEventDetails);
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: appendEventDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Event Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendEventDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Event Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--table EventDetails ends-->\n");
    }

    /**
     * Writes the AlertDetails table from the alert reply, whose size callMain limits by count.
     * Resolved alerts older than the retention period are dropped, and unresolved alerts are
     * written whenever their fields parse. The resolution time, time taken and acknowledgement
     * cells hold - when they do not apply.
     */
    private void appendAlertDetails(HashMap<String, Object> alertResponse) {
        nutanixData.append("<--table AlertDetails starts-->\n");
        nutanixData.append("AlertId" + "\t|" + "AlertMessage" + "\t|" + "Severity" + "\t|" + "AlertAffectedEntities" + "\t|" + "CreatedTimeStamp" + "\t|" + "LastOccurrenceTimeStamp" + "\t|" + "Resolved" + "\t|" + "ResolvedTimeStamp" + "\t|" + "ResolvedTimeTaken" + "\t|" + "AutoResolved" + "\t|" + "AlertAcknowledgedUser" + "\t|" + "AlertAcknowledgedTimeStamp" + "\n");
        if(NutanixUtil.checkResponseCode(alertResponse)) {
            try {
                JSONObject jo = new JSONObject((String) alertResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        boolean isResolved = jo_entities.getBoolean("resolved");
                        long resolvedTimeUsecs = 0;
                        // Retention is checked first, so expired alerts skip the rest of the
                        // parsing. am.nutanix.alert.retention.days is read for each resolved
                        // alert, and a value that does not parse throws, which skips that alert.
                        if (isResolved) {
                            resolvedTimeUsecs = Long.parseLong(jo_entities.getString("resolved_time_stamp_in_usecs"));
                            long resolvedTimeMillis = resolvedTimeUsecs / 1000;
                            int retentionDays = Integer.parseInt(DBUtil.getGlobalConfigValue("am.nutanix.alert.retention.days"));
                            // Example: 7 days gives 604,800 s times 1000, which is 604,800,000 ms,
                            // so an alert resolved 8 days ago exceeds it and is skipped. The L
                            // suffix makes the final multiplication long.
                            long retentionMillis = retentionDays * 24 * 60 * 60 * 1000L;
                            if ((System.currentTimeMillis() - resolvedTimeMillis) > retentionMillis) {
                                continue;
                            }
                        }
                        StringBuilder nutanixAlertDetails = new StringBuilder();
                        nutanixAlertDetails.append(jo_entities.getString("id")).append("\t|");
                        String eventMessage = jo_entities.getString("message");
                        JSONArray ja_contextType = jo_entities.getJSONArray("context_types");
                        JSONArray ja_contextValue = jo_entities.getJSONArray("context_values");
                        eventMessage = getProperEventMessage(eventMessage, ja_contextType, ja_contextValue);
                        nutanixAlertDetails.append(eventMessage).append("\t|");
                        nutanixAlertDetails.append(jo_entities.getString("severity")).append("\t|");
                        if(jo_entities.has("affected_entities")) {
                            JSONArray ja_affectedEntities = jo_entities.getJSONArray("affected_entities");
                            StringBuilder entities = new StringBuilder();
                            for (int j = 0; j < ja_affectedEntities.length(); j++) {
                                JSONObject jo_affectedEntities = ja_affectedEntities.getJSONObject(j);
                                if (j != 0) {
                                    entities.append(",");
                                }
                                entities.append(jo_affectedEntities.getString("entity_type"));
                            }
                            nutanixAlertDetails.append(entities.toString()).append("\t|");
                        } else {
                            nutanixAlertDetails.append("-\t|");
                        }
                        long createdTime = Long.parseLong(jo_entities.getString("created_time_stamp_in_usecs"));
                        nutanixAlertDetails.append(NutanixUtil.timeStampToDate(createdTime)).append("\t|");
                        nutanixAlertDetails.append(NutanixUtil.timeStampToDate(Long.parseLong(jo_entities.getString("last_occurrence_time_stamp_in_usecs")))).append("\t|");
                        if (isResolved) {
                            nutanixAlertDetails.append("Yes\t|");
                            nutanixAlertDetails.append(NutanixUtil.timeStampToDate(resolvedTimeUsecs)).append("\t|");
                            // Time taken is resolved minus created in microseconds, divided by
                            // 1000 for FormatUtil.getDurationString: created 1,000,000 and
                            // resolved 61,000,000 give 60,000 ms.
                            nutanixAlertDetails.append(FormatUtil.getDurationString((resolvedTimeUsecs - createdTime) / 1000)).append("\t|");
                        } else {
                            nutanixAlertDetails.append("No\t|");
                            nutanixAlertDetails.append("-\t|");
                            nutanixAlertDetails.append("-\t|");
                        }
                        // auto_resolved is written as true or false.
                        nutanixAlertDetails.append(jo_entities.getBoolean("auto_resolved")).append("\t|");
                        if(jo_entities.getBoolean("acknowledged")) {
                            nutanixAlertDetails.append(jo_entities.getString("acknowledged_by_username")).append("\t|");
                            nutanixAlertDetails.append(NutanixUtil.timeStampToDate(Long.parseLong(jo_entities.getString("acknowledged_time_stamp_in_usecs")))).append("\n");
                        } else {
                            nutanixAlertDetails.append("-\t|-\n");
                        }
                        nutanixData.append(nutanixAlertDetails);
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: appendAlertDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Alert Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: appendAlertDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Alert Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        nutanixData.append("<--table AlertDetails ends-->\n");
    }

    /**
     * Builds, for each attached VM uuid, a list of tab-pipe rows (virtual disk id, capacity, used
     * bytes) from the virtual_disks reply and merges them into vmStorageDetails. Nothing is
     * written to nutanixData; the rows are read later through getVMDiskDetails. Because putAll
     * merges, a VM absent from this reply keeps the list stored by an earlier poll.
     */
    private void processVirtualDiskDetails(HashMap<String, Object> vmStorageResponse) {
        if(NutanixUtil.checkResponseCode(vmStorageResponse)) {
            try {
                JSONObject jo = new JSONObject((String) vmStorageResponse.get("htmlresponse"));
                JSONArray ja = jo.getJSONArray("entities");
                // The shared map is updated only after the response has parsed. A rejected or
                // malformed response keeps the previous disk details.
                ConcurrentHashMap<String, ArrayList<String>> newDetails = new ConcurrentHashMap<>();
                for (int i = 0; i < ja.length(); i++) {
                    StringBuilder str = new StringBuilder();
                    JSONObject jo_entities = ja.getJSONObject(i);
                    try {
                        JSONObject jo_stats = jo_entities.getJSONObject("stats");
                        // attached_vm_uuid is required; a disk without it throws here and is
                        // skipped with only a log line.
                        String vmUuid = jo_entities.getString("attached_vm_uuid");
                        str.append(jo_entities.getString("virtual_disk_id")).append("\t|");
                        // Capacity and user bytes use unit code 2 of NutanixUtil.convertBytes. A
                        // missing value leaves an empty cell but keeps the separator or the line
                        // end.
                        if(jo_entities.has("disk_capacity_in_bytes")) {
                            str.append(NutanixUtil.convertBytes(2, jo_entities.getLong("disk_capacity_in_bytes"))).append("\t|");
                        } else {
                            str.append("\t|");
                        }
                        if(jo_stats.has("controller_user_bytes")) {
                            str.append(NutanixUtil.convertBytes(2, jo_stats.getLong("controller_user_bytes"))).append("\n");
                        } else {
                            str.append("\n");
                        }
                        if(vmUuid != null) {
                            ArrayList<String> vmDiskDetails;
                            // Disks attached to the same VM build up in one list, in reply order.
                            if(newDetails.containsKey(vmUuid)) {
                                vmDiskDetails = newDetails.get(vmUuid);
                            } else {
                                vmDiskDetails = new ArrayList<>();
                            }
                            vmDiskDetails.add(str.toString());
                            newDetails.put(vmUuid, vmDiskDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.debug("NutanixDataCollector :: processVirtualDiskDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Virtual Disk Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
                        ex.getMessage();
                    }
                }
                // This runs only after the loop, so rows that failed inside the loop simply leave
                // their VM's list shorter.
                vmStorageDetails.putAll(newDetails);
            } catch (Exception e) {
                AMLog.debug("NutanixDataCollector :: processVirtualDiskDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending VM Storage Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces each {type} placeholder with the value at the same index: message Disk {disk_id}
     * failed, types [disk_id] and values [17] give Disk 17 failed. Arrays of different lengths
     * leave the message unchanged, and an error midway returns the replacements made so far.
     */
    private String getProperEventMessage(String eventMessage, JSONArray contextType, JSONArray contextValue) {
        try {
            if (contextType.length() == contextValue.length()) {
                for (int i = 0; i < contextType.length(); i++) {
                    eventMessage = eventMessage.replace("{" + contextType.getString(i) + "}", contextValue.getString(i));
                }
            }
        } catch (Exception e) {
            AMLog.debug("NutanixDataCollector :: getProperEventMessage() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in getting proper Event message Details. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return eventMessage;
    }

    /**
     * Returns the shared map itself, not a copy, so callers see later updates and any change they
     * make affects every collector.
     */
    public static HashMap<String, String> getVMHostDetails() {
        return vmHostDetails;
    }

    /**
     * Returns the stored list for the VM, which is the shared list rather than a copy, or a new
     * empty list when the VM has no recorded disks.
     */
    public static ArrayList<String> getVMDiskDetails(String vmUuid) {
        if(vmStorageDetails.containsKey(vmUuid)) {
            return vmStorageDetails.get(vmUuid);
        } else {
            return new ArrayList<>();
        }
    }
}
