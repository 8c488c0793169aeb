/*
 * Polls one Compute Engine instance and builds its monitoring result as newline-separated
 * key=value lines. callMain checks the identifying properties and calls CheckAuthentication, which
 * requests the instance resource through GCPUtil and stores the parsed reply in the jsObj and
 * urlResponse fields. callMain then reads jsObj for identity and status, and getConfigurationData
 * reads it for configuration keys. Both add tag values to replaceTagValues, which
 * GCPFrameworkUtil.getData receives, and checkAgentInstalled inspects that call's output. Because
 * state lives in fields, CheckAuthentication must run before getConfigurationData, and
 * getConfigurationData must run before the framework call.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.googlecloudplatform.util.GCPFrameworkUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComputeEngineDataCollector implements CustomDCInf {
    /**
     * Shared helper taken from GCPUtil.getInstance in the constructor, used for the authentication
     * request and date formatting.
     */
    GCPUtil gcpUtil = null;
    /**
     * Raw reply details from the last CheckAuthentication call; used only in log lines.
     */
    Map<String, Object> urlResponse = new HashMap<String, Object>();
    /**
     * Placeholder-to-value map filled by callMain and getConfigurationData, then handed to
     * GCPFrameworkUtil.getData; entries from earlier polls stay unless overwritten.
     */
    Map<String, String> replaceTagValues = new HashMap<String, String>();
    /**
     * Parsed instance resource from the last CheckAuthentication; kept from the previous call when
     * the reply map has no "jsObj" entry.
     */
    JSONObject jsObj = new JSONObject();

    public ComputeEngineDataCollector() {
        gcpUtil = GCPUtil.getInstance();
    }

    /**
     * Builds the instances path from ProjectID, Zone and InstanceName and returns the "authresult"
     * Properties from the child check, caching the reply pieces in fields as a side effect.
     */
    public Properties CheckAuthentication(Properties props) {
        String instanceID = props.getProperty("InstanceName");
        String projectID = props.getProperty("ProjectID");
        String zone = props.getProperty("Zone");

        String path = "/compute/v1/projects/"+projectID+"/zones/"+zone+"/"+"instances/"+instanceID;
        Map<String, Object> childCheckAuth = gcpUtil.childCheckAuthentication(props, "www.googleapis.com", "GET", path, null);
        Properties authresult = (Properties)childCheckAuth.get("authresult");

        // Fields are replaced only when the keys are present, so callMain may see a previous
        // poll's response.
        if(childCheckAuth.containsKey("urlResponse")) {
            urlResponse = (HashMap)childCheckAuth.get("urlResponse");
        }
        if(childCheckAuth.containsKey("jsObj")) {
            jsObj = (JSONObject)childCheckAuth.get("jsObj");
        }
        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+props.getProperty("resourceid")+" :: ComputeEngineDataCollector.CheckAuthentication() :: Auth result : "+authresult.toString());

        return authresult;
    }

    /**
     * Returns key=value lines; script_availability starts at "1" and is set to "0" only on the
     * fully collected path or when a deleted instance has the Stop action.
     */
    public String callMain(Properties props) {
        String scriptAvailability = "1";
        StringBuilder toReturn = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();

        long resourceID = Long.parseLong(props.getProperty("resourceid"));
        String instanceID = props.getProperty("InstanceName");
        String projectID = props.getProperty("ProjectID");
        String zone = props.getProperty("Zone");
        String id = props.getProperty("InstanceID");

        // Any of the four properties null or blank skips collection; the output is then an
        // invalid-arguments script_message plus script_availability=1.
        if(instanceID == null || projectID == null || zone == null || id == null || "".equals(instanceID.trim()) || "".equals(projectID.trim()) || "".equals(zone.trim()) || "".equals(id.trim()) ) {
            toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
        } else {
            try {
                Properties checkAuthProps = CheckAuthentication(props);

                // A failed check splits into two cases: an OAuth provider failure (health "down")
                // or an error body in jsObj.
                if(!"passed".equals(checkAuthProps.getProperty("authentication"))){
                    // The OAuth case returns at once with health 1, the check's error text and
                    // availability 0, never reading jsObj.
                    if(checkAuthProps.getProperty("health") != null && "down".equals(checkAuthProps.getProperty("health"))){
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" :: Error in selected Oauth Provider.");
                        toReturn.append("script_health").append("=").append("1").append("\n");
                        toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");
                        toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
                        toReturn.append("script_availability").append("=").append("0").append("\n");

                        return toReturn.toString();
                    }

                    String errMsg=FormatUtil.getString("am.webclient.gcp.msg.no.response.data");
                    // An error body is expected as {"error":{"message":...}}; if jsObj lacks
                    // "error", getJSONObject throws and the outer catch handles it.
                    if(jsObj != null && jsObj.length() > 0) {
                        JSONObject error = jsObj.getJSONObject("error");
                        errMsg=error.getString("message");

                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" :: Authentication failed :: URL Response : "+urlResponse.toString());

                        // A "not found" message marks the instance DELETED; other messages fall
                        // through and are reported as a plain script_message.
                        if(errMsg.contains("not found")) {
                            toReturn.append("Status=").append("DELETED").append("\n");
                            // Both settings must match (Stop and True) to set availability "0" and
                            // report through custom_dc_error_message; otherwise the text goes to
                            // script_message and availability stays "1".
                            if ("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction"))
                                    && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))) {
                                scriptAvailability = "0";
                                toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.compute.msg.instance.not.found")).append(" : ").append(errMsg).append("\n");
                            }
                            else {
                                toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.compute.msg.instance.not.found")).append(" : ").append(errMsg).append("\n");
                            }
                            toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                            return toReturn.toString();
                        }
                    }

                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                    toReturn.append("script_message").append("=").append(errMsg).append("\n");
                    return toReturn.toString();
                }

                // The API answered by name, so a different numeric id means the monitored instance
                // was replaced by another with the same name; it is reported as deleted.
                if(!id.equals(jsObj.getString("id"))) {
                    toReturn.append("Status=").append("DELETED").append("\n");
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" : "+id+" not found, instance deleted");

                    if ("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction"))
                            && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))) {
                        scriptAvailability = "0";
                        toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.compute.msg.instance.not.found")).append("\n");
                    }
                    else {
                        toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.compute.msg.instance.not.found")).append("\n");
                    }

                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                    return toReturn.toString();
                }

                // getString throws if "status" is missing, which drops to the outer catch with
                // availability "1".
                String status = jsObj.getString("status");

                toReturn.append("InstanceName=").append(instanceID).append("\n");
                toReturn.append("ProjectID=").append(projectID).append("\n");
                toReturn.append("Zone=").append(zone).append("\n");
                toReturn.append("InstanceID=").append(id).append("\n");
                toReturn.append("Status=").append(status).append("\n");

                // These tags must be set before the framework call below, which substitutes them
                // into its requests.
                replaceTagValues.put("##project##", projectID);
                replaceTagValues.put("##zone##", zone);
                replaceTagValues.put("##resourcename##", instanceID);
                replaceTagValues.put("##instanceid##", id);
                // Appended before the TERMINATED check, so a stopped instance still reports its
                // configuration.
                toReturn.append(this.getConfigurationData(resourceID));

                // A terminated instance skips metric collection and returns with availability "1".
                if("TERMINATED".equalsIgnoreCase(status)) {
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" : "+id+" terminated, DC stopped");
                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                    toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.compute.msg.instance.terminated")).append("\n");
                    return toReturn.toString();
                }

                try {
                    // Failures here are caught locally, so configuration lines already appended
                    // are kept and availability still becomes "0" below.
                    Map<String, Object> frameworkOutput = GCPFrameworkUtil.getInstance().getData(props, replaceTagValues, false);
                    String confOutput = (String) frameworkOutput.get("ConfOutput");

                    // A framework error does not stop processing; it is collected and emitted as
                    // custom_dc_error_code/custom_dc_error_message at the end.
                    if(frameworkOutput.get("Error") != null){
                        errorMsg.append((String) frameworkOutput.get("Error"));
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" :: Framework Output Error : "+errorMsg);
                    }
                    toReturn.append(confOutput);
                    // isAgentInstalled follows the metric lines it was derived from.
                    toReturn.append("isAgentInstalled").append("=").append(this.checkAgentInstalled(confOutput, resourceID) ? "True" : "False").append("\n");
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" :: Error getting framework data :: Error - "+exc.getMessage());
                }

                // Reached only after the instance was found, matched by id and not terminated.
                scriptAvailability = "0";
            } catch(Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.callMain() :: Instance : "+instanceID+" :: Error decoding URL response :: URL Response : "+urlResponse.toString()+" :: Error - "+e.getMessage());
            }
        }

        // errorMsg is filled only from the framework's "Error" entry.
        if(errorMsg.length() > 0) {
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
            toReturn.append("custom_dc_error_message").append("=").append(errorMsg.toString()).append("\n");
        }

        toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return toReturn.toString();
    }

    /**
     * Reads jsObj from the last CheckAuthentication and emits seven configuration keys, each empty
     * when its value could not be read; also records the machine type and disk names as tags.
     */
    public String getConfigurationData(long resourceID) {
        StringBuilder toReturn = new StringBuilder();

        String machine = "";
        String startRestricted = "";
        String deletionProtection = "";
        String creationTimestamp = "";
        String cpuPlatform = "";
        String externalIP = "";
        String osPlatform = "";
        StringBuilder disks = new StringBuilder();

        try {
            machine = jsObj.getString("machineType");
            // Keeps the text after "machineTypes/": ".../zones/z/machineTypes/n1-standard-1"
            // becomes "machineTypes/n1-standard-1", then "n1-standard-1"; without "machineTypes"
            // substring(-1) throws and the outer catch leaves later values empty.
            machine = machine.substring(machine.indexOf("machineTypes"), machine.length());
            machine = machine.substring(machine.indexOf("/") + 1, machine.length());
            // Gives "true" or "false" when the key exists, else "".
            startRestricted = (jsObj.has("startRestricted") ? Boolean.valueOf(jsObj.getBoolean("startRestricted")) : "").toString();
            deletionProtection = (jsObj.has("deletionProtection") ? Boolean.valueOf(jsObj.getBoolean("deletionProtection")) : "").toString();
            String timeStamp = jsObj.getString("creationTimestamp");
            creationTimestamp = gcpUtil.getFormattedDate(timeStamp);
            cpuPlatform = jsObj.has("cpuPlatform") ? jsObj.getString("cpuPlatform") : "";

            JSONArray networkInterfaces = jsObj.getJSONArray("networkInterfaces");

            try{
                // Only the first network interface is examined; failures here are logged and the
                // rest of the configuration is still read.
                JSONObject network = networkInterfaces.getJSONObject(0);
                if(network.has("accessConfigs")) {
                    JSONArray accessConfigs = network.getJSONArray("accessConfigs");
                    for(int i = 0; i < accessConfigs.length(); i++) {
                        JSONObject externalNetwork = accessConfigs.getJSONObject(i);
                        String networkName = externalNetwork.getString("name");
                        // Two spellings of the access config name are accepted, compared ignoring
                        // case.
                        if("External NAT".equalsIgnoreCase(networkName) || "external-nat".equalsIgnoreCase(networkName)) {
                            try {
                                // Stops at the first matching config that has natIP; a match
                                // without natIP is logged and the loop moves on.
                                externalIP = externalNetwork.getString("natIP");
                                break;
                            } catch(Exception ext) {
                                AMLog.logCloudMonitorInfo("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.getConfigurationData() :: Error getting External IP :: Error - "+ext.getMessage());
                            }
                        }
                    }
                }
            } catch(Exception ex){
                ex.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.getConfigurationData() :: Error getting External IP :: Error - "+ex.getMessage());
            }

            // Linux is the default, replaced only when the boot disk lists a WINDOWS guest OS
            // feature.
            osPlatform = FormatUtil.getString("Linux");

            JSONArray diskList = jsObj.getJSONArray("disks");
            for(int i = 0; i < diskList.length(); i++) {
                JSONObject diskInfo = diskList.getJSONObject(i);
                String diskSource = diskInfo.getString("source");
                // Keeps the last path segment with a trailing comma, so disks ".../disk-a" and
                // ".../disk-b" give "disk-a,disk-b,".
                disks.append(diskSource.substring(diskSource.lastIndexOf("/") + 1) + ",");
                // Only the boot disk's guestOsFeatures are checked; a missing list is logged and
                // osPlatform keeps its current value.
                if(diskInfo.getBoolean("boot")) {
                    try{
                        JSONArray guestOSList = diskInfo.getJSONArray("guestOsFeatures");
                        for(int j = 0; j < guestOSList.length(); j++) {
                            JSONObject guestOSObject = guestOSList.getJSONObject(j);
                            String guestOS = guestOSObject.getString("type");
                            if("WINDOWS".equalsIgnoreCase(guestOS)){
                                osPlatform = FormatUtil.getString("Windows");
                                break;
                            }
                        }
                    } catch(Exception ex) {
                        AMLog.logCloudMonitorInfo("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.getConfigurationData() :: Error getting Guest OS Platform :: Error - "+ex.getMessage());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        toReturn.append("MachineType=").append(machine).append("\n");
        toReturn.append("StartRestricted=").append(startRestricted).append("\n");
        toReturn.append("DeletionProtection=").append(deletionProtection).append("\n");
        toReturn.append("CreationTimestamp=").append(creationTimestamp).append("\n");
        toReturn.append("cpuPlatform=").append(cpuPlatform).append("\n");
        toReturn.append("osPlatform=").append(osPlatform).append("\n");
        toReturn.append("ExternalIP=").append(externalIP).append("\n");

        // Set outside the try so both tags always exist, possibly empty, before the framework
        // call.
        replaceTagValues.put("##machinetype##", machine);
        replaceTagValues.put("###diskname###", disks.toString());

        return toReturn.toString();
    }

    /**
     * Returns false only when the CpuUtilization value is non-empty and the MemoryUtilization
     * value is empty.
     */
    public boolean checkAgentInstalled(String confOutput, long resourceID) {
        // Starts true, so any parsing failure, including a null confOutput, reports the agent as
        // installed.
        boolean result = true;
        try {
            int cpuIndex = confOutput.indexOf("CpuUtilization");
            int memoryIndex = confOutput.indexOf("MemoryUtilization");

            // Each value runs from the first "=" after its key to the next newline:
            // "CpuUtilization=12.5\nMemoryUtilization=\n" gives cpu "12.5" and memory "", so the
            // result is false.
            String cpu = confOutput.substring(confOutput.indexOf("=", cpuIndex) + 1, confOutput.indexOf("\n", cpuIndex));
            String memory = confOutput.substring(confOutput.indexOf("=", memoryIndex) + 1, confOutput.indexOf("\n", memoryIndex));

            // CPU data present without memory data means the monitoring agent is missing
            if(cpu != null && !cpu.isEmpty() && (memory == null || memory.isEmpty())) {
                result = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: ComputeEngineDataCollector.checkAgentInstalled() :: Error checking agent install status :: Error - "+e.getMessage());
        }
        return result;
    }
}
