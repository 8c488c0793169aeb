/*
 * Describes a Cognito user pool resource type as data. The constructor fills inherited settings:
 * how pools are listed and described, JSONPath mappings from the DescribeUserPool response, three
 * paginated count calls, two paginated tables and the discovery columns. Each request built here
 * is a POST with a JSON body, and its action is named by the x-amz-target header from
 * getMonitorHeaders. Payload lambdas read AmazonCognitoUserPoolId from the monitor properties at
 * call time, so one constants object can serve many pools. Skip predicates route through
 * shouldSkipDCComponent, so a component disabled for a resource suppresses its call.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AmazonCognitoUserPoolConstants extends AmazonAPIConstants {

    private static final String SERVICE_NAME = "cognito-idp";
    /**
     * Joined with an action name to form the x-amz-target header, e.g.
     * "AWSCognitoIdentityProviderService.ListUsers".
     */
    private static final String TARGET_PREFIX = "AWSCognitoIdentityProviderService.";
    /**
     * Component name checked by the skip predicates of all three count calls.
     */
    private static final String RESOURCE_COUNTS_DCC_COMPONENT = "ResourceCounts";
    private static final String USERS_DCC_COMPONENT = "Users";
    private static final String IDENTITY_PROVIDERS_DCC_COMPONENT = "IdentityProviders";
    // Global config key for the app client limit read by getMaxAppClients().
    private static final String APP_CLIENTS_LIMIT_CONFIG = "am.aws.cognito.user.pool.app.clients.max.total.records";
    /**
     * Together with the cap below, this bounds getMaxAppClients: "250" gives 250, "5000" gives
     * 1000, and "0", "-3" or "abc" give 500.
     */
    private static final int DEFAULT_APP_CLIENTS_LIMIT = 500;
    private static final int MAX_APP_CLIENTS_LIMIT = 1000;

    public AmazonCognitoUserPoolConstants() {
        this.serviceName = SERVICE_NAME;
        this.useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        // The primary argument becomes paramValues[0] in getAPIRequestObjectForGetAPI, which sends
        // it as UserPoolId.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonCognitoUserPoolId"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Selects each pool object in the ListUserPools response; the discovery columns below are
        // read from each match.
        this.xmlNodeName = "$.UserPools[*]";
        this.responseType = "application/x-amz-json-1.1";
        this.stateMetricValues = new String[]{"", ""};

        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonCognitoUserPoolUtil";

        // Each entry maps a metric to a JSONPath into the DescribeUserPool response and a
        // converter name; an empty converter keeps the raw value.
        this.configurationMetrics.put("UserPoolId", new String[]{"$.UserPool.Id", ""});
        this.configurationMetrics.put("UserPoolName", new String[]{"$.UserPool.Name", ""});
        this.configurationMetrics.put("UserPoolArn", new String[]{"$.UserPool.Arn", ""});
        this.configurationMetrics.put("MfaConfiguration", new String[]{"$.UserPool.MfaConfiguration", ""});
        this.configurationMetrics.put("DeletionProtection", new String[]{"$.UserPool.DeletionProtection", ""});
        this.configurationMetrics.put("Domain", new String[]{"$.UserPool.Domain", ""});
        this.configurationMetrics.put("CustomDomain", new String[]{"$.UserPool.CustomDomain", ""});

        this.configurationMetrics.put("AdvancedSecurityMode", new String[]{"$.UserPool.UserPoolAddOns.AdvancedSecurityMode", ""});
        this.configurationMetrics.put("DeviceTracking", new String[]{"$.UserPool.DeviceConfiguration.DeviceOnlyRememberedOnUserPrompt", ""});

        // Array-valued fields go through a converter rather than being stored as raw JSON.
        this.configurationMetrics.put("AutoVerifiedAttributes", new String[]{"$.UserPool.AutoVerifiedAttributes", "getJSONArrayElements"});
        this.configurationMetrics.put("UsernameAttributes", new String[]{"$.UserPool.UsernameAttributes", "getJSONArrayElements"});
        // Both dates pass through the same timestamp converter used by the user table.
        this.configurationMetrics.put("CreationDate", new String[]{"$.UserPool.CreationDate", "convertJsTimestampToDate"});
        this.configurationMetrics.put("LastModifiedDate", new String[]{"$.UserPool.LastModifiedDate", "convertJsTimestampToDate"});

        this.configurationMetrics.put("PasswordMinimumLength", new String[]{"$.UserPool.Policies.PasswordPolicy.MinimumLength", ""});
        // The boolean password rules share one named converter, while MinimumLength and
        // TemporaryPasswordValidityDays stay raw numbers.
        this.configurationMetrics.put("PasswordRequireUppercase", new String[]{"$.UserPool.Policies.PasswordPolicy.RequireUppercase", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("PasswordRequireLowercase", new String[]{"$.UserPool.Policies.PasswordPolicy.RequireLowercase", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("PasswordRequireNumbers", new String[]{"$.UserPool.Policies.PasswordPolicy.RequireNumbers", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("PasswordRequireSymbols", new String[]{"$.UserPool.Policies.PasswordPolicy.RequireSymbols", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("TemporaryPasswordValidityDays", new String[]{"$.UserPool.Policies.PasswordPolicy.TemporaryPasswordValidityDays", ""});

        this.configurationMetrics.put("EmailSendingAccount", new String[]{"$.UserPool.EmailConfiguration.EmailSendingAccount", ""});
        this.configurationMetrics.put("EmailFrom", new String[]{"$.UserPool.EmailConfiguration.From", ""});
        this.configurationMetrics.put("EmailReplyToAddress", new String[]{"$.UserPool.EmailConfiguration.ReplyToEmailAddress", ""});
        this.configurationMetrics.put("EmailConfigurationSet", new String[]{"$.UserPool.EmailConfiguration.ConfigurationSet", ""});
        this.configurationMetrics.put("EmailSourceArn", new String[]{"$.UserPool.EmailConfiguration.SourceArn", ""});

        this.configurationMetrics.put("SmsIamRoleArn", new String[]{"$.UserPool.SmsConfiguration.SnsCallerArn", ""});
        this.configurationMetrics.put("SnsRegion", new String[]{"$.UserPool.SmsConfiguration.SnsRegion", ""});
        this.configurationMetrics.put("SmsExternalId", new String[]{"$.UserPool.SmsConfiguration.ExternalId", ""});

        // Each count is a separate API call with its own pagination, metric and skip predicate.
        this.additionalScalarAPIs.add(getUserCount());
        this.additionalScalarAPIs.add(getAppClientCount());
        this.additionalScalarAPIs.add(getIdentityProviderCount());

        // Each table is stored under the same component name that its skip predicate checks.
        this.tabularMetrics.put(USERS_DCC_COMPONENT, getUsers());
        this.tabularMetrics.put(IDENTITY_PROVIDERS_DCC_COMPONENT, getIdentityProviders());

        // The pool's Id feeds both the resource name and the AmazonCognitoUserPoolId argument that
        // every later payload reads.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonCognitoUserPoolId", new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        this.monitorCONFHeaders.put("@Argument-allowEdit", new Object[]{"true", AmazonCustomTypes.CONSTANT});

        // AWS Cognito paginates via response "NextToken" + payload "NextToken" (uppercase).
        this.paginationDetails.put("NextToken", "$.NextToken");
        // The token is written back into the JSON body rather than into the query parameters.
        this.paginationDetails.put("ReplaceInPayload", "true");
    }

    /**
     * Counts users by taking the length of the Users array on each page and aggregating it across
     * pages. With 60 users per page and at most 20 pagination calls, the count covers only what
     * those pages return, about 60 × 20 = 1,200 users.
     */
    private AmazonScalarAPIConstants getUserCount() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("TotalUserCount", new String[]{"$.Users", "getJSONArrayItemCount"});
        AmazonScalarAPIConstants constants = new AmazonScalarAPIConstants();
        constants.setServiceName(getServiceName());
        constants.setApiURI("/");
        constants.setHttpMethod("POST");
        constants.setApiHeaders(getMonitorHeaders("ListUsers"));
        // This runs per request, so the pool id comes from the monitor being polled, not from
        // construction time.
        constants.setPayloadBiFunction((configMetrics, monitorProps) -> new JSONObject()
                .put("UserPoolId", monitorProps.getProperty("AmazonCognitoUserPoolId"))
                .put("Limit", 60));
        constants.setMetricsConfig(metricsConfig);
        // ListUsers paginates via PaginationToken in both request and response,
        // unlike the NextToken pair used by the other list calls.
        constants.setPaginationParamName("PaginationToken");
        constants.setPaginationValueXPath("$.PaginationToken");
        constants.setPaginationDetails("ReplaceInPayload");
        constants.setMaxPaginationCalls(20);
        // Names the per-page metric that is summed across pages instead of keeping only the last
        // page's value.
        constants.setAggregatedMetrics("TotalUserCount");
        // Skip when the "ResourceCounts" component is disabled for this resource.
        constants.setSkipAPIPredicate(argument -> {
            // The predicate expects a two-element array with Properties first; any other shape
            // returns false, so the call still runs.
            if (!(argument != null && argument.length == 2)) return false;
            Properties monitorProps = (Properties) argument[0];
            return shouldSkipDCComponent(monitorProps, RESOURCE_COUNTS_DCC_COMPONENT);
        });
        return constants;
    }

    /**
     * Counts app clients the same way as users, but the page size goes in MaxResults and the token
     * in NextToken.
     */
    private AmazonScalarAPIConstants getAppClientCount() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("TotalAppClientCount", new String[]{"$.UserPoolClients", "getJSONArrayItemCount"});
        AmazonScalarAPIConstants constants = new AmazonScalarAPIConstants();
        constants.setServiceName(getServiceName());
        constants.setApiURI("/");
        constants.setHttpMethod("POST");
        constants.setApiHeaders(getMonitorHeaders("ListUserPoolClients"));
        constants.setPayloadBiFunction((configMetrics, monitorProps) -> new JSONObject()
                .put("UserPoolId", monitorProps.getProperty("AmazonCognitoUserPoolId"))
                .put("MaxResults", 60));
        constants.setMetricsConfig(metricsConfig);
        // ListUserPoolClients paginates via NextToken (response) and NextToken (payload).
        constants.setPaginationParamName("NextToken");
        constants.setPaginationValueXPath("$.NextToken");
        constants.setPaginationDetails("ReplaceInPayload");
        constants.setMaxPaginationCalls(20);
        constants.setAggregatedMetrics("TotalAppClientCount");
        // Skip when the "ResourceCounts" component is disabled for this resource.
        constants.setSkipAPIPredicate(argument -> {
            if (!(argument != null && argument.length == 2)) return false;
            Properties monitorProps = (Properties) argument[0];
            return shouldSkipDCComponent(monitorProps, RESOURCE_COUNTS_DCC_COMPONENT);
        });
        return constants;
    }

    // True when the component exists for the resource but is disabled.
    private static boolean shouldSkipDCComponent(Properties monitorProps, String dccName) {
        Integer resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
        return resourceId != null && AWSUtil.isDcComponent(monitorProps, dccName, resourceId) && !AWSUtil.isDcComponentEnabled(monitorProps, dccName, resourceId);
    }

    /**
     * Reads the limit from global config, passing the default as the fallback value. A positive
     * value is capped at MAX_APP_CLIENTS_LIMIT, and anything else falls back to
     * DEFAULT_APP_CLIENTS_LIMIT.
     */
    public static int getMaxAppClients() {
        String value = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(APP_CLIENTS_LIMIT_CONFIG, String.valueOf(DEFAULT_APP_CLIENTS_LIMIT));
        Integer configured = AMSecurityUtil.parseInt(value, false);
        if (configured == null || configured <= 0) return DEFAULT_APP_CLIENTS_LIMIT;
        return Math.min(configured, MAX_APP_CLIENTS_LIMIT);
    }

    /**
     * Counts external identity providers from the Providers array, using the same NextToken paging
     * and 20-call limit as app clients.
     */
    private AmazonScalarAPIConstants getIdentityProviderCount() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("TotalExternalProviderCount", new String[]{"$.Providers", "getJSONArrayItemCount"});
        AmazonScalarAPIConstants constants = new AmazonScalarAPIConstants();
        constants.setServiceName(getServiceName());
        constants.setApiURI("/");
        constants.setHttpMethod("POST");
        constants.setApiHeaders(getMonitorHeaders("ListIdentityProviders"));
        constants.setPayloadBiFunction((configMetrics, monitorProps) -> new JSONObject()
                .put("UserPoolId", monitorProps.getProperty("AmazonCognitoUserPoolId"))
                .put("MaxResults", 60));
        constants.setMetricsConfig(metricsConfig);
        // aggregate the provider count across pages.
        constants.setPaginationParamName("NextToken");
        constants.setPaginationValueXPath("$.NextToken");
        constants.setPaginationDetails("ReplaceInPayload");
        constants.setMaxPaginationCalls(20);
        constants.setAggregatedMetrics("TotalExternalProviderCount");
        // Skip when the "ResourceCounts" component is disabled for this resource.
        constants.setSkipAPIPredicate(argument -> {
            if (!(argument != null && argument.length == 2)) return false;
            Properties monitorProps = (Properties) argument[0];
            return shouldSkipDCComponent(monitorProps, RESOURCE_COUNTS_DCC_COMPONENT);
        });
        return constants;
    }

    /**
     * The limit and filter are read once, when the constants object is built, and are not re-read
     * for each poll. For the limit, "50" gives 50, "0" or "abc" give 100, and "2500" gives 1000.
     */
    private AmazonTabularAPIConstants getUsers() {
        // Max table records: am.aws.cognito.user.pool.users.max.total.records (default 100, max 1000).
        Integer configuredMaxRecords = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.cognito.user.pool.users.max.total.records", "100"), false);
        int maxTabularRecords =
                (configuredMaxRecords != null && configuredMaxRecords > 0)
                        ? Math.min(configuredMaxRecords, 1000)
                        : 100;
        // Optional top-level Filter on ListUsers; a blank value omits the field.
        String usersFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.cognito.user.pool.users.filter", "");
        Map<String, String[]> tableMetricsConfig = new LinkedHashMap<>();
        tableMetricsConfig.put("Username", new String[]{"Username", ""});
        tableMetricsConfig.put("UserStatus", new String[]{"UserStatus", ""});
        tableMetricsConfig.put("Enabled", new String[]{"Enabled", "setEnabledDisabledForBoolean"});
        tableMetricsConfig.put("UserCreateDate", new String[]{"UserCreateDate", "convertJsTimestampToDate"});
        tableMetricsConfig.put("UserLastModifiedDate", new String[]{"UserLastModifiedDate", "convertJsTimestampToDate"});
        AmazonTabularAPIConstants constants = new AmazonTabularAPIConstants();
        constants.setSource(AmazonCustomTypes.LIST_API);
        constants.setListAPIServiceName(getServiceName());
        constants.setListAPIURI("/");
        constants.setListAPIMethodName("POST");
        constants.setHeadersForListAPI(getMonitorHeaders("ListUsers"));
        // The lambda captures usersFilter from construction time; only the pool id is read per
        // request.
        constants.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject()
                    .put("UserPoolId", monitorProps.getProperty("AmazonCognitoUserPoolId"))
                    .put("Limit", 60);
            // The trimmed value is sent only when it is non-blank, so a config of spaces adds no
            // Filter field.
            if (StringUtils.isNotBlank(usersFilter)) payload.put("Filter", usersFilter.trim());
            return payload;
        });
        constants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        constants.setSourceNodeName("$.Users[*]");
        constants.setTableValuesConfig(tableMetricsConfig);
        // The headers are exactly the mapped keys, so every column has a source in the response.
        constants.setTableHeaders(tableMetricsConfig.keySet());
        // Username identifies a row within the table.
        constants.setPrimaryColumn("Username");
        // Users paginate with PaginationToken, matching the user count call rather than the
        // NextToken used by the pool list.
        constants.setPaginationParamName("PaginationToken");
        constants.setPaginationValueXPath("$.PaginationToken");
        constants.setPaginationDetails("ReplaceInPayload");
        constants.setMaxTableRecords(maxTabularRecords);
        // Skip when the "Users" component is disabled for this resource.
        constants.setSkipTabularAPIData(argument -> {
            if (!(argument != null && argument.length == 2)) return false;
            Properties monitorProps = (Properties) argument[0];
            return shouldSkipDCComponent(monitorProps, USERS_DCC_COMPONENT);
        });
        return constants;
    }

    private AmazonTabularAPIConstants getIdentityProviders() {
        // Max table records: am.aws.cognito.user.pool.identity.providers.max.total.records
        // (config default 100, 300 when the value is invalid, max 1000).
        Integer configuredMaxRecords = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.cognito.user.pool.identity.providers.max.total.records", "100"), false);
        // Unlike the user table, a non-positive or unparsable value gives 300 here; for example
        // "abc" gives 300 and "1500" gives 1000.
        int maxTabularRecords =
                (configuredMaxRecords != null && configuredMaxRecords > 0)
                        ? Math.min(configuredMaxRecords, 1000)
                        : 300;
        Map<String, String[]> tableMetricsConfig = new LinkedHashMap<>();
        tableMetricsConfig.put("ProviderName", new String[]{"ProviderName", ""});
        tableMetricsConfig.put("ProviderType", new String[]{"ProviderType", ""});
        // Federation columns are not mapped from the list response.
        Set<String> tableHeaders = new LinkedHashSet<>();
        tableHeaders.addAll(tableMetricsConfig.keySet());
        // These headers have no entry in tableMetricsConfig, so the list mapping leaves them
        // unfilled.
        tableHeaders.add("FederationSuccesses");
        tableHeaders.add("FederationRequestTotal");
        tableHeaders.add("FederationThrottles");
        AmazonTabularAPIConstants constants = new AmazonTabularAPIConstants();
        constants.setSource(AmazonCustomTypes.LIST_API);
        constants.setListAPIServiceName(getServiceName());
        constants.setListAPIURI("/");
        constants.setListAPIMethodName("POST");
        constants.setHeadersForListAPI(getMonitorHeaders("ListIdentityProviders"));
        constants.setPayloadBiFunction((configMetrics, monitorProps) -> new JSONObject()
                .put("UserPoolId", monitorProps.getProperty("AmazonCognitoUserPoolId"))
                .put("MaxResults", 60));
        constants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        constants.setSourceNodeName("$.Providers[*]");
        constants.setTableValuesConfig(tableMetricsConfig);
        constants.setTableHeaders(tableHeaders);
        constants.setPrimaryColumn("ProviderName");
        constants.setPaginationParamName("NextToken");
        constants.setPaginationValueXPath("$.NextToken");
        constants.setPaginationDetails("ReplaceInPayload");
        constants.setMaxTableRecords(maxTabularRecords);
        // Enables CloudWatch fetching for this table; the user table does not set it.
        constants.fetchCloudWatchData(true);
        // Skip when the "IdentityProviders" component is disabled for this resource.
        constants.setSkipTabularAPIData(argument -> {
            if (!(argument != null && argument.length == 2)) return false;
            Properties monitorProps = (Properties) argument[0];
            return shouldSkipDCComponent(monitorProps, IDENTITY_PROVIDERS_DCC_COMPONENT);
        });
        return constants;
    }

    /**
     * Builds the discovery request for ListUserPools, 60 pools per page. Further pages use the
     * NextToken settings from the constructor, and each pool is picked out by xmlNodeName.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListUserPools"), queryParameters, getListApiUri());
        apiRequest.setResponseType(getResponseType());
        // The body carries no pool id, because this call lists every pool in the region.
        apiRequest.setPayload(new JSONObject().put("MaxResults", 60));
        return apiRequest;
    }

    /**
     * paramValues must hold at least one element, since its first element is the pool id sent to
     * DescribeUserPool.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] paramValues) {
        APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeUserPool"), queryParameters, getGetApiUri());
        apiRequest.setResponseType(getResponseType());
        apiRequest.setPayload(new JSONObject().put("UserPoolId", paramValues[0]));
        return apiRequest;
    }

    /**
     * Returns a new sorted map on each call, so no two requests share a header map. The content
     * type matches responseType.
     */
    private static SortedMap<String, String> getMonitorHeaders(String actionName) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("content-type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", TARGET_PREFIX + actionName);
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties properties) {
        // Supplies no default region, which matches useGlobalRegion being false in the
        // constructor.
        return null;
    }
}
