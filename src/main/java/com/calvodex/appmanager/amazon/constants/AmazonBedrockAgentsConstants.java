/*
 * Describes how to discover and monitor Bedrock agents. The constructor sets the list and get
 * endpoints, configuration JSON paths, monitor arguments and two per-agent tables. The request
 * builders turn these into requests addressed to bedrock-agent and signed as bedrock. Discovery
 * POSTs to /agents/ and reads each agentSummaries entry; the agent ID taken from it fills {0} in
 * the get URI and in the alias and version table URIs. Row caps come from global configuration via
 * getMaxTableRecords, which falls back to a default when the stored value is bad.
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

public class AmazonBedrockAgentsConstants extends AmazonAPIConstants {

    public AmazonBedrockAgentsConstants() {
        serviceName = "bedrock-agent";
        useGlobalRegion = false;

        // Discovery is a POST with an empty JSON body. No maxResults value is put into
        // queryParameters here, and pages follow nextToken.
        listAPIURI = "/agents/";
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.agentSummaries[*]";
        responseType = "application/json";
        requestHeaders.put("content-type", "application/json");
        paginationDetails.put("nextToken", "$.nextToken");

        monitorCONFHeaders.put("Resource Name", new Object[]{"$.agentName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"$.agentName", AmazonCustomTypes.JSON_PATH});
        // This argument name matches the second entry of getAPIParams, the AmazonBedrockAgentsId
        // configuration key and both tables' setListAPIReplaceValues, so all four must change
        // together.
        monitorCONFHeaders.put("@Argument-AmazonBedrockAgentsId", new Object[]{"$.agentId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        getAPIURI = "/agents/{0}/";
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonBedrockAgentsId"};
        // Pairs the AgentStatus configuration metric with the value PREPARED.
        stateMetricValues = new String[]{"AgentStatus", "PREPARED"};

        // The get response nests its fields under agent, so every path starts at $.agent. Each
        // entry pairs that path with a conversion method name, which is empty when the raw value
        // is kept. The alias and version tables use this key to fill {0}.
        configurationMetrics.put("AmazonBedrockAgentsId", new String[]{"$.agent.agentId", ""});
        configurationMetrics.put("AgentVersion", new String[]{"$.agent.agentVersion", ""});
        configurationMetrics.put("CreatedAt", new String[]{"$.agent.createdAt", "convertZuluToLocalDate"});
        configurationMetrics.put("UpdatedAt", new String[]{"$.agent.updatedAt", "convertZuluToLocalDate"});
        configurationMetrics.put("ResourceRole", new String[]{"$.agent.agentResourceRoleArn", "getResourceNameFromArn"});
        configurationMetrics.put("AgentStatus", new String[]{"$.agent.agentStatus", ""});
        configurationMetrics.put("Description", new String[]{"$.agent.description", "trimStringToColumnLimit"});
        configurationMetrics.put("GuardrailIdentifier", new String[]{"$.agent.guardrailConfiguration.guardrailIdentifier", ""});
        configurationMetrics.put("GuardrailVersion", new String[]{"$.agent.guardrailConfiguration.guardrailVersion", ""});
        configurationMetrics.put("FoundationModel", new String[]{"$.agent.foundationModel", ""});
        configurationMetrics.put("IdleSessionTTL", new String[]{"$.agent.idleSessionTTLInSeconds", ""});
        configurationMetrics.put("OrchestrationType", new String[]{"$.agent.orchestrationType", ""});
        // enabledMemoryTypes is a list, and the named conversion joins it into one comma-separated
        // string.
        configurationMetrics.put("EnabledMemoryTypes", new String[]{"$.agent.memoryConfiguration.enabledMemoryTypes", "listToCommaSeparatedString"});

        tabularMetrics.put("AliasDetails", getAliasDetailsTabularData());
        tabularMetrics.put("VersionDetails", getVersionDetailsTabularData());
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    /**
     * Builds the discovery request: a POST on /agents/ with an empty JSON object as its body,
     * signed as bedrock and expecting JSON.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequest = new APIRequests(getServiceName(), "POST",
                getListApiUri(), null, queryParameters, getListApiUri());
        apiRequest.setSigningServiceName("bedrock");
        apiRequest.setResponseType(getResponseType());
        apiRequest.setPayload(new JSONObject());
        return apiRequest;
    }

    /**
     * Builds the detail request for one agent. replaceValues needs a non-null first element,
     * otherwise the indexing or the toString call throws. Every {0} is replaced, so ID A1 yields
     * /agents/A1/.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] replaceValues) {
        String agentId = replaceValues[0].toString();
        String apiUri = getGetApiUri().replace("{0}", agentId);
        APIRequests apiRequest = new APIRequests(getServiceName(), "GET",
                apiUri, null, queryParameters, apiUri);
        apiRequest.setSigningServiceName("bedrock");
        apiRequest.setResponseType(getResponseType());
        return apiRequest;
    }


    /**
     * Defines the AliasDetails table, listed per agent from /agents/{ID}/agentaliases/ with
     * CloudWatch data enabled. The cap defaults to 10 and is valid from 10 to 100.
     */
    private AmazonTabularAPIConstants getAliasDetailsTabularData() {
        int maxAllowedRecords = getMaxTableRecords("am.aws.bedrockagents.aliasdetails.maxrecords", 10, 10, 100);
        // The page size is min(100, cap). With this table's bounds it always equals the cap: a cap
        // of 30 sends maxResults 30.
        int batchSize = 100;
        if (maxAllowedRecords < batchSize) {
            batchSize = maxAllowedRecords;
        }

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        // AliasRowId, AliasId and AliasArn all read agentAliasId. AliasRowId is the primary
        // column, and AliasArn passes the ID through getBedrockAgentAliasArnFromAliasID.
        tableValuesConfig.put("AliasRowId", new String[]{"agentAliasId", ""});
        tableValuesConfig.put("AliasId", new String[]{"agentAliasId", ""});
        tableValuesConfig.put("AliasName", new String[]{"agentAliasName", ""});
        tableValuesConfig.put("AliasDescription", new String[]{"description", "trimStringToColumnLimit"});
        tableValuesConfig.put("AliasCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
        tableValuesConfig.put("AliasUpdatedAt", new String[]{"updatedAt", "convertZuluToLocalDate"});
        // Only the first routing entry's agentVersion is read, so any further entries in
        // routingConfiguration never reach this column.
        tableValuesConfig.put("RoutingConfiguration", new String[]{"routingConfiguration[0].agentVersion", ""});
        tableValuesConfig.put("AliasStatus", new String[]{"agentAliasStatus", ""});
        tableValuesConfig.put("AliasArn", new String[]{"agentAliasId", "getBedrockAgentAliasArnFromAliasID"});
        
        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());
        // Headers from Operation onward have no path in tableValuesConfig, so their values are not
        // read from the alias list response. expandAliasesWithOperations is named below as this
        // table's row method.
        tableHeaders.add("Operation");        
        tableHeaders.add("ModelId");
        tableHeaders.add("ModelName");
        tableHeaders.add("InvocationCount");
        tableHeaders.add("TotalTime");
        tableHeaders.add("TTFT");
        tableHeaders.add("InvocationThrottles");
        tableHeaders.add("InvocationServerErrors");
        tableHeaders.add("InvocationClientErrors");
        tableHeaders.add("ModelLatency");
        tableHeaders.add("ModelInvocationCount");
        tableHeaders.add("ModelInvocationThrottles");
        tableHeaders.add("ModelInvocationClientErrors");
        tableHeaders.add("ModelInvocationServerErrors");
        tableHeaders.add("InputTokenCount");
        tableHeaders.add("OutputTokenCount");

        AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
        amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonTabularAPIConstants.setListAPIServiceName("bedrock-agent");
        amazonTabularAPIConstants.setSigningServiceName("bedrock");
        amazonTabularAPIConstants.setListAPIMethodName("POST");
        amazonTabularAPIConstants.setListAPIURI("/agents/{0}/agentaliases/");
        amazonTabularAPIConstants.setPayload(new JSONObject().toString());
        amazonTabularAPIConstants.setListAPIReplaceValues("AmazonBedrockAgentsId");
        amazonTabularAPIConstants.setListAPIResponseType("application/json");
        amazonTabularAPIConstants.getHeadersForListAPI().put("content-type", "application/json");
        amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonTabularAPIConstants.setSourceNodeName("$.agentAliasSummaries[*]");
        amazonTabularAPIConstants.setTableName("AliasDetails");
        amazonTabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        amazonTabularAPIConstants.setTableHeaders(tableHeaders);
        amazonTabularAPIConstants.setPrimaryColumn("AliasRowId");
        amazonTabularAPIConstants.fetchCloudWatchData(true);
        amazonTabularAPIConstants.setPaginationParamName("nextToken");
        amazonTabularAPIConstants.setPaginationValueXPath("$.nextToken");
        // Both Agents tables set ReplaceInPayload in addition to the nextToken parameter name and
        // its response path.
        amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");

        amazonTabularAPIConstants.setMaxTableRecords(maxAllowedRecords);
        amazonTabularAPIConstants.setMethodToFilterRows("expandAliasesWithOperations");

        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("maxResults", String.valueOf(batchSize));
        amazonTabularAPIConstants.setQueryParamsForListAPI(queryParams);

        return amazonTabularAPIConstants;
    }


    /**
     * Defines the VersionDetails table from /agents/{ID}/agentversions/, without CloudWatch data.
     * The cap defaults to 50 and is valid from 10 to 100, so the page size always equals the cap:
     * the default sends maxResults 50.
     */
    private AmazonTabularAPIConstants getVersionDetailsTabularData() {
        int maxAllowedRecords = getMaxTableRecords("am.aws.bedrockagents.versiondetails.maxrecords", 50, 10, 100);
        int batchSize = 100;
        if (maxAllowedRecords < batchSize) {
            batchSize = maxAllowedRecords;
        }

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        tableValuesConfig.put("AgentVersionName", new String[]{"agentVersion", ""});
        tableValuesConfig.put("VersionDescription", new String[]{"description", "trimStringToColumnLimit"});
        tableValuesConfig.put("VersionCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
        tableValuesConfig.put("VersionUpdatedAt", new String[]{"updatedAt", "convertZuluToLocalDate"});
        // The guardrail columns read the nested guardrailConfiguration fields of each version
        // summary.
        tableValuesConfig.put("VGuardrailId", new String[]{"guardrailConfiguration.guardrailIdentifier", ""});
        tableValuesConfig.put("VGuardrailVersion", new String[]{"guardrailConfiguration.guardrailVersion", ""});
        tableValuesConfig.put("VersionStatus", new String[]{"agentStatus", ""});

        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());
        // The knowledge-base columns have no JSON path here. enrichVersionsWithKBs is named below
        // as this table's row method.
        tableHeaders.add("KnowledgeBaseId");
        tableHeaders.add("KnowledgeBaseDescription");
        tableHeaders.add("KnowledgeBaseUpdatedAt");
        tableHeaders.add("KnowledgeBaseState");

        AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
        amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonTabularAPIConstants.setListAPIServiceName("bedrock-agent");
        amazonTabularAPIConstants.setSigningServiceName("bedrock");
        amazonTabularAPIConstants.setListAPIMethodName("POST");
        amazonTabularAPIConstants.setListAPIURI("/agents/{0}/agentversions/");
        amazonTabularAPIConstants.setPayload(new JSONObject().toString());
        amazonTabularAPIConstants.setListAPIReplaceValues("AmazonBedrockAgentsId");
        amazonTabularAPIConstants.setListAPIResponseType("application/json");
        amazonTabularAPIConstants.getHeadersForListAPI().put("content-type", "application/json");
        amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonTabularAPIConstants.setSourceNodeName("$.agentVersionSummaries[*]");
        amazonTabularAPIConstants.setTableName("VersionDetails");
        amazonTabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        amazonTabularAPIConstants.setTableHeaders(tableHeaders);
        amazonTabularAPIConstants.setPrimaryColumn("AgentVersionName");
        amazonTabularAPIConstants.fetchCloudWatchData(false);
        amazonTabularAPIConstants.setPaginationParamName("nextToken");
        amazonTabularAPIConstants.setPaginationValueXPath("$.nextToken");
        amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");

        amazonTabularAPIConstants.setMaxTableRecords(maxAllowedRecords);
        amazonTabularAPIConstants.setMethodToFilterRows("enrichVersionsWithKBs");

        // Returns true, meaning skip, only when the VersionDetails data collection component is
        // disabled for this monitor. Null or wrong-length params, a non-Properties second element
        // or any exception returns false, so collection proceeds. The alias table sets no such
        // check.
        amazonTabularAPIConstants.setSkipTabularAPIData(params -> {
            try {
                if (params == null || params.length != 2) {
                    return false;
                }
                Properties configProps = (Properties) params[1];
                int monitorID = AMSecurityUtil.parseInt(configProps.getProperty("resourceid"), false);
                return !AWSUtil.isDcComponentEnabled(configProps, "VersionDetails", monitorID);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSGlueCrawlerConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });

        // maxResults carries the page size computed above, in a TreeMap that is sorted by name.
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("maxResults", String.valueOf(batchSize));
        amazonTabularAPIConstants.setQueryParamsForListAPI(queryParams);

        return amazonTabularAPIConstants;
    }


    /**
     * Parses the configured cap and returns defaultValue when parsing fails or the value falls
     * outside lowerBound..upperBound inclusive. For aliases (default 10, bounds 10..100), a stored
     * 5 returns 10 and a stored 100 returns 100. For versions (default 50), a stored abc throws
     * NumberFormatException; the exception is logged and the method returns 50.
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
            AMLog.logCloudMonitorDebug("AmazonBedrockConstants::getMaxTableRecords()::Invalid max records value in global config for key " + globalConfigKey + ". Using default value: " + defaultValue);
        }
        return maxTableRecords;
    }

    
}
