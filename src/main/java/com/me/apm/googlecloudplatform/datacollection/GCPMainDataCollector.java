/*
 * Runs one data-collection pass for a Google Cloud project monitor and returns the result as
 * newline-separated key=value lines, together with delimited child-resource and table blocks.
 * callMain first validates the project and service arguments and checks OAuth and project state
 * through CheckAuthentication. It then runs, in a fixed order, the Compute Engine, Cloud Storage,
 * Filestore and Kubernetes discovery sections, the quota table and the inventory counts, and
 * appends each section's text. Each discovery section can also find monitors whose cloud resource
 * has vanished, using its matching getDeleted… query, and pass them to manageDeletedResources to
 * unmanage or delete. The sections share instance fields that callMain sets, plus an error flag, a
 * message buffer and four resource counts, so callMain must run first and the sections must keep
 * their order.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the custom data-collection interface and keeps per-run state in instance fields, so
 * callMain must set those fields before any section method is called on its own.
 */
public class GCPMainDataCollector implements CustomDCInf {

    /**
     * Shared helper obtained once in the constructor; every GCP API call and availability check in
     * this class goes through it.
     */
    GCPUtil gcpUtil = null;
    /**
     * Collects localized error messages from every section, each ending in "<br>"; callMain emits
     * the whole buffer as custom_dc_error_message once all sections have run, and only if dcError
     * is set.
     */
    StringBuilder dcErrorMsg = new StringBuilder();
    boolean dcError = false;
    /**
     * Set by callMain only when advanced settings are on and the deleted-resource action is
     * Unmanage or Delete; each discovery section reads it to decide whether to look for vanished
     * monitors.
     */
    boolean isDeletedResourceActionEnabled = false;
    long resourceID;
    /**
     * Selected service names; each section tests this with a substring match, so "ComputeEngine"
     * anywhere in the string turns on Compute Engine discovery.
     */
    String gcpServices = null;
    String projectID = null;
    /**
     * Replaced by the AdvancedSettings property in callMain; a missing property gives null, and
     * "True".equalsIgnoreCase(null) is false, so null counts as off.
     */
    String advancedSettings = "False";
    /**
     * With advancedSettings, this and discoveryStoppedServices can suppress a section's
     * child-resource block, but not its deletion handling or its count.
     */
    String stopDiscovery = "False";
    String discoveryStoppedServices = "False";
    /**
     * Replaced by the DeletedResourceAction property in callMain; only Unmanage or Delete turn on
     * deletion handling, so the default Alert never removes anything.
     */
    String deletedResourceAction = "Alert";
    /**
     * Counts that inventoryDetails emits; "-" remains when neither a discovery section nor the
     * inventory call supplied a number.
     */
    String gceInstances = "-";
    String storageBuckets = "-";
    String filestoreInstances = "-";
    String gkeClusters = "-";

    public GCPMainDataCollector() {
        gcpUtil = GCPUtil.getInstance();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        // This runs outside the try, so a missing ProjectID would throw to the caller; callMain
        // calls this only after confirming that ProjectID is not blank.
        String projectID = props.getProperty("ProjectID").trim();
        // Default result: if any step below throws, the catch leaves authentication as failed with
        // this generic auth-failure message and no health flag.
        String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        String authentication = "failed";
        try {
            // OAuthVal must parse as a long; a non-numeric or missing value throws here, and the
            // catch turns that into the default failed result.
            Long.parseLong((String) props.get("OAuthVal"));
            String oauthStatus = gcpUtil.checkOAuthDetails(props);
            // The helper's status text is matched by substring in this order, so the first phrase
            // found decides which message is reported.
            if (oauthStatus.contains("Valid Oauth provider details")) {
                Map<String, String> projectState = gcpUtil.getProjectState(props, projectID);
                // An Error entry from the project lookup is passed through as the message; health
                // stays unset, so callMain treats it as an ordinary authentication failure.
                if (projectState.get("Error") != null) {
                    availmess = projectState.get("Error");
                } else {
                    String state = projectState.get("ProjectState");
                    // Only an ACTIVE project passes, compared case-insensitively; any other state
                    // fails with a localized message that names that state.
                    if ("ACTIVE".equalsIgnoreCase(state)) {
                        authentication = "passed";
                        availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                        authresult.setProperty("ProjectName", projectState.get("ProjectName"));
                    } else {
                        availmess = FormatUtil.getString("am.webclient.gcp.msg.project.state", new String[]{projectState.get("ProjectState")});
                    }
                }
            } else if (oauthStatus.contains("No refresh Token")) {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token");
                // health=down marks an OAuth-level problem, which callMain reports through
                // script_health instead of as a plain authentication failure.
                authresult.put("health", "down");
            } else if (oauthStatus.contains("Access Token expired")) {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired");
                authresult.put("health", "down");
            } else {
                availmess = oauthStatus;
                authresult.put("health", "down");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        // resourceID here is the field that callMain sets, so it logs 0 if this method runs on a
        // fresh instance before callMain.
        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.CheckAuthentication() :: Auth result : " + authresult.toString());
        return authresult;
    }

    @Override
    public String callMain(Properties props) {
        // A missing or non-numeric resourceid throws here, before any output is built.
        resourceID = Long.parseLong(props.getProperty("resourceid"));
        gcpServices = props.getProperty("GCPServices");
        projectID = props.getProperty("ProjectID");
        advancedSettings = props.getProperty("AdvancedSettings");
        deletedResourceAction = props.getProperty("DeletedResourceAction");
        StringBuilder toReturn = new StringBuilder();
        // Both ProjectID and GCPServices must be non-blank; otherwise the run stops with the
        // invalid-arguments message and script_availability=1, and no discovery happens.
        if ((projectID == null) || ("".equals(projectID.trim())) || (gcpServices == null) || ("".equals(gcpServices.trim()))) {
            toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
            toReturn.append("script_availability").append("=").append("1").append("\n");
            return toReturn.toString();
        }

        // The trimmed values are stored in the fields that every section uses in API paths, log
        // lines and substring matches.
        projectID = projectID.trim();
        gcpServices = gcpServices.trim();
        Properties checkAuthProps = CheckAuthentication(props);
        // There are two failure shapes. An OAuth problem (health=down) gives script_health=1, a
        // health message, the detail in custom_dc_error_message and script_availability=0. Any
        // other failure gives only the error message and script_availability=1.
        if (!"passed".equals(checkAuthProps.getProperty("authentication"))) {
            if ((checkAuthProps.getProperty("health") != null) && ("down".equals(checkAuthProps.getProperty("health")))) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.callMain() :: ProjectID : " + projectID + " :: Error in selected OAuth Provider");
                toReturn.append("script_health").append("=").append("1").append("\n");
                toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");
                toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
                toReturn.append("script_availability").append("=").append("0").append("\n");
                return toReturn.toString();
            } else {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.callMain() :: ProjectID : " + projectID + " :: Authentication failed");
                toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
                toReturn.append("script_availability").append("=").append("1").append("\n");
                return toReturn.toString();
            }
        }

        // ProjectName is set only on the passed path of CheckAuthentication, which is the only way
        // to reach this line.
        toReturn.append("ProjectName=" + checkAuthProps.get("ProjectName")).append("\n");

        // Decided once per run, before the sections; with advanced settings off, or any action
        // other than Unmanage or Delete, vanished resources are left alone.
        if ("True".equalsIgnoreCase(advancedSettings) && ("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction))) {
            isDeletedResourceActionEnabled = true;
        }
        
        //Discovery
        stopDiscovery = props.getProperty("StopDiscovery");
        // Read before the discovery sections because each section checks both values to decide
        // whether to emit its child-resource block.
        discoveryStoppedServices = props.getProperty("ServicesToStopDiscovery");

        //Compute Engine
        toReturn.append(discoverComputeEngine(props));
        
        //Cloud Storage
        toReturn.append(discoverCloudStorage(props));
        
        //Cloud Filestore
        toReturn.append(discoverCloudFilestore(props));
        
        //K8S Engine
        toReturn.append(discoverKubernetesEngine(props));
        
        //Quotas
        toReturn.append(getQuotaDetails(props));

        //Inventory
        toReturn.append(inventoryDetails(props));

        //Update MeTrack
        updateMeTrack(props);

        // Errors from any section are reported together after all sections have run. The run still
        // ends with script_availability=0, the same value a clean run writes, so the partial
        // results are kept.
        if (dcError) {
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
            toReturn.append("custom_dc_error_message").append("=").append(dcErrorMsg.toString()).append("\n");
        }
        toReturn.append("script_availability").append("=").append("0").append("\n");
        return toReturn.toString();
    }

    //Compute Engine
    public String discoverComputeEngine(Properties props) {
        // Builds the ComputeEngine child-resource block from the instances that GCPUtil returns.
        // The map is keyed by resource name, and each value holds Name, Id and Zone, or the single
        // key "Error" holding a "message".
        StringBuilder toReturn = new StringBuilder();
        try {
            // When Compute Engine is not selected, the else branch removes this parent's existing
            // ComputeEngine child monitors instead of discovering.
            if (gcpServices.contains("ComputeEngine")) {
                Map<String, HashMap<String, String>> discoveredInstances = gcpUtil.getComputeEngineInstances(props);
                // The block is skipped only when all three conditions hold: advanced settings on,
                // discovery stopped, and ComputeEngine listed among the stopped services. The
                // lookup above runs in every case, so deletion handling and the count still work.
                if (!"True".equalsIgnoreCase(advancedSettings) || !"True".equalsIgnoreCase(stopDiscovery) || !discoveryStoppedServices.contains("ComputeEngine")) {
                    toReturn.append("<--childresource ComputeEngine starts-->").append("\n");
                    // The @Argument- columns InstanceID, InstanceName and Zone match the columns
                    // that getDeletedResources later reads back from the type's AM_ARGS table.
                    toReturn.append("Resource Name|Display Name|@Argument-InstanceID|@Argument-InstanceName|@Argument-Zone").append("\n");
                    // An "Error" key means the listing failed; the block is still emitted with
                    // only its header, and the failure goes into the shared error buffer.
                    if (discoveredInstances.get("Error") != null) {
                        dcError = true;
                        Map<String, String> errorDetails = discoveredInstances.get("Error");
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.instance.error", new String[]{errorDetails.get("message")})).append("<br>");
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : " + projectID + " :: Error discovering Compute Engine instances :: " + errorDetails.toString());
                    } else {
                        Iterator<Map.Entry<String, HashMap<String, String>>> itr = discoveredInstances.entrySet().iterator();
                        while (itr.hasNext()) {
                            try {
                                Map.Entry<String, HashMap<String, String>> pairs = itr.next();
                                String resourceName = pairs.getKey();
                                Map<String, String> instanceDetails = (HashMap<String, String>) pairs.getValue();

                                // Example: key "web-1" with Name "web-1", Id "42" and Zone
                                // "us-east1-b" in project "demo" gives the row "web-1|web-1
                                // (demo)|42|web-1|us-east1-b".
                                toReturn.append(resourceName).append("|").append((String) instanceDetails.get("Name") + " (" + projectID + ")").append("|").append(instanceDetails.get("Id")).append("|").append(instanceDetails.get("Name")).append("|").append(instanceDetails.get("Zone")).append("\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : " + projectID + " :: Error framing child resource table :: Error - " + e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource ComputeEngine ends-->").append("\n");
                }
                // Runs even when the block was suppressed. If the listing failed, the map holds
                // only the Error key, so every stored monitor becomes a candidate and is judged by
                // its own availability check.
                if (isDeletedResourceActionEnabled) {
                    manageDeletedResources(getDeletedResources(props, discoveredInstances), "ComputeEngine", deletedResourceAction, projectID, resourceID);
                }
                // The count is the map size only when the listing succeeded; otherwise
                // gceInstances keeps its earlier value, which starts as "-".
                if (discoveredInstances.get("Error") == null) {
                    gceInstances = String.valueOf(discoveredInstances.size());
                }
            } else {
                CloudUtility.deleteExistingServiceResources("ComputeEngine", resourceID, 237);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverComputeEngine() :: ProjectID : " + projectID + " :: Error in Compute Engine DC :: Error - " + e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.instance.exception")).append("<br>");
        }
        return toReturn.toString();
    }

    /**
     * Returns the database ids of this parent's ComputeEngine child monitors that are missing from
     * the current discovery and also fail a direct availability check, as a comma-terminated list
     * such as "101,205,".
     */
    public String getDeletedResources(Properties props, Map<String, HashMap<String, String>> discoveredInstances) {
        StringBuilder delResources = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int computeBaseId = NewMonitorUtil.getBaseId("ComputeEngine");
            String colInstanceID = DBQueryUtil.escapeDBColumn("InstanceID");
            String colInstanceName = DBQueryUtil.escapeDBColumn("InstanceName");
            String colZone = DBQueryUtil.escapeDBColumn("Zone");
            // For Unmanage, monitors already listed in AM_UnManagedNodes are excluded so they are
            // not unmanaged again; for Delete, every child monitor of this type is a candidate.
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                // Joins the managed-object, parent-child and per-type argument tables. The
                // argument table name is built from the type's base id, and the parent id is bound
                // as the only parameter.
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceID + ", " + colInstanceName + ", " + colZone + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + computeBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='ComputeEngine' and mo.RESOURCEID not in (select RESID from AM_UnManagedNodes)");
            } else {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceID + ", " + colInstanceName + ", " + colZone + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + computeBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='ComputeEngine'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    String resName = rs.getString(2);
                    // A monitor whose stored resource name is still a key in the discovered map is
                    // kept without any API call.
                    if (discoveredInstances.get(resName) == null) {
                        String resID = rs.getString(1);
                        String instanceID = rs.getString(3);
                        String instanceName = rs.getString(4);
                        String zone = rs.getString(5);
                        // Only a failed per-instance check marks the monitor as deleted, so an
                        // instance that the bulk listing missed but that is still reachable is
                        // kept.
                        if (!gcpUtil.checkResourceAvailability(props, instanceName, instanceID, zone)) {
                            delResources.append(resID + ",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedResources() :: ProjectID : " + projectID + " :: Error reading MO from DB :: Error - " + e.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedResources() :: ProjectID : " + projectID + " :: Error querying deleted resources from DB :: Error - " + exc.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    //Quotas
    public String getQuotaDetails(Properties props) {
        // Emits the Quotas table only when that table component is enabled for this monitor;
        // otherwise it returns an empty string.
        StringBuilder toReturn = new StringBuilder();
        if (CloudUtility.isDcComponentEnabled(props, "QuotasTABLEDATA", resourceID, "GoogleCloudPlatform")) {
            toReturn.append("<--table Quotas starts-->").append("\n");
            // Each row is tab-and-pipe separated in the order metric, limit, used.
            toReturn.append("MetricName\t|Limit\t|Used\t").append("\n");
            try {
                String path = "/compute/v1/projects/" + projectID;
                Map<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, "www.googleapis.com", "GET", path, null);
                // The body is parsed before the pass check, so a non-JSON response throws into the
                // outer catch; the closing table marker is still appended after that catch.
                JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));
                // Rows are written only for a passing response with a non-empty object; otherwise
                // the whole response is logged and the table stays empty.
                if (gcpUtil.isUrlResponsePassed(urlResponse) && jsObj.length() > 0) {
                    JSONArray quotas = jsObj.getJSONArray("quotas");
                    for (int i = 0; i < quotas.length(); i++) {
                        try {
                            JSONObject quotaDetails = quotas.getJSONObject(i);
                            toReturn.append(quotaDetails.get("metric")).append("\t").append("|").append(quotaDetails.getString("limit")).append("\t").append("|").append(quotaDetails.getString("usage")).append("\t").append("\n");
                        } catch (Exception exc) {
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: Error getting quota details :: Error - " + exc.getMessage());
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: No data found :: URL Response : " + urlResponse.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getQuotaDetails() :: ProjectID : " + projectID + " :: Error getting quota details :: Error - " + e.getMessage());
            }
            toReturn.append("<--table Quotas ends-->").append("\n");
        }
        return toReturn.toString();
    }

    /**
     * Acts on the comma-terminated monitor ids from a getDeleted… method: Unmanage unmanages them,
     * and any other action deletes them and records an audit entry. The type, action, project and
     * id parameters shadow the fields of the same names.
     */
    public void manageDeletedResources(String delResources, String monType, String deletedResourceAction, String projectID, Long resourceID) {
        // An empty list, which is what the getDeleted… methods return when nothing vanished or
        // their query failed, does nothing.
        if (delResources.length() > 0) {
            // split drops the trailing empty piece, so "101,205," yields the two ids 101 and 205.
            String[] deletedResources = delResources.split(",");
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                try {
                    DataCollectionControllerUtil.updateUnManageMonitors(deletedResources, null);
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : " + projectID + " :: Unmanaging resources : " + delResources);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : " + projectID + " :: Error unmanaging deleted resources :: Error - " + e.getMessage());
                }
            } else {
                try {
                    Properties p = new Properties();
                    // Delete runs with an empty Properties. The audit entry is written only if the
                    // delete did not throw, and it carries the type, the parent id and the id
                    // count, for example 2 for "101,205,".
                    DataCollectionDBUtil.deleteMonitor(deletedResources, p, monType);
                    AuditUtil auditUtil = new AuditUtil();
                    auditUtil.addChangestoAudit(237, resourceID, "am.webclient.gcp.audit.ondeletion", new String[]{monType, String.valueOf(resourceID), String.valueOf(deletedResources.length)}, System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.manageDeletedResources() :: ProjectID : " + projectID + " :: Error deleting deleted resources :: Error - " + e.getMessage());
                }
            }
        }
    }

    //Cloud Storage
    public String discoverCloudStorage(Properties props) {
        // Builds the GoogleCloudStorage block from a map of bucket name to creation time, or a map
        // with the single key "Error" whose value is the message text.
        StringBuilder toReturn = new StringBuilder();
        try {
            if (gcpServices.contains("CloudStorage")) {
                Map<String, String> discoveredBuckets = gcpUtil.getStorageBuckets(props);
                // Uses the same rule as the other sections: the block is suppressed only when
                // advanced settings, stopped discovery and a CloudStorage entry in the stopped
                // list all hold.
                if (!"True".equalsIgnoreCase(advancedSettings) || !"True".equalsIgnoreCase(stopDiscovery) || !discoveryStoppedServices.contains("CloudStorage")) {
                    toReturn.append("<--childresource GoogleCloudStorage starts-->").append("\n");
                    toReturn.append("Resource Name|Display Name|@Argument-BucketName").append("\n");
                    // Unlike the instance sections, the Error value here is the message string
                    // itself, not a nested map.
                    if (discoveredBuckets.get("Error") != null) {
                        dcError = true;
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.storage.error", new String[]{discoveredBuckets.get("Error")})).append("<br>");
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : " + projectID + " :: Error discovering Cloud Storage Buckets :: Error - " + discoveredBuckets.get("Error"));
                    } else {
                        Iterator<Map.Entry<String, String>> itr = discoveredBuckets.entrySet().iterator();
                        while (itr.hasNext()) {
                            try {
                                Map.Entry<String, String> pairs = itr.next();
                                String bucketName = pairs.getKey();
                                String creationTime = pairs.getValue();

                                // The resource name joins bucket and creation time, so a bucket
                                // deleted and re-created under the same name becomes a new
                                // resource; bucket "logs" created at T1 gives "logs#T1|logs|logs".
                                toReturn.append(bucketName + "#" + creationTime).append("|").append(bucketName).append("|").append(bucketName).append("\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : " + projectID + " :: Error framing child resource table :: Error - " + e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource GoogleCloudStorage ends-->").append("\n");
                }
                // Deletion handling runs whether or not the block was emitted, using the
                // creation-time comparison in getDeletedBuckets.
                if (isDeletedResourceActionEnabled) {
                    manageDeletedResources(getDeletedBuckets(props, discoveredBuckets), "GoogleCloudStorage", deletedResourceAction, projectID, resourceID);
                }
                // On a failed listing the map holds only the Error key, so storageBuckets keeps
                // its earlier value instead of becoming 1.
                if (discoveredBuckets.get("Error") == null) {
                    storageBuckets = String.valueOf(discoveredBuckets.size());
                }
            } else {
                CloudUtility.deleteExistingServiceResources("GoogleCloudStorage", resourceID, 237);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudStorage() :: ProjectID : " + projectID + " :: Error in Cloud Storage DC :: Error - " + e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.exception", new String[]{FormatUtil.getString("am.webclient.gcp.attr.StorageBuckets")})).append("<br>");
        }
        return toReturn.toString();
    }

    /**
     * Returns the ids of this parent's storage monitors whose bucket is no longer listed or was
     * re-created, and which also fail a direct availability check, as a comma-terminated list.
     */
    public String getDeletedBuckets(Properties props, Map<String, String> discoveredBuckets) {
        StringBuilder delResources = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int storageBaseId = NewMonitorUtil.getBaseId("GoogleCloudStorage");
            String colBucketName = DBQueryUtil.escapeDBColumn("BucketName");
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colBucketName + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + storageBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudStorage' and mo.RESOURCEID not in (select RESID from AM_UnManagedNodes)");
            } else {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colBucketName + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + storageBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudStorage'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    String resName = rs.getString(2);
                    String bucketName = rs.getString(3);
                    // Looked up by bucket name rather than resource name, because the stored
                    // resource name also carries the creation time.
                    String creationTime = discoveredBuckets.get(bucketName);
                    // A row is a candidate when the bucket is no longer listed, or is listed with
                    // a different creation time: stored "logs#T1" does not contain "#T2". With an
                    // Error-only map, every row gets null here and becomes a candidate.
                    if (creationTime == null || !resName.contains("#" + creationTime)) {
                        String resID = rs.getString(1);
                        // The check receives both the bucket name and the stored resource name;
                        // only a false result adds the monitor's id to the list.
                        if (!gcpUtil.checkBucketAvailability(props, bucketName, resName)) {
                            delResources.append(resID + ",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedBuckets() :: ProjectID : " + projectID + " :: Error reading MO from DB :: Error - " + e.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedBuckets() :: ProjectID : " + projectID + " :: Error querying deleted buckets from DB :: Error - " + exc.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    //Cloud Filestore
    public String discoverCloudFilestore(Properties props) {
        // Builds the GoogleCloudFilestore block from a map keyed by resource name, where each
        // value holds InstanceName and Location, or the single key "Error" holding a "message".
        StringBuilder toReturn = new StringBuilder();
        try {
            if (gcpServices.contains("CloudFilestore")) {
                Map<String, HashMap<String, String>> discoveredInstances = gcpUtil.getFilestoreInstances(props);
                // The block is suppressed only when advanced settings, stopped discovery and a
                // CloudFilestore entry in the stopped list all hold.
                if (!"True".equalsIgnoreCase(advancedSettings) || !"True".equalsIgnoreCase(stopDiscovery) || !discoveryStoppedServices.contains("CloudFilestore")) {
                    toReturn.append("<--childresource GoogleCloudFilestore starts-->").append("\n");
                    toReturn.append("Resource Name|Display Name|@Argument-InstanceName|@Argument-Location").append("\n");
                    if (discoveredInstances.get("Error") != null) {
                        dcError = true;
                        Map<String, String> errorDetails = discoveredInstances.get("Error");
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.filestore.error", new String[]{errorDetails.get("message")})).append("<br>");
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : " + projectID + " :: Error discovering Cloud Filestore Instances :: " + errorDetails.toString());
                    } else {
                        Iterator<Map.Entry<String, HashMap<String, String>>> itr = discoveredInstances.entrySet().iterator();
                        while (itr.hasNext()) {
                            try {
                                Map.Entry<String, HashMap<String, String>> pairs = itr.next();
                                String resourceName = pairs.getKey();
                                Map<String, String> instanceDetails = (HashMap<String, String>) pairs.getValue();

                                // Example: key "fs-a" with InstanceName "fs-a" and Location
                                // "us-central1-b" gives "fs-a|fs-a|fs-a|us-central1-b"; unlike
                                // Compute Engine, the display name has no project suffix.
                                toReturn.append(resourceName).append("|").append(instanceDetails.get("InstanceName")).append("|").append(instanceDetails.get("InstanceName")).append("|").append(instanceDetails.get("Location")).append("\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : " + projectID + " :: Error framing child resource table :: Error - " + e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource GoogleCloudFilestore ends-->").append("\n");
                }
                // Runs even when the block was suppressed; a failed listing makes every stored
                // Filestore monitor a candidate for its own availability check.
                if (isDeletedResourceActionEnabled) {
                    manageDeletedResources(getDeletedFilestoreInstances(props, discoveredInstances), "GoogleCloudFilestore", deletedResourceAction, projectID, resourceID);
                }
                if (discoveredInstances.get("Error") == null) {
                    filestoreInstances = String.valueOf(discoveredInstances.size());
                }
            } else {
                CloudUtility.deleteExistingServiceResources("GoogleCloudFilestore", resourceID, 237);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverCloudFilestore() :: ProjectID : " + projectID + " :: Error in Cloud Filestore DC :: Error - " + e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.exception", new String[]{FormatUtil.getString("am.webclient.gcp.attr.FilestoreInstances")})).append("<br>");
        }
        return toReturn.toString();
    }

    /**
     * Returns the ids of this parent's Filestore monitors whose resource name is absent from the
     * current discovery and whose instance fails a direct availability check, as a
     * comma-terminated list.
     */
    public String getDeletedFilestoreInstances(Properties props, Map<String, HashMap<String, String>> discoveredInstances) {
        StringBuilder delResources = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int filestoreBaseId = NewMonitorUtil.getBaseId("GoogleCloudFilestore");
            String colInstanceName = DBQueryUtil.escapeDBColumn("InstanceName");
            String colLocation = DBQueryUtil.escapeDBColumn("Location");
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + filestoreBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudFilestore' and mo.RESOURCEID not in (select RESID from AM_UnManagedNodes)");
            } else {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colInstanceName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + filestoreBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleCloudFilestore'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    String resName = rs.getString(2);
                    // A stored resource name that is still a discovered key is kept without an API
                    // call.
                    if (discoveredInstances.get(resName) == null) {
                        String resID = rs.getString(1);
                        String instanceName = rs.getString(3);
                        String location = rs.getString(4);
                        // The check uses the stored InstanceName and Location arguments plus the
                        // resource name; only a false result marks the monitor.
                        if (!gcpUtil.checkFilestoreAvailability(props, instanceName, location, resName)) {
                            delResources.append(resID + ",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedFilestoreInstances() :: ProjectID : " + projectID + " :: Error reading MO from DB :: Error - " + e.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedFilestoreInstances() :: ProjectID : " + projectID + " :: Error querying deleted filestore instances from DB :: Error - " + exc.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    //Kubernetes Engine
    public String discoverKubernetesEngine(Properties props) {
        // Builds the GoogleKubernetesEngine block from a map keyed by resource name, where each
        // value holds ClusterName and Location, or the single key "Error" holding a "message".
        StringBuilder toReturn = new StringBuilder();
        try {
            if (gcpServices.contains("KubernetesEngine")) {
                Map<String, HashMap<String, String>> discoveredClusters = gcpUtil.getKubernetesClusters(props);
                // The block is suppressed only when advanced settings, stopped discovery and a
                // KubernetesEngine entry in the stopped list all hold.
                if (!"True".equalsIgnoreCase(advancedSettings) || !"True".equalsIgnoreCase(stopDiscovery) || !discoveryStoppedServices.contains("KubernetesEngine")) {
                    toReturn.append("<--childresource GoogleKubernetesEngine starts-->").append("\n");
                    toReturn.append("Resource Name|Display Name|@Argument-ClusterName|@Argument-Location").append("\n");
                    if (discoveredClusters.get("Error") != null) {
                        dcError = true;
                        Map<String, String> errorDetails = discoveredClusters.get("Error");
                        dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.kubernetes.error", new String[]{errorDetails.get("message")})).append("<br>");
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverKubernetesEngine() :: ProjectID : " + projectID + " :: Error discovering Kubernetes Clusters :: " + errorDetails.toString());
                    } else {
                        Iterator<Map.Entry<String, HashMap<String, String>>> itr = discoveredClusters.entrySet().iterator();
                        while (itr.hasNext()) {
                            try {
                                Map.Entry<String, HashMap<String, String>> pairs = itr.next();
                                String resourceName = pairs.getKey();
                                Map<String, String> clusterDetails = (HashMap<String, String>) pairs.getValue();

                                // Example: key "prod-gke" with ClusterName "prod-gke" and Location
                                // "europe-west1" gives "prod-gke|prod-gke|prod-gke|europe-west1".
                                toReturn.append(resourceName).append("|").append(clusterDetails.get("ClusterName")).append("|").append(clusterDetails.get("ClusterName")).append("|").append(clusterDetails.get("Location")).append("\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverKubernetesEngine() :: ProjectID : " + projectID + " :: Error framing child resource table :: Error - " + e.getMessage());
                            }
                        }
                    }
                    toReturn.append("<--childresource GoogleKubernetesEngine ends-->").append("\n");
                }
                // Deletion handling and the gkeClusters count below run whether or not the block
                // was emitted.
                if (isDeletedResourceActionEnabled) {
                    manageDeletedResources(getDeletedGKEClusters(props, discoveredClusters), "GoogleKubernetesEngine", deletedResourceAction, projectID, resourceID);
                }
                if (discoveredClusters.get("Error") == null) {
                    gkeClusters = String.valueOf(discoveredClusters.size());
                }
            } else {
                CloudUtility.deleteExistingServiceResources("GoogleKubernetesEngine", resourceID, 237);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.discoverKubernetesEngine() :: ProjectID : " + projectID + " :: Error in Kubernetes Engine DC :: Error - " + e.getMessage());
            dcError = true;
            dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.fetch.exception", new String[]{FormatUtil.getString("am.webclient.gcp.attr.GKEClusters")})).append("<br>");
        }
        return toReturn.toString();
    }

    /**
     * Returns the ids of this parent's Kubernetes monitors that are missing from the current
     * discovery and fail a direct cluster check, as a comma-terminated list.
     */
    public String getDeletedGKEClusters(Properties props, Map<String, HashMap<String, String>> discoveredClusters) {
        StringBuilder delResources = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            int gkeBaseId = NewMonitorUtil.getBaseId("GoogleKubernetesEngine");
            String colClusterName = DBQueryUtil.escapeDBColumn("ClusterName");
            String colLocation = DBQueryUtil.escapeDBColumn("Location");
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colClusterName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + gkeBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleKubernetesEngine' and mo.RESOURCEID not in (select RESID from AM_UnManagedNodes)");
            } else {
                ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, RESOURCENAME, " + colClusterName + ", " + colLocation + " from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID join AM_ARGS_" + gkeBaseId + " arg on mo.RESOURCEID=arg.RESOURCEID where pcm.PARENTID=? and TYPE='GoogleKubernetesEngine'");
            }
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    String resName = rs.getString(2);
                    // Clusters still present under their stored resource name are kept without an
                    // API call.
                    if (discoveredClusters.get(resName) == null) {
                        String resID = rs.getString(1);
                        String clusterName = rs.getString(3);
                        String location = rs.getString(4);
                        // The check uses the stored ClusterName and Location arguments plus the
                        // resource name; only a false result marks the monitor.
                        if (!gcpUtil.checkKubernetesClusterAvailability(props, clusterName, location, resName)) {
                            delResources.append(resID + ",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedGKEClusters() :: ProjectID : " + projectID + " :: Error verifying discovered clusters in DB :: Error - " + e.getMessage());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.getDeletedGKEClusters() :: ProjectID : " + projectID + " :: Error querying deleted GKE clusters from DB :: Error - " + exc.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return delResources.toString();
    }

    //Inventory
    public String inventoryDetails(Properties props) {
        // Appends seven service counts from GCPInventory, then the four discovery counts, using
        // the inventory figures when the inventory call reported no error.
        StringBuilder toReturn = new StringBuilder();
        String error = "";
        try {
            GCPInventory gcpInventory = new GCPInventory();
            // getResourceCount is called with true, and its JSON result is read by key for each
            // line below.
            JSONObject resourceCount = gcpInventory.getResourceCount(props, true);
            // getString throws if a key is missing; the catch then logs the error, and the
            // remaining lines, including the four count lines, are left out.
            toReturn.append("AppEngineApplication=").append(resourceCount.getString("AppEngine")).append("\n");
            toReturn.append("CloudFunctions=").append(resourceCount.getString("CloudFunctions")).append("\n");
            toReturn.append("PubSubTopics=").append(resourceCount.getString("CloudPubSub")).append("\n");
            toReturn.append("DataflowJobs=").append(resourceCount.getString("CloudDataflow")).append("\n");
            toReturn.append("BigtableInstances=").append(resourceCount.getString("Bigtable")).append("\n");
            toReturn.append("BigQueryDatasets=").append(resourceCount.getString("BigQuery")).append("\n");
            toReturn.append("CloudSQLInstances=").append(resourceCount.getString("CloudSQL")).append("\n");

            // An ErrorMsg entry marks the run as failed. The Cloud Asset API not-enabled case gets
            // its own message; any other text is appended after a generic inventory prefix.
            if (resourceCount.has("ErrorMsg")) {
                dcError = true;
                error = resourceCount.getString("ErrorMsg");
                if (error.contains("Cloud Asset API has not been used in project")) {
                    dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.cloud.asset.not.enabled")).append("<br>");
                } else {
                    dcErrorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.inventory.error")).append(error).append("<br>");
                }
            } else {
                // Without an error, the inventory counts replace the ones set by discovery; with
                // an error, the discovery sizes stay, or "-" for a section that was not selected
                // or whose listing failed.
                gceInstances = resourceCount.getString("GCEInstances");
                storageBuckets = resourceCount.getString("StorageBuckets");
                filestoreInstances = resourceCount.getString("FilestoreInstances");
                gkeClusters = resourceCount.getString("GKEClusters");
            }
            // Example: if Compute Engine listed 3 instances and the inventory call returned
            // ErrorMsg, this line reads GCEInstances=3.
            toReturn.append("GCEInstances=").append(gceInstances).append("\n");
            toReturn.append("StorageBuckets=").append(storageBuckets).append("\n");
            toReturn.append("FilestoreInstances=").append(filestoreInstances).append("\n");
            toReturn.append("GKEClusters=").append(gkeClusters).append("\n");

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resourceID + " :: GCPMainDataCollector.inventoryDetails() :: ProjectID : " + projectID + " :: Error getting inventory details :: Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Creates a fresh GCPInventory and passes props to checkAndUpdateMeTrack; it adds nothing to
     * the result text, and callMain runs it after inventoryDetails.
     */
    public void updateMeTrack(Properties props) {
        GCPInventory gcpInventory = new GCPInventory();
        gcpInventory.checkAndUpdateMeTrack(props);
    }

}
