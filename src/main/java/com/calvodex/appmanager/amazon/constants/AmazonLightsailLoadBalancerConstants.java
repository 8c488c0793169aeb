/*
 * Describes Lightsail load balancers for monitoring. The constructor fills the inherited settings:
 * URIs, JSON paths, configuration metrics, discovery headers, pagination and two table
 * definitions. The two request builders turn those settings into POST requests, and the
 * x-amz-target header picks the Lightsail operation. Discovery reads each element of loadBalancers
 * from the list response, while the get request names one load balancer in its JSON body.
 * Instance-health rows come from the get response; history rows come from a separate paged
 * operations call.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonLightsailLoadBalancerConstants extends AmazonAPIConstants{

	public AmazonLightsailLoadBalancerConstants()
	{
		serviceName = "lightsail";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// The get builder reads only apiParams[0] and sends it as the load balancer name, so
		// whatever arrives first in that array must be that name.
		this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AmazonLightsailLoadBalancerName"};
		this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// JSON path to the array in the list response; with LIST_JSON_OBJECTS, each element is
		// parsed as its own object.
		this.xmlNodeName = "$.loadBalancers[*]";
		this.responseType = "application/x-amz-json-1.1";
		
		stateMetricValues = new String[]{"LBState","Active"};
		
		// Each entry is {JSON path into the GetLoadBalancer response, name of a post-processing
		// step}; an empty second element names no step.
		configurationMetrics.put("LBState", new String[]{"$.loadBalancer.state","changeFirstLetterToUpperCase"});
		configurationMetrics.put("CreatedTime", new String[]{"$.loadBalancer.createdAt","convertJsTimestampToDate"});
		configurationMetrics.put("DNSName", new String[]{"$.loadBalancer.dnsName",""});
		configurationMetrics.put("HealthCheckPath", new String[]{"$.loadBalancer.healthCheckPath",""});
		configurationMetrics.put("InstancePort", new String[]{"$.loadBalancer.instancePort",""});
		configurationMetrics.put("Protocol", new String[]{"$.loadBalancer.protocol",""});
		configurationMetrics.put("AvailabilityZone", new String[]{"$.loadBalancer.location.availabilityZone",""});
		configurationMetrics.put("PublicPorts", new String[]{"$.loadBalancer.publicPorts","listToCommaSeparatedString"});
		// The capitalised key inside configurationOptions must match the response exactly, since
		// JSON path keys are case-sensitive.
		configurationMetrics.put("SessionStickinessEnabled", new String[]{"$.loadBalancer.configurationOptions.SessionStickinessEnabled", ""});
		// Unlike the scalar paths above, this entry and the next point at whole arrays and pass
		// them to getArrayLength.
		configurationMetrics.put("AttachedInstances", new String[]{"$.loadBalancer.instanceHealthSummary", "getArrayLength"});
		configurationMetrics.put("TLSCertificateCount", new String[]{"$.loadBalancer.tlsCertificateSummaries", "getArrayLength"});
		
		// Each header maps to {field or token, how to resolve it}. The JSON_PATH fields are read
		// from one loadBalancers element, so arn and name each feed both a display column and an
		// argument.
		monitorCONFHeaders.put("Resource Name",new Object[] {"arn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name",new Object[] {"name", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonLightsailLoadBalancerARN",new Object[] {"arn", AmazonCustomTypes.JSON_PATH});		
		monitorCONFHeaders.put("@Argument-AmazonLightsailLoadBalancerName",new Object[] {"name", AmazonCustomTypes.JSON_PATH});
		// REGION is resolved through the REGION type rather than from the element's JSON.
		monitorCONFHeaders.put("@Argument-REGION",new Object[] {"REGION",AmazonCustomTypes.REGION});
		
		// The list response's nextPageToken supplies the value for the pageToken parameter of the
		// next page.
		paginationDetails.put("pageToken", "$.nextPageToken");
		
		tabularMetrics.put("InstanceHealth", getInstanceHealthTabularData());
		tabularMetrics.put("LBHistory", getLBHistoryTabularData());
	}

	
	/**
	 * Builds a POST to "/" whose target is GetLoadBalancers; the TreeMap keeps header keys sorted.
	 */
	public APIRequests getAPIRequestObjectForListAPI()
	{
		SortedMap<String,String>  listSpecificHeaders = new TreeMap<>();
		
		listSpecificHeaders.put("Content-Type","application/x-amz-json-1.1");
		listSpecificHeaders.put("x-amz-target", "Lightsail_20161128.GetLoadBalancers");
		
		APIRequests listRequest = new APIRequests(getServiceName(), "POST", getListApiUri(), listSpecificHeaders, queryParameters, getListApiUri());
		listRequest.setResponseType(getResponseType());
		
		// An empty object is still attached, so the POST carries a JSON body with no filters.
		JSONObject listPayload = new JSONObject();
		listRequest.setPayload(listPayload);
		
		return listRequest;
	}

	/**
	 * Builds a GetLoadBalancer POST for one load balancer. An empty apiParams throws
	 * ArrayIndexOutOfBoundsException when index 0 is read.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams)
	{
		SortedMap<String,String>  getSpecificHeaders = new TreeMap<>();
		
		getSpecificHeaders.put("Content-Type","application/x-amz-json-1.1");
		getSpecificHeaders.put("x-amz-target", "Lightsail_20161128.GetLoadBalancer");
		
		JSONObject getPayload = new JSONObject();
		getPayload.put("loadBalancerName", apiParams[ 0 ]);
		
		APIRequests getRequest = new APIRequests(getServiceName(), "POST", getGetApiUri(), getSpecificHeaders, queryParameters, getGetApiUri());
		getRequest.setResponseType(getResponseType());
		getRequest.setPayload(getPayload);
		
		return getRequest;
	}

	/**
	 * Only the exact string AwsGlobal returns true; because the literal is the receiver, a null
	 * accountType returns false instead of throwing.
	 */
	@Override
	public boolean isServiceSupportedForAccountType(String accountType)
	{
		if("AwsGlobal".equals(accountType))
			return true;
		
		return false;
	}

	@Override
	public String getDefaultRegion(Properties dataProperties)
	{
		return null;
	}
	
	/**
	 * The rows come from the instanceHealthSummary array of the get response, so no extra call is
	 * needed. Rows are keyed by InstanceName, duplicates are not allowed, and at most 50 are kept.
	 */
	private static AmazonTabularAPIConstants getInstanceHealthTabularData()
	{
		// LinkedHashMap keeps insertion order, so the key set passed as table headers lists the
		// columns in the order written here.
		Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
				
		tableValuesConfig.put("InstanceName", new String[]{ "$.instanceName", "" });
		tableValuesConfig.put("InstanceHealth", new String[]{ "$.instanceHealth", "" });
		tableValuesConfig.put("InstanceHealthReason", new String[]{ "$.instanceHealthReason", "" });

		AmazonTabularAPIConstants tableData = new AmazonTabularAPIConstants();
			tableData.setSource(AmazonCustomTypes.GET_API);
			tableData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
			tableData.setSourceNodeName("$.loadBalancer.instanceHealthSummary[*]");
			tableData.setTableValuesConfig(tableValuesConfig);
			tableData.setTableHeaders(tableValuesConfig.keySet());
			tableData.setPrimaryColumn("InstanceName");
			tableData.setAllowDuplicateMOs(false);
			tableData.setMaxTableRecords(50);
			
		return tableData;
	}
	
	/**
	 * Defines a table fed by its own POST to GetOperationsForResource rather than by the get
	 * response. Rows are keyed by OperationId with duplicates allowed, up to 1000, and paged
	 * through nextPageToken.
	 */
	private AmazonTabularAPIConstants getLBHistoryTabularData()
	{
		Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
		
		tableValuesConfig.put("OperationId", new String[] {"$.id", ""});
		tableValuesConfig.put("Timestamp", new String[] {"$.createdAt", "convertJsTimestampToDate"});
		tableValuesConfig.put("OperationType", new String[] {"$.operationType", ""});
		tableValuesConfig.put("OperationStatus", new String[] {"$.status", ""});
		tableValuesConfig.put("StatusChangedTime", new String[] {"$.statusChangedAt", "convertJsTimestampToDate"});
		
		SortedMap<String,String>  listSpecificHeaders = new TreeMap<>();		
		listSpecificHeaders.put("Content-Type","application/x-amz-json-1.1");
		listSpecificHeaders.put("x-amz-target", "Lightsail_20161128.GetOperationsForResource");
		
		// The payload is built per call from dataProperties; the first argument is ignored. If
		// AmazonLightsailLoadBalancerName is absent, getProperty returns null and JSONObject.put
		// with a null value stores nothing, leaving an empty body.
		BiFunction<Map<String,String>, Properties, Object> payloadBiFunction = (configurationMetrics, dataProperties) -> 
		{
			JSONObject listPayload = new JSONObject();
			listPayload.put("resourceName", dataProperties.getProperty("AmazonLightsailLoadBalancerName"));
			return listPayload;
		};
		
		AmazonTabularAPIConstants tableData = new AmazonTabularAPIConstants();
			tableData.setSource(AmazonCustomTypes.LIST_API);
			tableData.setListAPIURI("/");
			tableData.setListAPIServiceName("lightsail");
			tableData.setListAPIMethodName("POST");
			tableData.setSourceNodeName("$.operations[*]");
			tableData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
			tableData.setHeadersForListAPI(listSpecificHeaders);
			tableData.setPayloadBiFunction(payloadBiFunction);
			tableData.setListAPIResponseType("application/x-amz-json-1.1");
			tableData.setTableValuesConfig(tableValuesConfig);
			tableData.setTableHeaders(tableValuesConfig.keySet());
			tableData.setPrimaryColumn("OperationId");
			tableData.setAllowDuplicateMOs(true);
			tableData.setPaginationParamName("pageToken");
			tableData.setPaginationValueXPath("$.nextPageToken");
			// The mode string ReplaceInPayload goes with the pageToken name and the
			// $.nextPageToken path set just above.
			tableData.setPaginationDetails("ReplaceInPayload");
			tableData.setMaxTableRecords(1000);
			
		return tableData;
	}
}
