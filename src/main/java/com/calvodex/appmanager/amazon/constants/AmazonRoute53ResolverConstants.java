/*
 * Configures monitoring of Route 53 Resolver endpoints, whose API takes each call as a POST to "/"
 * with an x-amz-target header naming the operation and a JSON body. Listing sends
 * ListResolverEndpoints with an empty body and pages on NextToken, and each endpoint's Arn becomes
 * the resource name and monitor argument. The get call sends GetResolverEndpoint with the first
 * get parameter, derived from the ARN, as ResolverEndpointId, and configurationMetrics read the
 * reply by JSONPath. The IpAddresses table calls ListResolverEndpointIpAddresses with a body built
 * from the EndpointId metric and also asks for CloudWatch data.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonRoute53ResolverConstants extends AmazonAPIConstants {

    public AmazonRoute53ResolverConstants() {
        this.serviceName = "route53resolver";
        this.useGlobalRegion = false;
        // Both URIs are "/" because the operation is chosen by the x-amz-target header, not by the
        // path.
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName = "ResolverEndpoints";
        this.responseType="application/json";
        // Names the Status metric and the OPERATIONAL value used for the state check.
        this.stateMetricValues = new String[]{"Status", "OPERATIONAL"};


        this.configurationMetrics.put("CreationTime", new String[]{"$.ResolverEndpoint.CreationTime", "convertZuluToLocalDate"});
        this.configurationMetrics.put("ModificationTime", new String[]{"$.ResolverEndpoint.ModificationTime", "convertZuluToLocalDate"});
        this.configurationMetrics.put("ResolverEndpointType", new String[]{"$.ResolverEndpoint.ResolverEndpointType", ""});
        this.configurationMetrics.put("HostVPCId", new String[]{"$.ResolverEndpoint.HostVPCId", ""});
        this.configurationMetrics.put("IpAddressCount", new String[]{"$.ResolverEndpoint.IpAddressCount", ""});
        this.configurationMetrics.put("Status", new String[]{"$.ResolverEndpoint.Status", ""});
        this.configurationMetrics.put("EndpointId", new String[]{"$.ResolverEndpoint.Id", ""});
        this.configurationMetrics.put("Direction", new String[]{"$.ResolverEndpoint.Direction", ""});

        // Rows come from the list response by JSON path: Arn names the resource and is the monitor
        // argument, while Name supplies the display name.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonRoute53ResolverARN", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        this.paginationDetails.put("NextToken", "$.NextToken");

        this.tabularMetrics.put("IpAddresses", getRoute53ResolverIPAddressData());
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequests=new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListResolverEndpoints"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // The list body is an empty JSON object, so no filters or page size are sent.
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // With no placeholder in "/", MessageFormat returns "/" unchanged; the endpoint ID travels
        // only in the payload.
        String getURI = MessageFormat.format(getGetApiUri(), object);
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getURI, getMonitorHeaders("GetResolverEndpoint"), queryParameters, getURI);
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(getPayload(object[0]));
        return apiRequests;
    }

    /**
     * Builds fresh headers on each call, e.g. "GetResolverEndpoint" gives x-amz-target
     * "Route53Resolver.GetResolverEndpoint" with the JSON 1.1 content type.
     */
    private static SortedMap<String,String> getMonitorHeaders(String methodName){
        SortedMap<String,String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Route53Resolver." + methodName);
        return headers;
    }

    /**
     * Builds {"ResolverEndpointId": value}; it is shared by the get request and the IP address
     * table's payload function.
     */
    private static JSONObject getPayload(Object filterValue){
        JSONObject payload = new JSONObject();
        payload.put("ResolverEndpointId", filterValue);
        return payload;
    }

    private static AmazonTabularAPIConstants getRoute53ResolverIPAddressData() {
        Map<String, String[]> ipAddressHeaderValues = new LinkedHashMap();
        ipAddressHeaderValues.put("IpAddress", new String[]{"$.Ip", ""});
        ipAddressHeaderValues.put("IpAddressId", new String[]{"$.IpId", ""});
        ipAddressHeaderValues.put("IpAddressStatus", new String[]{"$.Status", ""});
        ipAddressHeaderValues.put("IpAddressSubnetId", new String[]{"$.SubnetId", ""});

        // The two query-volume columns have no JSON path in the values config and are added only
        // to the header set, alongside the CloudWatch fetch enabled below.
        Set<String> headerKeySet = new LinkedHashSet<>(ipAddressHeaderValues.keySet());
        headerKeySet.add("IpAddressInboundQueryVolume");
        headerKeySet.add("IpAddressOutboundQueryAggregateVolume");
        // Ignores the monitor properties and uses the EndpointId configuration metric, which is
        // read from $.ResolverEndpoint.Id.
        BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute,monitorProps)->{
            return getPayload(configAttribute.get("EndpointId"));
        };

        AmazonTabularAPIConstants route53ResolverIPAddressData = new AmazonTabularAPIConstants();
        route53ResolverIPAddressData.setSource(AmazonCustomTypes.LIST_API);
        route53ResolverIPAddressData.setListAPIURI("/");
        route53ResolverIPAddressData.setListAPIServiceName("route53resolver");
        route53ResolverIPAddressData.setListAPIMethodName("POST");
        // Each element of the IpAddresses array becomes a row, and the column paths such as $.Ip
        // are read relative to that element.
        route53ResolverIPAddressData.setSourceNodeName("$.IpAddresses[*]");
        route53ResolverIPAddressData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        route53ResolverIPAddressData.setHeadersForListAPI(getMonitorHeaders("ListResolverEndpointIpAddresses"));
        route53ResolverIPAddressData.setPayloadBiFunction(biFunction);
        route53ResolverIPAddressData.setTableValuesConfig(ipAddressHeaderValues);
        route53ResolverIPAddressData.setTableHeaders(headerKeySet);
        route53ResolverIPAddressData.setListAPIResponseType("application/x-amz-json-1.1");
        route53ResolverIPAddressData.setPrimaryColumn("IpAddressId");

        route53ResolverIPAddressData.fetchCloudWatchData(true);
        return route53ResolverIPAddressData;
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
