/*
 * Configures monitoring of EC2 Client VPN endpoints through the XML DescribeClientVpnEndpoints
 * query API. The constructor sets the list and get URIs, the action and version parameters,
 * XPath-based configuration metrics with their formatter names, the monitor headers keyed on the
 * endpoint id, and NextToken pagination. The list and get request builders share one
 * queryParameters map: a get request adds the ClientVpnEndpointId.1 filter and a list request
 * removes it first, so calls on the same instance affect each other.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class AmazonClientVPNConstants extends AmazonAPIConstants {

    public AmazonClientVPNConstants() {
        // Client VPN endpoints are described through the EC2 query API, so requests go to the ec2
        // service.
        this.serviceName = "ec2";
        this.useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonClientVPNID"};
        // In the list response each clientVpnEndpoint item node becomes one discovered endpoint.
        this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
        this.xmlNodeName = "/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item";
        this.queryParameters.put("Action", "DescribeClientVpnEndpoints");
        this.queryParameters.put("Version", "2016-11-15");
        this.responseType = "text/xml";
        // The state pair names the Status configuration metric and the value Available; Status is
        // stored after changeFirstLetterToUpperCase is applied.
        this.stateMetricValues = new String[]{"Status", "Available"};
        
        // Each entry maps a metric name to {XPath into the describe response, formatter method
        // name or empty for the raw text}.
        this.configurationMetrics.put("SecurityGroupIDs", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/securityGroupIdSet/item", "extractSecurityGroupsForClientVPN"});
        this.configurationMetrics.put("Status", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/status/code", "changeFirstLetterToUpperCase"});
        this.configurationMetrics.put("ClientRouteEnforcement", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/clientRouteEnforcementOptions/enforced", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("ConnectionLogOptions", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/connectionLogOptions/enabled", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("SplitTunnel", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/splitTunnel", "setEnabledDisabledForBoolean"});
        // This passes the whole authenticationOptions item to its formatter, while
        // AuthenticationType below reads only the type child of that same item.
        this.configurationMetrics.put("ClientCertificateARN", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/authenticationOptions/item", "extractClientVpnAuthValue"});
        this.configurationMetrics.put("VpnProtocol",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/vpnProtocol",""});
        this.configurationMetrics.put("DisconnectOnSessionTimeout", new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/disconnectOnSessionTimeout", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("SessionTimeoutHours",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/sessionTimeoutHours",""});
        this.configurationMetrics.put("TransportProtocol",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/transportProtocol",""});
        this.configurationMetrics.put("ServerCertificateArn",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/serverCertificateArn",""});
        this.configurationMetrics.put("ClientCidrBlock",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/clientCidrBlock",""});
        this.configurationMetrics.put("Description",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/description","trimStringToColumnLimit"});
        this.configurationMetrics.put("VpcId",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/vpcId",""});
        this.configurationMetrics.put("DnsName",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/dnsName","trimStringToColumnLimit"});
        this.configurationMetrics.put("CreationTime",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/creationTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("VpnPort",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/vpnPort",""});
        this.configurationMetrics.put("AuthenticationType",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/authenticationOptions/item/type","changeFirstLetterToUpperCase"});
        this.configurationMetrics.put("ClientLoginBanner",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/clientLoginBannerOptions/enabled","setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("ClientConnectOptions",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/clientConnectOptions/enabled","setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("DnsServers",new String[]{"/DescribeClientVpnEndpointsResponse/clientVpnEndpoint/item/dnsServer/item","extractDnsServersForClientVPN"});

        // Resource Name, Display Name and the monitor argument all come from clientVpnEndpointId,
        // and Display Name also carries a third element naming getDisplayNameElseDefault.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"clientVpnEndpointId", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"clientVpnEndpointId", AmazonCustomTypes.XML_PATH, "getDisplayNameElseDefault"});
        this.monitorCONFHeaders.put("@Argument-AmazonClientVPNID", new Object[]{"clientVpnEndpointId", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The next page's NextToken parameter is read from this XPath in each list response.
        this.paginationDetails.put("NextToken","/DescribeClientVpnEndpointsResponse/nextToken");

    }

    /**
     * The list request reuses the shared queryParameters. Any ClientVpnEndpointId.1 entry left by
     * an earlier get request is removed first.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        this.queryParameters.remove("ClientVpnEndpointId.1");
        APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, this.queryParameters, this.getListApiUri());
        // The response type set in the constructor, text/xml, is passed on so the response is
        // handled as XML.
        apiRequests.setResponseType(this.getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // This writes into the instance's shared queryParameters map, so the endpoint id remains
        // there until a list request on the same object clears it. The id comes from object[0], and a null or
        // empty array will throw.
        this.queryParameters.put("ClientVpnEndpointId.1", object[0].toString());
        // The list and get URIs are both "/", so this request differs from the list request only
        // by the endpoint-id filter in queryParameters.
        APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", this.getGetApiUri(), null, this.queryParameters, this.getGetApiUri());
        apiRequests.setResponseType(this.getResponseType());
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Client VPN monitoring is offered for every account type.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // There is no fixed default region, because endpoints are discovered per region.
        return null;
    }
}
