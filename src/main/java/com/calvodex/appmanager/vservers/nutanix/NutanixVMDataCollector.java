/*
 * Collects monitoring data for one Nutanix virtual machine and returns it as newline-separated
 * key=value text, with disk rows in a marked table. callMain first hands the whole job to the v4
 * collector when v4 mode applies. Otherwise it runs CheckAuthentication, which fills the host,
 * port, proxy and request settings in instance fields and on the shared urlDC. It then fetches the
 * VM by its UUID and passes the response to appendVMDetails, which appends metrics and the disk
 * table to the shared buffer. Because these fields carry state between methods,
 * CheckAuthentication must run before the VM request is made.
 */
package com.calvodex.appmanager.vservers.nutanix;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.v4.NutanixV4VmCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NutanixVMDataCollector implements CustomDCInf, DiscoveryInterface {
    private int port, availability;
    private long resourceId;
    private String hostName, availmess;
    private boolean isProxyRequired;
    private Properties proxyProp;
    /**
     * Output buffer for one poll; callMain replaces it, and appendVMDetails and
     * appendVMStorageDetails append to it.
     */
    private StringBuffer nutanixVMData = new StringBuffer();
    /**
     * Configured once in CheckAuthentication (form data "G", Basic auth headers, response type
     * "J") and reused unchanged for the VM request in callMain.
     */
    private URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
    
    @Override
    public String callMain(Properties properties) {
        // In v4 mode the separate collector produces the entire result and nothing below runs.
        if (NutanixUtil.isV4ModeForVm(properties)) {
            return new NutanixV4VmCollector().callMain(properties);
        }
        Instant previousTime = Instant.now();
        // A fresh buffer keeps lines from an earlier poll out of this result.
        nutanixVMData = new StringBuffer();
        resourceId = Long.parseLong(properties.getProperty("resourceid"));
        // Besides checking credentials, this sets hostName, port, proxyProp, isProxyRequired and
        // the urlDC headers that the VM request below depends on.
        Properties authProps = CheckAuthentication(properties);
        // On failure only error lines are written, with script_health 1 and no response time. A
        // 401 also lands here, but with script_availability 0.
        if (SecurityUtil.isValid(authProps.getProperty("authentication")) && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
            String error = authProps.getProperty("error");

            nutanixVMData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
            nutanixVMData.append("script_message").append("=").append(error).append("\n");
            nutanixVMData.append("script_code").append("=").append("error").append("\n");
            nutanixVMData.append("custom_dc_error_message").append("=").append(error).append("\n");
            nutanixVMData.append("custom_dc_error_code").append("=").append("error").append("\n");
            nutanixVMData.append("script_health").append("=").append(1).append("\n");
            nutanixVMData.append("script_health_message").append("=").append(error).append("\n");

            return nutanixVMData.toString();
        }
        AMLog.logContainerDC("NutanixVMDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Started.");
        // Default message for a running VM; appendVMDetails replaces it when the VM is off,
        // suspended or paused.
        availmess = FormatUtil.getString("am.webclient.nutanix.vm.running");

        // The VM UUID is stored as the resource name, and the display name is reported as VMName.
        Properties displayNameProperties = DBQueryUtil.getDisplayNameResourceNameforResourceID(resourceId);
        String uuid = displayNameProperties.getProperty("ResourceName");
        String resourcename = displayNameProperties.getProperty("DisplayName");

        // Starts from the authentication result; the empty-UUID branch and appendVMDetails may
        // change it to 1.
        availability = Integer.parseInt(authProps.getProperty("script_availability"));
        if(SecurityUtil.isValid(uuid)){
        	urlDC.useHTTPClient5();
            urlDC.setMonitorType("NutanixVirtualMachine");
            // Requests the single VM at path "vms/<uuid>/", built with version argument 1.
            HashMap<String, Object> vmResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(1, "vms/" + uuid + "/"), isProxyRequired, proxyProp);
            appendVMDetails(uuid, resourcename, vmResponse);
        } else {
            availmess = FormatUtil.getString("am.webclient.nutanix.vm.uuid.empty");
            // Without a UUID no request is made and the VM is reported unavailable.
            availability = Integer.parseInt("1");
        }
        Instant currentTime = Instant.now();
        Duration timeElapsed = Duration.between(previousTime, currentTime);
        AMLog.debug("NutanixVMDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
        // The response time is the one measured by the authentication probe, not by the VM
        // request. Availability and the message are appended last, after any metric lines.
        nutanixVMData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
        nutanixVMData.append("script_availability").append("=").append(availability).append("\n");
        nutanixVMData.append("script_message").append("=").append(availmess).append("\n");
        return nutanixVMData.toString();
    }
    
    @Override
    public Properties discover(Properties properties) {
        // Discovery only validates the connection; it returns the same properties that callMain
        // reads.
        return CheckAuthentication(properties);
    }

    @Override
    public Properties CheckAuthentication(Properties cmdData) {
        if (NutanixUtil.isV4ModeForVm(cmdData)) {
            return new NutanixV4VmCollector().checkAuthentication(cmdData);
        }
        // These failure defaults are returned unchanged if anything in the try block throws; in
        // that case script_responsetime is not set.
        String TYPE = "failed";
        Properties properties = new Properties();
        String errorMessage = FormatUtil.getString("eum.dc.errorcode.7006");
        Integer availability = Integer.parseInt("1");

        try {
            hostName = cmdData.getProperty("HostName");
            // A missing or non-numeric Port throws NumberFormatException, which the catch below
            // turns into the failure defaults.
            port = Integer.parseInt(cmdData.getProperty("Port"));
            String userName = cmdData.getProperty("UserName");
            String password = cmdData.getProperty("Password");

            String encodexdPasswor = "Basic " + NutanixUtil.encodePassword(userName, password);

            // These settings stay on urlDC and also apply to the later per-VM request in callMain.
            urlDC.setFormSubmissionData("G");
            urlDC.setHeaders(NutanixUtil.headerValue(encodexdPasswor));
            urlDC.setResponseType("J");
            proxyProp = ProxyUtil.proxyCheck(hostName);
            // A proxy is used only when proxyCheck returns a valid, non-empty property set.
            isProxyRequired = !(!SecurityUtil.isValid(proxyProp) || proxyProp.isEmpty());
            long startTime = System.currentTimeMillis();

            urlDC.useHTTPClient5();
            urlDC.setMonitorType("NutanixVirtualMachine");
            // The VM list endpoint "vms/" serves as the credential probe.
            HashMap<String, Object> vmResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(1, "vms/"), isProxyRequired, proxyProp);

            long responseTime = System.currentTimeMillis();
            // The response code is read as a String; if it is missing, parsing throws and the
            // catch leaves the failure defaults in place.
            int responseCode = Integer.parseInt((String)vmResponse.get("responsecode"));
            if (responseCode == 200) {
                TYPE = "passed";
                errorMessage = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                availability = Integer.parseInt("0");
            } else if (responseCode == 401) {
                errorMessage = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                availability = Integer.parseInt("0");
            } else {
                // The response's error value is used as a message key and formatted with the host
                // name.
                errorMessage = FormatUtil.getString((String)vmResponse.get("error"), new String[] { hostName });
            }
            // Elapsed milliseconds; for example, a start of 1000 and an end of 1250 give "250".
            properties.setProperty("script_responsetime", String.valueOf(responseTime - startTime));
            if ("passed".equalsIgnoreCase(TYPE)) {
                AMLog.debug("NutanixVMDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Connection Established.");
            } else {
                AMLog.debug("NutanixVMDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Unable to connect to Perform Data Collection. Error Message: " + errorMessage);
            }
        } catch (Exception ex) {
            AMLog.debug("NutanixVMDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while performing Check Authentication. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }

        // Set after the try block so all three keys are present even when an exception occurred.
        properties.setProperty("authentication", TYPE);
        properties.setProperty("error", errorMessage);
        properties.setProperty("script_availability", String.valueOf(availability));
        return properties;
    }
    
    private void appendVMDetails(String uuid, String resourcename, HashMap<String, Object> vmDataMap) {
        // If NutanixUtil.checkResponseCode rejects the response, nothing is appended and
        // availability stays as callMain set it.
        if (NutanixUtil.checkResponseCode(vmDataMap)) {
            try {
                JSONObject vmDataJSON = new JSONObject((String)vmDataMap.get("htmlresponse"));
                // A missing stats object or ipAddresses array throws before any line is written;
                // the catch below then leaves only callMain's closing lines.
                JSONObject stats = vmDataJSON.getJSONObject("stats");
                JSONArray ipAddresses = vmDataJSON.getJSONArray("ipAddresses");
                nutanixVMData.append("UUID").append("=").append(uuid).append("\n");
                nutanixVMData.append("VMName").append("=").append(resourcename).append("\n");
                String vmState = vmDataJSON.getString("powerState");
                nutanixVMData.append("VMState").append("=").append(vmState).append("\n");
                // Only Off, Suspended and Paused (in any case) count as not running. Every other
                // state, including unknown ones, is collected as running.
                if (!"Off".equalsIgnoreCase(vmState) && !"Suspended".equalsIgnoreCase(vmState) && !"Paused".equalsIgnoreCase(vmState)) {
                    // A later exception, such as a missing hostName key, leaves the lines already
                    // appended in the output and skips the rest.
                    nutanixVMData.append("HostName").append("=").append(vmDataJSON.getString("hostName")).append("\n");
                    if (vmDataJSON.has("numVCpus")) {
                        nutanixVMData.append("NumofVCPUs").append("=").append(vmDataJSON.getString("numVCpus")).append("\n");
                    }
                    if (stats.has("hypervisor_cpu_usage_ppm")) {
                        // The parts-per-million value is converted by NutanixUtil.ppmToPercentage.
                        nutanixVMData.append("VMCPUUsage").append("=").append(NutanixUtil.ppmToPercentage(stats.getInt("hypervisor_cpu_usage_ppm"))).append("\n");
                    }
                    if (vmDataJSON.has("memoryCapacityInBytes")) {
                        nutanixVMData.append("VMMemory").append("=").append(NutanixUtil.convertBytes(3, Long.parseLong(vmDataJSON.getString("memoryCapacityInBytes")))).append("\n");
                    }
                    if (stats.has("memory_usage_ppm")) {
                        nutanixVMData.append("VMMemoryUsage").append("=").append(NutanixUtil.ppmToPercentage(stats.getInt("memory_usage_ppm"))).append("\n");
                    }
                    // Stats reported as "-1" are skipped. A key missing from stats throws inside
                    // isNotEmptyCheck and ends metric collection.
                    if (isNotEmptyCheck("controller_num_iops", stats)) {
                        nutanixVMData.append("ControllerIOPS").append("=").append(stats.get("controller_num_iops")).append("\n");
                    }
                    if (isNotEmptyCheck("controller_num_read_iops", stats)) {
                        nutanixVMData.append("ControllerReadIOPS").append("=").append(stats.get("controller_num_read_iops")).append("\n");
                    }
                    if (isNotEmptyCheck("controller_num_write_iops", stats)) {
                        nutanixVMData.append("ControllerWriteIOPS").append("=").append(stats.get("controller_num_write_iops")).append("\n");
                    }
                    if (isNotEmptyCheck("controller_io_bandwidth_kBps", stats)) {
                        // Long.parseLong needs an integer string, so a decimal value throws and
                        // aborts the remaining metrics.
                        nutanixVMData.append("ControllerIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(stats.getString("controller_io_bandwidth_kBps")))).append("\n");
                    }
                    if (isNotEmptyCheck("controller_read_io_bandwidth_kBps", stats)) {
                        nutanixVMData.append("ControllerReadIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(stats.getString("controller_read_io_bandwidth_kBps")))).append("\n");
                    }
                    if (isNotEmptyCheck("controller_write_io_bandwidth_kBps", stats)) {
                        nutanixVMData.append("ControllerWriteIOBandwidth").append("=").append(NutanixUtil.convertBytes(1, Long.parseLong(stats.getString("controller_write_io_bandwidth_kBps")))).append("\n");
                    }
                    if (isNotEmptyCheck("controller_avg_io_latency_usecs", stats)) {
                        nutanixVMData.append("ControllerIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(stats.getString("controller_avg_io_latency_usecs")))).append("\n");
                    }
                    if (isNotEmptyCheck("controller_avg_read_io_latency_usecs", stats)) {
                        nutanixVMData.append("ControllerReadIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(stats.getString("controller_avg_read_io_latency_usecs")))).append("\n");
                    }
                    if (isNotEmptyCheck("controller_avg_write_io_latency_usecs", stats)) {
                        nutanixVMData.append("ControllerWriteIOLatency").append("=").append(NutanixUtil.microToMilli(Long.parseLong(stats.getString("controller_avg_write_io_latency_usecs")))).append("\n");
                    }

                    // Only the first address is reported, even when the VM has several.
                    if (!ipAddresses.isEmpty()) {
                        nutanixVMData.append("VMIPAddress").append("=").append(ipAddresses.get(0)).append("\n");
                    }
                    // The disk table is added only for running VMs, after all scalar metrics.
                    appendVMStorageDetails(uuid);
                } else {
                    // A non-running VM is marked unavailable, with a message naming the VM and its
                    // state.
                    availability = Integer.parseInt("1");
                    availmess = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[] { resourcename, vmState });
                }
            } catch (Exception e) {
                // The raw response is logged for diagnosis. The exception is not rethrown, so
                // callMain still returns whatever was appended.
                AMLog.debug("Nutanix VM :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception VM Details" + e.getMessage() + " :: vmResponse" + vmDataMap.get("htmlresponse"));
                e.printStackTrace();
            }
        }
    }
    
    // A stat value of "-1" means the metric is not available
    private static Boolean isNotEmptyCheck(String key, JSONObject jsonData) {
        // getString throws when the key is absent, and the caller's catch handles it. The
        // comparison with "-1" ignores case.
        return !jsonData.getString(key).equalsIgnoreCase("-1");
    }
    
    private void appendVMStorageDetails(String uuid) {
        // The start and end marker lines delimit the table. The header columns are separated by a
        // tab and a pipe, and each row must follow the same layout.
        nutanixVMData.append("<--table DiskDetails starts-->\n");
        nutanixVMData.append("DiskId\t|TotalDiskSize\t|UsedDiskSize\n");
        // Rows from NutanixDataCollector.getVMDiskDetails are appended exactly as returned; no
        // separator is added, so each entry must carry its own line ending.
        ArrayList<String> diskDetailList = NutanixDataCollector.getVMDiskDetails(uuid);
        // An empty list still yields the markers and the header, which gives an empty table.
        if (!diskDetailList.isEmpty()) {
            Iterator<String> itr = diskDetailList.iterator();
            while (itr.hasNext()) {
                nutanixVMData.append(itr.next());
            }
        }
        nutanixVMData.append("<--table DiskDetails ends-->\n");
    }
}
