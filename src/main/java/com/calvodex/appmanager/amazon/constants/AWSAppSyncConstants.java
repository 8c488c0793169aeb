/*
 * Describes how the AppSync service is monitored: the constructor fills the inherited settings
 * with the list and get endpoints, JSONPath mappings for configuration values and the
 * configuration-pane arguments, then attaches one extra scalar call for the API cache and two
 * tables. The request builders turn those settings into GET requests that expect JSON. The
 * authentication-provider table is read from the get-API response itself, while the data-source
 * table comes from its own paged list call per API. Both table row limits are read from global
 * configuration and clamped to a range before use.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class AWSAppSyncConstants extends AmazonAPIConstants {

    public AWSAppSyncConstants() {
        
        this.serviceName = "appsync";
        // Requests are regional here, and getDefaultRegion below returns null for any properties.
        this.useGlobalRegion = false;
        
        // API URIs and Parameters
        this.getAPIURI = "/v1/apis/{0}";
        // The {0} in the get URI is a MessageFormat placeholder filled in
        // getAPIRequestObjectForGetAPI; e.g. an argument array {"abc123"} gives /v1/apis/abc123.
        this.listAPIURI = "/v1/apis";
        this.getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSAppSyncApiId"};
        
        // List API details
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the graphqlApis array in the list response is one API; the nextToken
        // path registered below carries the next page marker.
        this.xmlNodeName = "$.graphqlApis[*]";
        this.responseType = "application/json";
        
        // State Metrics
        this.stateMetricValues =  new String[] {"", ""};
        
        // Mapping of Configuration Metrics
        this.configurationMetrics.put("__ApiId", new String []{"$.graphqlApi.apiId", ""});
        // Each entry maps a metric to a JSONPath into the get-API response plus a helper name,
        // left empty where none is given; the __ApiId key above is the name the cache and
        // data-source calls below refer to.
        this.configurationMetrics.put("RealTimeUrl",new String []{"$.graphqlApi.uris.REALTIME", ""});
        this.configurationMetrics.put("GraphqlUrl",new String []{"$.graphqlApi.uris.GRAPHQL", ""});
        this.configurationMetrics.put("FieldLogLevel",new String []{"$.graphqlApi.logConfig.fieldLogLevel", ""});
        this.configurationMetrics.put("CloudWatchLogsRoleArn", new String []{"$.graphqlApi.logConfig.cloudWatchLogsRoleArn", "getRoleNameFromUserARN"});
        this.configurationMetrics.put("ExcludeVerboseContent",new String []{"$.graphqlApi.logConfig.excludeVerboseContent", "setYesNoForBoolean"});
        this.configurationMetrics.put("ResolverMetricsBehavior",new String []{"$.graphqlApi.enhancedMetricsConfig.resolverLevelMetricsBehavior", ""});
        this.configurationMetrics.put("DataSourceMetricsBehavior",new String []{"$.graphqlApi.enhancedMetricsConfig.dataSourceLevelMetricsBehavior", ""});
        this.configurationMetrics.put("OperationMetricsConfig",new String []{"$.graphqlApi.enhancedMetricsConfig.operationLevelMetricsConfig", ""});
        this.configurationMetrics.put("ApiType",new String []{"$.graphqlApi.apiType", ""});
        this.configurationMetrics.put("AuthenticationType",new String []{"$.graphqlApi.authenticationType", ""});
        // Reads the same additionalAuthenticationProviders array that the AdditionalAuthProviders
        // table lists row by row.
        this.configurationMetrics.put("AdditionalAuthenticationProviders",new String []{"$.graphqlApi.additionalAuthenticationProviders[*].authenticationType", "getJSONArraySize"});
        this.configurationMetrics.put("Visibility",new String []{"$.graphqlApi.visibility", ""});
        this.configurationMetrics.put("WafWebAclArn",new String []{"$.graphqlApi.wafWebAclArn", ""});
        this.configurationMetrics.put("IntrospectionConfig",new String []{"$.graphqlApi.introspectionConfig", ""});
        this.configurationMetrics.put("XrayEnabled",new String []{"$.graphqlApi.xrayEnabled", "setEnabledDisabledUppercaseForBoolean"});
        this.configurationMetrics.put("QueryDepthLimit",new String []{"$.graphqlApi.queryDepthLimit", ""});
        this.configurationMetrics.put("ResolverCountLimit",new String []{"$.graphqlApi.resolverCountLimit", ""});
        
        // Configuration Pane Values
        this.monitorCONFHeaders.put("Resource Name", new Object[] { "apiId", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("Display Name", new Object[] { "name", AmazonCustomTypes.JSON_PATH });
        // Resource Name and this argument both take apiId, while the ARN and region are kept as
        // separate @Argument entries.
        this.monitorCONFHeaders.put("@Argument-AWSAppSyncApiId", new Object[] { "apiId", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("@Argument-AWSAppSyncApiArn", new Object[] { "arn", AmazonCustomTypes.JSON_PATH });
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

        // Configuring Pagination and Additional APIs
        this.paginationDetails.put("nextToken", "$.nextToken");
        this.additionalScalarAPIs.add(getApiCache());
        this.tabularMetrics.put("AdditionalAuthProviders", getAdditionalAuthProviders());
        this.tabularMetrics.put("DataSourceDetails", getDataSourceDetails());
    }

    public APIRequests getAPIRequestObjectForListAPI() {

        // Copying into a new TreeMap keeps the maxResults=25 page size out of the shared
        // queryParameters map, which the get request also uses, and keeps parameters in key order.
        SortedMap<String, String> listQueryParams = new TreeMap<>(queryParameters);
        listQueryParams.put("maxResults", "25");
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, listQueryParams, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }
    
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {

        // The elements of object fill the {n} placeholders of the get URI; unlike the list
        // request, queryParameters is passed on without a copy.
        String getURI = MessageFormat.format(getGetApiUri(), object);
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }
    
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted.
        return true;
    }

    /**
     * Describes an extra scalar call to /v1/apis/{0}/ApiCaches whose values come from the apiCache
     * object of its response. Its single parameter "{__ApiId}" carries the name of the __ApiId key
     * that the constructor maps from $.graphqlApi.apiId.
     */
    private AmazonScalarAPIConstants getApiCache() {

        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("CacheStatus", new String[] {"$.apiCache.status", ""});
        metricsConfig.put("CacheType", new String[] {"$.apiCache.type", ""});
        metricsConfig.put("CacheTTL", new String[] {"$.apiCache.ttl", ""});
        metricsConfig.put("ApiCachingBehavior", new String[] {"$.apiCache.apiCachingBehavior", ""});
        metricsConfig.put("TransitEncryptionEnabled", new String[] {"$.apiCache.transitEncryptionEnabled", "setEnabledDisabledUppercaseForBoolean"});
        metricsConfig.put("AtRestEncryptionEnabled", new String[] {"$.apiCache.atRestEncryptionEnabled", "setEnabledDisabledUppercaseForBoolean"});
        metricsConfig.put("CacheHealthMetricsConfig", new String[] {"$.apiCache.healthMetricsConfig", ""});
        
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/v1/apis/{0}/ApiCaches");
        config.setApiParams(new Object[] {"{__ApiId}"});
        config.setHttpMethod("GET");
        config.setMetricsConfig(metricsConfig);
        config.setApiParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        config.setXmlNodeName("$.apiCache");
        return config;
    }
    
    private AmazonTabularAPIConstants getAdditionalAuthProviders() {
        
        Integer maxRecords = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.appsync.authproviders.maxrecords", "50"),false);
        // A null, zero or negative setting falls back to 50 and larger values are capped at 500,
        // e.g. 800 becomes 500 and 120 stays 120.
        maxRecords = ((maxRecords == null || maxRecords <= 0) ? 50 : Math.min(maxRecords, 500));
        Map<String, String[]> authProviderHeaders = new LinkedHashMap<>();
        // AuthProviderId and AuthProviderType read the same authenticationType field, the first
        // through getAppSyncAuthProviderId; the ID column is set as the primary column below.
        authProviderHeaders.put("AuthProviderId", new String[] {"$.authenticationType", "getAppSyncAuthProviderId"});
        authProviderHeaders.put("AuthProviderType", new String[] {"$.authenticationType", ""});
        authProviderHeaders.put("AuthorizerUri", new String[] {"$.lambdaAuthorizerConfig.authorizerUri", "getLambdaFunctionNameFromArn"});
        authProviderHeaders.put("Issuer", new String[] {"$.openIDConnectConfig.issuer", ""});
        authProviderHeaders.put("UserPoolId", new String[] {"$.userPoolConfig.userPoolId", ""});
        
        AmazonTabularAPIConstants authProviderData = new AmazonTabularAPIConstants();
        // With GET_API as the source, the node path points into the get-API response, and no URI
        // is set for this table.
        authProviderData.setSource(AmazonCustomTypes.GET_API);
        authProviderData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        authProviderData.setSourceNodeName("$.graphqlApi.additionalAuthenticationProviders[*]");
        authProviderData.setTableValuesConfig(authProviderHeaders);
        authProviderData.setTableHeaders(authProviderHeaders.keySet());
        authProviderData.setPrimaryColumn("AuthProviderId");
        authProviderData.setMaxTableRecords(maxRecords);
        return authProviderData;
    }
    
    private AmazonTabularAPIConstants getDataSourceDetails() {
        
        Integer maxRecords = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.appsync.datasources.maxrecords", "100"),false);
        // Same clamping as the auth providers but with default 100 and cap 1000, e.g. -5 becomes
        // 100 and 5000 becomes 1000.
        maxRecords = ((maxRecords == null || maxRecords <= 0) ? 100 : Math.min(maxRecords, 1000));
        SortedMap<String, String> queryParams = new TreeMap<>();
        // Page size for each list call, separate from the maxRecords limit on the whole table.
        queryParams.put("maxResults", "25");
        
        Map<String, String[]> dataSourceHeaders = new LinkedHashMap<>();
        dataSourceHeaders.put("DataSourceName", new String[] {"$.name", ""});
        dataSourceHeaders.put("DataSourceType", new String[] {"$.type", ""});
        dataSourceHeaders.put("ServiceRoleArn", new String[] {"$.serviceRoleArn", "getServiceRoleNameFromARN"});
        dataSourceHeaders.put("DataSourceDescription", new String[] {"$.description", "trimStringToColumnLimit"});
        dataSourceHeaders.put("DataSourceArn", new String[] {"$.dataSourceArn", ""});
       
        AmazonTabularAPIConstants dataSourceData = new AmazonTabularAPIConstants();
        dataSourceData.setSource(AmazonCustomTypes.LIST_API);
        dataSourceData.setListAPIServiceName(getServiceName());
        dataSourceData.setListAPIMethodName("GET");
        dataSourceData.setListAPIURI("/v1/apis/{0}/datasources");
        // Names __ApiId as the value for the {0} in the datasources URI, e.g. an __ApiId of abc123
        // gives /v1/apis/abc123/datasources.
        dataSourceData.setListAPIReplaceValues("__ApiId");
        dataSourceData.setListAPIResponseType("application/json");
        dataSourceData.setQueryParamsForListAPI(queryParams);
        dataSourceData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        dataSourceData.setSourceNodeName("$.dataSources[*]");
        dataSourceData.setTableValuesConfig(dataSourceHeaders);
        dataSourceData.setTableHeaders(dataSourceHeaders.keySet());
        dataSourceData.setPrimaryColumn("DataSourceArn");
        dataSourceData.setPaginationParamName("nextToken");
        dataSourceData.setPaginationValueXPath("$.nextToken");
        dataSourceData.setMaxTableRecords(maxRecords);
        // Returns true to skip the table when the DataSources component is not enabled for the
        // monitor's resourceid. Only a two-element array is considered, with its first element
        // cast to the monitor Properties; any other shape, or an exception such as a failed cast,
        // returns false so the table is not skipped.
        dataSourceData.setSkipTabularAPIData((objects) -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                return !AWSUtil.isDcComponentEnabled(monitorProps, "DataSources", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSAppSyncConstants::skipTabularAPIData::Error" + e.getMessage());
            }
            return false;
        });
        return dataSourceData;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // No default region is supplied, whatever the properties hold.
        return null;
    }
}
