/*
 * Configures monitoring of storage gateways. The constructor fills inherited settings with JSON
 * paths, metric keys and header mappings. Two request builders produce POST calls to the service
 * root path. The list call sends an empty JSON body under the ListGateways operation, and the get
 * call sends one gateway ARN under DescribeGatewayInformation. Both take their headers from
 * getMonitorHeaders, which names the operation in x-amz-target, so a new call needs only a new
 * operation name and payload.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonStorageGatewayConstants extends AmazonAPIConstants {

	public AmazonStorageGatewayConstants() {
		serviceName = "storagegateway";
		useGlobalRegion = false;
		
		getAPIURI = "/";
		listAPIURI = "/";
		this.getAPIParams = new Object[] { AmazonCustomTypes.ARN };
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// JSONPath that selects each element of the Gateways array in the list response, one
		// element per gateway.
		xmlNodeName = "$.Gateways[*]";
		responseType = "application/x-amz-json-1.1";
		stateMetricValues = new String[] { "GatewayState", "RUNNING" };
		
		// Each entry maps a metric key to a JSONPath into the describe response and to a second
		// string that either names a conversion method or is left empty.
		configurationMetrics.put("LastSoftwareUpdate", new String[] { "$.LastSoftwareUpdate", "convertZuluToLocalDate" });
		configurationMetrics.put("NextUpdateAvailabilityDate", new String[] { "$.NextUpdateAvailabilityDate", "convertDateToAge" });
		configurationMetrics.put("GatewayCapacity", new String[] { "$.GatewayCapacity", "" });
		configurationMetrics.put("__GatewayName", new String[] { "$.GatewayName", "" });
		configurationMetrics.put("EndpointType", new String[] { "$.EndpointType", "" });
		configurationMetrics.put("GatewayState", new String[] { "$.GatewayState", "" });
		configurationMetrics.put("CloudWatchLogGroupARN", new String[] { "$.CloudWatchLogGroupARN", "" });
		configurationMetrics.put("GatewayId", new String[] { "$.GatewayId", "" });
		configurationMetrics.put("VPCEndpoint", new String[] { "$.VPCEndpoint", "" });
		configurationMetrics.put("HostEnvironmentId", new String[] { "$.HostEnvironmentId", "" });
		configurationMetrics.put("Ec2InstanceId", new String[] { "$.Ec2InstanceId", "" });
		configurationMetrics.put("GatewayTimezone", new String[] { "$.GatewayTimezone", "" });
		configurationMetrics.put("GatewayType", new String[] { "$.GatewayType", "updateStorageGatewayType" });
		configurationMetrics.put("HostEnvironment", new String[] { "$.HostEnvironment", "" });
		
		monitorCONFHeaders.put("Resource Name", new Object[]{"GatewayARN", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name", new Object[]{"GatewayName", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonStorageGatewayARN", new Object[]{"GatewayARN", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
		paginationDetails.put("Marker", "$.Marker");
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListGateways"), queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());
		apiRequest.setPayload(new JSONObject());
		return apiRequest;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeGatewayInformation"), queryParameters, getGetApiUri());
		apiRequest.setResponseType(getResponseType());
		JSONObject gatewayDetails = new JSONObject();
		// object[0] becomes GatewayARN. The array must hold at least one element or indexing
		// throws. With org.json, a null value removes the key, which leaves an empty body.
		gatewayDetails.put("GatewayARN", object[0]);
		apiRequest.setPayload(gatewayDetails);
		return apiRequest;
	}

	/**
	 * Builds a fresh sorted map on every call, so a caller can change it without affecting later
	 * requests. x-amz-target is the service prefix joined by a dot to the operation name, for
	 * example ending in .ListGateways.
	 */
	private static SortedMap<String, String> getMonitorHeaders(String methodName) {
		SortedMap<String, String> header = new TreeMap<>();
		header.put("Content-Type", "application/x-amz-json-1.1");
		header.put("x-amz-target", "StorageGateway_20130630." + methodName);
		return header;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

}
