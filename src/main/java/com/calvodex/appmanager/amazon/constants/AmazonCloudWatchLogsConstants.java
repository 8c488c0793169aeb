package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Amazon CloudWatch Logs - Amazon Resource Monitor
 *
 * API Mapping:
 * <ul>
 *   <li>{@link #getListApiUri()} - "/" using POST with DescribeLogGroups operation</li>
 *   <li>{@link #getGetApiUri()} - "/" using POST with DescribeLogGroups operation</li>
 * </ul>
 */
public class AmazonCloudWatchLogsConstants extends AmazonAPIConstants {

    /**
     * Prepended to each operation name to form the x-amz-target header value, for example
     * "Logs_20140328.DescribeLogGroups".
     */
    private static final String TARGET_PREFIX = "Logs_20140328.";

    private static final String DESCRIBE_LOG_GROUPS = "DescribeLogGroups";
    private static final String DESCRIBE_ACCOUNT_POLICIES = "DescribeAccountPolicies";

    private static final String LOG_GROUPS_TABLE = "LogGroups";
    /**
     * Global config key for the log-groups table row cap. It is read once per constructor call
     * through getMaxTableRecords and bounded to [100, 5000].
     */
    private static final String GC_MAX_RECORDS = "am.aws.cloudwatchlogs.loggroups.maxrecords";
    private static final String GC_NAME_PREFIX = "am.aws.cloudwatchlogs.loggroupname.prefix";


    /**
     * Page size sent as "limit" in the normal DescribeLogGroups payload. It must stay different
     * from EXISTENCE_CHECK_LIMIT. If it were 1, every list or table page would match
     * isExistenceCheckPayload and be treated as a region-emptiness probe.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * A limit of 1 is the marker checkIfCloudWatchLogsRegionIsEmpty looks for in the payload. Only
     * requests built with this value are treated as existence checks.
     */
    private static final int EXISTENCE_CHECK_LIMIT = 1;

    public AmazonCloudWatchLogsConstants() {
        super();
        this.serviceName = "logs";
        this.useGlobalRegion = false;
        this.isRegionBasedMonitor = true;
        this.regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.cloudwatchlogs.amazon.cloudwatch.logs");

        // Set API URIs - CloudWatch Logs uses "/" for all POST requests
        this.getAPIURI = "/";
        // Both URIs must stay "/". checkIfCloudWatchLogsRegionIsEmpty rejects any other URI before
        // it looks at headers or payload.
        this.listAPIURI = "/";


        // The log group name argument is filled from the discovered
        // "@Argument-AmazonCloudWatchLogsName" column.
        this.getAPIParams = new Object[]{
                AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,
                "AmazonCloudWatchLogsName"
        };

        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // The same path is given to the Log Groups table's source node name, so both read the same
        // array.
        this.xmlNodeName = "$.logGroups[*]";  // JSON path for log groups array
        this.responseType = "application/x-amz-json-1.1";

        // An empty array, so no state metric values are defined for this monitor.
        this.stateMetricValues = new String[]{};

        // Monitor CONF headers - mapping API response fields to configuration attributes
        monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonCloudWatchLogsName", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        // REGION is the only column here with a non-empty source. The other three columns are
        // mapped with an empty JSON path.
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Pagination settings
        paginationDetails.put("nextToken", "$.nextToken");

        // Scalar API - Subscription Filter Policy (DescribeAccountPolicies with SUBSCRIPTION_FILTER_POLICY)
        AmazonScalarAPIConstants subscriptionPolicyConstants = getSubscriptionFilterPolicyAPI();
        // Each added scalar API issues its own DescribeAccountPolicies request with a different
        // policyType.
        this.additionalScalarAPIs.add(subscriptionPolicyConstants);

        // Scalar API - Transformer Policy (DescribeAccountPolicies with TRANSFORMER_POLICY)
        AmazonScalarAPIConstants transformerPolicyConstants = getTransformerPolicyAPI();
        this.additionalScalarAPIs.add(transformerPolicyConstants);

        // Set util class
        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonCloudWatchLogsUtil";

        // ====================================
        // Tabular Queries Configuration
        // ====================================
        this.tabularMetrics.put(LOG_GROUPS_TABLE, getLogGroupsTableConfig());
    }

    /**
     * Every list page carries limit 50, so it is never mistaken for the limit-1 existence check.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests requests = new APIRequests(getServiceName(), "POST", getListApiUri(),
                getMonitorHeaders(DESCRIBE_LOG_GROUPS), queryParameters, getListApiUri());
        requests.setResponseType(getResponseType());

        requests.setPayload(buildDescribeLogGroupsPayload());
        return requests;
    }

    /**
     * The Get request also carries limit 1. Its requests therefore also pass
     * isExistenceCheckPayload, and an empty response from them is reported as an empty region.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParameters) {
        APIRequests requests = new APIRequests(getServiceName(), "POST", getGetApiUri(),
                getMonitorHeaders(DESCRIBE_LOG_GROUPS), queryParameters, getGetApiUri());

        requests.setResponseType(getResponseType());

        // Limit of 1 marks this request as a region existence check
        requests.setPayload(buildDescribeLogGroupsPayload(EXISTENCE_CHECK_LIMIT));
        return requests;
    }

    /**
     * Creates scalar API for SUBSCRIPTION_FILTER_POLICY (account-level subscription filter policy)
     */
    private AmazonScalarAPIConstants getSubscriptionFilterPolicyAPI() {
        // Build the metrics config
        Map<String, String[]> metricsConfig = new HashMap<>();
        // "[*]" passes the whole policy array to the enabled-status converter. The other entries
        // read only the first policy, index 0, and ignore any further policies.
        metricsConfig.put("AccountSubscriptionFilter", new String[]{"$.accountPolicies[*]", "getEnabledStatusForJSONArray"});
        metricsConfig.put("SubscriptionFilterName", new String[]{"$.accountPolicies[0].policyName", ""});
        // policyDocument is a JSON string inside the response. The named converters parse it to
        // pull out the destination ARN and the filter pattern.
        metricsConfig.put("SubscriptionDestinationARN", new String[]{"$.accountPolicies[0].policyDocument", "getDestinationArnFromEmbeddedJSON"});
        metricsConfig.put("SubscriptionFilterPattern", new String[]{"$.accountPolicies[0].policyDocument", "getFilterPatternFromEmbeddedJSON"});

        return buildAccountPolicyAPI("SUBSCRIPTION_FILTER_POLICY", metricsConfig);
    }

    /**
     * Creates scalar API for TRANSFORMER_POLICY (account-level transformer policy)
     */
    private AmazonScalarAPIConstants getTransformerPolicyAPI() {
        Map<String, String[]> metricsConfig = new HashMap<>();
        // As with the subscription policy, the status comes from the whole array while the name
        // comes from the first element only.
        metricsConfig.put("AccountTransformer", new String[]{"$.accountPolicies[*]", "getActiveStatusForJSONArray"});
        metricsConfig.put("TransformerName", new String[]{"$.accountPolicies[0].policyName", ""});

        return buildAccountPolicyAPI("TRANSFORMER_POLICY", metricsConfig);
    }

    /**
     * Common method to build account policy API constants
     *
     * @param policyType    The type of policy (SUBSCRIPTION_FILTER_POLICY or TRANSFORMER_POLICY)
     * @param metricsConfig The metrics configuration for the API
     */
    private AmazonScalarAPIConstants buildAccountPolicyAPI(String policyType, Map<String, String[]> metricsConfig) {
        // Build payload for DescribeAccountPolicies
        JSONObject payload = new JSONObject();
        // policyType is the only field in the body. It is what separates the subscription-filter
        // request from the transformer request, since both use the same operation header.
        payload.put("policyType", policyType);

        AmazonScalarAPIConstants scalarAPIConstants = new AmazonScalarAPIConstants();
        scalarAPIConstants.setServiceName(getServiceName());
        scalarAPIConstants.setApiURI("/");
        scalarAPIConstants.setHttpMethod("POST");
        scalarAPIConstants.setApiHeaders(getMonitorHeaders(DESCRIBE_ACCOUNT_POLICIES));
        scalarAPIConstants.setPayload(payload.toString());
        scalarAPIConstants.setMetricsConfig(metricsConfig);

        return scalarAPIConstants;
    }

    /**
     * Creates tabular API configuration for Log Groups table
     * Displays Log Groups information table under "LogGroups" on AM Console
     */
    private AmazonTabularAPIConstants getLogGroupsTableConfig() {
        // Get max records from global config
        int maxRecords = getMaxTableRecords(GC_MAX_RECORDS, 1000, 100, 5000);

        // Build table values config (column name -> JSON path in API response)
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order, so this order is the column order of the table
        // headers built below.
        tableValuesConfig.put("LogGroupName", new String[]{"logGroupName", ""});
        tableValuesConfig.put("StorageConsumed", new String[]{"storedBytes", ""});
        tableValuesConfig.put("LogGroupMetricFilters", new String[]{"metricFilterCount", ""});
        tableValuesConfig.put("LogGroupClass", new String[]{"logGroupClass", ""});
        // The converter turns retentionInDays into a display value. Its name suggests an absent
        // value is shown as "never expires".
        tableValuesConfig.put("RetentionPeriod", new String[]{"retentionInDays", "formatRetentionDaysOrNeverExpires"});

        // Table headers in display order
        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());

        AmazonTabularAPIConstants tabularAPIConstants = new AmazonTabularAPIConstants();
        tabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        tabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tabularAPIConstants.setSourceNodeName("$.logGroups[*]");  // JSON path to log groups array
        tabularAPIConstants.setListAPIServiceName(getServiceName());
        tabularAPIConstants.setListAPIMethodName("POST");
        tabularAPIConstants.setListAPIURI("/");
        tabularAPIConstants.setListAPIResponseType("application/x-amz-json-1.1");
        tabularAPIConstants.setHeadersForListAPI(getMonitorHeaders(DESCRIBE_LOG_GROUPS));
        // The first table page uses PAGE_SIZE. Later pages put nextToken into this payload instead
        // of a query parameter.
        tabularAPIConstants.setPayload(buildDescribeLogGroupsPayload());
        tabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        tabularAPIConstants.setTableHeaders(tableHeaders);
        // Rows are keyed by log group name.
        tabularAPIConstants.setPrimaryColumn("LogGroupName");
        tabularAPIConstants.setPaginationParamName("nextToken");
        tabularAPIConstants.setPaginationValueXPath("$.nextToken");
        tabularAPIConstants.setPaginationDetails("ReplaceInPayload");
        // Caps the total rows collected across pages. At 50 per page, the default of 1000 takes up
        // to 20 requests.
        tabularAPIConstants.setMaxTableRecords(maxRecords);

        // Skip tabular API for resources where LogGroups component is disabled
        tabularAPIConstants.setSkipTabularAPIData(args -> {
            try {
                // args[0] = Properties resProp
                if (args == null || args.length != 2) return false;
                Properties resProp = (Properties) args[0];

                // Check if LogGroups component is disabled for this resource
                return !(AWSUtil.isDcComponentEnabled(resProp,LOG_GROUPS_TABLE,
                        AMSecurityUtil.parseInt(resProp.getProperty("resourceid"),false)));
            } catch (Exception e) {
                // Any failure, such as a cast error or a missing resource id, is logged and the
                // data is still fetched rather than skipped.
                AMLog.logCloudMonitorDebug("AmazonCloudWatchLogsConstants::skipTabularAPIData::Error" + e.getMessage());
            }
            return false;
        });

        return tabularAPIConstants;
    }

    /**
     * Helper method to build DescribeLogGroups payload with default limit of 50
     */
    private JSONObject buildDescribeLogGroupsPayload() {
        return buildDescribeLogGroupsPayload(PAGE_SIZE);
    }
    /**
     * Helper method to build DescribeLogGroups payload with specified limit
     */

    private JSONObject buildDescribeLogGroupsPayload(int limit) {
        JSONObject jsonObject = new JSONObject();
        // The caller chooses between PAGE_SIZE for listing and EXISTENCE_CHECK_LIMIT for probing.
        // The probe detection depends on this exact key name, "limit".
        jsonObject.put("limit", limit);
        return jsonObject;
    }

    /**
     * Generates monitor-specific headers for CloudWatch Logs API requests.
     */
    private static SortedMap<String, String> getMonitorHeaders(String operationType) {
        // The header key "x-amz-target" must stay lowercase. isDescribeLogGroupsAPI looks it up
        // with exact, case-sensitive matching in this TreeMap.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", TARGET_PREFIX + operationType);
        return headers;
    }

    /**
     * Gets the Global Configuration value. If not available, updates with default value and returns it.
     */
    private static String getGlobalConfigValue(String key) {
        try {
            // The empty string is the default written to the cache when the key is absent.
            return DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, "");
        } catch (Exception ex) {
            AMLog.logCloudMonitorDebug("AmazonCloudWatchLogsConstants::getGlobalConfigValue()::" + "Unable to read global config for key " + key + ". Error - " + ex.getMessage());
        }
        // Returns null only when the lookup throws, so callers must handle both null and "".
        return null;
    }

    /**
     * Reads a global config value as {@link Integer}, enforcing bounds and falling back to default otherwise.
     * <p>
     * If the config value is not numeric, missing, or outside [lowerBound, upperBound], returns defaultValue.
     *
     * @param key          the global config key
     * @param defaultValue fallback value if config is invalid/missing or out of bounds
     * @param lowerBound   minimum acceptable value (inclusive)
     * @param upperBound   maximum acceptable value (inclusive)
     * @return validated config value within bounds, otherwise {@code defaultValue}
     */
    private static Integer getMaxTableRecords(String key, int defaultValue, int lowerBound, int upperBound) {
        // Starts at the default so that a parse failure in the try block still returns a usable
        // value.
        Integer maxRecords = defaultValue;
        try {
            // Get global config and parse as integer
            String parsedValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(defaultValue));
            maxRecords = Integer.parseInt(parsedValue);
            // Both bounds are inclusive, so 100 and 5000 are accepted.
            maxRecords= maxRecords >= lowerBound && maxRecords <= upperBound ? maxRecords : defaultValue;

        } catch (Exception ex) {
            AMLog.logCloudMonitorDebug("AmazonCloudWatchLogsConstants::getMaxTableRecords()::" + "Invalid max records value in global config for key " + key + ". Using default value: " + defaultValue);
        }
        return maxRecords;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * Checks if AWS CloudWatch Logs are present in a specific region.
     * Makes a DescribeLogGroups API call with limit=1 to check for existence.
     *
     * @param region               the AWS region
     * @param service              the service name
     * @param resProp              the connection properties
     * @param accessDeniedServices collects services for which access was denied
     * @return true if at least one log group exists in the region, false otherwise
     */
    @Override
    public boolean hasResourcesInRegion(String region, String service, Properties resProp, Set<String> accessDeniedServices) {
        // Throws NullPointerException if resProp is null, because this line runs before the try
        // block.
        String resourceID = resProp.getProperty("resourceid");
        try {
            // Build request with limit=1 for existence check
            // Monitor headers
            APIRequests listAPIRequest = new APIRequests(getServiceName(), "POST", "/",
                    getMonitorHeaders(DESCRIBE_LOG_GROUPS), queryParameters, "/");
            listAPIRequest.setResponseType("application/x-amz-json-1.1");          // Payload with limit=1
            listAPIRequest.setPayload(buildDescribeLogGroupsPayload(EXISTENCE_CHECK_LIMIT));

            // Only a successful response is expected to contain the "response" key. Otherwise an
            // error "Code" is checked.
            Properties apiResponse = AWSUtil.getResponseForAPI(listAPIRequest, region, resProp);

            if (apiResponse.containsKey("response")) {
                String responseString = apiResponse.getProperty("response");
                JSONObject jsonResponse = new JSONObject(responseString);
                JSONArray logGroups = jsonResponse.optJSONArray("logGroups");

                boolean hasLogGroups = (logGroups != null && !logGroups.isEmpty());
                return hasLogGroups;
            } else if ("AccessDenied".equals(apiResponse.get("Code"))) {
                accessDeniedServices.add(service); // add service to access denied services and return false at the end
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonCloudWatchLogsConstants::hasResourcesInRegion()::ResourceID:" + resourceID + "::Exception while checking region " + region + " for CloudWatch log groups. Message: " + e.getMessage());
        }
        return false;
    }

    /**
     * Checks if the CloudWatch Logs region is empty (has no log groups).
     * <p>
     * This method detects the DescribeLogGroups with limit=1 API call made from
     * {@link #hasResourcesInRegion(String, String, Properties, Set)} to determine
     * if a region has any CloudWatch log groups.
     *
     * @param uri            the request URI
     * @param payload        the request payload
     * @param apiResponse    the API response string
     * @param requestHeaders the request headers
     * @return true if no log groups exist in the region
     */
    public static boolean checkIfCloudWatchLogsRegionIsEmpty(String uri, Object payload, String apiResponse, SortedMap<String, String> requestHeaders) {
        // Only check for DescribeLogGroups requests
        if (uri == null || apiResponse == null) {
            return false;
        }

        // All three conditions must hold, so that only limit-1 DescribeLogGroups calls to "/" are
        // judged. Any other response is never reported as an empty region.
        if (!"/".equals(uri) || !isDescribeLogGroupsAPI(requestHeaders) || !isExistenceCheckPayload(payload)) {
            return false;
        }

        try {
            JSONObject jsonResponse = new JSONObject(apiResponse);
            JSONArray logGroups = jsonResponse.optJSONArray("logGroups");

            // Skip if no log groups exist in the region
            return logGroups == null || logGroups.isEmpty();

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonCloudWatchLogsConstants::checkIfCloudWatchLogsRegionIsEmpty()::Error parsing response: " + e.getMessage());
            // An unparsable body is not treated as empty.
            return false;
        }
    }

    /**
     * Checks if this is a DescribeLogGroups API call based on request headers.
     *
     * @param requestHeaders the request headers to check
     * @return true if this is a DescribeLogGroups API call
     */
    public static boolean isDescribeLogGroupsAPI(SortedMap<String, String> requestHeaders) {
        // Check x-amz-target header for DescribeLogGroups operation
        if (requestHeaders != null && requestHeaders.containsKey("x-amz-target")) {
            String target = requestHeaders.get("x-amz-target");
            // A substring match, so any target ending in DescribeLogGroups matches whatever the
            // prefix is.
            return target != null && target.contains("DescribeLogGroups");
        }
        return false;
    }

    /**
     * Checks if the request payload is the existence check payload (limit=1).
     *
     * @param payload the request payload object (JSONObject)
     * @return true if payload contains limit=1
     */
    private static boolean isExistenceCheckPayload(Object payload) {
        if (payload instanceof JSONObject) {
            JSONObject payloadJSON = (JSONObject) payload;
            // A missing or non-numeric limit gives -1, which never equals 1. Payloads that are not
            // JSONObject, such as strings, always return false.
            return payloadJSON.optInt("limit", -1) == EXISTENCE_CHECK_LIMIT;
        }
        return false;
    }

    @Override
    public String getDefaultRegion(Properties resProp) {
        // No default region is defined here; returns null for every input.
        return null;
    }

}
