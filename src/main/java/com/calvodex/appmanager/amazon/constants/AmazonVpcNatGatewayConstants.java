/*
 * Configures the EC2 query API for NAT gateways. Both the list and get requests send a GET to "/"
 * with fixed Version and Action query parameters. The get request narrows the same
 * DescribeNatGateways call to one gateway by adding a NatGatewayId.1 filter. Responses are XML, so
 * configuration metrics are XPath expressions into each natGatewaySet item. queryParameters is
 * instance state shared by both builders, so the list builder has to clear any filter that an
 * earlier get call left behind.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.Properties;

public class AmazonVpcNatGatewayConstants extends AmazonAPIConstants {
	
    public AmazonVpcNatGatewayConstants() {
    	this.serviceName = "ec2";
    	this.useGlobalRegion = false;
    	// Both URIs stay "/" because the Action query parameter selects the operation, and
    	// MessageFormat leaves "/" unchanged.
    	this.getAPIURI = "/";
    	this.listAPIURI = "/";

    	this.queryParameters.put("Version", "2016-11-15");
    	this.queryParameters.put("Action", "DescribeNatGateways");
    	
    	this.getAPIParams = new Object[] {
    			AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, 
    			"NatGatewayId"
    	};
    	
    	this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
    	// XPath that selects each gateway item, which the NODE_SET parsing type treats as one
    	// resource.
    	this.xmlNodeName = "/DescribeNatGatewaysResponse/natGatewaySet/item";
    	this.stateMetricValues = new String[] {
    			"State",
    			"Available"
    	};
    	
    	configurationMetrics.put("NatGatewayId", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/natGatewayId", ""});
    	// The XPath predicate picks the value of the tag whose key is Name.
    	configurationMetrics.put("NatGatewayName", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/tagSet/item[key='Name']/value", ""});
    	// The post-processing name works together with "Available" in stateMetricValues, so change
    	// the two together.
    	configurationMetrics.put("State", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/state", "changeFirstLetterToUpperCase"});
    	configurationMetrics.put("StateMessage", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/failureMessage", "trimStringToColumnLimit"});
    	configurationMetrics.put("ConnectivityType", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/connectivityType", ""});
    	configurationMetrics.put("SubnetId", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/subnetId", ""});
    	configurationMetrics.put("VpcId", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/vpcId", ""});
    	configurationMetrics.put("CreatedTime", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/createTime", "convertZuluToLocalDate"});
    	configurationMetrics.put("DeletedTime", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/deleteTime", "convertZuluToLocalDate"});
    	configurationMetrics.put("NetworkInterfaceId", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/natGatewayAddressSet/item/networkInterfaceId", ""});
    	configurationMetrics.put("PrivateIpAddress", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/natGatewayAddressSet/item/privateIp", ""});
    	configurationMetrics.put("ElasticIpAddress", new String[] {"/DescribeNatGatewaysResponse/natGatewaySet/item/natGatewayAddressSet/item/publicIp", ""});
    	
    	// These entries use the bare element name natGatewayId, not the full paths used by
    	// configurationMetrics.
    	monitorCONFHeaders.put("Resource Name", new Object[]{"natGatewayId", AmazonCustomTypes.XML_PATH});
    	monitorCONFHeaders.put("Display Name", new Object[]{"natGatewayId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-NatGatewayId", new Object[]{"natGatewayId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        
        // The Marker parameter for the next page is read from NextMarker in the response.
        this.paginationDetails.put("Marker", "/DescribeNatGatewaysResponse/NextMarker");
    }

	public APIRequests getAPIRequestObjectForListAPI() {
		// Drop any id filter left by an earlier get request so the list covers every gateway.
		queryParameters.remove("NatGatewayId.1");
		return new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] argument) {
		// queryParameters is shared with the list request, which removes NatGatewayId.1 again
		// before later list calls made by this same instance.
		queryParameters.put("NatGatewayId.1", argument[0].toString());
		String getURI = MessageFormat.format(getGetApiUri(), argument);
		return new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted, null included.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties cloudAccProps) {
		return null;
	}

}
