/*
 * Describes how Amazon Bedrock AgentCore policy engines are discovered and monitored, all by
 * filling inherited configuration fields in the constructor. A paged GET on /policy-engines lists
 * engines, and each list entry becomes a monitor carrying its ARN, ID and region. A GET on
 * /policy-engines/{id} supplies the configuration metrics, including __PolicyEngineId. The
 * Policies table then issues its own paged list call per engine, using that captured ID in
 * /policy-engines/{0}/policies. The table can be skipped per monitor when its data collection
 * component is disabled.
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

@SuppressWarnings({ "serial", "unused", "null" })
public class AmazonBedrockAgentCorePolicyEngineConstants extends AmazonAPIConstants {

	private static final String SIGNING_SERVICE_NAME = "bedrock-agentcore";

	// Service name for the per-engine policies list call; like the main requests, that call is
	// signed as bedrock-agentcore.
	private static final String CONTROL_SERVICE_NAME = "bedrock-agentcore-control";

	public AmazonBedrockAgentCorePolicyEngineConstants(){
		serviceName = "bedrock-agentcore-control";
		useGlobalRegion = false;
		listAPIURI = "/policy-engines";
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		xmlNodeName = "$.policyEngines[*]";
		responseType = "application/json";
		requestHeaders.put("content-type", "application/json");
		// Unlike the memory list, this list is a GET, so the page size travels as a query
		// parameter; these queryParameters are passed to the list request below.
		queryParameters.put("maxResults", "100");

		getAPIURI = "/policy-engines/{0}";
		getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AgentCorePolicyEngineID"};
		stateMetricValues = new String[]{"PolicyEngineStatus","ACTIVE"};

		configurationMetrics.put("__PolicyEngineArn", new String[] { "$.policyEngineArn", "" });
		configurationMetrics.put("__PolicyEngineId", new String[] { "$.policyEngineId", "" });
		// The engine ID is read twice: once raw as __PolicyEngineId for the policies URI, and once
		// through resolvePolicyEngineCWId.
		configurationMetrics.put("__PolicyEngineCWId", new String[] { "$.policyEngineId", "resolvePolicyEngineCWId" });
		configurationMetrics.put("PolicyEngineStatus", new String[] { "$.status", "" });
		// statusReasons is a JSON array, which the converter joins onto a single line; engine
		// timestamps use convertZuluToLocalDate rather than the memory constants' JS timestamp
		// converter.
		configurationMetrics.put("StatusReason", new String[] { "$.statusReasons", "getJSONArrayElementsAsSingleLine" });
		configurationMetrics.put("Description", new String[] { "$.description", "trimStringToColumnLimitAsSingleLine" });
		configurationMetrics.put("CreatedAt", new String[] { "$.createdAt", "convertZuluToLocalDate" });
		configurationMetrics.put("LastUpdatedAt", new String[] { "$.updatedAt", "convertZuluToLocalDate" });
		configurationMetrics.put("EncryptionKeyArn", new String[] { "$.encryptionKeyArn", "" });

		tabularMetrics.put("Policies",getPoliciesTabularData());

		paginationDetails.put("nextToken", "$.nextToken");

		// Resource and display names both come from the list entry's name, whereas the arguments
		// carry the ARN and ID.
		monitorCONFHeaders.put("Resource Name", new Object[] { "$.name", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("Display Name", new Object[] { "$.name", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-AgentCorePolicyEngineARN",new Object[] {"$.policyEngineArn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AgentCorePolicyEngineID",new Object[] {"$.policyEngineId", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(getResponseType());		
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		String policyEngineId = object[0].toString();
		String uri = getGetApiUri().replace("{0}", policyEngineId);
		// No query parameters are sent; for ID pe-1 the URI is /policy-engines/pe-1.
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", uri, null, null, uri);
		apiRequests.setSigningServiceName(SIGNING_SERVICE_NAME);
		apiRequests.setResponseType(getResponseType());
		return apiRequests;
	}

	private AmazonTabularAPIConstants getPoliciesTabularData() {
		// Default 1000, range 100 to 5000; a value outside the range, such as 50, falls back to
		// 1000, so maxRecords always ends between 100 and 5000.
		final int maxRecords = getMaxTableRecords("am.aws.bedrockagentcorepolicyengine.policies.maxrecords", 1000, 100, 5000);
		// Page size for each policies call; since maxRecords is at least 100 here, this always
		// evaluates to 100.
		final int maxResults = Math.min(maxRecords, 100);
		Map<String, String[]> headerValues = new LinkedHashMap<String, String[]>();
		headerValues.put("PolicyId", new String[]{"policyId",""});
		headerValues.put("PolicyName", new String[]{"name",""});
		headerValues.put("PolicyDescription", new String[]{"description","trimStringToColumnLimitAsSingleLine"});
		headerValues.put("EnforcementMode", new String[]{"enforcementMode",""});
		headerValues.put("PolicyCreatedAt", new String[]{"createdAt","convertZuluToLocalDate"});
		headerValues.put("PolicyLastUpdatedAt", new String[]{"updatedAt","convertZuluToLocalDate"});
		headerValues.put("PolicyStatus", new String[]{"status",""});
		headerValues.put("PolicyStatusReason", new String[]{"statusReasons", "getJSONArrayElementsAsSingleLine"});

		// The JSON-mapped columns come first in insertion order, followed by three groups of extra
		// columns with no entry in headerValues: CloudWatch name and failure flags, decision
		// counts, and confidence score and threshold pairs.
		Set<String> headers = new LinkedHashSet<String>(headerValues.keySet());
		headers.addAll(Arrays.asList("PolicyCWName","PolicyCreateFailedFlag","PolicyUpdateFailedFlag","PolicyDeleteFailedFlag"));		
		headers.addAll(Arrays.asList("PolicyMismatch", "PolicySuppressOutputs", "PolicyLogOnlyMatches", "PolicyLogOnlyDecisionFlips"));
		headers.addAll(Arrays.asList("ConfidenceScoreContentFilter","ConfidenceThresholdContentFilter","ConfidenceScorePromptAttack","ConfidenceThresholdPromptAttack","ConfidenceScoreSensitiveInfo","ConfidenceThresholdSensitiveInfo"));


		AmazonTabularAPIConstants policyData = new AmazonTabularAPIConstants();
		// LIST_API makes rows come from a separate signed GET per engine instead of from the get
		// response.
		policyData.setSource(AmazonCustomTypes.LIST_API);
		policyData.setListAPIServiceName(CONTROL_SERVICE_NAME);
		policyData.setSigningServiceName(SIGNING_SERVICE_NAME);
		policyData.setListAPIMethodName("GET");
		policyData.setListAPIURI("/policy-engines/{0}/policies");
		// Names the configuration metric whose value replaces {0} in the policies URI, so
		// __PolicyEngineId must stay defined above.
		policyData.setListAPIReplaceValues("__PolicyEngineId");
		policyData.setListAPIResponseType("application/json");
		policyData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		policyData.setSourceNodeName("$.policies[*]");
		policyData.setTableName("Policies");
		policyData.setTableValuesConfig(headerValues);
		policyData.setTableHeaders(headers);
		policyData.setPrimaryColumn("PolicyId");
		policyData.fetchCloudWatchData(true);
		// Paging sends the response's $.nextToken back as the nextToken parameter until the
		// records reach maxRecords.
		policyData.setPaginationParamName("nextToken");
		policyData.setPaginationValueXPath("$.nextToken");
		policyData.setMaxTableRecords(maxRecords);
		policyData.setMethodToFilterRows("buildPolicyRowFlags");
		// Returns true to skip fetching policies only when the call passes exactly two objects and
		// the Policies component is disabled for the monitor's resourceid; any other input returns
		// false and the table is fetched.
		policyData.setSkipTabularAPIData(objects -> {
			try {
				if (objects != null && objects.length == 2) {
					Properties monitorProps = (Properties) objects[1];
					return !AWSUtil.isDcComponentEnabled(monitorProps, "Policies", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"),false));
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonBedrockAgentCorePolicyEngineConstants::skipTabularAPIData::Error"+e.getMessage());
			}
			return false;
		});
		SortedMap<String, String> policyQueryParams = new TreeMap<>();
		policyQueryParams.put("maxResults", String.valueOf(maxResults));
		policyData.setQueryParamsForListAPI(policyQueryParams);
		return policyData;
	}

	// Identical to the memory constants' helper: an unparsable value keeps defaultLimit, and an
	// out-of-range value is replaced by defaultLimit rather than clamped.
	private static Integer getMaxTableRecords(String gcKey, int defaultLimit,
	        int lowerbound, int upperbound) {
	    Integer maxRecords = defaultLimit;
	     try {
	       maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
	       maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
	     } catch (Exception e) {
	       e.printStackTrace();
	        AMLog.logCloudMonitorDebug(
	         "AmazonBedrockAgentCorePolicyEngineConstants::getMaxTableRecords()::Invalid max records"+ " value in global config for key "+ gcKey +". Using default value: " + defaultLimit);
	     }
	     return maxRecords;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Policy engines are offered for every account type.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties properties) {
		// No default region; each monitor's region comes from its REGION argument.
		return null;	
	}
}
