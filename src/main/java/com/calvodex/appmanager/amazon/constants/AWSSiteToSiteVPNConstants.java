/*
 * Sets up monitoring of AWS Site-to-Site VPN connections through the EC2 query API, which answers
 * in XML. The constructor fills the inherited tables: query parameters, XPaths for the
 * configuration metrics, the headers that turn each listed item into a monitor, and a tunnel table
 * read from the same get response. The list and get request builders both send GET to "/" with the
 * instance's queryParameters map. The get builder adds the connection id to that map before it
 * builds the request.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AWSSiteToSiteVPNConstants extends AmazonAPIConstants { //AWS VPN Connections --> s2s
    public AWSSiteToSiteVPNConstants(){
        this.serviceName = "ec2";
        useGlobalRegion=false;
        // Action and Version travel as query parameters, so one map serves both the list and get
        // calls; only the id parameter added by the get builder tells them apart.
        this.queryParameters.put("Action", "DescribeVpnConnections");
        this.queryParameters.put("Version", "2016-11-15");
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AWSSiteToSiteVPNConnectionID"};
        this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // When the list response is parsed as a node set, each item node under this path becomes
        // one VPN connection.
        this.xmlNodeName = "/DescribeVpnConnectionsResponse/vpnConnectionSet/item";
        this.responseType="text/xml";

        // The state check compares VPNState with "Available". VPNState runs through
        // changeFirstLetterToUpperCase, so a raw state of "available" becomes "Available" and
        // matches.
        this.stateMetricValues = new String[]{"VPNState","Available"};
        this.configurationMetrics.put("customerGatewayId",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/customerGatewayId",""});
        this.configurationMetrics.put("enableAcceleration",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/options/enableAcceleration","setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("vpnGatewayId",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/vpnGatewayId",""});
        this.configurationMetrics.put("type",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/type",""});
        this.configurationMetrics.put("remoteIpv4NetworkCidr",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/options/remoteIpv4NetworkCidr",""});
        this.configurationMetrics.put("category",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/category",""});
        // Routing reads the staticRoutesOnly flag and passes it through setRoutingTypeForS2SVPN,
        // so the stored value is that method's result rather than the raw boolean.
        this.configurationMetrics.put("Routing",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/options/staticRoutesOnly","setRoutingTypeForS2SVPN"});
        this.configurationMetrics.put("localIpv4NetworkCidr",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/options/localIpv4NetworkCidr",""});
        this.configurationMetrics.put("tunnelInsideIpVersion",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/options/tunnelInsideIpVersion",""});
        this.configurationMetrics.put("transitGatewayId",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/transitGatewayId",""});
        this.configurationMetrics.put("VPNState",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/state","changeFirstLetterToUpperCase"});
        this.configurationMetrics.put("gatewayAssociationState",new String[]{"/DescribeVpnConnectionsResponse/vpnConnectionSet/item/gatewayAssociationState","changeFirstLetterToUpperCase"});

        this.monitorCONFHeaders.put("Resource Name", new Object[]{"vpnConnectionId", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"vpnConnectionId", AmazonCustomTypes.XML_PATH,"getDisplayNameElseDefault"});
        // The connection id is stored under the argument name AWSSiteToSiteVPNConnectionID, the
        // same name declared in getAPIParams.
        this.monitorCONFHeaders.put("@Argument-AWSSiteToSiteVPNConnectionID", new Object[]{"vpnConnectionId", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});


        tabularMetrics.put("TunnelDetails", getTunnelDetails());
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        String servicename = getServiceName();
        String uri = getListApiUri();
        String method = "GET";
        APIRequests invokeReq=new APIRequests(servicename,method,uri,null,this.queryParameters,uri);
        invokeReq.setResponseType(getResponseType());
        return invokeReq;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] paramValues) {
        String servicename = getServiceName();
        String uri = getGetApiUri();
        String method = "GET";
        // The id goes into the instance's own queryParameters map under VpnConnectionId.1. Each
        // call overwrites the previous id, and the key stays in the map for any request built from
        // this object afterwards.
        this.queryParameters.put("VpnConnectionId.1", paramValues[0].toString());
        APIRequests invokeReq=new APIRequests(servicename,method,uri,null,this.queryParameters,uri);
        invokeReq.setResponseType(getResponseType());
        return invokeReq;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String type) {
        return true;
    }

    /**
     * Builds the tunnel table from each vgwTelemetry item of the get response, giving one row per
     * tunnel keyed by its outside IP address.
     */
    private static AmazonTabularAPIConstants getTunnelDetails() {
        Map<String, String []> tunnelHeaders=new LinkedHashMap<>();
        tunnelHeaders.put("TunnelOutsideIpAddress",new String[]{"outsideIpAddress",""});
        tunnelHeaders.put("TunnelStatus",new String[]{"status",""});
        tunnelHeaders.put("TunnelAcceptedRoutes",new String[]{"acceptedRouteCount",""});
        tunnelHeaders.put("TunnelStatusMessage",new String[]{"statusMessage","trimStringToColumnLimit"});
        tunnelHeaders.put("TunnelLastStatusChange",new String[]{"lastStatusChange","convertZuluToLocalDate"});
        // The header set copies the five configured columns in insertion order, then appends
        // IPTunnelDataOut and IPTunnelDataIn. Those two have no entry in tunnelHeaders, so they
        // get no XPath. The table is also flagged to fetch CloudWatch data.
        Set<String> headerKeySet = new LinkedHashSet<>(tunnelHeaders.keySet());
        headerKeySet.add("IPTunnelDataOut");
        headerKeySet.add("IPTunnelDataIn");
        AmazonTabularAPIConstants tunnelDetail = new AmazonTabularAPIConstants();
        tunnelDetail.setSource(AmazonCustomTypes.GET_API);
        tunnelDetail.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        tunnelDetail.setSourceNodeName("/DescribeVpnConnectionsResponse/vpnConnectionSet/item/vgwTelemetry/item");
        tunnelDetail.setTableValuesConfig(tunnelHeaders);
        tunnelDetail.setTableHeaders(headerKeySet);
        tunnelDetail.setPrimaryColumn("TunnelOutsideIpAddress");
        tunnelDetail.fetchCloudWatchData(true);
        return tunnelDetail;
    }


    @Override
    public String getDefaultRegion(Properties monitorProps) {
        // Returning null gives this service no default region.
        return null;
    }
}
