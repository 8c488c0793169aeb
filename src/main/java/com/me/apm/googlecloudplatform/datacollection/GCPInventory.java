/*
 * Counts the Google Cloud assets of one project through the Cloud Asset Inventory API and feeds
 * those counts into a per-resource usage-tracking record. checkAndUpdateMeTrack is the entry
 * point: it sets resourceID and checks three global flags plus an admin-server check. It then asks
 * checkCacheAndInsertOrUpdate whether a write is due, and if so insertOrUpdateData builds the
 * counts with getResourceCount(props, false) and passes them to CloudInventoryUtil. The static
 * meTrackerCache is shared by every instance and is replaced by whatever each CloudInventoryUtil
 * call returns. The helpers read the resourceID field instead of taking it as a parameter, so it
 * must be set before they run.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudInventoryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCPInventory {

    GCPUtil gcpUtil = null;
    CloudInventoryUtil cloudInventoryUtil = null;
    /**
     * Set by checkAndUpdateMeTrack and getResourceCount; checkCacheAndInsertOrUpdate and
     * insertOrUpdateData rely on the last value written here.
     */
    long resourceID;
    
    /**
     * Static, so one cache serves all instances and resources; it starts null and is loaded lazily
     * in checkCacheAndInsertOrUpdate.
     */
    public static JSONArray meTrackerCache = null;
    /**
     * Day, abbreviated month name, four-digit year and 24-hour time; ofPattern without a locale
     * uses the default locale for the month name.
     */
    public static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");  //No I18N
    
    public static final String GCP_INVENTORY_NAME = "GCPInventory";  //No I18N
    /**
     * Both names are passed as identifiers to every CloudInventoryUtil write and push call.
     */
    public static final String GCP_METHOD_NAME = "fetchGCPInventoryData";  //No I18N

    public GCPInventory(){
        this.gcpUtil = GCPUtil.getInstance();
        this.cloudInventoryUtil = CloudInventoryUtil.getInstance();
    }
    
    /**
     * check if usage statistics is enabled.
     * If enabled, fetch data and check if it needs to be pushed
     * @param props properties of the GCP resource
     */
    public void checkAndUpdateMeTrack(Properties props){
        // Must come before the checks because checkUsageStatisticsInAdminServer and the later
        // helpers use the field; a missing or non-numeric resourceid throws NumberFormatException.
        this.resourceID = Long.parseLong(props.getProperty("resourceid"));
        // All four conditions must hold, and && short-circuits, so the admin-server check runs
        // only when the three global flags are on.
        if(DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("cloudUsageStatistics") &&  DBUtil.getGlobalConfigValueasBoolean("am.gcp.fetch.inventory") && cloudInventoryUtil.checkUsageStatisticsInAdminServer(resourceID)){ //No I18N
            if(checkCacheAndInsertOrUpdate()){
                insertOrUpdateData(props);
            }
            // Runs on every enabled call, whether or not a write happened, and its return value
            // replaces the shared cache.
            meTrackerCache = cloudInventoryUtil.checkPushForAdminServer(meTrackerCache, resourceID, GCP_INVENTORY_NAME, GCP_METHOD_NAME);
        }
    }
    
    /**
     * checks cache and checks if it needs to insert/update data
     * @return true if it needs to write to db
     */
    public boolean checkCacheAndInsertOrUpdate(){
        // Loaded from storage only on first use; after that the returned cache is reused unless a
        // later CloudInventoryUtil call sets it to null.
        if(meTrackerCache == null){
            meTrackerCache = cloudInventoryUtil.getLastUpdatedData(GCP_INVENTORY_NAME, resourceID);
        }
        return cloudInventoryUtil.checkCacheAndInsertOrUpdate(meTrackerCache, resourceID);
    }
    
    /**
     * Updates cache and writes to database
     * @param props
     */
    public void insertOrUpdateData(Properties props){
        // isDC is false here, so only the seven base service counts are stored and no ErrorMsg key
        // is added.
        JSONObject jsonString = getResourceCount(props, false);
        meTrackerCache = cloudInventoryUtil.insertOrUpdateData(meTrackerCache, resourceID, jsonString, GCP_INVENTORY_NAME, GCP_METHOD_NAME);
    }

    /**
     *  Returns JSONobject of count of services in a particular gcp project, collected from the Cloud Asset Inventory API.
     *  Further pages are fetched with the nextPageToken of each response.
     *  @param props properties containing resourceid and ProjectID
     *  @param isDC if true, Compute Engine, Storage, Filestore and GKE counts are also collected
     *  @return Jsonobject with the count per service, or "-" per service when no response was available
     */
    public JSONObject getResourceCount(Properties props, boolean isDC) {
        // Set again here so the method also works when called directly, without
        // checkAndUpdateMeTrack.
        this.resourceID = Long.parseLong(props.getProperty("resourceid"));  //No I18N
        // ProjectID must be present, because trim on a missing value throws before any try block.
        String projectID = props.getProperty("ProjectID").trim();
        // exceptionCount only limits how many per-asset parse failures are logged; it does not
        // stop the loop.
        int countAppEngine = 0, countCloudFunctions = 0, countPubSub = 0, countDataflow = 0, countBigtable = 0, countBigQuery = 0, countCloudSQL = 0, countComputeEngine = 0, countStorageBuckets = 0, countFilestoreInstances = 0, countKubernetesClusters = 0, exceptionCount = 0;
        // Stays false unless at least one page passes, and then every count is reported as "-"
        // rather than 0.
        boolean responseAvailable = false;
        String errorMsg = "";  //No I18N

        String assetTypeAppEngine = "appengine.googleapis.com/Application",
        assetTypeCloudFunctions = "cloudfunctions.googleapis.com/CloudFunction",
        assetTypePubSub = "pubsub.googleapis.com/Topic",
        assetTypeDataflow = "dataflow.googleapis.com/Job",
        assetTypeBigtable = "bigtableadmin.googleapis.com/Instance",
        assetTypeBigQuery = "bigquery.googleapis.com/Dataset",
        assetTypeCloudSQL = "sqladmin.googleapis.com/Instance",
        assetTypeComputeEngine = "compute.googleapis.com/Instance",
        assetTypeStorageBuckets = "storage.googleapis.com/Bucket",
        assetTypeFilestoreInstances = "file.googleapis.com/Instance",
        assetTypeKubernetesClusters = "container.googleapis.com/Cluster";

        //query api path
        String path = "/v1p5beta1/projects/"+projectID+"/assets?assetTypes="+assetTypeAppEngine+"&assetTypes="+assetTypeCloudFunctions+"&assetTypes="+assetTypePubSub+"&assetTypes="+assetTypeDataflow+"&assetTypes="+assetTypeBigtable+"&assetTypes="+assetTypeBigQuery+"&assetTypes="+assetTypeCloudSQL;
        // DC mode asks for four more asset types, so those counts stay 0 in the base mode and are
        // also left out of the output.
        if(isDC){
            path += "&assetTypes="+assetTypeComputeEngine+"&assetTypes="+assetTypeStorageBuckets+"&assetTypes="+assetTypeFilestoreInstances+"&assetTypes="+assetTypeKubernetesClusters;
        }

        try {
            // The first page is requested with no query parameters; later pages reuse the same
            // path and add only pageToken.
            Map<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, "cloudasset.googleapis.com", "GET", path, null);  //No I18N
            try {
                // The loop ends only through one of the breaks below or an exception caught by the
                // surrounding try.
                do {
                    // The body is parsed before the pass check; a body that is not JSON throws to
                    // the catch below, and counts gathered from earlier pages are kept.
                    JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));
                    // An empty object, with no assets and no error, takes the else branch and
                    // leaves no error message.
                    if(gcpUtil.isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0){
                        responseAvailable = true;
                        // A passing page without an "assets" array throws to the outer catch and
                        // ends paging.
                        JSONArray allAssets = jsObj.getJSONArray("assets");
                        
                        // Each asset raises at most one counter; types outside the list are
                        // ignored, so summing the counters can give less than allAssets.length().
                        for (int i = 0; i < allAssets.length(); i++) {
                            try {
                                JSONObject assetDetails = allAssets.getJSONObject(i);
                                String assetType = assetDetails.getString("assetType");
                                if (assetTypeAppEngine.equals(assetType)) {
                                    countAppEngine++;
                                } else if (assetTypeCloudFunctions.equals(assetType)) {
                                    countCloudFunctions++;
                                } else if (assetTypePubSub.equals(assetType)) {
                                    countPubSub++;
                                } else if (assetTypeDataflow.equals(assetType)) {
                                    countDataflow++;
                                } else if (assetTypeBigtable.equals(assetType)) {
                                    countBigtable++;
                                } else if (assetTypeBigQuery.equals(assetType)) {
                                    countBigQuery++;
                                } else if (assetTypeCloudSQL.equals(assetType)) {
                                    countCloudSQL++;
                                } else if (assetTypeComputeEngine.equals(assetType)) {
                                    countComputeEngine++;
                                } else if (assetTypeStorageBuckets.equals(assetType)) {
                                    countStorageBuckets++;
                                } else if (assetTypeFilestoreInstances.equals(assetType)) {
                                    countFilestoreInstances++;
                                } else if (assetTypeKubernetesClusters.equals(assetType)) {
                                    countKubernetesClusters++;
                                } 
                            } catch (Exception e) {
                                // Only the first five bad assets are logged; later ones are
                                // skipped silently while counting continues.
                                if(exceptionCount < 5){
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Error parsing API response :: Error - "+e.getMessage());//No I18N
                                    exceptionCount++;
                                }
                            }
                        }
                        if(jsObj.has("nextPageToken")){
                            // An empty or blank token ends paging, just as a missing token does.
                            String pageToken = jsObj.getString("nextPageToken");
                            if(pageToken != null && !(pageToken.trim().isEmpty())){
                                //make api call with page token param
                                HashMap<String, String> queryParams = new HashMap<String, String>();
                                queryParams.put("pageToken",pageToken);  //No I18N
                                // Replaces urlResponse so the next pass of the loop parses and
                                // counts the new page, adding to the running totals.
                                urlResponse = gcpUtil.collectDataFromURL(props,"cloudasset.googleapis.com","GET",path,queryParams);  //No I18N
                            }
                            else{
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Page token empty in API response");  //No I18N
                                break;
                            }
                        }
                        else{
                            break;
                        }
                    }
                    else{
                        // A failed page keeps the API error message for the DC output; a body
                        // without an "error" object throws to the outer catch instead.
                        if(jsObj != null && jsObj.length() > 0){
                            JSONObject error = jsObj.getJSONObject("error");
                            errorMsg = error.getString("message");
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: API auth failed :: Code="+error.getString("code")+" :: Error - "+errorMsg);  //No I18N
                        }
                        // Stops at the first failed page; if an earlier page passed, its counts
                        // are still reported as numbers.
                        break;
                    }
                } while (true);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Error collecting resource count :: Error - "+e.getMessage());//No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Error getting API response :: Error - "+e.getMessage());//No I18N
        }

        // Built whatever happened above, so callers always get a JSON object, with "-" values when
        // nothing passed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DateCollected", LocalDateTime.now().format(formatter).toString());  //No I18N
            jsonObject.put("AppEngine", responseAvailable ? countAppEngine : "-");  //No I18N
            jsonObject.put("Bigtable", responseAvailable ? countBigtable : "-");  //No I18N
            jsonObject.put("BigQuery", responseAvailable ? countBigQuery : "-");  //No I18N
            jsonObject.put("CloudDataflow", responseAvailable ? countDataflow : "-");  //No I18N
            jsonObject.put("CloudFunctions", responseAvailable ? countCloudFunctions : "-");  //No I18N
            jsonObject.put("CloudPubSub", responseAvailable ? countPubSub : "-");  //No I18N
            jsonObject.put("CloudSQL", responseAvailable ? countCloudSQL : "-");  //No I18N
            // ResourceId is written as a number even when no response was available.
            jsonObject.put("ResourceId", resourceID);  //No I18N

            if(isDC){
                jsonObject.put("GCEInstances", responseAvailable ? countComputeEngine : "-");  //No I18N
                jsonObject.put("StorageBuckets", responseAvailable ? countStorageBuckets : "-");  //No I18N
                jsonObject.put("FilestoreInstances", responseAvailable ? countFilestoreInstances : "-");  //No I18N
                jsonObject.put("GKEClusters", responseAvailable ? countKubernetesClusters : "-");  //No I18N
            }
            
            // The API error text is exposed only in DC mode and only when a failed page carried
            // one.
            if(isDC && errorMsg.length() > 0){
                jsonObject.put("ErrorMsg", errorMsg);  //No I18N
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Error setting data in JSON :: Error - "+e.getMessage());//No I18N
        }
        AMLog.logCloudMonitorInfo("GCP :: ResourceID : "+resourceID+" :: GCPInventory.getResourceCount() :: Full resource count output: "+jsonObject.toString());  //No I18N
        return jsonObject;
    }

}
