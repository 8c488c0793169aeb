/*
 * Describes how Direct Connect connections are monitored through the JSON-target protocol. List
 * and get both POST to "/" with the target OvertureService.DescribeConnections. The list body is
 * an empty object. The get body names one connectionId, and the response still wraps the result in
 * the connections array, which is why every metric path reads connections[0]. Pagination carries
 * nextToken between pages.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonDirectConnectConstants extends AmazonAPIConstants 
{
	
	public AmazonDirectConnectConstants() 
	{
		super();
		serviceName = "directconnect";
		useGlobalRegion = false;
		getAPIURI ="/";
		listAPIURI = "/"; 
		responseType = "application/json";
		getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonDirectConnectID"};
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;						
		xmlNodeName = "$.connections[*]";
		// Pairs the key ConnectionState, configured below with the changeFirstLetterToUpperCase
		// converter, with the value Available.
		stateMetricValues=new String[] {"ConnectionState","Available"};
		
		configurationMetrics.put("Bandwidth", new String[]{"$.connections[0].bandwidth",""});
		configurationMetrics.put("AwsDevice", new String[]{"$.connections[0].awsDevice",""});
		configurationMetrics.put("ProviderName", new String[]{"$.connections[0].providerName",""});
		configurationMetrics.put("ConnectionId", new String[]{"$.connections[0].connectionId",""});
		configurationMetrics.put("Region", new String[]{"$.connections[0].region",""});
		configurationMetrics.put("PartnerName", new String[]{"$.connections[0].partnerName",""});
		configurationMetrics.put("AwsLogicalDeviceId", new String[]{"$.connections[0].awsLogicalDeviceId",""});
		configurationMetrics.put("PortEncryptionStatus", new String[]{"$.connections[0].portEncryptionStatus",""});
		configurationMetrics.put("LoaIssueTime", new String[]{"$.connections[0].loaIssueTime","convertJsTimestampToDate"});
		configurationMetrics.put("Location", new String[]{"$.connections[0].location",""});
		configurationMetrics.put("LagId", new String[]{"$.connections[0].lagId",""});
		configurationMetrics.put("ConnectionState", new String[]{"$.connections[0].connectionState","changeFirstLetterToUpperCase"});
		configurationMetrics.put("VLAN", new String[]{"$.connections[0].vlan",""});
		
		monitorCONFHeaders.put("Resource Name", new Object[] { "connectionId", AmazonCustomTypes.JSON_PATH});
		// Display Name reads connectionName, while Resource Name and the argument read
		// connectionId.
		monitorCONFHeaders.put("Display Name", new Object[] { "connectionName", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-AmazonDirectConnectID",new Object[]{ "connectionId", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{ "REGION", AmazonCustomTypes.REGION });
		
		// Maps the request field nextToken to the response path $.nextToken, and sets
		// ReplaceInPayload to "true".
		paginationDetails.put("nextToken", "$.nextToken");
		paginationDetails.put("ReplaceInPayload", "true");
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) 
	{
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) 
	{
		return null;
	}
	
	public APIRequests getAPIRequestObjectForListAPI() 
	{
		// Same target as the get request; only the empty body differs.
		APIRequests apiRequests = new APIRequests(getServiceName(),"POST", getListApiUri(),getMonitorHeaders(), queryParameters,getListApiUri());
		apiRequests.setResponseType(getResponseType());
		apiRequests.setPayload(new JSONObject());
		
		return apiRequests;
	}
	
	public APIRequests getAPIRequestObjectForGetAPI(Object []object) 
	{
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(),getMonitorHeaders(), queryParameters, getGetApiUri());
		apiRequests.setResponseType(getResponseType());
		JSONObject payload=new JSONObject();
		// object[0] must exist and be non-null, since toString is called on it directly.
		String connectionID=object[0].toString();

		payload.put("connectionId", connectionID);
		apiRequests.setPayload(payload);

		return apiRequests;
	}
	
	/**
	 * Builds a fresh map on each call with a fixed target, without consulting the shared
	 * requestHeaders.
	 */
	private static SortedMap<String, String> getMonitorHeaders() 
	{
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		headers.put("x-amz-target", "OvertureService.DescribeConnections");
		
		return headers;
	}

}
