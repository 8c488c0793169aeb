/*
 * Configures monitors for API Gateway v2 HTTP APIs. The list call GETs /v2/apis and reads items
 * from $.items, following nextToken for pagination. The get call GETs /v2/apis/{id}, and
 * configuration metrics are read from that response by JSON path. The v2 list holds both HTTP and
 * WebSocket APIs, so the biFunction maps each item's protocolType to the monitor type it belongs
 * to. The region comes from discovery, so there is no default region, and every account type is
 * supported.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.Properties;

public class AmazonAPIGatewayHTTPAPIConstants extends AmazonAPIConstants {

    public AmazonAPIGatewayHTTPAPIConstants() {

        serviceName = "apigateway";
        useGlobalRegion = false;
        getAPIURI = "/v2/apis/{0}";
        listAPIURI = "/v2/apis";
        // The argument name matches the "@Argument-AmazonAPIGatewayHTTPAPIID" CONF header, whose
        // apiId value is substituted into {0} of getAPIURI.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonAPIGatewayHTTPAPIID"};
        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT;
        xmlNodeName = "$.items";
        // Two empty strings, unlike the empty array used by the Trusted Advisor settings.
        stateMetricValues = new String[]{"",""};
        responseType = "application/json";

        //Used for getAPI configuration metrics
        configurationMetrics.put("DisableExecuteApiEndpoint", new String[]{"$.disableExecuteApiEndpoint", "setEnabledDisabledForBooleanInverted"});
        // The second element names a method such as convertZuluToLocalDate and is left empty on
        // most entries.
        configurationMetrics.put("ApiEndpoint", new String[]{"$.apiEndpoint", ""});
        configurationMetrics.put("CreatedDate", new String[]{"$.createdDate", "convertZuluToLocalDate"});
        configurationMetrics.put("ApiKeySelectionExpression", new String[]{"$.apiKeySelectionExpression", ""});
        configurationMetrics.put("ProtocolType", new String[]{"$.protocolType", ""});
        configurationMetrics.put("ApiId", new String[]{"$.apiId", ""});
        configurationMetrics.put("RouteSelectionExpression", new String[]{"$.routeSelectionExpression", ""});
        configurationMetrics.put("APIName", new String[]{"$.name", ""});

        // These paths are bare field names ("apiId", "name"), unlike the "$."-prefixed paths used
        // for REST APIs.
        monitorCONFHeaders.put("Resource Name", new Object[]{"apiId",AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"name",AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonAPIGatewayHTTPAPIID", new Object[]{"apiId",AmazonCustomTypes.JSON_PATH});
        // The REGION type takes the region the item was discovered in, rather than a constant.
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

        // The next page token is read from $.nextToken, and the "decodeValue" flag is set to
        // "true" for it.
        paginationDetails.put("nextToken", "$.nextToken");
        paginationDetails.put("decodeValue","true");

        // The v2 API list returns both HTTP and WebSocket APIs; pick the monitor type by protocol
        biFunction = (response, props) -> {
            // A non-string protocolType would make this cast throw a ClassCastException.
            String  type = (String)CloudUtility.getValueFromJSONPath(response, "$.protocolType");
            // Only "WEBSOCKET" maps to the WebSocket type; "HTTP", a missing field or any other
            // value maps to the HTTP type.
            if("WEBSOCKET".equals(type)){
                return "AmazonAPIGatewayWebSocketAPI";
            } else {
                return "AmazonAPIGatewayHTTPAPI";
            }
        };

    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // No headers or payload are passed, unlike the POST used by the support service.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // The first argument fills {0}; for example, {"a1b2c3"} gives "/v2/apis/a1b2c3", which is
        // used as both the path and the last constructor argument.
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
