/*
 * Describes how to discover and monitor Bedrock AgentCore runtimes. The constructor fills
 * inherited fields with the list and get endpoints, JSON paths for configuration values, monitor
 * arguments and two tabular definitions. The two request builders turn those fields into requests
 * that are signed under a different service name from the one they are addressed to. A runtime is
 * found through a POST list call whose entries supply its names, ARN and ID; the ID then fills the
 * {0} slot of the get URI and of both table URIs. Table row caps come from global configuration
 * through getMaxTableRecords, which falls back to a default for bad values.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonBedrockAgentCoreRuntimeConstants extends AmazonAPIConstants {

    public AmazonBedrockAgentCoreRuntimeConstants() {
        // Requests are addressed to this service name, while both request builders and both table
        // definitions sign under bedrock-agentcore instead.
        serviceName = "bedrock-agentcore-control";
        useGlobalRegion = false;
        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonBedrockAgentCoreRuntimeUtil";

        // Discovery is a POST with an empty JSON body (see getAPIRequestObjectForListAPI). Each
        // match of xmlNodeName is parsed as a JSON object, and maxResults asks for at most 100
        // entries per page.
        listAPIURI = "/runtimes/";
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.agentRuntimes[*]";
        responseType = "application/json";
        requestHeaders.put("content-type", "application/json");
        queryParameters.put("maxResults", "100");

        getAPIURI = "/runtimes/{0}/";
        // The second entry names the same argument as the @Argument-AgentCoreRuntimeID header set
        // below, so the two names must stay identical.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AgentCoreRuntimeID"};

        // Pairs the RuntimeStatus configuration metric defined below with the value READY.
        stateMetricValues = new String[]{"RuntimeStatus", "READY"};

        // Runtime Configuration
        configurationMetrics.put("__RuntimeArn", new String[]{"$.agentRuntimeArn", ""});
        // Each entry maps a metric name to a JSON path in the get response and to a conversion
        // method name, which is empty when the raw value is kept. Both tables name this key
        // through setListAPIReplaceValues, so renaming it here breaks their {0} substitution.
        configurationMetrics.put("__AgentCoreRuntimeID", new String[]{"$.agentRuntimeId", ""});
        configurationMetrics.put("RuntimeVersion", new String[]{"$.agentRuntimeVersion", ""});
        configurationMetrics.put("RuntimeStatus", new String[]{"$.status", ""});
        // FailureReason and Description can hold long free text, so they pass through a trimming
        // conversion rather than being stored raw.
        configurationMetrics.put("FailureReason", new String[]{"$.failureReason", "trimStringToColumnLimitAsSingleLine"});
        configurationMetrics.put("AgentRuntimeName", new String[]{"$.agentRuntimeName", ""});
        configurationMetrics.put("Description", new String[]{"$.description", "trimStringToColumnLimitAsSingleLine"});
        configurationMetrics.put("CreatedAt", new String[]{"$.createdAt", "convertZuluToLocalDate"});
        configurationMetrics.put("LastUpdatedAt", new String[]{"$.lastUpdatedAt", "convertZuluToLocalDate"});
        configurationMetrics.put("RoleName", new String[]{"$.roleArn", "getResourceNameFromArn"});
        configurationMetrics.put("NetworkMode", new String[]{"$.networkConfiguration.networkMode", ""});
        configurationMetrics.put("ServerProtocol", new String[]{"$.protocolConfiguration.serverProtocol", ""});
        configurationMetrics.put("IdleRuntimeSessionTimeout", new String[]{"$.lifecycleConfiguration.idleRuntimeSessionTimeout", ""});
        configurationMetrics.put("MaxLifetime", new String[]{"$.lifecycleConfiguration.maxLifetime", ""});

        // Tabular metrics
        tabularMetrics.put("RuntimeEndpoints", getRuntimeEndpointsTabularData());
        tabularMetrics.put("VersionDetails", getVersionDetailsTabularData());

        // Runtime list pages are chained by reading nextToken from each response.
        paginationDetails.put("nextToken", "$.nextToken");

        // Monitor Headers
        monitorCONFHeaders.put("Resource Name", new Object[]{"$.agentRuntimeName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"$.agentRuntimeName", AmazonCustomTypes.JSON_PATH});
        // The ARN and ID arguments are read from the same list entry as the names, so each
        // discovered runtime carries the ID that getAPIParams refers to.
        monitorCONFHeaders.put("@Argument-AgentCoreRuntimeARN", new Object[]{"$.agentRuntimeArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AgentCoreRuntimeID", new Object[]{"$.agentRuntimeId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // Returns null, so no default region is supplied for this service.
        return null;
    }

    /**
     * Builds the discovery request: a POST on /runtimes/ that carries the shared maxResults
     * parameter and an empty JSON object as its body, is signed as bedrock-agentcore and expects
     * JSON.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequest = new APIRequests(getServiceName(), "POST",
                getListApiUri(), null, queryParameters, getListApiUri());
        apiRequest.setSigningServiceName("bedrock-agentcore");
        apiRequest.setResponseType(getResponseType());
        apiRequest.setPayload(new JSONObject());
        return apiRequest;
    }

    /**
     * Builds the detail request for one runtime. replaceValues must hold a non-null first element,
     * otherwise the indexing or the toString call throws. String.replace swaps every {0}, so ID
     * abc yields /runtimes/abc/. Unlike the list request, no payload is set.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] replaceValues) {
        String runtimeId = replaceValues[0].toString();
        String apiUri = getGetApiUri().replace("{0}", runtimeId);
        APIRequests apiRequest = new APIRequests(getServiceName(), "GET",
                apiUri, null, queryParameters, apiUri);
        apiRequest.setSigningServiceName("bedrock-agentcore");
        apiRequest.setResponseType(getResponseType());
        return apiRequest;
    }

    /**
     * Defines the RuntimeEndpoints table, listed per runtime from
     * /runtimes/{ID}/runtime-endpoints/ with CloudWatch data enabled. The row cap comes from
     * global config, defaults to 10 and is valid from 10 to 100.
     */
    private AmazonTabularAPIConstants getRuntimeEndpointsTabularData() {
        int maxAllowedRecords = getMaxTableRecords("am.aws.bedrockagentcoreruntime.runtimeendpoints.maxrecords", 10, 10, 100);
        // The page size is the smaller of 100 and the cap. Because the cap lies in 10..100 here,
        // the page size always equals the cap: a cap of 40 sends maxResults 40.
        int batchSize = 100;
        if (maxAllowedRecords < batchSize) {
            batchSize = maxAllowedRecords;
        }

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        // EndpointId and EndpointName both read name. EndpointId is the primary column and passes
        // through buildCaseUniqueNameKey instead of keeping the raw value.
        tableValuesConfig.put("EndpointId", new String[]{"name", "buildCaseUniqueNameKey"});
        tableValuesConfig.put("EndpointName", new String[]{"name", ""});
        tableValuesConfig.put("EndpointDescription", new String[]{"description", "trimStringToColumnLimitAsSingleLine"});
        tableValuesConfig.put("AssociatedVersion", new String[]{"liveVersion", ""});
        tableValuesConfig.put("EndpointCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
        tableValuesConfig.put("EndpointLastUpdatedAt", new String[]{"lastUpdatedAt", "convertZuluToLocalDate"});
        tableValuesConfig.put("EndpointStatus", new String[]{"status", ""});

        // LinkedHashSet keeps the config columns first, in insertion order. The headers added
        // after them have no entry in tableValuesConfig, so none of their values is read straight
        // from the list response.
        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());
        tableHeaders.add("EndpointCWName");
        tableHeaders.add("Invocations");
        tableHeaders.add("Sessions");
        tableHeaders.add("Latency");
        tableHeaders.add("TotalErrors");
        tableHeaders.add("UserErrors");
        tableHeaders.add("SystemErrors");
        tableHeaders.add("Throttles");
        tableHeaders.add("EndpointCPUUsed");
        tableHeaders.add("EndpointMemoryUsed");

        AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
        amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonTabularAPIConstants.setListAPIServiceName("bedrock-agentcore-control");
        amazonTabularAPIConstants.setSigningServiceName("bedrock-agentcore");
        amazonTabularAPIConstants.setListAPIMethodName("POST");
        amazonTabularAPIConstants.setListAPIURI("/runtimes/{0}/runtime-endpoints/");
        amazonTabularAPIConstants.setPayload(new JSONObject().toString());
        // The value for {0} comes from the __AgentCoreRuntimeID configuration metric defined in
        // the constructor.
        amazonTabularAPIConstants.setListAPIReplaceValues("__AgentCoreRuntimeID");
        amazonTabularAPIConstants.setListAPIResponseType("application/json");
        amazonTabularAPIConstants.getHeadersForListAPI().put("content-type", "application/json");
        amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonTabularAPIConstants.setSourceNodeName("$.runtimeEndpoints[*]");
        amazonTabularAPIConstants.setTableName("RuntimeEndpoints");
        amazonTabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        amazonTabularAPIConstants.setTableHeaders(tableHeaders);
        amazonTabularAPIConstants.setPrimaryColumn("EndpointId");
        amazonTabularAPIConstants.fetchCloudWatchData(true);
        amazonTabularAPIConstants.setPaginationParamName("nextToken");
        amazonTabularAPIConstants.setPaginationValueXPath("$.nextToken");

        amazonTabularAPIConstants.setMaxTableRecords(maxAllowedRecords);
        // buildEndpointCWNames is named as the row method, next to the EndpointCWName header that
        // has no JSON path.
        amazonTabularAPIConstants.setMethodToFilterRows("buildEndpointCWNames");
        // Returns true, meaning skip, only when the RuntimeEndpoints data collection component is
        // disabled for the monitor. params must have length 2, with Properties holding resourceid
        // at index 1. A null or wrong-sized array, a failed cast or any other exception returns
        // false, so collection goes ahead.
        amazonTabularAPIConstants.setSkipTabularAPIData(params -> {
            try {
                if (params == null || params.length != 2) {
                    return false;
                }
                Properties configProps = (Properties) params[1];
                int monitorID = AMSecurityUtil.parseInt(configProps.getProperty("resourceid"), false);
                return !AWSUtil.isDcComponentEnabled(configProps, "RuntimeEndpoints", monitorID);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });

        // TreeMap keeps the query parameters sorted by name.
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("maxResults", String.valueOf(batchSize));
        amazonTabularAPIConstants.setQueryParamsForListAPI(queryParams);
        return amazonTabularAPIConstants;
    }

    /**
     * Defines the VersionDetails table from /runtimes/{ID}/versions/, without CloudWatch data. The
     * cap defaults to 1000 and is valid from 100 to 5000, so batchSize below always stays 100: a
     * cap of 1000 means pages of 100 until ten pages fill it.
     */
    private AmazonTabularAPIConstants getVersionDetailsTabularData() {
        int maxAllowedRecords = getMaxTableRecords("am.aws.bedrockagentcoreruntime.versiondetails.maxrecords", 1000, 100, 5000);
        int batchSize = 100;
        if (maxAllowedRecords < batchSize) {
            batchSize = maxAllowedRecords;
        }

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        tableValuesConfig.put("VersionName", new String[]{"agentRuntimeVersion", ""});
        tableValuesConfig.put("VersionDescription", new String[]{"description", "trimStringToColumnLimitAsSingleLine"});
        tableValuesConfig.put("VersionLastUpdatedAt", new String[]{"lastUpdatedAt", "convertZuluToLocalDate"});
        tableValuesConfig.put("VersionStatus", new String[]{"status", ""});

        // Unlike the endpoints table, the headers here are exactly the config keys.
        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());

        AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
        amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonTabularAPIConstants.setListAPIServiceName("bedrock-agentcore-control");
        amazonTabularAPIConstants.setSigningServiceName("bedrock-agentcore");
        amazonTabularAPIConstants.setListAPIMethodName("POST");
        amazonTabularAPIConstants.setListAPIURI("/runtimes/{0}/versions/");
        amazonTabularAPIConstants.setPayload(new JSONObject().toString());
        amazonTabularAPIConstants.setListAPIReplaceValues("__AgentCoreRuntimeID");
        amazonTabularAPIConstants.setListAPIResponseType("application/json");
        amazonTabularAPIConstants.getHeadersForListAPI().put("content-type", "application/json");
        amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonTabularAPIConstants.setSourceNodeName("$.agentRuntimes[*]");
        amazonTabularAPIConstants.setTableName("VersionDetails");
        amazonTabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        amazonTabularAPIConstants.setTableHeaders(tableHeaders);
        amazonTabularAPIConstants.setPrimaryColumn("VersionName");
        amazonTabularAPIConstants.fetchCloudWatchData(false);
        amazonTabularAPIConstants.setPaginationParamName("nextToken");
        amazonTabularAPIConstants.setPaginationValueXPath("$.nextToken");

        amazonTabularAPIConstants.setMaxTableRecords(maxAllowedRecords);

        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("maxResults", String.valueOf(batchSize));
        amazonTabularAPIConstants.setQueryParamsForListAPI(queryParams);
        return amazonTabularAPIConstants;
    }

    /**
     * Reads an integer setting and returns defaultValue when the stored text is not a number or
     * falls outside lowerBound..upperBound inclusive. With bounds 10..100 and default 10, a stored
     * 250 returns 10 and a stored 60 returns 60. A non-numeric or null string makes parseInt
     * throw; the exception is caught and logged, and the method also returns 10.
     */
    private static Integer getMaxTableRecords(String globalConfigKey, int defaultValue, int lowerBound, int upperBound) {
        Integer maxTableRecords = defaultValue;
        try {
            String resultStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(globalConfigKey, String.valueOf(defaultValue));
            maxTableRecords = Integer.parseInt(resultStr);
            if (!(maxTableRecords >= lowerBound && maxTableRecords <= upperBound)) {
                maxTableRecords = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeConstants::getMaxTableRecords()::Invalid max records value in global config for key " + globalConfigKey + ". Using default value: " + defaultValue);
        }
        return maxTableRecords;
    }
}
