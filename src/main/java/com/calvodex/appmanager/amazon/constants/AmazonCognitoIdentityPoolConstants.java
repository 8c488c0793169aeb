/*
 * Configures how AWS Cognito identity pools are discovered and polled through the cognito-identity
 * service. The service takes JSON bodies sent by POST to "/", and the x-amz-target header chooses
 * the operation. The constructor fills the inherited settings: JSON paths for configuration
 * metrics, two extra scalar calls, two tables, and the mapping that turns each listed pool into a
 * monitor. That mapping stores IdentityPoolId under the AmazonCognitoIdentityPoolId property.
 * Every payload function reads the pool id back from that property, so the names must stay in
 * step.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonCognitoIdentityPoolConstants extends AmazonAPIConstants {
    
    private static final String SERVICE_NAME = "cognito-identity";
    /**
     * Joined with an operation name in getMonitorHeaders, giving for example
     * "AWSCognitoIdentityService.ListIdentities".
     */
    private static final String TARGET_PREFIX = "AWSCognitoIdentityService.";
    
    public AmazonCognitoIdentityPoolConstants(){
        this.serviceName = SERVICE_NAME;
        this.useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonCognitoIdentityPoolId"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Selects each pool object in the ListIdentityPools response, and each one is read by the
        // monitorCONFHeaders paths below.
        this.xmlNodeName = "$.IdentityPools[*]";
        this.responseType = "application/x-amz-json-1.1";
        this.stateMetricValues = new String[]{"",""};
        
        configurationMetrics.put("IdentityPoolId",new String[]{"$.IdentityPoolId",""});
        configurationMetrics.put("IdentityPoolName",new String[]{"$.IdentityPoolName",""});
        configurationMetrics.put("IdentityPoolArn",new String[]{"$.IdentityPoolArn",""});
        // The second entry names a value conversion, and an empty string keeps the value as
        // extracted.
        configurationMetrics.put("AllowUnauthenticatedIdentities",new String[]{"$.AllowUnauthenticatedIdentities","setEnabledDisabledForBoolean"});
        configurationMetrics.put("AllowClassicFlow",new String[]{"$.AllowClassicFlow","setEnabledDisabledForBoolean"});
        // Counts the entries of the CognitoIdentityProviders array instead of storing the array
        // itself.
        configurationMetrics.put("IdentityProvidersCount",new String[]{"$.CognitoIdentityProviders","getJSONArrayItemCount"});
        configurationMetrics.put("DeveloperProviderName",new String[]{"$.DeveloperProviderName",""});
        
        
        additionalScalarAPIs.add(getIdentityCounts());
        additionalScalarAPIs.add(getIdentityPoolRoles());
        
        tabularMetrics.put("CognitoIdentities", getIdentities());
        tabularMetrics.put("IdentityProviders", getIdentityProviders());
        
        monitorCONFHeaders.put("Resource Name", new Object[]{"IdentityPoolId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"IdentityPoolName", AmazonCustomTypes.JSON_PATH});
        // This is the link between discovery and polling, because the payload lambdas look up
        // AmazonCognitoIdentityPoolId in the monitor properties.
        monitorCONFHeaders.put("@Argument-AmazonCognitoIdentityPoolId", new Object[]{"IdentityPoolId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        //Pagination info common for all the parameters
        paginationDetails.put("NextToken","$.NextToken");
        // These APIs take NextToken inside the JSON body, not as a query parameter, so the token
        // from each response is written back into the payload.
        paginationDetails.put("ReplaceInPayload","true");
    }
    
    private AmazonScalarAPIConstants getIdentityCounts(){

        Map<String,String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("TotalIdentities", new String[]{"$.Identities","getJSONArrayItemCount"});
        // The filters split identities on whether a Logins field is present. For example, a page
        // of 3 identities where 2 have Logins gives TotalIdentities 3, AuthenticatedCount 2 and
        // UnAuthenticatedCount 1.
        metricsConfig.put("AuthenticatedCount", new String[]{"$.Identities[?(@.Logins)]","getJSONArrayItemCount"});
        metricsConfig.put("UnAuthenticatedCount", new String[]{"$.Identities[?(!@.Logins)]","getJSONArrayItemCount"});
        
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("ListIdentities"));
        // With 60 results per page and at most 20 calls, the counts cover up to 1200 identities.
        config.setPayloadBiFunction((configMetrics, monitorProps)->new JSONObject().put("IdentityPoolId", monitorProps.getProperty("AmazonCognitoIdentityPoolId")).put("MaxResults", 60));
        config.setMetricsConfig(metricsConfig);
        
        config.setPaginationParamName("NextToken");
        config.setPaginationValueXPath("$.NextToken");
        config.setPaginationDetails("ReplaceInPayload");
        config.setMaxPaginationCalls(20);
        // The three counts are marked as aggregated, so each paginated call adds to them rather
        // than replacing the last page.
        config.setAggregatedMetrics("TotalIdentities", "AuthenticatedCount", "UnAuthenticatedCount");
        
        return config;
    }
    
    private AmazonScalarAPIConstants getIdentityPoolRoles(){

        Map<String,String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("AuthenticatedRole", new String[]{"$.Roles.authenticated","getNameFromLastSlash"});
        metricsConfig.put("GuestRole", new String[]{"$.Roles.unauthenticated","getNameFromLastSlash"});
        // RoleMappings is an object keyed by provider rather than an array, which is why it uses a
        // map item count.
        metricsConfig.put("RoleMappingsCount", new String[]{"$.RoleMappings","getJSONMapItemCount"});
        
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("GetIdentityPoolRoles"));
        config.setPayloadBiFunction((configMetrics, monitorProps)->new JSONObject().put("IdentityPoolId", monitorProps.getProperty("AmazonCognitoIdentityPoolId")));
        config.setMetricsConfig(metricsConfig);
        
        return config;
    }
    
    private AmazonTabularAPIConstants getIdentities(){
        
        // The row limit is read from global configuration, and "100" is stored as the default when
        // the key is absent.
        Integer maxIdentities = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.cognito.identity.pool.identities.max.total.records", "100"), false);
        // A missing, zero or negative value falls back to 100, and larger values are capped at
        // 1000. For example, "250" stays 250, "5000" becomes 1000 and "0" becomes 100.
        maxIdentities = maxIdentities != null && maxIdentities > 0 ? Math.min(maxIdentities, 1000) : 100;
        
        Map<String,String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("IdentityId",new String[]{"IdentityId",""});
        tableValues.put("Logins",new String[]{"Logins",""});
        tableValues.put("CreationDate",new String[]{"CreationDate","convertJsTimestampToDate"});
        tableValues.put("LastModifiedDate",new String[]{"LastModifiedDate","convertJsTimestampToDate"});
        
        AmazonTabularAPIConstants config = new AmazonTabularAPIConstants();
        config.setSource(AmazonCustomTypes.LIST_API);
        config.setListAPIServiceName(getServiceName());
        config.setListAPIURI("/");
        config.setListAPIMethodName("POST");
        config.setHeadersForListAPI(getMonitorHeaders("ListIdentities"));
        // Unlike the count call, this one sets HideDisabled, so the table can hold fewer rows than
        // TotalIdentities reports.
        config.setPayloadBiFunction((configMetrics, monitorProps)->new JSONObject().put("IdentityPoolId", monitorProps.getProperty("AmazonCognitoIdentityPoolId")).put("HideDisabled", true).put("MaxResults", 60));
        
        config.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        config.setSourceNodeName("$.Identities[*]");
        config.setTableValuesConfig(tableValues);
        
        config.setTableHeaders(tableValues.keySet());
        // IdentityId is unique per identity, which makes it the row key.
        config.setPrimaryColumn("IdentityId");
        
        config.setPaginationParamName("NextToken");
        config.setPaginationValueXPath("$.NextToken");
        config.setPaginationDetails("ReplaceInPayload");
        config.setMaxTableRecords(maxIdentities);
        
        return config;
    }
    
    private AmazonTabularAPIConstants getIdentityProviders(){
        
        Integer maxIdentityProviders = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.cognito.identity.pool.identity.providers.max.total.records", "100"), false);
        maxIdentityProviders = maxIdentityProviders != null && maxIdentityProviders > 0 ? Math.min(maxIdentityProviders, 1000) : 100;
        
        Map<String,String[]> tableValues = new LinkedHashMap<>();
        // The key column is derived from the provider record through a named converter, because
        // one provider name can appear with several client ids.
        tableValues.put("ProviderName_ClientID",new String[]{"ProviderName", "getCognitoIdentityProviderCompositeKey"});
        tableValues.put("ProviderName",new String[]{"ProviderName",""});
        tableValues.put("ClientId",new String[]{"ClientId",""});
        tableValues.put("ServerSideTokenCheck",new String[]{"ServerSideTokenCheck","setEnabledDisabledForBoolean"});
        
        AmazonTabularAPIConstants config = new AmazonTabularAPIConstants();
        // Rows come from the DescribeIdentityPool response already fetched for the monitor. No
        // extra request is made, which is why no pagination is set here.
        config.setSource(AmazonCustomTypes.GET_API);
        config.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        config.setSourceNodeName("$.CognitoIdentityProviders[*]");
        config.setTableValuesConfig(tableValues);
        
        config.setTableHeaders(tableValues.keySet());
        // Uses the composite column as the key, so two entries that share a provider name still
        // give separate rows.
        config.setPrimaryColumn("ProviderName_ClientID");
        config.setMaxTableRecords(maxIdentityProviders);
        
        return config;
    }
    
    public APIRequests getAPIRequestObjectForListAPI() {
        // Lists pools 60 at a time, and later pages follow the NextToken rule set in the
        // constructor.
        APIRequests request =  new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListIdentityPools"), queryParameters, getListApiUri());
        request.setResponseType(getResponseType());
        request.setPayload(new JSONObject().put("MaxResults", 60));
        return request;
    }
    
    public APIRequests getAPIRequestObjectForGetAPI(Object[] params) {
        APIRequests request = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeIdentityPool"), queryParameters, getGetApiUri());
        request.setResponseType(getResponseType());
        // Only the first element of params is used, as the pool id, so callers must pass at least
        // one element.
        request.setPayload(new JSONObject().put("IdentityPoolId", params[0]));
        return request;
    }

    /* return monitor specific headers */
    private static SortedMap<String, String> getMonitorHeaders(String operation) {
        // A TreeMap keeps header names sorted, and lowercase names match the canonical header form
        // that AWS request signing uses.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("content-type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", TARGET_PREFIX + operation);
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accType) {
        // Cognito identity pools are offered for every account type.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties amazonProps) {
        // Returns null instead of a fallback region, so no default region is supplied for this
        // service.
        return null;
    }
    
}
