/*
 * Collects monitoring data for one Oracle Cloud compute instance and returns it as
 * newline-separated key=value lines. callMain authenticates, builds the region's iaas and
 * telemetry host names with their proxy settings and a request signer, then calls
 * setInstanceInformation, which fetches the instance and lets getInstanceData write its fields and
 * store status, compartment and image OCID back into configProps. setReplaceTags then lists
 * attachments to fill placeholder values, which go with the hosts, proxies and signer to
 * OCIFrameworkUtil.getData for the metrics. The instance fields carry state between these calls,
 * so the instance lookup must run before setReplaceTags, whose query needs
 * instanceCompartmentOCID.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.Instance;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Data collector fetches the performance metrics for Oracle Cloud Instance Monitor
 */
public class OracleCloudVMMainDataCollector implements CustomDCInf {
    /**
     * Set from the "Region" property at the start of each callMain and used both in the host names
     * and in the Region output line.
     */
    private String region = "";
    private OracleCloudUtil cloudUtil = null;
    /**
     * Built per call as "iaas.<region>.oraclecloud.com"; every attachment and instance request
     * goes to this host.
     */
    private String iaashost = "";
    private RequestSigner signer;
    /**
     * Proxy settings keyed by host name; both the iaas and telemetry entries are filled before any
     * request is made, since each request looks its host up here.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
    /**
     * Becomes true once setInstanceInformation has parsed a non-null Instance; callMain needs it,
     * together with a non-blank compartment, to take the data-collection branch.
     */
    private boolean isInstanceFound = false;
    private String resourceId = null;
    /**
     * Filled by getInstanceData from the API response and required as the compartmentId query
     * parameter in setReplaceTags.
     */
    private String instanceCompartmentOCID = null;
    /**
     * Placeholder-to-value map handed to OCIFrameworkUtil.getData; the instance, image and
     * compartment tags use two hashes on each side while the attachment tags use three, and the
     * keys must match exactly.
     */
    private HashMap<String, String> replaceTagValues = new HashMap<String, String>();
    /**
     * Stays "-" unless the stored configuration lookup or a boot volume attachment lookup replaces
     * it.
     */
    private String bootVolumeOCID = "-";

    @Override
    public Properties CheckAuthentication(Properties configProps) {
        // Delegates to the OracleCloudUtil singleton; callMain only checks the returned
        // "authentication" property for "passed" and otherwise reports its "error" property.
        return OracleCloudUtil.getInstance().CheckAuthentication(configProps);
    }

    /**
     * Data collection
     * @param configProps
     * @return collected data
     */
    @Override
    public String callMain(Properties configProps) {
        // Remains 0 unless a failure or not-running branch sets it to 1.
        int availability = 0;
        StringBuffer monitorData = new StringBuffer();
        Properties authProperties = CheckAuthentication(configProps);
        region = configProps.getProperty("Region");
        // Switches the shared formatter to GMT on each call, before any dates are parsed.
        OracleCloudConstants.SIMPLEDATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        // For example, region "us-ashburn-1" gives "iaas.us-ashburn-1.oraclecloud.com"; a null
        // region makes concat throw here, outside the try block.
        iaashost = "iaas.".concat(region).concat(".oraclecloud.com");
        String telemetryHost = "telemetry.".concat(region).concat(".oraclecloud.com");
        try {
            if ("passed".equals(authProperties.getProperty("authentication"))) {
                //Proceed with the data collection
                resourceId = configProps.getProperty("resourceid");
                AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::callMain()::Authenticated and data collection is initiated.");
                cloudUtil = OracleCloudUtil.getInstance();
                proxyChecks.put(iaashost, ProxyUtil.proxyCheck(iaashost));
                proxyChecks.put(telemetryHost, ProxyUtil.proxyCheck(telemetryHost));
                // A null signer skips all requests and reports the "notsigned" message with
                // availability 1.
                signer = cloudUtil.getRequestSigner(configProps);
                if (signer != null) {
                    String instanceOCID = configProps.getProperty("VMInstanceID");
                    String actionOnTerminatedResources = configProps.getProperty("ActionOnTerminatedResources");
                    // Must run before the check below, because it sets isInstanceFound and the
                    // compartment OCID and writes status and imageOCID into configProps.
                    String instanceInformation = setInstanceInformation(instanceOCID, configProps);
                    if (isInstanceFound && instanceCompartmentOCID != null && !instanceCompartmentOCID.trim().equals("")) {
                        // Read back from configProps, where getInstanceData stored the image id or
                        // an empty string when the instance has none.
                        String imageOCID = configProps.getProperty("imageOCID");
                        replaceTagValues.put("##instanceOCID##", instanceOCID);
                        replaceTagValues.put("##imageOCID##", imageOCID);
                        replaceTagValues.put("##instanceCompartmentOCID##", instanceCompartmentOCID);
                        // Holds the lifecycle state that getInstanceData copied from the instance;
                        // a blank value leads to the "not available" message with availability 1.
                        String status = configProps.getProperty("status");
                        if (status != null && !status.trim().equals("")) {
                            monitorData.append(instanceInformation);//data collected from instance resource
                            //framing replace tag values for vnic ocids
                            setReplaceTags(instanceOCID, "vnicAttachments", "vnicId", "vnicOCID");
                            //framing replace tag values for volume ocids
                            setReplaceTags(instanceOCID, "volumeAttachments", "volumeId", "volumeOCID");
                            //framing replace tag value for boot volume ocids
                            bootVolumeOCID = DBUtil.getConfigurationDetails(resourceId, "80067");
                            // A stored boot-volume OCID for this resource takes precedence; only
                            // when it is null or blank is bootVolumeAttachments queried, which may
                            // overwrite the bootVolumeOCID field.
                            if (bootVolumeOCID != null && !bootVolumeOCID.trim().equals(""))
                                replaceTagValues.put("###bootVolumeOCID###", bootVolumeOCID);
                            else
                                setReplaceTags(instanceOCID, "bootVolumeAttachments", "bootVolumeId", "bootVolumeOCID");
                            // Prints whatever bootVolumeOCID holds now: the stored value, the last
                            // attached boot volume id, or the blank stored value when no boot
                            // volume is attached.
                            monitorData.append("BootVolumeOCID").append("=").append(bootVolumeOCID).append("\n");
                            // Identifies the monitor type, its definition file and the poll
                            // interval for the framework call.
                            HashMap<String, String> keys = new HashMap<String, String>();
                            keys.put("MonitorType", "OracleCloudInstance");
                            keys.put("FILENAME", "OracleCloudCompute.xml");
                            keys.put("pollinterval", configProps.getProperty("pollintervalinmin"));
                            //calling the OCIFrameworkUtil class to get data.
                            monitorData.append(OCIFrameworkUtil.getInstance().getData(configProps, replaceTagValues, iaashost, proxyChecks, signer,
                                    telemetryHost, keys));
                            // Read only after getData returns, so it reflects configProps at that
                            // point.
                            String errorMessage = configProps.getProperty("error");
                            AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::callMain()::Data collection is successfull");
                            // Any state other than RUNNING marks availability 1; for example
                            // status "STOPPED" yields the instance-down message for STOPPED,
                            // followed after "<br>" by any error message.
                            if (!"RUNNING".equals(status)) {
                                StringBuilder notRunningMsg = new StringBuilder(FormatUtil.getString("am.oraclecloud.compute.instancestate.down.dcmsg", new String[]{status}));
                                availability = 1;
                                if (errorMessage != null && !"".equals(errorMessage.trim())) {
                                    notRunningMsg.append("<br>").append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{errorMessage}));
                                }
                                monitorData.append("custom_dc_error_message").append("=").append(notRunningMsg).append("\n");
                            } else if (errorMessage != null && !"".equals(errorMessage.trim()) && "RUNNING".equals(status)) {
                                //reporting an error code if any error occurs when status is running
                                monitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
                                monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{errorMessage})).append("\n");
                            }
                        } else {
                            availability = 1;
                            monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.compute.instancestate.notavailable.dcmsg")).append("\n");
                        }
                    } else {
                        // Reached when the instance was not parsed or has no compartment; an error
                        // containing "not found" is reworded as a terminated instance, and with
                        // action "Stop" the output carries code "information" and script_health 5
                        // while availability stays 0, otherwise availability becomes 1.
                        String errorMessage = configProps.getProperty("error");
                        if (errorMessage.contains("not found")) {
                            errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.terminatedinstance");
                            if ("Stop".equals(actionOnTerminatedResources)) {
                                monitorData.append("custom_dc_error_code").append("=").append("information").append("\n");
                                monitorData.append("script_health").append("=").append(5).append("\n");
                            } else
                                availability = 1;
                        }
                        // Errors without "not found" are reported as given and leave availability
                        // at 0.
                        monitorData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                        AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::callMain()::Instance not found::" + instanceOCID);
                    }
                } else {
                    availability = 1;
                    monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.compute.request.notsigned", new String[]{configProps.getProperty("error")})).append("\n");
                }
            } else {
                availability = 1;
                monitorData.append("custom_dc_error_message").append("=").append(authProperties.getProperty("error")).append("\n");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::callMain()::Error in data collection::Error - " + e.getMessage());
            availability = 1;
            e.printStackTrace();
            String errorMsg = FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[]{e.getMessage()});
            monitorData.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
        }
        // Appended after the try/catch, so every outcome reached inside it ends with this line.
        monitorData.append("script_availability").append("=").append(availability).append("\n");//appending availability
        return monitorData.toString();
    }

    /**
     * Sets the details for replacing the tags.
     *
     * @param instanceOCID   Instance OCID
     * @param attachmentType Attachment type part of the get request url
     * @param mappingId      Key of the attached resource OCID in each attachment
     * @param replaceName    Name of the tag
     */
    private void setReplaceTags(String instanceOCID, String attachmentType, String mappingId, String replaceName) {
        // Lists the given attachment type for the instance and joins the resource OCIDs of entries
        // in state ATTACHED with commas; for example ATTACHED ids A and B plus one DETACHED entry
        // give "A,B" under "###vnicOCID###". A blank response sets no tag, and an entry that fails
        // to parse is logged and skipped.
        String attachmentsResponse = null;
        try {
            // For example
            // "/20160918/vnicAttachments?compartmentId=<compartment>&instanceId=<instance>"; the
            // same path string is also passed to getResponse.
            StringBuilder urlPath = new StringBuilder("/20160918/").append(attachmentType).append("?");
            urlPath.append("compartmentId").append("=").append(instanceCompartmentOCID).append("&").append("instanceId").append("=").append(instanceOCID);
            String url = "https://" + iaashost + urlPath.toString();
            HttpRequestBase request = new HttpGet(url);
            attachmentsResponse = cloudUtil.getResponse(request, new Properties(), proxyChecks, iaashost, "G", urlPath.toString(), null, signer, false);
            if (attachmentsResponse != null && !attachmentsResponse.trim().equals("")) {
                // The response must be a JSON array; otherwise the outer catch logs the error and
                // no tag is set.
                JSONArray attachments = new JSONArray(attachmentsResponse);
                StringBuffer ocids = new StringBuffer();
                String prefix = "";
                for (int i = 0; i < attachments.length(); i++) {
                    try {
                        JSONObject attachment = attachments.getJSONObject(i);
                        if ("ATTACHED".equals(attachment.getString("lifecycleState"))) {
                            String OCID = attachment.getString(mappingId);
                            if (OCID != null) {
                                ocids.append(prefix + OCID);
                                // For boot volumes the field is overwritten as well, so with
                                // several attached entries the last one is printed on the
                                // BootVolumeOCID line.
                                if (mappingId.equals("bootVolumeId")) {
                                    bootVolumeOCID = OCID;
                                }
                                // The prefix is empty before the first OCID and a comma
                                // afterwards, so the list has no leading comma.
                                prefix = ",";
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::setReplaceTags()[" + instanceOCID + "]::Error getting resource OCIDs::Error - " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Set even when nothing was ATTACHED, in which case the tag maps to an empty
                // string.
                replaceTagValues.put("###" + replaceName + "###", ocids.toString());
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::setReplaceTags()[" + instanceOCID + "]::Error setting replace tags::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Collects data from the instance resource
     *
     * @param instanceOCID Instance OCID
     */
    private String setInstanceInformation(String instanceOCID, Properties configProps) {
        // Returns an empty string when the request fails, the response is blank or parsing throws;
        // callMain then takes its not-found branch unless isInstanceFound was already true.
        StringBuffer instanceInformation = new StringBuffer();
        String response = null;
        try {
            String urlPath = "/20160918/instances/" + instanceOCID;
            String url = "https://" + iaashost + urlPath;
            HttpRequestBase request = new HttpGet(url);
            response = cloudUtil.getResponse(request, configProps, proxyChecks, iaashost, "G", urlPath, null, signer, false);
            if (response != null && !"".equals(response.trim())) {
                // Gson maps the instance JSON onto the Instance bean's fields.
                Instance instance = new Gson().fromJson(response, Instance.class);
                if (instance != null) {
                    // Set before getInstanceData runs, so it stays true even if that method
                    // throws.
                    this.isInstanceFound = true;
                    instanceInformation.append(getInstanceData(instance, configProps));
                    AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::setInstanceInformation()[" + instanceOCID + "]::Instance data collection successful");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::setInstanceInformation()[" + instanceOCID + "]::Error in instance data collection::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return instanceInformation.toString();
    }

    /**
     * Besides returning the instance lines, writes status, instanceCompartmentID and imageOCID
     * into configProps and sets instanceCompartmentOCID, which callMain and setReplaceTags depend
     * on.
     */
    public String getInstanceData(Instance instance, Properties configProps) {
        StringBuffer instanceInformation = new StringBuffer();

        String displayName = instance.getDisplayName();
        // A null or empty display name is printed as "-".
        instanceInformation.append("OracleVMName").append("=").append(displayName != null && !displayName.equals("") ? displayName : "-").append("\n");

        String vmStatus = instance.getLifecycleState();
        instanceInformation.append("VMStatus").append("=").append(vmStatus).append("\n");
        // Properties.setProperty throws NullPointerException on a null value, so a missing
        // lifecycle state or compartment id aborts this method and setInstanceInformation returns
        // an empty string.
        configProps.setProperty("status", vmStatus);//setting state to configprops
        instanceInformation.append("InstanceOCID").append("=").append(instance.getId()).append("\n");
        this.instanceCompartmentOCID = instance.getCompartmentId();
        configProps.setProperty("instanceCompartmentID", instanceCompartmentOCID);
        instanceInformation.append("CompartmentOCID").append("=").append(this.instanceCompartmentOCID).append("\n");
        instanceInformation.append("VMShape").append("=").append(instance.getShape()).append("\n");
        instanceInformation.append("Region").append("=").append(region).append("\n");
        instanceInformation.append("AvailabilityDomain").append("=").append(instance.getAvailabilityDomain()).append("\n");
        instanceInformation.append("FaultDomain").append("=").append(instance.getFaultDomain() != null ? instance.getFaultDomain() : "-").append("\n");
        instanceInformation.append("LaunchModeVM").append("=").append(instance.getLaunchMode() != null ? instance.getLaunchMode() : "-").append("\n");
        // An empty string rather than null is stored, because Properties rejects null values.
        configProps.setProperty("imageOCID", instance.getImageId() != null ? instance.getImageId() : "");

        instanceInformation.append("TimeCreatedVM").append("=").append(cloudUtil.parseDate(instance.getTimeCreated())).append("\n");
        Date timeMaintenanceRebootDue = cloudUtil.parseDate(instance.getTimeMaintenanceRebootDue());
        // The Object cast lets the conditional yield either the Date or the "-" placeholder for
        // append.
        instanceInformation.append("TimeMaintenanceRebootDue").append("=").append(timeMaintenanceRebootDue != null ? (Object) timeMaintenanceRebootDue : "-").append("\n");
        // Comes from the configuration, not from the API response, and prints "null" when the
        // property is absent.
        instanceInformation.append("CompartmentName").append("=").append(configProps.getProperty("CompartmentName")).append("\n");
        return instanceInformation.toString();
    }

}
