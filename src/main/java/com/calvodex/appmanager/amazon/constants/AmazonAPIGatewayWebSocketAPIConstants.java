/*
 * Configures monitors for API Gateway v2 WebSocket APIs. It uses the same list and get endpoints
 * as the HTTP API settings: GET /v2/apis with items read from $.items, and GET /v2/apis/{id} for
 * configuration metrics. The shared list returns both kinds of API, so the biFunction assigns each
 * item a monitor type by its protocolType. Here only "HTTP" goes to the HTTP type and anything
 * else falls to WebSocket, the reverse default of the HTTP settings. The region comes from
 * discovery, and every account type is supported.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.Properties;

public class AmazonAPIGatewayWebSocketAPIConstants extends AmazonAPIConstants {

    public AmazonAPIGatewayWebSocketAPIConstants() {

        serviceName = "apigateway";
        useGlobalRegion = false;
        getAPIURI = "/v2/apis/{0}";
        listAPIURI = "/v2/apis";
        // The argument name matches the "@Argument-AmazonAPIGatewayWebSocketAPIID" CONF header,
        // whose apiId value fills {0} of getAPIURI.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonAPIGatewayWebSocketAPIID"};
        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT;
        xmlNodeName = "$.items";
        stateMetricValues = new String[]{"",""};
        responseType = "application/json";

        //Used for getAPI configuration metrics
        configurationMetrics.put("RouteSelectionExpression", new String[]{"$.routeSelectionExpression", ""});
        // The second element names a method such as convertZuluToLocalDate and is left empty on
        // most entries.
        configurationMetrics.put("ApiEndpoint", new String[]{"$.apiEndpoint", ""});
        configurationMetrics.put("CreatedDate", new String[]{"$.createdDate", "convertZuluToLocalDate"});
        configurationMetrics.put("ApiKeySelectionExpression", new String[]{"$.apiKeySelectionExpression", ""});
        configurationMetrics.put("DisableExecuteApiEndpoint", new String[]{"$.disableExecuteApiEndpoint", "setEnabledDisabledForBooleanInverted"});
        configurationMetrics.put("APIName", new String[]{"$.name", ""});
        configurationMetrics.put("APIID", new String[]{"$.apiId", ""});


        // Bare field names are used as paths here, the same as for HTTP APIs.
        monitorCONFHeaders.put("Resource Name", new Object[]{"apiId",AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"name",AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonAPIGatewayWebSocketAPIID", new Object[]{"apiId",AmazonCustomTypes.JSON_PATH});
        // The REGION type takes the region the item was discovered in.
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION",AmazonCustomTypes.REGION});

        // Pagination works as it does for HTTP APIs: the token is read from $.nextToken, and
        // "decodeValue" is set to "true".
        paginationDetails.put("nextToken", "$.nextToken");
        paginationDetails.put("decodeValue","true");

        // The v2 API list returns both HTTP and WebSocket APIs; pick the monitor type by protocol
        biFunction =  (response, props) -> {
            // A non-string protocolType would make this cast throw a ClassCastException.
            String  type = (String)CloudUtility.getValueFromJSONPath(response, "$.protocolType");
            // For example, "HTTP" gives the HTTP type, while "WEBSOCKET", a missing field or any
            // other value gives the WebSocket type.
            if("HTTP".equals(type)){
                return "AmazonAPIGatewayHTTPAPI";
            } else {
                return "AmazonAPIGatewayWebSocketAPI";
            }
        };

    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // A plain GET with no headers or payload; queryParameters stays empty unless filled
        // elsewhere.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // For example, {"ws9"} gives "/v2/apis/ws9", which is used as both the path and the last
        // constructor argument.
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
