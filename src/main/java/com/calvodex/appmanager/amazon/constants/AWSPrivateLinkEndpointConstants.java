/*
 * Monitors VPC interface endpoints through the EC2 Query API, which replies in XML. List and get
 * are both GET requests to "/" carrying the Action and Version parameters set in the constructor.
 * Each endpoint item in the reply becomes one monitor, identified by its vpcEndpointId.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class AWSPrivateLinkEndpointConstants extends AmazonAPIConstants {

    public AWSPrivateLinkEndpointConstants() {

        serviceName = "ec2";
        useGlobalRegion = false;

        // Action and Version are stored once in the shared query map. Both request methods send
        // this same map.
        queryParameters.put("Action", "DescribeVpcEndpoints");
        queryParameters.put("Version", "2016-11-15");

        getAPIURI = "/";
        listAPIURI = "/";
        // The primary argument is the endpoint id, taken from the AWSPrivateLinkEndpointID
        // argument filled by the header mapping below.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSPrivateLinkEndpointID"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        xmlNodeName = "/DescribeVpcEndpointsResponse/vpcEndpointSet/item";

        responseType = "text/xml";

        // "state" is the state metric and "Available" is its expected value. The raw state passes
        // through changeFirstLetterToUpperCase first, so "available" matches.
        stateMetricValues = new String[]{"state", "Available"};

        configurationMetrics.put("serviceName", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/serviceName", ""});
        configurationMetrics.put("privateDnsEnabled", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/privateDnsEnabled", "setYesNoForBoolean"});
        configurationMetrics.put("creationTime", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/creationTimestamp", "convertZuluToLocalDate"});
        configurationMetrics.put("vpcEndpointType", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/vpcEndpointType", ""});
        configurationMetrics.put("vpcId", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/vpcId", ""});
        configurationMetrics.put("state", new String[]{"/DescribeVpcEndpointsResponse/vpcEndpointSet/item/state", "changeFirstLetterToUpperCase"});

        monitorCONFHeaders.put("Resource Name", new Object[]{"vpcEndpointId", AmazonCustomTypes.XML_PATH});
        // Display Name is read from vpcEndpointId and passed to getDisplayNameElseDefault.
        monitorCONFHeaders.put("Display Name", new Object[]{"vpcEndpointId", AmazonCustomTypes.XML_PATH, "getDisplayNameElseDefault"});
        monitorCONFHeaders.put("@Argument-AWSPrivateLinkEndpointID", new Object[]{"vpcEndpointId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Paging reads the nextToken element of each XML reply into the nextToken parameter.
        paginationDetails.put("nextToken", "/DescribeVpcEndpointsResponse/nextToken");


    }

    public APIRequests getAPIRequestObjectForListAPI() {

        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;

    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {

        // object must hold a non-null first element. Its text is added as VpcEndpointId to the
        // same map that holds Action and Version, so the request asks about that one endpoint.
        queryParameters.put("VpcEndpointId", object[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;

    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {

        return true;

    }

    @Override
    public String getDefaultRegion(Properties props) {

        // No default region is given for this service.
        return null;

    }
}
