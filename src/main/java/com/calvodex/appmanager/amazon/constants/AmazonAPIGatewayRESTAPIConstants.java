/*
 * Configures monitors for API Gateway REST APIs. The list call GETs /restapis with a limit of 500
 * and reads items from $._embedded.item, taking the next page position from $._links.next.href.
 * The get call GETs /restapis/{id}, and configuration metrics are read from that response by JSON
 * path. responseType is not overridden, so requests carry the base "text/xml" value. There is no
 * default region, and every account type is supported.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.Properties;

public class AmazonAPIGatewayRESTAPIConstants extends AmazonAPIConstants {

    public AmazonAPIGatewayRESTAPIConstants() {
        serviceName = "apigateway";
        useGlobalRegion = false;
        getAPIURI = "/restapis/{0}";
        listAPIURI = "/restapis";
        // The argument name matches the "@Argument-AmazonAPIGatewayRESTAPIID" header, whose $.id
        // value fills {0} of getAPIURI.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonAPIGatewayRESTAPIID"};
        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT;
        xmlNodeName = "$._embedded.item";
        stateMetricValues = new String[]{"", ""};

        //Used for getAPI configuration metrics
        configurationMetrics.put("APIName", new String[]{"$.name", ""});
        // Some paths reach into nested objects, such as $.endpointConfiguration.ipv6;
        // EndpointConfigurationType reads the whole types value.
        configurationMetrics.put("ApiKeySource", new String[]{"$.apiKeySource", ""});
        configurationMetrics.put("CreatedDate", new String[]{"$.createdDate", "convertZuluToLocalDate"});
        configurationMetrics.put("DisableExecuteApiEndpoint", new String[]{"$.disableExecuteApiEndpoint", "setEnabledDisabledForBooleanInverted"});
        configurationMetrics.put("IPV6Enabled", new String[]{"$.endpointConfiguration.ipv6", "setYesNoForBoolean"});
        configurationMetrics.put("APIID", new String[]{"$.id", ""});
        configurationMetrics.put("IPAddressType", new String[]{"$.endpointConfiguration.ipAddressType", ""});
        configurationMetrics.put("RootResourceId", new String[]{"$.rootResourceId", ""});
        configurationMetrics.put("EndpointConfigurationType", new String[]{"$.endpointConfiguration.types", ""});

        // These headers use full "$."-prefixed paths, unlike the bare field names used for v2
        // APIs.
        monitorCONFHeaders.put("Resource Name", new Object[]{"$.id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"$.name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonAPIGatewayRESTAPIID", new Object[]{"$.id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The next page comes from the href of the "next" link, and "ParseValue" names "position"
        // as the value to take from it.
        paginationDetails.put("position","$._links.next.href");
        paginationDetails.put("ParseValue","position");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // This goes into the shared queryParameters map, so get requests built later on this
        // instance also carry limit=500; put overwrites, so repeated list calls keep a single
        // entry.
        queryParameters.put("limit", "500");
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // For example, {"xyz123"} gives "/restapis/xyz123", which is used as both the path and the
        // last constructor argument.
        String getURI = MessageFormat.format(getGetApiUri(), object);
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // No fixed region; the region comes from the discovered item.
        return null;
    }

}
