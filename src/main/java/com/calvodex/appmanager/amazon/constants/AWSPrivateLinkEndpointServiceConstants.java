/*
 * Monitors VPC endpoint services owned by the monitored account through the EC2
 * DescribeVpcEndpointServices Query API, which replies in XML. Listing adds an owner filter built
 * from the account id in the given Properties. Get requests name one service through
 * ServiceName.1. Both requests reuse the query map that the constructor fills with Action and
 * Version, and the state metric list is empty.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class AWSPrivateLinkEndpointServiceConstants extends AmazonAPIConstants {

    public AWSPrivateLinkEndpointServiceConstants() {

        serviceName = "ec2";
        useGlobalRegion = false;

        queryParameters.put("Action", "DescribeVpcEndpointServices");
        queryParameters.put("Version", "2016-11-15");

        getAPIURI = "/";
        listAPIURI = "/";
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSPrivateLinkEndpointServiceName"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        xmlNodeName = "/DescribeVpcEndpointServicesResponse/serviceDetailSet/item";

        responseType = "text/xml";

        stateMetricValues = new String[]{};

        configurationMetrics.put("vpcEndpointPolicySupported", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/vpcEndpointPolicySupported", "setYesNoForBoolean"});
        configurationMetrics.put("serviceID", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/serviceId", ""});
        // serviceType is nested one item deeper, so its path ends in serviceType/item/serviceType.
        configurationMetrics.put("serviceType", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/serviceType/item/serviceType", ""});
        configurationMetrics.put("managesVpcEndpoints", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/managesVpcEndpoints", "setYesNoForBoolean"});
        configurationMetrics.put("acceptanceRequired", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/acceptanceRequired", "setYesNoForBoolean"});
        configurationMetrics.put("privateDnsName", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/privateDnsName", ""});
        configurationMetrics.put("privateDnsNameVerificationState", new String[]{"/DescribeVpcEndpointServicesResponse/serviceDetailSet/item/privateDnsNameVerificationState", "changeFirstLetterToUpperCase"});

        monitorCONFHeaders.put("Resource Name", new Object[]{"serviceName", AmazonCustomTypes.XML_PATH});
        // The resource name and argument come from serviceName, but the display name comes from
        // serviceId through getDisplayNameElseDefault.
        monitorCONFHeaders.put("Display Name", new Object[]{"serviceId", AmazonCustomTypes.XML_PATH, "getDisplayNameElseDefault"});
        monitorCONFHeaders.put("@Argument-AWSPrivateLinkEndpointServiceName", new Object[]{"serviceName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The nextToken element of the XML reply drives paging.
        paginationDetails.put("nextToken", "/DescribeVpcEndpointServicesResponse/nextToken");

    }

    /**
     * This list variant needs Properties, and props must not be null because AwsAccountId is read
     * from it.
     */
    public APIRequests getAPIRequestObjectForListAPI(Properties props) {

        // Filter.1.Name "owner" with Filter.1.Value.1 set to the account id limits the list to
        // services owned by this account.
        queryParameters.put("Filter.1.Name", "owner");
        queryParameters.put("Filter.1.Value.1", props.getProperty("AwsAccountId"));
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;

    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {

        // object must hold a non-null first element. Its text is sent as ServiceName.1 alongside
        // Action and Version.
        queryParameters.put("ServiceName.1", object[0].toString());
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
