/*
 * Describes how VPCs are monitored through the EC2 query API. The constructor sets the
 * DescribeVpcs query, absolute XPath configuration metrics, monitor headers, one extra
 * DescribeVpcAttribute scalar call and the pagination token path. Static helpers supply per-item
 * XPath templates for subnets and network interfaces, and a builder for VPC- or resource-filtered
 * describe requests. ACTION_VALIDATION_KEYS names the response set element for each of those
 * actions. The get builder writes into the shared instance queryParameters map, while the static
 * request builder uses a fresh map each time.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonVPCConstants extends AmazonAPIConstants {
	
	
	public AmazonVPCConstants() {
		this.serviceName = "ec2";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		this.queryParameters.put("Action", "DescribeVpcs");
		this.queryParameters.put("Version", "2016-11-15");
		// The second element, "AmazonVPCID", is the same name as the "@Argument-AmazonVPCID"
		// header set below.
		this.getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonVPCID" };
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.xmlNodeName = "/DescribeVpcsResponse/vpcSet/item";
		this.responseType = "text/xml";
		this.stateMetricValues = new String[] { "State", "Available" };
		this.configurationMetrics.put("DHCPOptionsID", new String[] { "/DescribeVpcsResponse/vpcSet/item/dhcpOptionsId", "" });
		this.configurationMetrics.put("InternetGatewayBlockMode",new String[] { "/DescribeVpcsResponse/vpcSet/item/blockPublicAccessStates/internetGatewayBlockMode", "convertStringToUppercase" });
		this.configurationMetrics.put("VPCID", new String[] { "/DescribeVpcsResponse/vpcSet/item/vpcId", "" });
		this.configurationMetrics.put("State", new String[] { "/DescribeVpcsResponse/vpcSet/item/state", "changeFirstLetterToUpperCase" });
		this.configurationMetrics.put("IsDefaultVPC", new String[] { "/DescribeVpcsResponse/vpcSet/item/isDefault", "setYesNoForBoolean" });
		this.configurationMetrics.put("CIDRBlock", new String[] { "/DescribeVpcsResponse/vpcSet/item/cidrBlock", "" });
		
		this.monitorCONFHeaders.put("Resource Name", new Object[] { "vpcId", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("Display Name", new Object[] { "vpcId", AmazonCustomTypes.XML_PATH, "getDisplayNameElseDefault" });
		this.monitorCONFHeaders.put("@Argument-AmazonVPCID", new Object[] { "vpcId", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });
		
		// getVpcAttribute reads the serviceName field, so this call must stay after serviceName is
		// set to "ec2". Moving it earlier would pass whatever serviceName held before.
		this.additionalScalarAPIs.add(getVpcAttribute());
		
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.datacollection.AmazonVPCDataCollector";
		
		this.paginationDetails.put("NextToken", "/DescribeVpcsResponse/NextToken");
	}
	
	/**
	 * Unlike the get builder, this leaves the query map unchanged, so a "VpcId.1" entry put by an
	 * earlier get call is still in it.
	 */
	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, this.queryParameters, this.getListApiUri());
		apiRequest.setResponseType(this.getResponseType());
		return apiRequest;
	}
	
	public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParameters) {
		// put overwrites the VPC ID from any previous get call. apiParameters needs at least one
		// non-null element, or this line throws.
		this.queryParameters.put("VpcId.1", apiParameters[0].toString());
		APIRequests apiRequest = new APIRequests(this.getServiceName(), "GET", this.getGetApiUri(), null, this.queryParameters, this.getGetApiUri());
		apiRequest.setResponseType(this.getResponseType());
		return apiRequest;
	}
	
	@Override
	public String getDefaultRegion(Properties credentialProps) {
		return null;
	}
	
	/**
	 * Returns a new map on each call, so callers may change it without affecting later calls. In
	 * each XPath, item[{0}] leaves the subnet's position in subnetSet as a placeholder. The
	 * LinkedHashMap keeps the metrics in insertion order.
	 */
	public static Map<String, String> subnetMetrics() {
		Map<String, String> subnetMetrics = new LinkedHashMap<>();
		subnetMetrics.put("SubnetID","/DescribeSubnetsResponse/subnetSet/item[{0}]/subnetId");
		subnetMetrics.put("SubnetName","/DescribeSubnetsResponse/subnetSet/item[{0}]/tagSet/item[key='Name']/value" );
		subnetMetrics.put("SubnetState","/DescribeSubnetsResponse/subnetSet/item[{0}]/state");
		subnetMetrics.put("SubnetAvailabilityZone","/DescribeSubnetsResponse/subnetSet/item[{0}]/availabilityZone");
		subnetMetrics.put("SubnetCIDRRange","/DescribeSubnetsResponse/subnetSet/item[{0}]/cidrBlock");
		subnetMetrics.put("AvailableIpAddressCount","/DescribeSubnetsResponse/subnetSet/item[{0}]/availableIpAddressCount");
		// An empty string marks the metrics below, which have no XPath in the DescribeSubnets
		// response.
		subnetMetrics.put("ENIsInSubnet", ""); //No I18N
		subnetMetrics.put("SubnetTotalTxPacket", ""); //No I18N
		subnetMetrics.put("SubnetTotalTxVolume", ""); // No I18N
		subnetMetrics.put("SubnetTotalRxPacket", ""); //No I18N
		subnetMetrics.put("SubnetTotalRxVolume", ""); // No I18N
		subnetMetrics.put("SubnetAverageTxPacketSize", ""); // No I18N
		subnetMetrics.put("SubnetAverageRxPacketSize", ""); // No I18N
		subnetMetrics.put("SubnetAcceptedRequestsCount", ""); // No I18N
		subnetMetrics.put("SubnetRejectedRequestsCount", ""); // No I18N
		subnetMetrics.put("SubnetSkippedRecordsCount", ""); // No I18N
		subnetMetrics.put("SubnetNoDataRecordsCount", ""); // No I18N
		subnetMetrics.put("SubnetAverageRequestDurationSecs", ""); // No I18N
		return subnetMetrics;
	}

	/**
	 * Same layout as subnetMetrics, over networkInterfaceSet items. The traffic and request
	 * metrics from ENITotalTxPacket onward have empty XPaths.
	 */
	public static Map<String, String> eniMetrics() {
		Map<String, String> eniMetrics = new LinkedHashMap<>();
		eniMetrics.put("ENIID", "/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/networkInterfaceId");
		eniMetrics.put("ENIName","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/tagSet/item[key='Name']/value");
		eniMetrics.put("ENISubnetID","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/subnetId");
		eniMetrics.put("ENIAvailabilityZone","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/availabilityZone");
		eniMetrics.put("ENIStatus","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/status");
		eniMetrics.put("AttachmentStatus","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/attachment/status");
		eniMetrics.put("AttachedInstance","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/attachment/instanceId");
		eniMetrics.put("PublicIP","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/association/publicIp");
		eniMetrics.put("PrivateIP","/DescribeNetworkInterfacesResponse/networkInterfaceSet/item[{0}]/privateIpAddress");
		eniMetrics.put("ENITotalTxPacket", ""); //No I18N
		eniMetrics.put("ENITotalTxVolume", ""); // No I18N
		eniMetrics.put("ENITotalRxPacket", ""); //No I18N
		eniMetrics.put("ENITotalRxVolume", ""); // No I18N
		eniMetrics.put("ENIAverageTxPacketSize", ""); // No I18N
		eniMetrics.put("ENIAverageRxPacketSize", ""); // No I18N
		eniMetrics.put("ENIAcceptedRequestsCount", ""); // No I18N
		eniMetrics.put("ENIRejectedRequestsCount", ""); // No I18N
		eniMetrics.put("ENISkippedRecordsCount", ""); // No I18N
		eniMetrics.put("ENINoDataRecordsCount", ""); // No I18N
		eniMetrics.put("ENIAverageRequestDurationSecs", ""); // No I18N
		return eniMetrics;
	}
	
	/**
	 * The fields are space-separated ${...} names, listed in the order they appear in a log line.
	 */
	public static final String FLOW_LOG_FORMAT = "${version} ${account-id} ${interface-id} ${srcaddr} ${dstaddr} ${srcport} ${dstport} ${protocol} ${packets} ${bytes} ${start} ${end} ${action} ${log-status}";
	public static final int API_MAX_PAGINATION_LIMIT = 5;
	public static final String DB_NAME_PREFIX = "meapm_vpc_"; //No I18N
	/**
	 * The prefix is derived from the database prefix, giving "meapm_vpc_tb_".
	 */
	public static final String TABLE_NAME_PREFIX = DB_NAME_PREFIX + "tb_"; //No I18N

	/**
	 * Builds a single-filter EC2 describe request from a fresh sorted map, so calls never share
	 * state. "DescribeFlowLogs" filters on resource-id, and any other action, including null,
	 * filters on vpc-id. For example, ("DescribeSubnets", "vpc-1") gives Filter.1.Name=vpc-id and
	 * Filter.1.Value.1=vpc-1. No response type is set on this request, unlike the instance
	 * builders.
	 */
	public static APIRequests getEC2ApiRequest(String action, String id) {
		SortedMap<String, String> params = new TreeMap<>();

		boolean isFlowLogAction = "DescribeFlowLogs".equals(action); //No I18N

		String filterName = isFlowLogAction ? "resource-id" : "vpc-id";

		params.put("Action", action); //No I18N
		params.put("Version", "2016-11-15"); //No I18N
		params.put("Filter.1.Name", filterName); //No I18N
		params.put("Filter.1.Value.1", id); //No I18N
		params.put("MaxResults", "1000"); //No I18N

		APIRequests apiRequest = new APIRequests("ec2", "GET", "/", null, params, "/"); // No I18N
		return apiRequest;
	}

	/**
	 * Keys are the three actions this file passes to getEC2ApiRequest. Each value is the set
	 * element expected in that action's response. HashMap gives no iteration order.
	 */
	public static final Map<String, String> ACTION_VALIDATION_KEYS = new HashMap<>();
	static {
		ACTION_VALIDATION_KEYS.put("DescribeSubnets", "subnetSet"); //No I18N
		ACTION_VALIDATION_KEYS.put("DescribeNetworkInterfaces", "networkInterfaceSet"); //No I18N
		ACTION_VALIDATION_KEYS.put("DescribeFlowLogs", "flowLogSet"); //No I18N
	}
	
	/**
	 * Builds the one extra scalar call for the enableNetworkAddressUsageMetrics attribute. The
	 * metric XPath starts at DescribeVpcAttributeResponse without a leading slash, and its
	 * conversion is setEnabledDisabledForBoolean.
	 */
	public AmazonScalarAPIConstants getVpcAttribute() {
		
		Map<String,String[]> vpcAttributes = new HashMap<>();
		vpcAttributes.put("EnableNetworkAddressUsageMetrics", new String[]{"DescribeVpcAttributeResponse/enableNetworkAddressUsageMetrics/value", "setEnabledDisabledForBoolean"});
		
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
		queryParameters.put("Action", "DescribeVpcAttribute");
		queryParameters.put("Version", "2016-11-15");
		// "{VPCID}" uses the same name as the VPCID configuration metric, which reads vpcId from
		// the describe response.
		queryParameters.put("VpcId", "{VPCID}");
		queryParameters.put("Attribute", "enableNetworkAddressUsageMetrics");
		
		AmazonScalarAPIConstants vpcAttrConfig = new AmazonScalarAPIConstants();
		vpcAttrConfig.setHttpMethod("GET");
		vpcAttrConfig.setServiceName(serviceName);
		vpcAttrConfig.setApiURI("/");
		vpcAttrConfig.setQueryParameters(queryParameters);
		vpcAttrConfig.setMetricsConfig(vpcAttributes);
		
		return vpcAttrConfig;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

}
