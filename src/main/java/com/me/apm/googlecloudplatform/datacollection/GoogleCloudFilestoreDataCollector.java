/*
 * Collects configuration and metric data for one Google Cloud Filestore instance and returns it as
 * newline-separated key=value text for the custom data-collection framework. callMain checks that
 * InstanceName, ProjectID and Location are present, then calls CheckAuthentication, which GETs the
 * instance from file.googleapis.com and stores the response map and parsed JSON in the urlResponse
 * and jsObj fields. callMain reads those fields to detect a deleted or recreated instance.
 * getConfigurationData reads jsObj too, so it yields values only after CheckAuthentication has
 * filled it. Metric values come from GCPFrameworkUtil, which receives the replaceTagValues
 * placeholders.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.googlecloudplatform.util.GCPFrameworkUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleCloudFilestoreDataCollector implements CustomDCInf {

    GCPUtil gcpUtil = null;
    /**
     * The four fields below are shared between methods and persist across calls on the same
     * object.
     */
    Map<String, Object> urlResponse = new HashMap<String, Object>();
    Map<String, String> replaceTagValues = new HashMap<String, String>();
    JSONObject jsObj = new JSONObject();
    /**
     * Set in callMain; CheckAuthentication logs it, so calling it before callMain logs 0.
     */
    long resourceID;

    public GoogleCloudFilestoreDataCollector() {
        this.gcpUtil = GCPUtil.getInstance();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        String instanceName = props.getProperty("InstanceName");//No I18N
        String projectID = props.getProperty("ProjectID");//No I18N
        String location = props.getProperty("Location");//No I18N
        String path = "/v1/projects/" + projectID + "/locations/" + location + "/instances/" + instanceName;//No I18N
        // The result map carries "authresult" and, when present, the raw response and its parsed
        // JSON.
        Map<String, Object> childCheckAuth = gcpUtil.childCheckAuthentication(props, "file.googleapis.com", "GET", path, null);//No I18N
        Properties authresult = (Properties) childCheckAuth.get("authresult");//No I18N
        
         // Each field is overwritten only when its key is present; otherwise it keeps its value
         // from an earlier call or its initial empty value.
         if (childCheckAuth.containsKey("urlResponse")) {  //No I18N
            this.urlResponse = (HashMap<String, Object>) childCheckAuth.get("urlResponse");  //No I18N
        }
        if (childCheckAuth.containsKey("jsObj")) {  //No I18N
            this.jsObj = (JSONObject) childCheckAuth.get("jsObj");  //No I18N
        }
        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.CheckAuthentication() :: Auth result : " + authresult.toString());  //No I18N
        return authresult;
    }

    @Override
    public String callMain(Properties props) {
        // Default "1"; deleted-resource handling with the Stop settings, and the successful path,
        // change it to "0".
        String scriptAvailability = "1"; //No I18N
        StringBuilder toReturn = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();

        this.resourceID = Long.parseLong(props.getProperty("resourceid"));
        String resName = props.getProperty("resourcename");//No I18N
        String instanceName = props.getProperty("InstanceName");//No I18N
        String projectID = props.getProperty("ProjectID");//No I18N
        String location = props.getProperty("Location");//No I18N

        // All three identifiers must be non-blank; otherwise only the invalid-arguments message is
        // returned, with availability "1".
        if (instanceName != null && projectID != null && location != null && !"".equals(instanceName.trim()) && !"".equals(projectID.trim()) && !"".equals(location.trim())) {//No I18N

            try {             
                Properties checkAuthProps = CheckAuthentication(props);
                if (!"passed".equals(checkAuthProps.getProperty("authentication"))) {//No I18N
                    // A down health from the auth check is reported as an OAuth provider error,
                    // with availability "0" and an immediate return.
                    if (checkAuthProps.getProperty("health") != null && "down".equals(checkAuthProps.getProperty("health"))) {//No I18N
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Instance : " + instanceName + " :: Error in selected Oauth Provider.");//No I18N
                        toReturn.append("script_health").append("=").append("1").append("\n");//No I18N
                        toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");//No I18N
                        toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");//No I18N
                        toReturn.append("script_availability").append("=").append("0").append("\n");//No I18N
                        return toReturn.toString();
                    }
                    //A "not found" error in the API response means the instance was deleted
                    String errMsg = FormatUtil.getString("am.webclient.gcp.msg.no.response.data");
                    // Reads the JSON stored by CheckAuthentication; a body without an "error"
                    // object throws to the catch at the end of the method.
                    if (jsObj != null && jsObj.length() > 0) {
                        JSONObject error = jsObj.getJSONObject("error"); //No I18N
                        errMsg =  error.getString("message"); //No I18N
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Instance : " + instanceName + " :: Authentication failed :: URL Response : " + urlResponse.toString());  //No I18N                        
                        // A "not found" message is treated as the instance being deleted, not as
                        // an auth failure.
                        if(errMsg.contains("not found")){  //No I18N
                            toReturn.append("Status=").append("DELETED").append("\n"); //No I18N
                            // Both settings are compared case-insensitively; only when both match
                            // is the message sent as an error with availability "0", otherwise it
                            // is a plain script message with availability "1".
                            if ("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))) { //No I18N
                                //Stop collecting data for deleted instance
                                scriptAvailability = "0";//No I18N
                                toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.filestore.msg.instance.not.found")).append(" : ").append(errMsg).append("\n");
                            } else {
                                toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.filestore.msg.instance.not.found")).append(" : ").append(errMsg).append("\n");
                            }
                            toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");//No I18N
                            return toReturn.toString();
                        }
                    }
                    // Any other auth failure returns availability "1" with the API message, or the
                    // generic no-data text when the body was empty.
                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");//No I18N
                    toReturn.append("script_message").append("=").append(errMsg).append("\n");//No I18N
                    return toReturn.toString();
                }
                // createTime must be present; if it is missing, an exception is thrown and caught
                // below.
                String creationTime = jsObj.getString("createTime"); //No I18N
                // Matches only when the resource name embeds this createTime: for resource name
                // "share#X", createTime "X" passes, while an instance at the same path with a new
                // createTime is reported as DELETED.
                if(resName.contains("#"+creationTime)){
                    // On this path the availability written at the end is "0", followed by error
                    // keys if the framework reported an error.
                    scriptAvailability = "0"; //No I18N

                    toReturn.append("ProjectID=").append(projectID).append("\n"); //No I18N
                    toReturn.append("LocationName=").append(gcpUtil.getGCPLocation(location, resourceID)).append("\n"); //No I18N
                   
                    // Falls back to the raw API string when conversion returns null.
                    Date convertedTime = CloudUtility.convertZuluToLocalDate(creationTime);
                    toReturn.append("CreationTime=").append((convertedTime != null ? convertedTime.toString() : creationTime)).append("\n"); //No I18N

                    // These placeholders let the framework build metric queries for this instance;
                    // the map is a field, so each call overwrites the same three keys.
                    replaceTagValues.put("##project##", projectID);
                    replaceTagValues.put("##location##", location);
                    replaceTagValues.put("##instancename##", instanceName);
                    // getConfigurationData reads the jsObj filled by CheckAuthentication above.
                    toReturn.append(getConfigurationData());
                    // Fetching the metric data through the framework
                    try {
                        Map<String, Object> frameworkOutput = GCPFrameworkUtil.getInstance().getData(props, replaceTagValues, false);
                        String confOutput = (String) frameworkOutput.get("ConfOutput"); //No I18N
                        // A framework error is gathered here and emitted after the try block as
                        // custom_dc_error_code and custom_dc_error_message.
                        if (frameworkOutput.get("Error") != null) {
                            errorMsg.append((String) frameworkOutput.get("Error")); //No I18N
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Instance : " + instanceName + " :: Framework Output Error : " + errorMsg);//No I18N
                        }
                        // If the framework returns no ConfOutput, StringBuilder appends the text
                        // "null".
                        toReturn.append(confOutput);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Instance : " + instanceName + " :: Error getting framework data :: Error - " + exc.getMessage());  //No I18N
                    }
                } else{
                    //Deleted instance
                    toReturn.append("State=").append("DELETED").append("\n");//No I18N
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Filestore Instance : " + instanceName + " : "+creationTime+" not found, instance deleted");//No I18N
                    // Same rule as the not-found branch: only Stop together with AdvancedSettings
                    // True sets availability "0" and sends the message as an error.
                    if ("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))) {//No I18N
                        scriptAvailability = "0";//No I18N                     
                        //Stop collecting data for deleted instance
                        toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.filestore.msg.instance.not.found")).append("\n");//No I18N
                    } else {
                        toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.filestore.msg.instance.not.found")).append("\n");//No I18N
                    }
                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");//No I18N
                    return toReturn.toString();                    
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure falls through to the common tail, so the output keeps whatever was
                // appended before the exception.
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.callMain() :: Instance : " + instanceName + " :: Error decoding Stackdriver URL response :: URL Response : " + urlResponse.toString() + " :: Error - "+e.getMessage());//No I18N
            }
        } else {
            toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");//No I18N
        }
        // Only framework errors reach here; the early-return branches write their own keys.
        if (errorMsg.length() > 0) {
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //No I18N
            toReturn.append("custom_dc_error_message").append("=").append(errorMsg.toString()).append("\n"); //No I18N
        }
        // Every path that does not return early ends with exactly one availability line.
        toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");//No I18N
        return toReturn.toString();
    }

    /**
     * Reads only the first fileshare, the first network and its first IP address; the fileshare
     * and network parts have separate try blocks, so a failure in one keeps the values of the
     * other.
     */
    public String getConfigurationData() {
        StringBuilder toReturn = new StringBuilder();
        String state = "", fileshareName = "", totalStorage = "", instanceTire = "", network = "", reservedIP = "", currentIP = "";
        try {
            state = jsObj.has("state") ? jsObj.getString("state") : "";//No I18N
            instanceTire = jsObj.has("tier") ? jsObj.getString("tier") : "";//No I18N

            try {
                //fileshare
                JSONArray fileshareArray;
                fileshareArray = jsObj.getJSONArray("fileShares");//No I18N
                JSONObject fileshareObject = fileshareArray.getJSONObject(0);
                fileshareName = fileshareObject.getString("name");
                totalStorage = fileshareObject.getString("capacityGb");//No I18N
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.getConfigurationData() :: Error getting fileshare details::Error - " + ex.getMessage());//No I18N
            }

            try {
                //networks
                JSONArray networksArray;
                networksArray = jsObj.getJSONArray("networks");  //No I18N
                JSONObject networksObject = networksArray.getJSONObject(0);
                network = networksObject.getString("network");//No I18N
                reservedIP = networksObject.getString("reservedIpRange");//No I18N
                JSONArray ipAddress = networksObject.getJSONArray("ipAddresses");//No I18N
                currentIP = ipAddress.getString(0);
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudFilestoreDataCollector.getConfigurationData() :: Error getting network details::Error - "+ex.getMessage());//No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All seven keys are always written, as empty strings when a value was missing or could
        // not be read.
        toReturn.append("State=").append(state).append("\n");//No I18N
        toReturn.append("FileshareName=").append(fileshareName).append("\n");//No I18N
        toReturn.append("InstanceTire=").append(instanceTire).append("\n");//No I18N
        toReturn.append("Network=").append(network).append("\n");//No I18N
        toReturn.append("ReservedIP=").append(reservedIP).append("\n");//No I18N
        toReturn.append("CurrentIP=").append(currentIP).append("\n");//No I18N
        toReturn.append("TotalStorage=").append(totalStorage).append("\n");//No I18N
        return toReturn.toString();
    }

}
