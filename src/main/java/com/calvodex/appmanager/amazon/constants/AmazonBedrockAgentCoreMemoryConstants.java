/*
 * Describes how Amazon Bedrock AgentCore memories are discovered, fetched and mapped into metrics,
 * all by filling inherited configuration fields in the constructor. A POST list call to /memories/
 * yields one entry per memory, and the monitor headers turn each entry into a monitor whose ARN,
 * ID and region become its arguments. For each monitor, a GET on /memories/{id}/details returns
 * the JSON that both the configuration metrics and the Strategies table read. Both request
 * builders sign with the bedrock-agentcore name while addressing the control service, and the
 * table's row limit comes from a bounded global configuration value.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressWarnings({ "serial", "unused", "null" })
public class AmazonBedrockAgentCoreMemoryConstants extends AmazonAPIConstants {

	// Requests target the bedrock-agentcore-control service but are signed under this name; both
	// request builders set it, so changing it affects every call.
	private static final String SIGNING_SERVICE_NAME = "bedrock-agentcore";

	public AmazonBedrockAgentCoreMemoryConstants(){
		serviceName = "bedrock-agentcore-control";

		useGlobalRegion = false;

		monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonBedrockAgentCoreMemoryUtil";
		listAPIURI = "/memories/";
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// JSON path selecting each memory entry in the list response; the monitor headers below
		// read their $.arn and $.id relative to one such entry.
		xmlNodeName = "$.memories[*]";
		responseType = "application/json";

		getAPIURI = "/memories/{0}/details";
		// Names the AgentCoreMemoryID argument, the same name that the @Argument-AgentCoreMemoryID
		// header fills from each list entry's $.id.
		getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AgentCoreMemoryID"};
		stateMetricValues = new String[]{"MemoryStatus","ACTIVE"};

		// Each value pairs a JSON path into the details response with a converter method name, or
		// an empty string for none; one path may feed several metrics, as the encryption key ARN
		// and the strategies array do below.
		configurationMetrics.put("__MemoryArn", new String[] { "$.memory.arn", "" });
		configurationMetrics.put("__AgentCoreMemoryID", new String[] { "$.memory.id", "" });
		configurationMetrics.put("MemoryStatus", new String[] { "$.memory.status", "" });
		configurationMetrics.put("FailureReason", new String[] { "$.memory.failureReason", "trimStringToColumnLimitAsSingleLine" });
		configurationMetrics.put("MemoryName", new String[] { "$.memory.name", "" });
		configurationMetrics.put("Description", new String[] { "$.memory.description", "trimStringToColumnLimitAsSingleLine" });
		configurationMetrics.put("CreatedAt", new String[] { "$.memory.createdAt", "convertJsTimestampToDate" });
		configurationMetrics.put("LastUpdatedAt", new String[] { "$.memory.updatedAt", "convertJsTimestampToDate" });
		configurationMetrics.put("EventExpiryDuration", new String[] { "$.memory.eventExpiryDuration", "" });
		configurationMetrics.put("ExecutionRoleName", new String[] { "$.memory.memoryExecutionRoleArn", "getResourceNameFromArn" });
		configurationMetrics.put("EncryptionKey", new String[] { "$.memory.encryptionKeyArn", "" });
		configurationMetrics.put("EncryptionType", new String[] { "$.memory.encryptionKeyArn", "getMemoryEncryptionType" });
		configurationMetrics.put("ManagedBy", new String[] { "$.memory.managedByResourceArn", "getMemoryManagedByLabel" });
		configurationMetrics.put("IndexedMetadataKeys", new String[] { "$.memory.indexedKeys", "formatIndexedKeys" });
		configurationMetrics.put("StrategyCount", new String[] { "$.memory.strategies", "getStrategyCount" });
		configurationMetrics.put("ActiveStrategyCount", new String[] { "$.memory.strategies", "getActiveStrategyCount" });
		configurationMetrics.put("FailedStrategyCount", new String[] { "$.memory.strategies", "getFailedStrategyCount" });

		// Built once per instance; the table reads its rows from the same details response, not
		// from a separate call.
		tabularMetrics.put("Strategies", getStrategiesTabularData());

		requestHeaders.put("content-type", "application/json");
		paginationDetails.put("nextToken", "$.nextToken");
		paginationDetails.put("ReplaceInPayload", "true");

		monitorCONFHeaders.put("Resource Name", new Object[] { "$.arn", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("Display Name", new Object[] { "$.id", AmazonCustomTypes.JSON_PATH, "getMemoryNameFromId" });
		monitorCONFHeaders.put("@Argument-AgentCoreMemoryARN", new Object[]{"$.arn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AgentCoreMemoryID", new Object[] {"$.id",AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});
	}

	// Builds the discovery request: a POST with the list URI as both path and resource, and a JSON
	// body asking for at most 100 memories per page.
	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(getResponseType());
		JSONObject payload = new JSONObject();
		payload.put("maxResults", 100);
		apiRequests.setPayload(payload);
		return apiRequests;
	}

	// Expects object[0] to be the memory ID and not null; for ID m-1 the URI becomes
	// /memories/m-1/details, since only the literal {0} is replaced.
	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		String memoryId = object[0].toString();
		String uri = getGetApiUri().replace("{0}", memoryId);
		// A TreeMap keeps the query keys sorted; the single view=without_decryption parameter is
		// sent only on this details call.
		SortedMap<String, String> getQueryParams = new TreeMap<>();
		getQueryParams.put("view", "without_decryption");
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", uri, null, getQueryParams, uri);
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(getResponseType());
		return apiRequests;
	}

	// Defines the Strategies table, one row per element of $.memory.strategies[*] keyed by
	// StrategyId, with CloudWatch data enabled and rows passed through buildStrategyCWTypes.
	private AmazonTabularAPIConstants getStrategiesTabularData() {
		// Row limit from the global config key, default 6 and allowed range 6 to 100: a stored
		// value of 40 gives 40, while 3 or 250 fall back to 6.
		final int maxRecords = getMaxTableRecords("am.aws.bedrockagentcorememory.strategies.maxrecords", 6, 6, 100);
		Map<String, String[]> headerValues = new LinkedHashMap<String, String[]>();
		headerValues.put("StrategyId", new String[]{"strategyId",""});
		headerValues.put("StrategyName", new String[]{"name",""});
		headerValues.put("StrategyType", new String[]{"type",""});
		headerValues.put("StrategyDescription", new String[]{"description","trimStringToColumnLimitAsSingleLine"});
		headerValues.put("NamespaceTemplate", new String[]{"namespaceTemplates","getStrategyNamespace"});
		headerValues.put("ConfigurationOverride", new String[]{"configuration.type",""});
		headerValues.put("StrategyCreatedAt", new String[]{"createdAt","convertJsTimestampToDate"});
		headerValues.put("StrategyLastUpdatedAt", new String[]{"updatedAt","convertJsTimestampToDate"});
		headerValues.put("StrategyStatus", new String[]{"status",""});

		// A LinkedHashSet keeps insertion order, so the JSON-mapped columns come first, followed
		// by the CloudWatch-oriented columns, which have no entry in headerValues.
		Set<String> headers = new LinkedHashSet<String>(headerValues.keySet());
		headers.add("StrategyCWType");
		headers.add("StrategyTotalTokens");
		headers.add("StrategyConsolidationInputTokens");
		headers.add("StrategyConsolidationOutputTokens");
		headers.add("StrategyConsolidationRuns");
		headers.add("StrategyConsolidationLatency");
		headers.add("StrategyExtractionRuns");
		headers.add("StrategyExtractionLatency");

		AmazonTabularAPIConstants strategyData = new AmazonTabularAPIConstants();
		strategyData.setSource(AmazonCustomTypes.GET_API);
		strategyData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		strategyData.setSourceNodeName("$.memory.strategies[*]");
		strategyData.setTableName("Strategies");
		strategyData.setTableValuesConfig(headerValues);
		strategyData.setTableHeaders(headers);
		strategyData.setPrimaryColumn("StrategyId");
		strategyData.fetchCloudWatchData(true);
		strategyData.setMaxTableRecords(maxRecords);
		strategyData.setMethodToFilterRows("buildStrategyCWTypes");
		return strategyData;

	}

	// Reads an integer from global config, storing the default when none is cached, and returns it
	// only if it lies within lowerbound and upperbound inclusive; otherwise it returns
	// defaultLimit.
	private static Integer getMaxTableRecords(String gcKey, int defaultLimit,
	        int lowerbound, int upperbound) {
	    Integer maxRecords = defaultLimit;
	     try {
	       maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
	       // An out-of-range value is replaced by the default rather than clamped to the nearer
	       // bound.
	       maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
	     } catch (Exception e) {
	       e.printStackTrace();
	        AMLog.logCloudMonitorDebug(
	         "AmazonBedrockAgentCoreMemoryConstants::getMaxTableRecords()::Invalid max records"+ " value in global config for key "+ gcKey +". Using default value: " + defaultLimit);
	     }
	     return maxRecords;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Memories are offered for every account type.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties properties) {
		// No default region is supplied; the region comes from the REGION argument set during
		// discovery.
		return null;
	}
}
