/*
 * Collects monitoring data for one Google Cloud Storage bucket and returns it as newline-separated
 * key=value text, with pipe-delimited tables framed by start and end marker lines. callMain reads
 * the resource properties and calls CheckAuthentication, which fetches the bucket metadata through
 * GCPUtil and keeps the parsed JSON in jsObj. callMain then appends the configuration fields from
 * that JSON, Cloud Monitoring request and byte counters, optional object tables built from a paged
 * object listing, and optional framework output. Instance fields carry state between these calls:
 * callMain must set bucketName, projectID and resourceID before the other methods build request
 * paths and log lines. Errors gathered along the way in errorMsg are written out at the end of
 * callMain.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.me.apm.googlecloudplatform.beans.ListObjects;
import com.me.apm.googlecloudplatform.beans.ObjectDetails;
import com.me.apm.googlecloudplatform.util.GCPConstants;
import com.me.apm.googlecloudplatform.util.GCPFrameworkUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleCloudStorageDataCollector implements CustomDCInf {
    /**
     * Helper instance taken from GCPUtil.getInstance() in the constructor; every HTTP request in
     * this class goes through it.
     */
    GCPUtil gcpUtil = null;
    /**
     * Raw response map of the bucket metadata request, replaced by CheckAuthentication when the
     * helper returns one; here it is only written into log messages.
     */
    Map<String, Object> urlResponse = new HashMap<>();
    /**
     * Placeholder-to-value map handed to GCPFrameworkUtil.getData; callMain fills the ##project##
     * and ##bucketname## keys before that call.
     */
    Map<String, String> replaceTagValues = new HashMap<>();
    /**
     * Error text joined with "<br>" separators, filled by getDataFromAPI and by framework errors;
     * when it is non-empty, callMain emits it as custom_dc_error_message.
     */
    StringBuilder errorMsg = new StringBuilder();
    /**
     * Parsed bucket metadata, or the error body, from CheckAuthentication; callMain reads
     * timeCreated and error.message from it, and getConfigurationData reads the remaining fields.
     */
    JSONObject jsObj = new JSONObject();
    /**
     * Limit on the rows examined for each object table; it starts at 20 and is replaced by the
     * server setting am.gcp.bucket.objects.count whenever that value parses as an integer.
     */
    int objectDetailsCount = 20;
    long resourceID;
    String bucketName;
    String projectID;

    public GoogleCloudStorageDataCollector() {
        gcpUtil = GCPUtil.getInstance();
    }

    /**
     * Requests the bucket metadata at /storage/v1/b/<bucketName>, so bucketName must already be
     * set; callMain assigns it and checks it is not blank before calling. The returned Properties
     * are read by callMain under the keys authentication, health and error.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        String path = "/storage/v1/b/" + bucketName;
        Map<String, Object> childCheckAuth = gcpUtil.childCheckAuthentication(props,"www.googleapis.com", "GET", path, null);
        Properties authresult = (Properties) childCheckAuth.get("authresult");
        // The fields are replaced only when the helper returns these keys, so without them the
        // earlier urlResponse and jsObj stay in place.
        if(childCheckAuth.containsKey("urlResponse")) {
            urlResponse = (HashMap<String, Object>) childCheckAuth.get("urlResponse");
        }
        if(childCheckAuth.containsKey("jsObj")) {
            jsObj = (JSONObject) childCheckAuth.get("jsObj");
        }
        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.CheckAuthentication() :: Auth result : "+ authresult.toString());
        return authresult;
    }

    /**
     * Builds the full output for one poll, with early returns on authentication or deletion
     * problems; only the normal path reaches the final errorMsg and script_availability lines.
     */
    @Override
    public String callMain(Properties props) {
        // Starts at "1", which the invalid-argument, error and not-found paths report; the normal
        // path switches it to "0".
        String scriptAvailability = "1";
        StringBuilder toReturn = new StringBuilder();
        // This parse is outside the try block, so a missing or non-numeric resourceid throws to
        // the caller.
        resourceID = Long.parseLong(props.getProperty("resourceid"));
        String resName = props.getProperty("resourcename");
        projectID = props.getProperty("ProjectID");
        bucketName = props.getProperty("BucketName");                                                         

        // A missing or blank BucketName skips every request; the output is then the
        // invalid-arguments message followed by script_availability=1.
        if(bucketName != null && !"".equals(bucketName.trim())) { 
            try {   
                Properties checkAuthProps = CheckAuthentication(props);
                // Any authentication value other than "passed" is treated as a failure and ends
                // the call early.
                if(!"passed".equals(checkAuthProps.getProperty("authentication"))){
                    // An OAuth provider failure reports script_health=1 with the provider error
                    // and returns without the errorMsg lines at the end.
                    if(checkAuthProps.getProperty("health")!=null && "down".equals(checkAuthProps.getProperty("health"))){
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Bucket : "+bucketName+" :: Error in selected Oauth Provider.");
                        toReturn.append("script_health").append("=").append(1).append("\n");
                        toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");
                        toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
                        toReturn.append("script_availability").append("=").append(0).append("\n");
                        return toReturn.toString();
                    }
                    // Default message, kept when the metadata request produced no JSON body.
                    String errMsg = FormatUtil.getString("am.webclient.gcp.msg.no.response.data");
                    // A non-empty body is read as an error object; if it has no "error" key,
                    // getJSONObject throws and the outer catch takes over, so the output falls
                    // through to the final lines with availability "1".
                    if(jsObj!=null && jsObj.length() > 0){
                        JSONObject error =jsObj.getJSONObject("error");
                        errMsg = error.getString("message");
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Bucket : "+bucketName+" :: Authentication failed :: URL Response : "+urlResponse.toString());
                        // A "Not Found" message is treated as a deleted bucket: with
                        // DeletedResourceAction=Stop and AdvancedSettings=True it reports
                        // availability 0 and an error message, otherwise a script_message with
                        // availability 1.
                        if(errMsg.contains("Not Found")){ 
                            if("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))){
                                scriptAvailability = "0";
                                toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.storage.msg.bucket.not.found")).append("\n");
                            }else{
                                toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.storage.msg.bucket.not.found")).append("\n");
                            }
                            toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                            return toReturn.toString();
                        }
                    }
                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                    toReturn.append("script_message").append("=").append(errMsg).append("\n");
                    return toReturn.toString();
                }
                // The resource name is expected to carry "#" plus the bucket creation time, so a
                // bucket re-created under the same name is told apart; for example, name "b#T1"
                // with timeCreated "T2" goes to the deleted-bucket branch.
                String creationTime = jsObj.getString("timeCreated");                                          
                if(!resName.contains("#"+creationTime)){ 
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Storage bucket : "+bucketName+" : "+creationTime+" not found, bucket deleted");  
                    if("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))){
                        scriptAvailability = "0";
                        toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.storage.msg.bucket.not.found")).append("\n");
                    }else{
                        toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.storage.msg.bucket.not.found")).append("\n");
                    }
                    toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
                    return toReturn.toString();    
                }
                // Only reached when the creation time matches the stored resource name.
                scriptAvailability = "0";
                toReturn.append("ProjectID=").append(projectID).append("\n");
                // convertZuluToLocalDate may return null, in which case the raw timestamp string
                // is written instead.
                Date convertedTime = CloudUtility.convertZuluToLocalDate(creationTime);
                toReturn.append("CreationTime=").append(convertedTime != null ? convertedTime.toString() : creationTime).append("\n");
                // These tags must be in place before the framework call below, which receives this
                // map.
                replaceTagValues.put("##project##", projectID);
                replaceTagValues.put("##bucketname##", bucketName);
                // Configuration and counters come before the object tables; the configuration
                // relies on jsObj as filled by CheckAuthentication.
                toReturn.append(getConfigurationData());                                  
                toReturn.append(getStorageCounters(props)); 
                try{
                    // Read before getObjectDetails so that the table row limit applies to this
                    // poll; if parsing fails, the previous value is kept.
                    objectDetailsCount = Integer.valueOf(DBUtil.getServerConfigValue("am.gcp.bucket.objects.count"));
                }catch(Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: ProjectID : "+projectID+" :: Error getting object details count limit :: Error - "+e.getMessage());
                }
                try {
                    // Object tables are built only when the ObjectsDATA component is enabled; a
                    // failure here is logged and does not stop the framework section.
                    if(CloudUtility.isDcComponentEnabled(props, "ObjectsDATA", resourceID, "GoogleCloudStorage")){      //No I18N
                        toReturn.append(getObjectDetails(props));   
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: ProjectID : "+projectID+" :: Error getting Object Details :: Error - "+e.getMessage());
                }
                if(CloudUtility.isDcComponentEnabled(props, "ObjectsCountBuctetSizeDATA", resourceID, "GoogleCloudStorage")){      //No I18N
                    try {
                        // The framework result supplies ConfOutput, which is appended as it is,
                        // and an optional Error, which is added to errorMsg for the final
                        // custom_dc_error lines.
                        Map<String, Object> frameworkOutput = GCPFrameworkUtil.getInstance().getData(props, replaceTagValues, false);
                        String confOutput = (String) frameworkOutput.get("ConfOutput");                     
                        if (frameworkOutput.get("Error") != null) {
                            errorMsg.append((String) frameworkOutput.get("Error")).append("<br>");
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Bucket : "+bucketName+" :: Framework Output Error : "+errorMsg);
                        }
                        toReturn.append(confOutput);
                    }catch(Exception exc) {
                        exc.printStackTrace();
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Bucket : "+bucketName+" :: Error getting framework data :: Error - "+exc.getMessage());
                    }
                }        
            }
            catch(Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.callMain() :: Bucket : "+bucketName+" :: Error decoding stackdriver URL response :: URL Response : "+urlResponse.toString()+"::Error - "+e.getMessage());
            }
        } else {
            toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n"); //No I18N
        }
        // Errors collected in errorMsg by the counter requests or the framework call become
        // custom_dc_error_code and custom_dc_error_message.
        if(errorMsg.length() > 0){
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //NO I18N
            toReturn.append("custom_dc_error_message").append("=").append(errorMsg.toString()).append("\n"); //NO I18N 
        }                   
        toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");  //No I18N
        return toReturn.toString();      
    } 

    /**
     * Reads bucket fields from jsObj and always emits all six keys, with empty values for anything
     * that is missing or could not be read. Fields read before a failure keep their values: if
     * iamConfiguration is absent, getJSONObject throws into the outer catch, which prints the
     * trace without logging.
     */
    public String getConfigurationData(){
        StringBuilder toReturn = new StringBuilder();
        String location = "";
        String locationType = "";
        String storageClass = "";
        String lastUpdatedTime = "";
        String bucketPolicyOnly = "";
        String uniformBucketLevelAccess = "";
        try{
            location = jsObj.has("location") ? jsObj.getString("location") : "";
            locationType = jsObj.has("locationType") ? jsObj.getString("locationType") : "";
            storageClass = jsObj.has("storageClass") ? jsObj.getString("storageClass") : "";
            // The update time is converted to a local date when possible, and the raw string is
            // kept otherwise.
            if(jsObj.has("updated")) {
                String rawTime = jsObj.getString("updated");
                Date convertedTime  = CloudUtility.convertZuluToLocalDate(rawTime);
                lastUpdatedTime = convertedTime != null ? convertedTime.toString() : rawTime;
            }
            JSONObject iamConfigObject = jsObj.getJSONObject("iamConfiguration");
            try{
                JSONObject bucketPolicyObject = iamConfigObject.getJSONObject("bucketPolicyOnly");
                try {
                    // Gives "true" or "false" when the enabled flag exists, and an empty string
                    // when it does not.
                    bucketPolicyOnly = (bucketPolicyObject.has("enabled") ? Boolean.valueOf(bucketPolicyObject.getBoolean("enabled")) : "").toString();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getConfigurationData() :: Error getting bucket policy details :: Error - "+ex.getMessage());
                }
                JSONObject bucketLevelAccessObject = iamConfigObject.getJSONObject("uniformBucketLevelAccess");
                try {
                    uniformBucketLevelAccess = (bucketLevelAccessObject.has("enabled") ? Boolean.valueOf(bucketLevelAccessObject.getBoolean("enabled")) : "").toString();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getConfigurationData() :: Error getting bucket level access details :: Error - "+ex.getMessage());
                }
            }catch(Exception ex) {
                ex.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getConfigurationData() :: Error getting IAM config details :: Error - "+ex.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toReturn.append("location=").append(location).append("\n");
        toReturn.append("locationType=").append(locationType).append("\n");
        toReturn.append("storageClass=").append(storageClass).append("\n");
        toReturn.append("LastUpdatedTime=").append(lastUpdatedTime).append("\n");
        toReturn.append("bucketPolicyOnly=").append(bucketPolicyOnly).append("\n");
        toReturn.append("uniformBucketLevelAccess=").append(uniformBucketLevelAccess).append("\n");
        return toReturn.toString();
     }

     /**
      * Lists every object in the bucket, following page tokens, and then emits three tables:
      * newest objects, largest objects and per-extension totals. It returns an empty string when
      * no objects were collected.
      */
     public String getObjectDetails(Properties props) {

        StringBuilder toReturn = new StringBuilder();
        List<ObjectDetails> totalObjects = new ArrayList<ObjectDetails>();
        Map<String, Object> fullResponse;
        String path = "/storage/v1/b/" + bucketName + "/o";
        // The first request carries no query parameters; later pages add only pageToken.
        fullResponse = gcpUtil.collectDataFromURL(props,"www.googleapis.com", "GET",path,null );
        ListObjects listObjects;
        try {        
            // Follows nextPageToken until all pages are read or a request fails
            while (gcpUtil.isUrlResponsePassed(fullResponse)) {
                // An exception anywhere in this loop ends paging; objects gathered from earlier
                // pages are still reported below.
                String htmlresponse = (String)fullResponse.get("htmlresponse"); 
                listObjects = new Gson().fromJson(htmlresponse, ListObjects.class);
                if(listObjects!=null){
                    if(!listObjects.getItems().isEmpty()){
                        totalObjects.addAll(listObjects.getItems());
                    }
                    if(listObjects.getNextPageToken() != null && !listObjects.getNextPageToken().isEmpty()){
                        // A fresh parameter map per page, so each request carries only the current
                        // token.
                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("pageToken",listObjects.getNextPageToken());
                        fullResponse = gcpUtil.collectDataFromURL(props, "www.googleapis.com", "GET",path,queryParams);
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getObjectDetails() :: Error listing objects from bucket :: URL Response : "+fullResponse+" :: Error - "+e.getMessage());
        }  
        if(!totalObjects.isEmpty()){  
            try{
                // Sorts newest first by creation time; when either date cannot be converted, the
                // pair compares as equal.
                Collections.sort(totalObjects, new Comparator<ObjectDetails>() {
                    @Override               //No I18N
                    public int compare(ObjectDetails o1, ObjectDetails o2) {
                        Date d1 = CloudUtility.convertZuluToLocalDate(o1.getTimeCreated());
                        Date d2 = CloudUtility.convertZuluToLocalDate(o2.getTimeCreated());
                        if(d1!=null && d2!=null) {
                            return d2.compareTo(d1);
                         } else {
                            return 0;
                        }
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getObjectDetails() :: Error comparing dates :: Error - "+e.getMessage());
            }
            
            // The recent table uses the date-sorted order, so it holds up to objectDetailsCount of
            // the newest objects.
            toReturn.append("<--table Recent Objects starts-->").append("\n");
            toReturn.append("RecentObjectName|RecentObjectSize|RecentObjectCreatedTime").append("\n");
            toReturn.append(objectDetailsToConfFormat(totalObjects));
            toReturn.append("<--table Recent Objects ends-->").append("\n");
            
            toReturn.append("<--table Top Objects starts-->").append("\n");
            toReturn.append("TopObjectName|TopObjectSize|TopObjectCreatedTime").append("\n");
            try{
                // Re-sorts the same list in place by size, largest first; if sorting fails, the
                // table keeps its header with no rows.
                Collections.sort(totalObjects, Comparator.comparing(ObjectDetails::getSize).reversed());
                toReturn.append(objectDetailsToConfFormat(totalObjects));
            }catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getObjectDetails() :: Error sorting objects by size :: Error - "+e.getMessage());
            }
            toReturn.append("<--table Top Objects ends-->").append("\n");

            toReturn.append("<--table Category Details starts-->").append("\n");
            toReturn.append("CategoryName|CategoryCount|CategorySize").append("\n");
            // Category totals cover all collected objects, not just the rows limited by
            // objectDetailsCount.
            toReturn.append(categoryWiseObjectDetails(totalObjects));
            toReturn.append("<--table Category Details ends-->").append("\n");
        }
        return toReturn.toString();
    }

    /**
     * Writes name|size|creationTime rows in list order. The counter goes up before the name check,
     * so objects with empty names still use up a slot. With the default limit of 20 and 30
     * objects, at most 20 rows are written, and a limit of zero or less still lets the first
     * object through.
     */
    public String objectDetailsToConfFormat(List<ObjectDetails> totalObjects){
        StringBuilder toReturn = new StringBuilder(); 
        int count = 0;
        for (ObjectDetails objectDetails : totalObjects) {
            count++;
            try {
                String name = objectDetails.getName();
                if(name !=null && !name.isEmpty()){
                    Date creationTime = CloudUtility.convertZuluToLocalDate(objectDetails.getTimeCreated());
                    toReturn.append(name).append("|").append(objectDetails.getSize()).append("|").append(creationTime != null ? creationTime.toString() : objectDetails.getTimeCreated()).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.objectDetailsToConfFormat() :: Error converting object details to tabular conf format :: Error - "+e.getMessage());
            }
            if(count >= objectDetailsCount) {
                break;
            }
        }
        return toReturn.toString();
    }

    /**
     * Groups objects by lowercased file extension and emits extension|count|size rows, in HashMap
     * iteration order. For example, "a.TXT" and "b.txt" merge into "txt" with count 2 and their
     * sizes summed, and a name without an extension falls under "No Extension".
     */
    public String categoryWiseObjectDetails(List<ObjectDetails> totalObjects){
        StringBuilder toReturn = new StringBuilder(); 
        Map <String, HashMap<String, Object>> groupedObjects = new HashMap<String, HashMap<String, Object>>();
        
        for (ObjectDetails objectDetails : totalObjects) {
            try {
                String name = objectDetails.getName();
                if(name !=null && !name.isEmpty()){
                    String category = FilenameUtils.getExtension(name);
                    if(category!=null){
                        category = category.toLowerCase();
                        if(category.isEmpty()) {
                                category = "No Extension";
                            }
                        // An existing category adds this object's size to its running total and
                        // increments its count.
                        if(groupedObjects.containsKey(category)){
                            HashMap<String, Object> details = groupedObjects.get(category);
                            details.put("size", (double)details.get("size") + objectDetails.getSize());
                            details.put("count",(int)details.get("count") + 1);
                            groupedObjects.put(category, details);
                        } else{
                            HashMap<String, Object> details = new HashMap<>();
                            details.put("size", objectDetails.getSize());
                            details.put("count", 1);
                            groupedObjects.put(category, details);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.categoryWiseObjectDetails() :: Error calculating category-wise size and count :: Error - "+e.getMessage());
            }
        }
        try{
            groupedObjects.forEach((key, details) -> toReturn.append(key).append("|").append(details.get("count")).append("|").append(details.get("size")).append("\n"));
        }catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.categoryWiseObjectDetails() :: Error framing category-wise details in conf format::Error - "+e.getMessage());
        }
        return toReturn.toString();
    }
    /**
     * Queries Cloud Monitoring for the bucket's successful API request counts and its received and
     * sent byte counts over the last ten minutes. The alignment period is the poll interval in
     * seconds; for example, pollintervalinmin=5 gives "300s". Request counts are divided by the
     * interval in minutes (5) and byte counts by the interval in seconds (300). A failure at any
     * point returns the lines built so far.
     */
    public String getStorageCounters(Properties props) {
        StringBuilder toReturn = new StringBuilder();
        Map<String, Object> response = new HashMap<String, Object>();
        Map<String, String> responseData = new HashMap();
        try {
            // A missing or non-numeric pollintervalinmin throws here, and the method then returns
            // an empty string.
            int pollinterval = Integer.parseInt(props.getProperty("pollintervalinmin")) * 60; 
            long startTimeInMills = System.currentTimeMillis() - (10 * 60 * 1000);
            long endTimeInMills = System.currentTimeMillis();
            // The seconds are quoted literally, so both ends of the window fall on whole minutes
            // in UTC.
            DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:'00.000000Z'");      //No I18N
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));      //No I18N
            String formatedStartTime = dateFormat.format(new Date(startTimeInMills));
            String formatedEndTime = dateFormat.format(new Date(endTimeInMills));
            
            String path = "/v3/projects/"+projectID+"/timeSeries";
            HashMap<String, String> queryParams = new HashMap<String, String>();
            String alignPeriod = pollinterval + "s";
            // Restricts the series to this bucket and to responses labelled OK; later steps
            // rewrite only the metric type inside this string.
            String filter = "metric.type = \"storage.googleapis.com/api/request_count\""+" AND resource.labels.bucket_name=\""+bucketName+"\" AND metric.labels.response_code = \"OK\"";
            queryParams.put("interval.endTime", formatedEndTime);
            queryParams.put("interval.startTime", formatedStartTime);
            queryParams.put("aggregation.perSeriesAligner", "ALIGN_SUM");
            queryParams.put("aggregation.alignmentPeriod", alignPeriod);
            queryParams.put("filter", URLEncoder.encode(filter));

            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            // Without a cross-series reducer, each API method returns its own series, which the
            // mapping turns into one line per method.
            toReturn.append(storageCountersInConfFormat(response, GCPConstants.requestCountMappings, pollinterval/60));

            // queryParams is shared by every request below, so the order of adding and removing
            // the reducer decides whether a request returns per-method series or one summed
            // series.
            queryParams.put("aggregation.crossSeriesReducer", "REDUCE_SUM");
            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            responseData = getDataFromAPI(response, true);
            toReturn.append("TotalRequestCount").append("=").append(validateMetrics(responseData.get("total"), pollinterval/60)).append("\n");
            // The filter switches to received bytes while keeping the bucket and response-code
            // conditions.
            filter = filter.replace("api/request_count", "network/received_bytes_count");
            queryParams.put("filter", URLEncoder.encode(filter));
            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            responseData = getDataFromAPI(response, true);
            toReturn.append("TotalReceivedBytes").append("=").append(validateMetrics(responseData.get("total"), pollinterval)).append("\n");
            // The reducer is removed so that the next request returns received bytes per method.
            queryParams.remove("aggregation.crossSeriesReducer");
            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            toReturn.append(storageCountersInConfFormat(response, GCPConstants.receivedBytesMappings, pollinterval));
            // Only the received-bytes metric name is swapped, so the sent-bytes filter keeps the
            // rest of the conditions.
            filter = filter.replace("received_bytes_count", "sent_bytes_count");
            queryParams.put("filter", URLEncoder.encode(filter));
            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            toReturn.append(storageCountersInConfFormat(response, GCPConstants.sentBytesMappings, pollinterval));
            // The reducer is added back, so this request returns a single summed series for sent
            // bytes.
            queryParams.put("aggregation.crossSeriesReducer", "REDUCE_SUM");
            response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
            responseData = getDataFromAPI(response, true);
            toReturn.append("TotalSentBytes").append("=").append(validateMetrics(responseData.get("total"), pollinterval)).append("\n");
            
        } catch (Exception e) {
             e.printStackTrace();
             AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getStorageCounters() :: Error getting storage counters::Error - "+e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Maps each series to the int64Value of its first point, keyed by the metric's method label,
     * or by "total" when isTotal is true, where a later series overwrites an earlier one. A series
     * that fails to parse is skipped. The result is empty when the request failed or the body is
     * empty.
     */
    public Map<String, String> getDataFromAPI(Map<String, Object> response, boolean isTotal) {
        Map<String, String> responseData = new HashMap();
        try {
            if(gcpUtil.isUrlResponsePassed(response)){
                String htmlResponse = (String)response.get("htmlresponse");
                if(htmlResponse!=null && htmlResponse.trim().length() > 0){
                    JSONObject jsObject = null;
                    try {
                        jsObject = new JSONObject(htmlResponse); 
                        if(jsObject != null && jsObject.length() > 0){
                            JSONArray timeSeries = jsObject.getJSONArray("timeSeries");
                            for (int i = 0; i < timeSeries.length(); i++)
                            {
                                try{
                                    JSONObject timeSeriesObj = timeSeries.getJSONObject(i);

                                    String method = "total";
                                    if(!isTotal) {
                                        JSONObject metricLabels = timeSeriesObj.getJSONObject("metric");
                                        JSONObject labels = metricLabels.getJSONObject("labels");
                                        method = labels.getString("method");
                                    }

                                    // Only the first point of each series is read.
                                    JSONArray points = timeSeriesObj.getJSONArray("points");
                                    JSONObject pointsObj = points.getJSONObject(0);
                                    JSONObject value = pointsObj.getJSONObject("value");
                                    responseData.put(method, value.getString("int64Value"));        //No I18N

                                }catch(Exception e){
                                    e.printStackTrace();
                                }  
                            }
                            // Sums every entry whose key contains CloneObject into a CloneObject
                            // entry; for example, CloneObject.To=3 and CloneObject.From=4 give
                            // CloneObject=7. RewriteObject below works the same way.
                            if(responseData.containsKey("CloneObject.To") || responseData.containsKey("CloneObject.From")){
                                responseData.put("CloneObject", responseData.entrySet().stream().filter(x -> x.getKey().contains("CloneObject")).collect(Collectors.summingLong(n-> Long.parseLong(n.getValue()))).toString());
                            }
                            if(responseData.containsKey("RewriteObject.To") || responseData.containsKey("RewriteObject.From")){
                                responseData.put("RewriteObject", responseData.entrySet().stream().filter(x -> x.getKey().contains("RewriteObject")).collect(Collectors.summingLong(n-> Long.parseLong(n.getValue()))).toString());         
                            }                     
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getDataFromAPI() :: Error getting metric data from URL response :: URLResponse : "+response.toString()+"::Error - "+e.getMessage());
                    }
                }
            } else if("failed".equalsIgnoreCase((String)response.get("authentication"))) {
                // The connectivity message is added only once, however many counter requests fail
                // authentication in the same poll.
                if(errorMsg.indexOf(FormatUtil.getString("am.webclient.gcp.msg.auth.failed.stackdriver.connectivity")) == -1) {
                    errorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.auth.failed.stackdriver.connectivity")).append("<br>");
                }
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getDataFromAPI() :: Authentication failed :: URLResponse : "+response.toString());
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.getDataFromAPI() :: Error getting data from API :: URLResponse : "+response.toString()+"::Error - "+e.getMessage());
        }
        return responseData;
    }

    /**
     * Turns a raw counter into a per-interval rate. A null value gives "-", a divisor of zero or
     * less leaves the value unchanged, and for example "600" with 5 gives "120.0". If parsing
     * fails, the raw value set just before is returned.
     */
    public String validateMetrics(String value,int pollinterval) {
        String finalValue="-";
        try{
            if(value != null) {
                finalValue = value;
                if(pollinterval > 0) {
                    double rawValue = Long.parseLong(value)/(double)pollinterval;
                    finalValue = String.valueOf(rawValue);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.validateMetrics() :: Error validating storage metrics::Error - "+e.getMessage());
        }
        return finalValue;
    }

    /**
     * Writes one line for every entry of the mapping, taking the method label from the key and the
     * output name from the value. A method missing from the response still produces a line, with
     * the value "-" from validateMetrics. Line order follows the mapping's iteration order.
     */
    public String storageCountersInConfFormat(Map<String, Object> response,Map<String, String> mapping,int pollinterval) {
        StringBuilder toReturn = new StringBuilder();
        Map<String, String> responseData  = getDataFromAPI(response, false);

        Iterator<Map.Entry<String,String>> itr = mapping.entrySet().iterator();
        
        while(itr.hasNext())
        {
            try {
                Map.Entry<String,String> pairs = itr.next();
                String methodName = pairs.getKey();
                toReturn.append(pairs.getValue()).append("=").append(validateMetrics(responseData.get(methodName), pollinterval)).append("\n");
            } catch(Exception e) {
                 e.printStackTrace();
                 AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: GoogleCloudStorageDataCollector.storageCountersInConfFormat() :: Error formatting storage metrics to conf::Error - "+e.getMessage());
            }
            
        }
        return toReturn.toString();
    }
}
