/*
 * Describes how transit gateways are monitored through the EC2 query API. The constructor fills
 * the inherited maps: the DescribeTransitGateways query, absolute XPaths for configuration
 * metrics, monitor headers, one tabular attachments table and the pagination token path. The two
 * request builders both change the one instance-level queryParameters map, so whichever builder
 * ran last decides whether a "TransitGatewayIds.1" entry is present. Static column maps for
 * connect attachments and connect peers hold XPaths relative to a response item, with null where a
 * column has no XPath.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonTransitGatewayConstants extends AmazonAPIConstants {

	
	public AmazonTransitGatewayConstants() {
		this.serviceName = "ec2";
		this.useGlobalRegion = false;
		// The list and get requests share this map; the list request drops the "TransitGatewayIds.1"
		// filter that the get request adds.
		this.queryParameters.put("Action", "DescribeTransitGateways");
		this.queryParameters.put("Version", "2016-11-15");
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// The get request reads only apiParameters[0], placing it into the "TransitGatewayIds.1"
		// filter, so this array supplies a single value.
		this.getAPIParams = new Object[] {AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.xmlNodeName = "/DescribeTransitGatewaysResponse/transitGatewaySet/item";
		this.responseType = "text/xml";
		this.stateMetricValues = new String[] {"State", "Available"};
		// Each entry pairs an absolute XPath into the describe response with the name of a
		// conversion. The entries for the route table IDs, AmazonASN and TransitGatewayID leave
		// that name empty.
		this.configurationMetrics.put("DnsSupport",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/dnsSupport", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("PropogationRouteTable",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/defaultRouteTablePropagation", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("CreationTime",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/creationTime", "convertZuluToLocalDate"});
		this.configurationMetrics.put("SecurityGroupReferencingSupport",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/securityGroupReferencingSupport", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("VpnEcmpSupport",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/vpnEcmpSupport", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("Description",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/description", "trimStringToColumnLimit"});
		this.configurationMetrics.put("AssociationRouteTable",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/defaultRouteTableAssociation", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("AssociationRouteTableID",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/associationDefaultRouteTableId",""});
		this.configurationMetrics.put("AutoAcceptSharedAttachments",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/autoAcceptSharedAttachments",  "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("State",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/state", "changeFirstLetterToUpperCase"});
		this.configurationMetrics.put("AmazonASN",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/amazonSideAsn",""});
		this.configurationMetrics.put("PropagationRouteTableID",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/propagationDefaultRouteTableId",""});
		this.configurationMetrics.put("MulticastSupport",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/options/multicastSupport", "setEnabledorDisabledForApiValue"});
		this.configurationMetrics.put("TransitGatewayID",new String[] {"/DescribeTransitGatewaysResponse/transitGatewaySet/item/transitGatewayId",""});
		
		// Unlike the configuration metrics, these XPaths have no leading slash and name a field of
		// each listed item. The REGION entry uses the REGION marker instead of XML_PATH, and only
		// Display Name carries a third element.
		this.monitorCONFHeaders.put("Resource Name", new Object[] { "transitGatewayArn", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("Display Name", new Object[] { "transitGatewayId", AmazonCustomTypes.XML_PATH, "getDisplayNameElseDefault" });
		this.monitorCONFHeaders.put("@Argument-AmazonTransitGatewayARN", new Object[] { "transitGatewayArn", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION});
		
		// A new table configuration is built here for each instance, because the static helper
		// builds a fresh object on every call.
		this.tabularMetrics.put("TransitGatewayAttachments", getTransitGatewayAttachmentsData());
		
		this.paginationDetails.put("NextToken", "/DescribeTransitGatewaysResponse/nextToken");
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonTransitGatewayUtil";
	}
	
	public APIRequests getAPIRequestObjectForListAPI() {
		// Removing an absent key does nothing, so this step also works before any get request has
		// been built.
		this.queryParameters.remove("TransitGatewayIds.1");
		APIRequests apiRequest = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, this.queryParameters, this.getListApiUri());
		apiRequest.setResponseType(this.getResponseType());
		return apiRequest;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParameters) {
		// put replaces the ID left by an earlier get call, so only one gateway filter is present
		// at a time. An empty apiParameters array fails here with ArrayIndexOutOfBoundsException,
		// and a null first element fails with NullPointerException.
		this.queryParameters.put("TransitGatewayIds.1", apiParameters[0].toString());
		// The get URI "/" contains no {n} placeholders, so MessageFormat returns "/" unchanged.
		// For example, apiParameters {"tgw-1"} gives URI "/" with TransitGatewayIds.1=tgw-1.
		String getURI = MessageFormat.format(this.getGetApiUri(), apiParameters);
		APIRequests apiRequest = new APIRequests(this.getServiceName(), "GET", getURI, null, this.queryParameters, getURI);
		apiRequest.setResponseType(this.getResponseType());
		return apiRequest;
	}

	@Override
	public String getDefaultRegion(Properties credentialProps) {
		// Returns null whatever credentialProps holds.
		return null;
	}

	/**
	 * Maps each connect attachment column to an XPath relative to a response item. LinkedHashMap
	 * keeps the columns in the order they are put.
	 */
	public static final LinkedHashMap<String, String> CONNECT_ATTACHMENT_COLUMNS = new LinkedHashMap<>();

	public static final LinkedHashMap<String, String> CONNECT_PEER_COLUMNS = new LinkedHashMap<>();

	static {
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectAttachmentId", "transitGatewayAttachmentId"); 	// No I18N
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectAttachmentName", "tagSet/item[key='Name']/value"); 	// No I18N
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectTransportAttachmentId", "transportTransitGatewayAttachmentId"); 	// No I18N
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectAttachmentCreationTime", "creationTime"); 	// No I18N
		// Null marks the count and down-rate columns, which have no XPath in the item.
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectPeerCount", null); 	// No I18N
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectPeerDownRate", null); 	// No I18N
		CONNECT_ATTACHMENT_COLUMNS.put("ConnectAttachmentState", "state"); 	// No I18N
		
		// Same layout as the attachment columns. The peer count, down-rate and mapping columns are
		// the null entries.
		CONNECT_PEER_COLUMNS.put("ConnectPeerId", "transitGatewayConnectPeerId"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerName", "tagSet/item[key='Name']/value"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerCreationTime", "creationTime"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerTgwGreAddress", "connectPeerConfiguration/transitGatewayAddress"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerGreAddress", "connectPeerConfiguration/peerAddress"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerBgpSessionCount", null); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerBgpSessionDownRate", null); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerState", "state"); 	// No I18N
		CONNECT_PEER_COLUMNS.put("ConnectPeerMapping", null); 	// No I18N
	}
	/**
	 * Builds the transit gateway attachments table from the DescribeTransitGatewayAttachments list
	 * call. Each value pairs an item-relative XPath with a conversion name, which is empty where
	 * none is given.
	 */
	private static AmazonTabularAPIConstants getTransitGatewayAttachmentsData() {
		Map<String, String[]> tgwAttachmentsValues = new LinkedHashMap<String, String[]>();
		tgwAttachmentsValues.put("TgwAttachmentId", new String[] { "transitGatewayAttachmentId", "" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentState", new String[] { "state", "changeFirstLetterToUpperCase" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentName", new String[] { "tagSet/item[key='Name']/value", "" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentResourceType", new String[] { "resourceType", "" });																		///No I18N
		tgwAttachmentsValues.put("TgwAttachmentResourceId", new String[] { "resourceId", "" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentCreationTime", new String[] { "creationTime", "convertZuluToLocalDate" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentRouteTableAssociationState", new String[] { "association/state", "changeFirstLetterToUpperCase" });																															///No I18N
		tgwAttachmentsValues.put("TgwAttachmentRouteTableId", new String[] { "association/transitGatewayRouteTableId", "" });

		AmazonTabularAPIConstants tgwAttachmentsData = new AmazonTabularAPIConstants();
		tgwAttachmentsData.setSource(AmazonCustomTypes.LIST_API);																															///No I18N
		tgwAttachmentsData.setListAPIServiceName("ec2");																															///No I18N
		// TreeMap keeps the keys sorted, so they come out as Action, Filter.1.Name,
		// Filter.1.Value, MaxResults, Version, whatever order they are put in.
		SortedMap<String, String> tgwAttachmentsQueryParams = new TreeMap<String, String>();
		tgwAttachmentsQueryParams.put("Action", "DescribeTransitGatewayAttachments");
		tgwAttachmentsQueryParams.put("Version", "2016-11-15");
		tgwAttachmentsQueryParams.put("MaxResults", "500");
		tgwAttachmentsQueryParams.put("Filter.1.Name", "transit-gateway-id");
		// The braces hold "TransitGatewayID", the same name as the configuration metric that reads
		// the gateway's transitGatewayId.
		tgwAttachmentsQueryParams.put("Filter.1.Value", "{TransitGatewayID}");

		tgwAttachmentsData.setQueryParamsForListAPI(tgwAttachmentsQueryParams);
		tgwAttachmentsData.setListAPIURI("/");																															///No I18N
		tgwAttachmentsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);																																									///No I18N
		// The node path selects every attachment item, and each item becomes one table row read
		// through the relative XPaths above.
		tgwAttachmentsData.setSourceNodeName("/DescribeTransitGatewayAttachmentsResponse/transitGatewayAttachments/item");																															///No I18N
		tgwAttachmentsData.setTableValuesConfig(tgwAttachmentsValues);
		// Headers come from the keySet of the same LinkedHashMap, so header order and names always
		// match the value configuration.
		tgwAttachmentsData.setTableHeaders(tgwAttachmentsValues.keySet());
		// The primary column must be one of the header keys. TgwAttachmentId is the first key put
		// above.
		tgwAttachmentsData.setPrimaryColumn("TgwAttachmentId");																															///No I18N
		return tgwAttachmentsData;
	}
	
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted, including null.
		return true;
	}
}
