package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Amazon Cognito App Client — full monitor: list/get + metric-xml.
 *
 * <p><b>API mapping</b></p>
 * <ul>
 *   <li>{@link #getListApiUri()} — {@code POST /}, {@code X-Amz-Target: AWSCognitoIdentityProviderService.ListUserPoolClients},
 *       {@code Content-Type: application/x-amz-json-1.1}, JSON body {@code {"MaxResults":N}}</li>
 *   <li>{@link #getGetApiUri()}  — {@code POST /}, {@code X-Amz-Target: AWSCognitoIdentityProviderService.DescribeUserPoolClient},
 *       JSON body {@code {"ClientId":"{0}","UserPoolId":"{1}"}}</li>
 * </ul>
 *
 * <p><b>Response structure — DescribeUserPoolClient</b><br>
 * All fields are wrapped under a {@code UserPoolClient} root object.<br>
 * Example path: {@code $.UserPoolClient.ClientId}</p>
 *
 * <p><b>Discovery paths</b> ({@code $.UserPoolClients[*]} fields at list level):</p>
 * <ul>
 *   <li>{@code ClientId}   — App client unique ID → {@code @Argument-AmazonCognitoAppClientId}</li>
 *   <li>{@code UserPoolId} — Parent user pool ID  → {@code @Argument-AmazonCognitoUserPoolId}</li>
 *   <li>{@code ClientName} — Human-readable name  → Display Name</li>
 * </ul>
 *
 * <p><b>Metric-xml fields</b> (via {@code DescribeUserPoolClient}, all in {@code UserPoolClient} object):</p>
 * <ul>
 *   <li>{@code ClientId}                          — {@code $.UserPoolClient.ClientId}</li>
 *   <li>{@code ClientName}                        — {@code $.UserPoolClient.ClientName}</li>
 *   <li>{@code UserPoolId}                        — {@code $.UserPoolClient.UserPoolId}</li>
 *   <li>{@code AccessTokenValidity}               — {@code $.UserPoolClient.AccessTokenValidity}</li>
 *   <li>{@code IdTokenValidity}                   — {@code $.UserPoolClient.IdTokenValidity}</li>
 *   <li>{@code RefreshTokenValidity}              — {@code $.UserPoolClient.RefreshTokenValidity}</li>
 *   <li>{@code EnableTokenRevocation}             — {@code $.UserPoolClient.EnableTokenRevocation} (-&gt; Enabled/Disabled)</li>
 *   <li>{@code PreventUserExistenceErrors}        — {@code $.UserPoolClient.PreventUserExistenceErrors}</li>
 *   <li>{@code ExplicitAuthFlows}                 — {@code $.UserPoolClient.ExplicitAuthFlows} (-&gt; JSON array elements)</li>
 *   <li>{@code AllowedOAuthFlows}                 — {@code $.UserPoolClient.AllowedOAuthFlows} (-&gt; JSON array elements)</li>
 *   <li>{@code AllowedOAuthScopes}                — {@code $.UserPoolClient.AllowedOAuthScopes} (-&gt; JSON array elements)</li>
 *   <li>{@code AllowedOAuthFlowsUserPoolClient}   — {@code $.UserPoolClient.AllowedOAuthFlowsUserPoolClient} (-&gt; Enabled/Disabled)</li>
 *   <li>{@code CallbackURLs}                      — {@code $.UserPoolClient.CallbackURLs} (-&gt; JSON array elements)</li>
 *   <li>{@code LogoutURLs}                        — {@code $.UserPoolClient.LogoutURLs} (-&gt; JSON array elements)</li>
 *   <li>{@code SupportedIdentityProviders}        — {@code $.UserPoolClient.SupportedIdentityProviders} (-&gt; JSON array elements)</li>
 *   <li>{@code EnablePropagateAdditionalUserContextData} — {@code $.UserPoolClient.EnablePropagateAdditionalUserContextData} (-&gt; Enabled/Disabled)</li>
 *   <li>{@code AnalyticsApplicationId}            — {@code $.UserPoolClient.AnalyticsConfiguration.ApplicationId}</li>
 *   <li>{@code CreationDate}                      — {@code $.UserPoolClient.CreationDate} (-&gt; Date)</li>
 *   <li>{@code LastModifiedDate}                  — {@code $.UserPoolClient.LastModifiedDate} (-&gt; Date)</li>
 * </ul>
 */
public class AmazonCognitoAppClientConstants extends AmazonAPIConstants {

    private static final String SERVICE_NAME = "cognito-idp";
    /**
     * Prepended to each operation name, for example
     * "AWSCognitoIdentityProviderService.ListUserPoolClients".
     */
    private static final String TARGET_PREFIX = "AWSCognitoIdentityProviderService.";

    public AmazonCognitoAppClientConstants() {
        super();
        this.serviceName = SERVICE_NAME;
        this.useGlobalRegion = false;

        // List API: POST / → ListUserPoolClients (metadata/discovery only; details via Get API)
        this.getAPIURI     = "/";
        this.listAPIURI    = "/";
        // Argument order matters. getAPIRequestObjectForGetAPI reads index 0 as ClientId and index
        // 1 as UserPoolId.
        this.getAPIParams  = new Object[]{
                AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,
                "AmazonCognitoAppClientId",
                "AmazonCognitoUserPoolId"
        };
        this.listAPIParsingType     = AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName            = "$.UserPoolClients[*]";
        this.responseType           = "application/x-amz-json-1.1";

        // Cognito app clients don't have state, so use empty strings as placeholders.
        this.stateMetricValues = new String[]{ "", "" };

        // Map API response paths to AM resource row properties.
        // List API fields ($.UserPoolClients[*]): ClientId, ClientName, UserPoolId
        this.monitorCONFHeaders.put("Resource Name",                     new Object[]{ "ClientId", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("Display Name",                      new Object[]{ "ClientName", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("@Argument-AmazonCognitoAppClientId", new Object[]{ "ClientId", AmazonCustomTypes.JSON_PATH });
        // The UserPoolId captured at discovery time is what the Get API later sends with the
        // ClientId. Without it, DescribeUserPoolClient cannot identify the client.
        this.monitorCONFHeaders.put("@Argument-AmazonCognitoUserPoolId",  new Object[]{ "UserPoolId", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("@Argument-REGION",                  new Object[]{ "REGION", AmazonCustomTypes.REGION });

        // Metric-xml data from DescribeUserPoolClient response.
        // Source: $.UserPoolClient.* (all fields wrapped under UserPoolClient object).
        // Boolean fields converted to Enabled/Disabled.
        // Array fields converted to their elements.
        // Timestamps converted to human-readable date.
        this.configurationMetrics.put("ClientId",                                   new String[]{ "$.UserPoolClient.ClientId", "" });
        this.configurationMetrics.put("ClientName",                                 new String[]{ "$.UserPoolClient.ClientName", "" });
        this.configurationMetrics.put("UserPoolId",                                 new String[]{ "$.UserPoolClient.UserPoolId", "" });
        this.configurationMetrics.put("AccessTokenValidity",                        new String[]{ "$.UserPoolClient.AccessTokenValidity", "" });
        this.configurationMetrics.put("IdTokenValidity",                            new String[]{ "$.UserPoolClient.IdTokenValidity", "" });
        this.configurationMetrics.put("RefreshTokenValidity",                       new String[]{ "$.UserPoolClient.RefreshTokenValidity", "" });
        // Boolean values are shown as Enabled or Disabled instead of true or false.
        this.configurationMetrics.put("EnableTokenRevocation",                      new String[]{ "$.UserPoolClient.EnableTokenRevocation", "setEnabledDisabledForBoolean" });
        this.configurationMetrics.put("PreventUserExistenceErrors",                 new String[]{ "$.UserPoolClient.PreventUserExistenceErrors", "" });
        this.configurationMetrics.put("ExplicitAuthFlows",                          new String[]{ "$.UserPoolClient.ExplicitAuthFlows", "getJSONArrayElements" });
        this.configurationMetrics.put("AllowedOAuthFlows",                          new String[]{ "$.UserPoolClient.AllowedOAuthFlows", "getJSONArrayElements" });
        this.configurationMetrics.put("AllowedOAuthScopes",                         new String[]{ "$.UserPoolClient.AllowedOAuthScopes", "getJSONArrayElements" });
        this.configurationMetrics.put("AllowedOAuthFlowsUserPoolClient",            new String[]{ "$.UserPoolClient.AllowedOAuthFlowsUserPoolClient", "setEnabledDisabledForBoolean" });
        this.configurationMetrics.put("CallbackURLs",                               new String[]{ "$.UserPoolClient.CallbackURLs", "getJSONArrayElements" });
        this.configurationMetrics.put("LogoutURLs",                                 new String[]{ "$.UserPoolClient.LogoutURLs", "getJSONArrayElements" });
        this.configurationMetrics.put("SupportedIdentityProviders",                 new String[]{ "$.UserPoolClient.SupportedIdentityProviders", "getJSONArrayElements" });
        this.configurationMetrics.put("EnablePropagateAdditionalUserContextData",   new String[]{ "$.UserPoolClient.EnablePropagateAdditionalUserContextData", "setEnabledDisabledForBoolean" });
        this.configurationMetrics.put("AnalyticsApplicationId",                     new String[]{ "$.UserPoolClient.AnalyticsConfiguration.ApplicationId", "" });
        // The converter turns the numeric timestamp from the response into a readable date.
        this.configurationMetrics.put("CreationDate",                               new String[]{ "$.UserPoolClient.CreationDate", "convertJsTimestampToDate" });
        this.configurationMetrics.put("LastModifiedDate",                           new String[]{ "$.UserPoolClient.LastModifiedDate", "convertJsTimestampToDate" });

        // Pagination: the cursor is carried in the JSON POST body, so the token is
        // replaced into the payload on each call.
        this.paginationDetails.put("NextToken",          "$.NextToken");
        // Tells the pager to write NextToken into the JSON body, because this POST API carries no
        // pagination query parameters.
        this.paginationDetails.put("ReplaceInPayload",   "true");
    }

    // ===== List API =====

    /**
     * Returns a pre-configured {@link APIRequests} object for the ListUserPoolClients list API.
     * Uses POST with JSON body {@code {"MaxResults":60}} and Cognito-specific headers.
     *
     * <p><b>Returns:</b> Array of app client metadata in {@code $.UserPoolClients[*]}</p>
     *
     * @return configured APIRequests for the list API
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(),
                getMonitorHeaders("ListUserPoolClients"), this.queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // Each list page asks for up to 60 clients. NextToken is added to this body for the
        // following pages.
        apiRequests.setPayload(new JSONObject().put("MaxResults", 60));
        return apiRequests;
    }

    // ===== Get API =====

    /**
     * Returns a pre-configured {@link APIRequests} object for the Get API to fetch detailed app client
     * configuration using {@code DescribeUserPoolClient}.
     *
     * <p><b>Returns:</b> Full configuration in {@code $.UserPoolClient.*} object</p>
     *
     * @param getAPIParameters [0] ClientId, [1] UserPoolId
     * @return configured APIRequests for the get API
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParameters) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(),
                getMonitorHeaders("DescribeUserPoolClient"), this.queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        // getAPIParameters must hold at least two elements, or indexing fails with
        // ArrayIndexOutOfBoundsException.
        apiRequests.setPayload(new JSONObject()
                .put("ClientId",   getAPIParameters[0])
                .put("UserPoolId", getAPIParameters[1]));
        return apiRequests;
    }

    // ===== Headers =====

    /**
     * Builds the Cognito-specific headers for a given operation.
     * Uses {@code content-type} (lowercase).
     *
     * @param operation Cognito operation name e.g. "ListUserPoolClients"
     * @return sorted header map with content-type and x-amz-target
     */
    private static SortedMap<String, String> getMonitorHeaders(String operation) {
        SortedMap<String, String> headers = new TreeMap<>();
        // The lowercase "content-type" here differs from the "Content-Type" used by the CloudWatch
        // Logs monitor. In a TreeMap the two sort to different positions.
        headers.put("content-type",   "application/x-amz-json-1.1");
        headers.put("x-amz-target",   TARGET_PREFIX + operation);
        return headers;
    }

    // ===== Discovery =====

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties resProp) {
        // No default region is defined here; returns null for every input.
        return null;
    }
}
