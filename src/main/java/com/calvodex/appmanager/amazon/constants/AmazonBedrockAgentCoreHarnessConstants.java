/*
 * Defines how Bedrock AgentCore harnesses are discovered and monitored through the AWS REST API.
 * An instance initializer fills the maps inherited from the superclass. A paged list call finds
 * the harnesses, and each harness ID feeds a get call. Configuration metrics are read from the get
 * response by JSON path. Three tables are built: endpoints and versions come from their own list
 * calls keyed on the harness ID, and tools are parsed from the get response. Requests target the
 * control service but are signed as bedrock-agentcore, and table row caps and model-config branch
 * names come from global config with fallbacks.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonBedrockAgentCoreHarnessConstants extends AmazonAPIConstants {

	/**
	 * Name used for request signing, which differs from the control service name that the requests
	 * are addressed to; every request builder in this class sets it explicitly.
	 */
	private static final String SIGNING_SERVICE_NAME = "bedrock-agentcore";
	private static final String CONTROL_SERVICE_NAME = "bedrock-agentcore-control";
	/**
	 * JSON path prefix shared by all runtime-environment fields, so a change in where the response
	 * nests them needs only this one edit.
	 */
	private static final String RUNTIME_ENV = "$.harness.environment.agentCoreRuntimeEnvironment";

	/**
	 * Global config key holding a comma-separated list of branch names, read by
	 * getModelConfigBranches with the default below as fallback.
	 */
	private static final String MODEL_CONFIG_BRANCHES_GC_KEY = "am.aws.bedrockagentcoreharness.modelconfig.branches";
	private static final String DEFAULT_MODEL_CONFIG_BRANCHES = "bedrockModelConfig,openAiModelConfig,geminiModelConfig,liteLlmModelConfig";

	{
		// Instance initializer runs on every construction before any constructor body, so the
		// inherited maps are filled before the object is used.
		this.serviceName = CONTROL_SERVICE_NAME;
		this.useGlobalRegion = false;
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonBedrockAgentCoreHarnessUtil";

		this.listAPIURI = "/harnesses";
		this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Each element of the harnesses array is one discovered resource, and the
		// monitorCONFHeaders paths below are evaluated against that element.
		this.xmlNodeName = "$.harnesses[*]";
		this.requestHeaders.put("content-type", "application/json");
		this.responseType = "application/json";
		// Page size for the list call; later pages are requested with the nextToken registered in
		// paginationDetails.
		this.queryParameters.put("maxResults", "100");

		this.getAPIURI = "/harnesses/{0}";
		// {0} in getAPIURI is replaced with the monitor's primary argument, the AgentCoreHarnessID
		// collected at discovery.
		this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AgentCoreHarnessID"};
		// The HarnessStatus configuration metric is checked against the value READY.
		this.stateMetricValues = new String[]{"HarnessStatus", "READY"};

		// Each entry pairs a JSON path in the get response with the name of a post-processing
		// routine, left empty where the raw value is kept.
		this.configurationMetrics.put("__HarnessArn", new String[]{"$.harness.arn", ""});
		this.configurationMetrics.put("__AgentCoreHarnessID", new String[]{"$.harness.harnessId", ""});
		// Both the double-underscore entry and AgentRuntimeArn below read this same path under
		// different names.
		this.configurationMetrics.put("__AgentRuntimeArn", new String[]{RUNTIME_ENV + ".agentRuntimeArn", ""});
		this.configurationMetrics.put("__AgentRuntimeName", new String[]{RUNTIME_ENV + ".agentRuntimeName", ""});

		this.configurationMetrics.put("HarnessStatus", new String[]{"$.harness.status", ""});
		this.configurationMetrics.put("HarnessVersion", new String[]{"$.harness.harnessVersion", ""});
		this.configurationMetrics.put("AgentRuntimeArn", new String[]{RUNTIME_ENV + ".agentRuntimeArn", ""});
		// memory, model and allowedTools are structured values, so the named routines reduce them
		// to a single stored value.
		this.configurationMetrics.put("MemoryArn", new String[]{"$.harness.memory", "getHarnessMemoryArn"});
		this.configurationMetrics.put("ExecutionRole", new String[]{"$.harness.executionRoleArn", "getResourceNameFromArn"});
		this.configurationMetrics.put("CreatedAt", new String[]{"$.harness.createdAt", "convertZuluToLocalDate"});
		this.configurationMetrics.put("LastUpdatedAt", new String[]{"$.harness.updatedAt", "convertZuluToLocalDate"});
		this.configurationMetrics.put("ModelId", new String[]{"$.harness.model", "getHarnessModelId"});
		this.configurationMetrics.put("AllowedTools", new String[]{"$.harness.allowedTools", "getJSONArrayElements"});
		this.configurationMetrics.put("NetworkMode", new String[]{RUNTIME_ENV + ".networkConfiguration.networkMode", ""});
		this.configurationMetrics.put("TruncationStrategy", new String[]{"$.harness.truncation.strategy", ""});
		this.configurationMetrics.put("SlidingWindowMessages", new String[]{"$.harness.truncation.config.slidingWindow.messagesCount", ""});
		this.configurationMetrics.put("MaxIterations", new String[]{"$.harness.maxIterations", ""});
		this.configurationMetrics.put("TimeoutSeconds", new String[]{"$.harness.timeoutSeconds", ""});
		this.configurationMetrics.put("MaxTokens", new String[]{"$.harness.maxTokens", ""});
		this.configurationMetrics.put("IdleSessionTimeout", new String[]{RUNTIME_ENV + ".lifecycleConfiguration.idleRuntimeSessionTimeout", ""});

		// Each table is built once per instance, so its row cap is read from global config at
		// construction time.
		this.tabularMetrics.put("HarnessEndpoints", getHarnessEndpointsTabularData());
		this.tabularMetrics.put("HarnessVersions", getHarnessVersionsTabularData());
		this.tabularMetrics.put("HarnessTools", getHarnessToolsTabularData());

		this.paginationDetails.put("nextToken", "$.nextToken");

		this.monitorCONFHeaders.put("Resource Name", new Object[]{"$.harnessName", AmazonCustomTypes.JSON_PATH});
		this.monitorCONFHeaders.put("Display Name", new Object[]{"$.harnessName", AmazonCustomTypes.JSON_PATH});
		this.monitorCONFHeaders.put("@Argument-AgentCoreHarnessARN", new Object[]{"$.arn", AmazonCustomTypes.JSON_PATH});
		this.monitorCONFHeaders.put("@Argument-AgentCoreHarnessID", new Object[]{"$.harnessId", AmazonCustomTypes.JSON_PATH});
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties monitorProps) {
		// No default region is given, so the region comes from the REGION header captured at
		// discovery.
		return null;
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		// Sends the shared queryParameters, which carry maxResults=100, and overrides the signing
		// name because the service name is the control service.
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, queryParameters, this.getListApiUri());
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] args) {
		// args[0] must be the harness ID, so an empty args array fails here; for example, ID h-123
		// gives the URI /harnesses/h-123.
		String harnessId = args[0].toString();
		String uri = this.getGetApiUri().replace("{0}", harnessId);
		// The get call sends no query parameters.
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", uri, null, null, uri);
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}

	private AmazonTabularAPIConstants getHarnessEndpointsTabularData() {
		// Default 10, accepted range 10 to 100; an out-of-range value such as 250 falls back to
		// 10.
		int maxRecords = getMaxTableRecords("am.aws.bedrockagentcoreharness.harnessendpoints.maxrecords", 10, 10, 100);

		Map<String, String[]> headerValues = new LinkedHashMap<String, String[]>();
		// EndpointId and EndpointName both read endpointName, but the ID goes through
		// buildCaseUniqueNameKey and serves as the primary column.
		headerValues.put("EndpointId", new String[]{"endpointName", "buildCaseUniqueNameKey"});
		headerValues.put("EndpointName", new String[]{"endpointName", ""});
		headerValues.put("EndpointDescription", new String[]{"description", "trimStringToColumnLimitAsSingleLine"});
		headerValues.put("EndpointCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
		headerValues.put("EndpointLastUpdatedAt", new String[]{"updatedAt", "convertZuluToLocalDate"});
		headerValues.put("EndpointLiveVersion", new String[]{"liveVersion", ""});
		headerValues.put("EndpointTargetVersion", new String[]{"targetVersion", ""});
		headerValues.put("EndpointStatus", new String[]{"status", ""});
		headerValues.put("EndpointFailureReason", new String[]{"failureReason", "trimStringToColumnLimitAsSingleLine"});

		// Headers are the parsed columns followed by the CloudWatch metric columns; LinkedHashSet
		// keeps this insertion order and drops duplicates.
		Set<String> cwMetricHeaders = new LinkedHashSet<String>(headerValues.keySet());
		cwMetricHeaders.add("EndpointCWName");
		cwMetricHeaders.add("EndpointInvocations");
		cwMetricHeaders.add("EndpointSessions");
		cwMetricHeaders.add("EndpointLatency");
		cwMetricHeaders.add("EndpointErrors");
		cwMetricHeaders.add("EndpointUserErrors");
		cwMetricHeaders.add("EndpointSystemErrors");
		cwMetricHeaders.add("EndpointThrottles");
		cwMetricHeaders.add("EndpointGatewayInvocations");
		cwMetricHeaders.add("EndpointGatewayUserErrors");
		cwMetricHeaders.add("EndpointGatewaySystemErrors");
		cwMetricHeaders.add("EndpointGatewayLatency");
		cwMetricHeaders.add("EndpointCreateEventCalls");
		cwMetricHeaders.add("EndpointCreateEventErrors");
		cwMetricHeaders.add("EndpointMemoryRetrievals");
		cwMetricHeaders.add("EndpointMemoryRetrievalErrors");
		cwMetricHeaders.add("EndpointCodeInterpreterSessions");
		cwMetricHeaders.add("EndpointCodeInterpreterInvocations");
		cwMetricHeaders.add("EndpointCodeInterpreterErrors");

		AmazonTabularAPIConstants endpointData = new AmazonTabularAPIConstants();
		endpointData.setSource(AmazonCustomTypes.LIST_API);
		endpointData.setListAPIServiceName(CONTROL_SERVICE_NAME);
		endpointData.setSigningServiceName(SIGNING_SERVICE_NAME);
		endpointData.setListAPIMethodName("GET");
		endpointData.setListAPIURI("/harnesses/{0}/endpoints");
		endpointData.setListAPIReplaceValues("__AgentCoreHarnessID");
		endpointData.setListAPIResponseType("application/json");
		endpointData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		endpointData.setSourceNodeName("$.endpoints[*]");
		endpointData.setTableName("HarnessEndpoints");
		endpointData.setTableValuesConfig(headerValues);
		endpointData.setTableHeaders(cwMetricHeaders);
		endpointData.setPrimaryColumn("EndpointId");
		// Of the three tables, this is the only one that requests CloudWatch data.
		endpointData.fetchCloudWatchData(true);
		endpointData.setPaginationParamName("nextToken");
		endpointData.setPaginationValueXPath("$.nextToken");
		endpointData.setMaxTableRecords(maxRecords);
		// Rows are passed through buildHarnessEndpointFlags by name.
		endpointData.setMethodToFilterRows("buildHarnessEndpointFlags");
		// Returns true, which skips the fetch, only when args has exactly two elements and the
		// HarnessEndpoints data-collection component is disabled for the resource ID in args[1].
		// Any other shape, or an exception, returns false, so the table is still fetched.
		endpointData.setSkipTabularAPIData(args -> {
			try {
				if (args == null || args.length != 2) {
					return false;
				}
				Properties monitorProps = (Properties) args[1];
				return !AWSUtil.isDcComponentEnabled(monitorProps, "HarnessEndpoints", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessConstants::skipTabularAPIData::Error" + e.getMessage());
			}
			return false;
		});

		SortedMap<String, String> endpointQueryParams = new TreeMap<String, String>();
		// The page size equals the row cap; for example, a cap of 10 requests 10 endpoints per
		// page.
		endpointQueryParams.put("maxResults", String.valueOf(maxRecords));
		endpointData.setQueryParamsForListAPI(endpointQueryParams);
		return endpointData;
	}

	private AmazonTabularAPIConstants getHarnessVersionsTabularData() {
		// Default 1000, accepted range 100 to 5000, while the page size below is fixed at 100, so
		// any cap above 100 needs several pages to reach.
		int maxRecords = getMaxTableRecords("am.aws.bedrockagentcoreharness.harnessversions.maxrecords", 1000, 100, 5000);

		Map<String, String[]> headerValues = new LinkedHashMap<String, String[]>();
		headerValues.put("VersionName", new String[]{"harnessVersion", ""});
		headerValues.put("VersionCreatedAt", new String[]{"createdAt", "convertZuluToLocalDate"});
		headerValues.put("VersionLastUpdatedAt", new String[]{"updatedAt", "convertZuluToLocalDate"});
		headerValues.put("VersionStatus", new String[]{"status", ""});
		headerValues.put("VersionFailureReason", new String[]{"failureReason", "trimStringToColumnLimitAsSingleLine"});

		AmazonTabularAPIConstants versionData = new AmazonTabularAPIConstants();
		versionData.setSource(AmazonCustomTypes.LIST_API);
		versionData.setListAPIServiceName(CONTROL_SERVICE_NAME);
		versionData.setSigningServiceName(SIGNING_SERVICE_NAME);
		versionData.setListAPIMethodName("GET");
		versionData.setListAPIURI("/harnesses/{0}/versions");
		versionData.setListAPIReplaceValues("__AgentCoreHarnessID");
		versionData.setListAPIResponseType("application/json");
		versionData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		versionData.setSourceNodeName("$.harnessVersions[*]");
		versionData.setTableName("HarnessVersions");
		versionData.setTableValuesConfig(headerValues);
		// Versions have no metric columns, so the headers are just the parsed columns.
		versionData.setTableHeaders(new LinkedHashSet<String>(headerValues.keySet()));
		versionData.setPrimaryColumn("VersionName");
		versionData.fetchCloudWatchData(false);
		versionData.setPaginationParamName("nextToken");
		versionData.setPaginationValueXPath("$.nextToken");
		versionData.setMaxTableRecords(maxRecords);

		SortedMap<String, String> versionQueryParams = new TreeMap<String, String>();
		versionQueryParams.put("maxResults", "100");
		versionData.setQueryParamsForListAPI(versionQueryParams);
		return versionData;
	}

	private AmazonTabularAPIConstants getHarnessToolsTabularData() {
		// Default 50, accepted range 10 to 500.
		int maxRecords = getMaxTableRecords("am.aws.bedrockagentcoreharness.harnesstools.maxrecords", 50, 10, 500);

		Map<String, String[]> headerValues = new LinkedHashMap<String, String[]>();
		headerValues.put("ToolName", new String[]{"name", ""});
		headerValues.put("ToolType", new String[]{"type", ""});
		// The gateway ARN is reduced to its resource ID for display.
		headerValues.put("ToolGatewayId", new String[]{"config.agentCoreGateway.gatewayArn", "getResourceIdFromArn"});
		headerValues.put("ToolBrowserArn", new String[]{"config.agentCoreBrowser.browserArn", ""});
		headerValues.put("ToolCodeInterpreterArn", new String[]{"config.agentCoreCodeInterpreter.codeInterpreterArn", ""});
		headerValues.put("ToolMcpUrl", new String[]{"config.remoteMcp.url", "trimStringToColumnLimitAsSingleLine"});

		AmazonTabularAPIConstants toolData = new AmazonTabularAPIConstants();
		// Tools are read from the get response already fetched, so no list URI, signing name or
		// pagination is set.
		toolData.setSource(AmazonCustomTypes.GET_API);
		toolData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		toolData.setSourceNodeName("$.harness.tools[*]");
		toolData.setTableName("HarnessTools");
		toolData.setTableValuesConfig(headerValues);
		toolData.setTableHeaders(new LinkedHashSet<String>(headerValues.keySet()));
		toolData.setPrimaryColumn("ToolName");
		toolData.fetchCloudWatchData(false);
		toolData.setMaxTableRecords(maxRecords);
		// Same skip rule as the endpoints table, but checked against the HarnessTools component.
		toolData.setSkipTabularAPIData(args -> {
			try {
				if (args == null || args.length != 2) {
					return false;
				}
				Properties monitorProps = (Properties) args[1];
				return !AWSUtil.isDcComponentEnabled(monitorProps, "HarnessTools", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessConstants::skipTabularAPIData::Error" + e.getMessage());
			}
			return false;
		});
		return toolData;
	}

	/**
	 * Returns the trimmed, non-empty names from global config in their given order; for example, "
	 * a, ,b" yields [a, b].
	 */
	public static List<String> getModelConfigBranches() {
		String branchConfig = DEFAULT_MODEL_CONFIG_BRANCHES;
		try {
			// On failure, branchConfig keeps the default assigned just above.
			branchConfig = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(MODEL_CONFIG_BRANCHES_GC_KEY, DEFAULT_MODEL_CONFIG_BRANCHES);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessConstants::getModelConfigBranches()::Unreadable global config for key "
					+ MODEL_CONFIG_BRANCHES_GC_KEY + ". Using defaults. Error - " + e.getMessage());
		}

		List<String> branches = new ArrayList<String>();
		for (String branch : String.valueOf(branchConfig).split(",")) {
			if (branch != null && !branch.trim().isEmpty()) {
				branches.add(branch.trim());
			}
		}
		// A value made only of blanks or commas, such as ",,", yields nothing, so the four default
		// names are used instead.
		if (branches.isEmpty()) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessConstants::getModelConfigBranches()::" + MODEL_CONFIG_BRANCHES_GC_KEY
					+ " resolved to no usable branch names. Using defaults.");
			for (String branch : DEFAULT_MODEL_CONFIG_BRANCHES.split(",")) {
				branches.add(branch.trim());
			}
		}
		return branches;
	}

	/**
	 * Out-of-range values fall back to the default rather than being clamped; for example, with
	 * bounds 100 to 5000 a configured 50 becomes 1000, not 100. A value that fails to parse also
	 * yields the default.
	 */
	private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound) {
		Integer maxRecords = defaultLimit;
		try {
			maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
			maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
		}
		return maxRecords;
	}
}
