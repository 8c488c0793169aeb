/*
 * Describes how Direct Connect virtual interfaces are monitored with the same request shape as
 * connections. Both requests POST to "/" with the target
 * OvertureService.DescribeVirtualInterfaces. The list body is empty, and the get body names one
 * virtualInterfaceId. The get response keeps the virtualInterfaces array, so scalar metrics read
 * element [0]. A BGP peer table is also built from that same element. VirtualInterfaceState equal
 * to Available is the state value.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonDirectConnectVirtualInterfaceConstants extends AmazonAPIConstants 
{
	
	public AmazonDirectConnectVirtualInterfaceConstants() 
	{
		super();
		serviceName = "directconnect";
		useGlobalRegion = false;
		getAPIURI ="/";
		listAPIURI = "/"; 
		// The argument key here matches the "@Argument-AmazonDirectConnectVirtualInterfaceID"
		// header, which reads virtualInterfaceId from each listed interface.
		getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonDirectConnectVirtualInterfaceID"};
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;						
		xmlNodeName = "$.virtualInterfaces[*]";
		responseType = "application/json";
		stateMetricValues=new String[] {"VirtualInterfaceState","Available"};
		
		configurationMetrics.put("AwsLogicalDeviceId", new String[]{"$.virtualInterfaces[0].awsLogicalDeviceId",""});
		configurationMetrics.put("OwnerAccount", new String[]{"$.virtualInterfaces[0].ownerAccount",""});
		configurationMetrics.put("Location", new String[]{"$.virtualInterfaces[0].location",""});
		configurationMetrics.put("AmazonSideASN", new String[]{"$.virtualInterfaces[0].amazonSideAsn",""});
		configurationMetrics.put("MTU", new String[]{"$.virtualInterfaces[0].mtu",""});
		configurationMetrics.put("VLAN", new String[]{"$.virtualInterfaces[0].vlan",""});
		configurationMetrics.put("VirtualInterfaceType", new String[]{"$.virtualInterfaces[0].virtualInterfaceType",""});
		configurationMetrics.put("ConnectionId", new String[]{"$.virtualInterfaces[0].connectionId",""});
		// Both boolean flags pass through setEnabledDisabledForBoolean, as JumboFrameCapable does
		// here and SiteLinkEnabled does below.
		configurationMetrics.put("JumboFrameCapable", new String[]{"$.virtualInterfaces[0].jumboFrameCapable","setEnabledDisabledForBoolean"});
		configurationMetrics.put("VirtualInterfaceState", new String[]{"$.virtualInterfaces[0].virtualInterfaceState","changeFirstLetterToUpperCase"});
		configurationMetrics.put("SiteLinkEnabled", new String[]{"$.virtualInterfaces[0].siteLinkEnabled","setEnabledDisabledForBoolean"});
		configurationMetrics.put("DirectConnectGatewayId", new String[]{"$.virtualInterfaces[0].directConnectGatewayId",""});

		monitorCONFHeaders.put("Resource Name", new Object[] { "virtualInterfaceId", AmazonCustomTypes.JSON_PATH });
		// Display Name reads virtualInterfaceName, while Resource Name and the argument read
		// virtualInterfaceId.
		monitorCONFHeaders.put("Display Name", new Object[] { "virtualInterfaceName", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-AmazonDirectConnectVirtualInterfaceID",new Object[] { "virtualInterfaceId", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-REGION",new Object[]{ "REGION", AmazonCustomTypes.REGION });
		
		// Registered under PeeringDetails, and filled from the get response, not from the list.
		tabularMetrics.put("PeeringDetails", getPeeringDetails());
		
		// Only the nextToken mapping is set here; no ReplaceInPayload entry is added.
		paginationDetails.put("nextToken", "$.nextToken");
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
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(),getMonitorHeaders(), queryParameters, getListApiUri() );
		apiRequests.setResponseType(getResponseType());
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) 
	{
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(),getMonitorHeaders(), queryParameters, getGetApiUri());
		apiRequests.setResponseType(getResponseType());
		JSONObject payload=new JSONObject();
		// object[0] must exist and be non-null; its text becomes the virtualInterfaceId in the
		// body.
		String connectionID=object[0].toString();

		payload.put("virtualInterfaceId", connectionID);
		apiRequests.setPayload(payload);

		return apiRequests;
	}
	
	/**
	 * Builds a fresh map on each call. The list and get requests share one target, so the get
	 * request is a filtered list.
	 */
	private static SortedMap<String, String> getMonitorHeaders() 
	{
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		headers.put("x-amz-target", "OvertureService.DescribeVirtualInterfaces");
		
		return headers;
	}
	
	
	/**
	 * Each row is one BGP peer of the first interface. Column paths are bare field names such as
	 * bgpPeerId, read from each peer object. PeerID is the primary column, and no row cap is set.
	 */
	private static AmazonTabularAPIConstants getPeeringDetails() 
	{
		Map<String, String[]> bgpPeerHeaderValues = new LinkedHashMap<>();
		bgpPeerHeaderValues.put("PeerID", new String[] {"bgpPeerId",""});
		bgpPeerHeaderValues.put("PeerAddressFamily", new String[] {"addressFamily",""});
		bgpPeerHeaderValues.put("PeerASN", new String[] {"asn",""});
		bgpPeerHeaderValues.put("PeerCustomerAddress", new String[] {"customerAddress",""});
		bgpPeerHeaderValues.put("PeerAmazonAddress", new String[] {"amazonAddress",""});
		bgpPeerHeaderValues.put("PeerState", new String[] {"bgpPeerState","changeFirstLetterToUpperCase"});
		// PeerState and PeerBGPStatus both pass through changeFirstLetterToUpperCase.
		bgpPeerHeaderValues.put("PeerBGPStatus", new String[] {"bgpStatus","changeFirstLetterToUpperCase"});
		
		AmazonTabularAPIConstants bgpPeers = new AmazonTabularAPIConstants();
		bgpPeers.setSource(AmazonCustomTypes.GET_API);
		bgpPeers.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		bgpPeers.setSourceNodeName("$.virtualInterfaces[0].bgpPeers[*]");
		bgpPeers.setTableValuesConfig(bgpPeerHeaderValues);
		// Passes the key set of the LinkedHashMap directly, so the headers keep the column order
		// written above.
		bgpPeers.setTableHeaders(bgpPeerHeaderValues.keySet());
		bgpPeers.setPrimaryColumn("PeerID");
		
		return bgpPeers;
	}
	

}
