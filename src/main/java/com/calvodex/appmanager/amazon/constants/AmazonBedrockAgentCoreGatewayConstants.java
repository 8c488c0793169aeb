/*
 * Describes, through inherited configuration fields, how AWS Bedrock AgentCore gateways are
 * discovered and polled. A list call pages through gateways on the control endpoint, and each list
 * item yields a monitor's name, gateway ID and region. A get call per gateway substitutes that ID
 * into the path, and JSON paths map its response onto configuration metrics. Three tables are
 * attached: gateway targets come from a paged list call keyed by the stored gateway ID, while
 * authorization operations and tools come from named custom methods plus CloudWatch data. Table
 * row limits are read from global config and clamped to fixed bounds.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonBedrockAgentCoreGatewayConstants extends AmazonAPIConstants {

    /**
     * Requests are addressed to CONTROL_SERVICE_NAME but signed under this name; the list builder,
     * the get builder and the targets table all set it explicitly.
     */
    private static final String SIGNING_SERVICE_NAME = "bedrock-agentcore";
    private static final String CONTROL_SERVICE_NAME = "bedrock-agentcore-control";

    public AmazonBedrockAgentCoreGatewayConstants() {
        this.serviceName = CONTROL_SERVICE_NAME;
        this.useGlobalRegion = false;
        this.listAPIURI = "/gateways/";
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Used with LIST_JSON_OBJECTS: each element of the response's items array is treated as
        // one gateway.
        this.xmlNodeName = "$.items[*]";
        this.responseType = "application/json";
        this.requestHeaders.put("content-type", "application/json");
        // Page size for the gateway list; further pages are followed through the nextToken path
        // registered below.
        this.queryParameters.put("maxResults", "1000");
        this.getAPIURI = "/gateways/{0}/";
        // The get builder reads monitorConfig[0] as the gateway ID; "AgentCoreGatewayID" matches
        // the "@Argument-AgentCoreGatewayID" header stored from $.gatewayId at discovery.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AgentCoreGatewayID"};
        // Pairs the GatewayStatus configuration metric defined below with the value READY.
        this.stateMetricValues = new String[]{"GatewayStatus", "READY"};
        // Each entry maps a metric name to {JSON path, formatter method name}; an empty formatter
        // keeps the raw value. __AgentCoreGatewayID is also the replace value for the targets
        // table's URI, so removing it breaks that table.
        this.configurationMetrics.put("__GatewayArn", new String[]{"$.gatewayArn", ""});
        this.configurationMetrics.put("__AgentCoreGatewayID", new String[]{"$.gatewayId", ""});
        this.configurationMetrics.put("GatewayUrl", new String[]{"$.gatewayUrl", ""});
        this.configurationMetrics.put("GatewayStatus", new String[]{"$.status", ""});
        this.configurationMetrics.put("StatusReason", new String[]{"$.statusReasons", "getJSONArrayElementsAsSingleLine"});
        this.configurationMetrics.put("PolicyEngine", new String[]{"$.policyEngineConfiguration.arn", "getResourceIdFromArn"});
        this.configurationMetrics.put("PolicyEngineMode", new String[]{"$.policyEngineConfiguration.mode", ""});
        this.configurationMetrics.put("AuthorizerType", new String[]{"$.authorizerType", ""});
        this.configurationMetrics.put("Protocol", new String[]{"$.protocolType", ""});
        this.configurationMetrics.put("ExceptionLevel", new String[]{"$.exceptionLevel", "setYesNoForValuePresence"});
        this.configurationMetrics.put("CreatedAt", new String[]{"$.createdAt", "convertZuluToLocalDate"});
        this.configurationMetrics.put("LastUpdatedAt", new String[]{"$.updatedAt", "convertZuluToLocalDate"});
        this.configurationMetrics.put("ExecutionRole", new String[]{"$.roleArn", "getResourceNameFromArn"});
        this.configurationMetrics.put("TransformLambdaArn", new String[]{"$.customTransformConfiguration.lambda", ""});
        this.configurationMetrics.put("EncryptionKeyArn", new String[]{"$.kmsKeyArn", ""});
        this.configurationMetrics.put("WebAclArn", new String[]{"$.webAclArn", ""});
        this.configurationMetrics.put("WorkloadIdentityArn", new String[]{"$.workloadIdentityDetails.workloadIdentityArn", ""});
        this.tabularMetrics.put("GatewayTargets", getGatewayTargetsTabularData());
        this.tabularMetrics.put("AuthorizationDetails", getAuthorizationDetailsTabularData());
        this.tabularMetrics.put("GatewayTools", getGatewayToolsTabularData());
        this.paginationDetails.put("nextToken", "$.nextToken");
        // Resource and display names both come from the list item's name; the region header uses
        // the REGION type instead of a JSON path.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"$.name", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"$.name", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AgentCoreGatewayID", new Object[]{"$.gatewayId", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // No request body; queryParameters supplies maxResults, and the URI is passed both as
        // endpoint and as the final argument.
        APIRequests listApiRequest = new APIRequests(getServiceName(), "GET", getListApiUri(), null, this.queryParameters, getListApiUri());
        listApiRequest.setSigningServiceName(SIGNING_SERVICE_NAME);
        listApiRequest.setResponseType(getResponseType());
        return listApiRequest;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] monitorConfig) {
        // Throws if monitorConfig is empty or its first element is null. Example: ID "gw-1" gives
        // the endpoint "/gateways/gw-1/".
        String gatewayId = monitorConfig[0].toString();
        String getApiEndpoint = getGetApiUri().replace("{0}", gatewayId);
        // Unlike the list request, no query parameters are sent.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getApiEndpoint, null, null, getApiEndpoint);
        apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    private AmazonTabularAPIConstants getGatewayTargetsTabularData() {
        // Total rows are capped by config (default 1000, accepted 100–5000) and each page is
        // capped at 100. Example: config 200 gives 200 rows fetched in pages of min(200,100)=100;
        // config 50 is below the bound, so 1000 is used.
        int maxTargetRecords = getMaxTableRecords("am.aws.bedrockagentcoregateway.gatewaytargets.maxrecords", 1000, 100, 5000);
        int requestPageSize = Math.min(maxTargetRecords, 100);

        Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("TargetId", new String[]{"targetId", ""});
        tableValues.put("TargetName", new String[]{"name", ""});
        tableValues.put("TargetType", new String[]{"targetType", ""});
        tableValues.put("TargetDescription", new String[]{"description", "trimStringToColumnLimitAsSingleLine"});
        tableValues.put("ResourcePriority", new String[]{"resourcePriority", ""});
        tableValues.put("ListingMode", new String[]{"listingMode", ""});
        tableValues.put("TargetCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
        tableValues.put("TargetUpdatedAt", new String[]{"updatedAt", "convertZuluToLocalDate"});
        tableValues.put("LastSynchronizedAt", new String[]{"lastSynchronizedAt", "convertZuluToLocalDate"});
        tableValues.put("TargetStatus", new String[]{"status", ""});
        // Reads the same field as LastSynchronizedAt but without date conversion, so the raw value
        // is kept beside the formatted one.
        tableValues.put("SyncEpoch", new String[]{"lastSynchronizedAt", ""});

        // Headers keep the mapped columns in insertion order, then add SyncAgeDays and six flag
        // columns that have no JSON mapping here.
        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        tableHeaders.add("SyncAgeDays");
        tableHeaders.addAll(Arrays.asList(
                "TargetFailedFlag",
                "TargetUpdateUnsuccessfulFlag",
                "TargetSynchronizeUnsuccessfulFlag",
                "TargetCreatePendingAuthFlag",
                "TargetUpdatePendingAuthFlag",
                "TargetSynchronizePendingAuthFlag"
        ));

        AmazonTabularAPIConstants gatewayTargets = new AmazonTabularAPIConstants();
        gatewayTargets.setSource(AmazonCustomTypes.LIST_API);
        gatewayTargets.setListAPIServiceName(CONTROL_SERVICE_NAME);
        gatewayTargets.setSigningServiceName(SIGNING_SERVICE_NAME);
        gatewayTargets.setListAPIMethodName("GET");
        // {0} is filled from the __AgentCoreGatewayID configuration metric named on the next line.
        gatewayTargets.setListAPIURI("/gateways/{0}/targets/");
        gatewayTargets.setListAPIReplaceValues("__AgentCoreGatewayID");
        gatewayTargets.setListAPIResponseType("application/json");
        gatewayTargets.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        gatewayTargets.setSourceNodeName("$.items[*]");
        gatewayTargets.setTableName("GatewayTargets");
        gatewayTargets.setTableValuesConfig(tableValues);
        gatewayTargets.setTableHeaders(tableHeaders);
        gatewayTargets.setPrimaryColumn("TargetName");
        gatewayTargets.fetchCloudWatchData(false);
        gatewayTargets.setPaginationParamName("nextToken");
        gatewayTargets.setPaginationValueXPath("$.nextToken");
        gatewayTargets.setMaxTableRecords(maxTargetRecords);
        // Rows pass through the method named here before being stored.
        gatewayTargets.setMethodToFilterRows("buildGatewayTargetFlags");

        // Page size for target requests, distinct from the gateway list's 1000.
        SortedMap<String, String> queryParamsForTable = new TreeMap<>();
        queryParamsForTable.put("maxResults", String.valueOf(requestPageSize));
        gatewayTargets.setQueryParamsForListAPI(queryParamsForTable);
        return gatewayTargets;
    }

    private AmazonTabularAPIConstants getAuthorizationDetailsTabularData() {
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        // OperationName is the only column mapped here; every other header is a CloudWatch metric,
        // since fetchCloudWatchData is true below.
        tableValues.put("OperationName", new String[]{"MO", ""});

        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        tableHeaders.addAll(Arrays.asList(
                "AuthorizationInvocations", "AuthorizationLatency",
                "AllowDecisions", "DenyDecisions", "TotalMismatchedPolicies",
                "DeterminingPolicies", "NoDeterminingPolicies",
                "AuthorizationUserErrors", "AuthorizationGuardrailLatency",
                "AuthorizationTemporalLatency", "AuthorizationLogOnlyMatches",
                "AuthorizationLogOnlyDecisionFlips", "AuthorizationLogOnlyEvalIncomplete",
                "AuthorizationSystemErrors", "AuthorizationMismatchErrors",
                "AuthorizationMismatchErrorsLogOnly", "AuthorizationSuppressOutputs"
        ));

        AmazonTabularAPIConstants authorizationDetails = new AmazonTabularAPIConstants();
        authorizationDetails.setSource(AmazonCustomTypes.CUSTOM);
        // Row keys come from the method named here rather than from an API list.
        authorizationDetails.setSourceCustomMethodName("getGatewayAuthorizationOperations");
        authorizationDetails.setTableName("AuthorizationDetails");
        authorizationDetails.setTableValuesConfig(tableValues);
        authorizationDetails.setTableHeaders(tableHeaders);
        authorizationDetails.setPrimaryColumn("OperationName");
        authorizationDetails.fetchCloudWatchData(true);
        // Expects two params, the second being the monitor Properties, and returns true when the
        // AuthorizationDetails component is not enabled for that resource ID. A null or
        // wrong-length array, or any exception, returns false, so the table is collected.
        authorizationDetails.setSkipTabularAPIData(params -> {
            try {
                if (params == null || params.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) params[1];
                int resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
                return !AWSUtil.isDcComponentEnabled(monitorProps, "AuthorizationDetails", resourceId);
            } catch (Exception ex) {
                AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreGatewayConstants::skipTabularAPIData::Error" + ex.getMessage());
                return false;
            }
        });
        return authorizationDetails;
    }

    private AmazonTabularAPIConstants getGatewayToolsTabularData() {
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        // ToolName is the key column; the tool metrics headers that follow have no JSON mapping
        // and are filled through CloudWatch.
        tableValues.put("ToolName", new String[]{"MO", ""});

        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        tableHeaders.addAll(Arrays.asList(
                "ToolInvocations",
                "ToolLatency",
                "ToolDuration",
                "ToolThrottles",
                "ToolSystemErrors",
                "ToolUserErrors",
                "ToolTargetExecutionTime"
        ));

        AmazonTabularAPIConstants gatewayTools = new AmazonTabularAPIConstants();
        gatewayTools.setSource(AmazonCustomTypes.CUSTOM);
        // Tool names come from the method named here; getMaxToolRecords supplies that path's row
        // limit.
        gatewayTools.setSourceCustomMethodName("getGatewayToolNames");
        gatewayTools.setTableName("GatewayTools");
        gatewayTools.setTableValuesConfig(tableValues);
        gatewayTools.setTableHeaders(tableHeaders);
        gatewayTools.setPrimaryColumn("ToolName");
        gatewayTools.fetchCloudWatchData(true);
        // Same rule as the authorization table, checked against the GatewayTools component;
        // malformed input or an error returns false.
        gatewayTools.setSkipTabularAPIData(params -> {
            try {
                if (params == null || params.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) params[1];
                int resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
                return !AWSUtil.isDcComponentEnabled(monitorProps, "GatewayTools", resourceId);
            } catch (Exception ex) {
                AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreGatewayConstants::skipTabularAPIData::Error" + ex.getMessage());
                return false;
            }
        });
        return gatewayTools;
    }

    /**
     * Tool row limit: default 50, accepted range 10–500, read from its own global config key.
     */
    public static int getMaxToolRecords() {
        return getMaxTableRecords("am.aws.bedrockagentcoregateway.gatewaytools.maxrecords", 50, 10, 500);
    }

    /**
     * Starts from defaultValue, so the result is never null. A non-numeric value throws
     * NumberFormatException and an out-of-range value is replaced. Example: bounds 10–500 and
     * config "600" gives 50; "abc" logs and gives 50.
     */
    private static Integer getMaxTableRecords(String globalConfigKey, int defaultValue, int lowerBound, int upperBound) {
        Integer maxRecords = defaultValue;
        try {
            String maxRecordsStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(globalConfigKey, String.valueOf(defaultValue));
            maxRecords = Integer.parseInt(maxRecordsStr);
            maxRecords = (maxRecords >= lowerBound && maxRecords <= upperBound) ? maxRecords : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreGatewayConstants::getMaxTableRecords()::Invalid max records value in global config for key " + globalConfigKey + ". Using default value: " + defaultValue);
        }
        return maxRecords;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties properties) {
        // Returns null rather than a default region for this service.
        return null;
    }
}
