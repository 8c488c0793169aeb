/*
 * Configures queries against FSx file caches through JSON POST requests sent to the root URI with
 * a DescribeFileCaches target header. The constructor maps JSONPaths in the response to
 * configuration values, monitor headers and a lifecycle state check. The list request sends an
 * empty body, and the get request sends one file cache ID. Support is limited to a single account
 * type.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonFSxFileCacheConstants extends AmazonAPIConstants {

    public AmazonFSxFileCacheConstants() {
        serviceName = "fsx";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        responseType = "application/json";
        // Only the first parameter is read, and it is placed in the FileCacheIds array.
        getAPIParams = new Object[] {AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.FileCaches[*]";

        // Lifecycle is stored without a conversion, so the expected value is written in the
        // response's upper-case form.
        stateMetricValues = new String[] {"Lifecycle", "AVAILABLE"};

        // Index 0 is enough because the get request asks for a single cache. Nested Lustre
        // settings are reached through LustreConfiguration.
        configurationMetrics.put("FileCacheTypeVersion", new String[] {"$.FileCaches[0].FileCacheTypeVersion", ""});
        configurationMetrics.put("Lifecycle", new String[] {"$.FileCaches[0].Lifecycle", ""});
        configurationMetrics.put("VpcId", new String[] {"$.FileCaches[0].VpcId", ""});
        configurationMetrics.put("CreationTime", new String[] {"$.FileCaches[0].CreationTime", "convertJsTimestampToDate"});
        configurationMetrics.put("FileCacheType", new String[] {"$.FileCaches[0].FileCacheType", ""});
        configurationMetrics.put("DNSName", new String[] {"$.FileCaches[0].DNSName", ""});
        configurationMetrics.put("FileCacheId", new String[] {"$.FileCaches[0].FileCacheId", ""});
        configurationMetrics.put("Level", new String[] {"$.FileCaches[0].LustreConfiguration.LogConfiguration.Level", ""});
        configurationMetrics.put("DeploymentType", new String[] {"$.FileCaches[0].LustreConfiguration.DeploymentType", ""});
        configurationMetrics.put("StorageCapacity", new String[] {"$.FileCaches[0].StorageCapacity", ""});
        configurationMetrics.put("MetadataConfigurationStorageCapacity", new String[] {"$.FileCaches[0].LustreConfiguration.MetadataConfiguration.StorageCapacity", ""});
        configurationMetrics.put("WeeklyMaintenanceStartTime", new String[] {"$.FileCaches[0].LustreConfiguration.WeeklyMaintenanceStartTime", ""});
        configurationMetrics.put("MountName", new String[] {"$.FileCaches[0].LustreConfiguration.MountName", ""});
        configurationMetrics.put("PerUnitStorageThroughput", new String[] {"$.FileCaches[0].LustreConfiguration.PerUnitStorageThroughput", ""});

        // ResourceARN supplies both Resource Name and the ARN argument, while FileCacheId is the
        // display name.
        monitorCONFHeaders.put("Resource Name", new Object[] {"ResourceARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[] {"FileCacheId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonFSxFileCacheARN", new Object[] {"ResourceARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});

        // Paging uses NextToken with a capital N, matching this response's field casing.
        // ReplaceInPayload accompanies it, as with the other JSON-bodied requests.
        paginationDetails.put("NextToken", "$.NextToken");
        paginationDetails.put("ReplaceInPayload", "true");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders(), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // An empty body requests all file caches.
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] fileCacheARNOrName) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders(), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        JSONArray fileCacheIDs = new JSONArray();
        // Only element 0 is sent; an empty array throws ArrayIndexOutOfBoundsException.
        fileCacheIDs.put(fileCacheARNOrName[0]);
        payload.put("FileCacheIds", fileCacheIDs);
        apiRequests.setPayload(payload);
        return apiRequests;
    }
    
    /**
     * Builds a fresh TreeMap ordered by key on each call; both builders use it.
     */
    private static SortedMap<String, String> getMonitorHeaders() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSSimbaAPIService_v20180301.DescribeFileCaches");
    	return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // True only for AwsGlobal. Calling equals on the constant makes a null accountType return
        // false instead of throwing.
        return "AwsGlobal".equals(accountType);
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // Gives no default region, whatever the properties.
        return null;
    }
}
