/*
 * Describes how to monitor one OCI API Gateway deployment by filling the inherited fields of
 * OracleCloudFWConstants in the constructor. It sets the apigateway host parts, the list and get
 * paths, the lifecycle state metric and JSONPath mappings for configuration attributes. It also
 * registers five data collection groups with their numbered metric groups, placeholder tags,
 * monitor configuration headers and a Routes table. The constructor makes no API calls and
 * computes nothing except one localized label lookup through FormatUtil.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudAPIDeploymentConstants extends OracleCloudFWConstants{
    
    /**
     * Every setting is written into inherited collections with put or add and none is created
     * here, so the base constructor must already have created them. Otherwise the first put throws
     * a NullPointerException.
     */
    public OracleCloudAPIDeploymentConstants() {
        // The prefix and suffix bracket the region name in the public endpoint host, giving
        // apigateway.<region>.oci.oraclecloud.com.
        this.serviceHostPrefix = "apigateway.";
        this.serviceHostSuffix = ".oci.oraclecloud.com";
        // The {0} in the list path takes a compartment identifier, as its query parameter name
        // shows, while the {0} in the get path takes one deployment id.
        this.listAPIPath = "/20190501/deployments?compartmentId={0}";
        this.getAPIPath = "/20190501/deployments/{0}";
        // The first entry must stay equal to the LifecycleState key registered in
        // configurationMetrics below, the second is the localized label and the third is the
        // literal ACTIVE.
        this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE" };
        // Arrays.asList returns a fixed-size list, so adding another terminal state means
        // replacing this list, since calling add on it throws UnsupportedOperationException.
        this.terminalStates = Arrays.asList("DELETED");
        
        // Each entry maps a metric name to a JSONPath expression into the deployment JSON plus a
        // conversion name, left empty where the value is taken as is.
        configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
        configurationMetrics.put("APIDeploymentOCID", new String[] { "$.id", "" });
        configurationMetrics.put("GatewayOCID", new String[] { "$.gatewayId", "" });
        configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
        configurationMetrics.put("PathPrefix", new String[] { "$.pathPrefix", "" });
        configurationMetrics.put("Endpoint", new String[] { "$.endpoint", "" });
        // Yes/no conversion is used for the authentication and mutual TLS flags, while the CORS
        // credentials flag and both logging flags use the enabled/disabled one.
        configurationMetrics.put("AnonymousAccessAllowed", new String[] { "$.specification.requestPolicies.authentication.isAnonymousAccessAllowed", "setYesNoForBoolean"});
        configurationMetrics.put("ClientCertificateRequired", new String[] { "$.specification.requestPolicies.mutualTls.isVerifiedCertificateRequired", "setYesNoForBoolean"});
        // allowedSans and allowedOrigins are arrays, which is why both use joinList rather than an
        // empty conversion.
        configurationMetrics.put("AllowedSANs", new String[] { "$.specification.requestPolicies.mutualTls.allowedSans", "joinList"});
        configurationMetrics.put("CORSAllowedOrigins", new String[] { "$.specification.requestPolicies.cors.allowedOrigins", "joinList"});
        configurationMetrics.put("CORSAllowCredentials", new String[] { "$.specification.requestPolicies.cors.isAllowCredentialsEnabled", "setEnabledDisabledForBoolean"});        
        configurationMetrics.put("CORSMaxAge", new String[] { "$.specification.requestPolicies.cors.maxAgeInSeconds", "" });
        configurationMetrics.put("RateLimitKey", new String[] { "$.specification.requestPolicies.rateLimiting.rateKey", "" });
        configurationMetrics.put("RateLimit", new String[] { "$.specification.requestPolicies.rateLimiting.rateInRequestsPerSecond", "" });
        configurationMetrics.put("AccessLog", new String[] { "$.specification.loggingPolicies.accessLog.isEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("ExecutionLog", new String[] { "$.specification.loggingPolicies.executionLog.isEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("ExecutionLogLevel", new String[] { "$.specification.loggingPolicies.executionLog.logLevel", "" });
        // Both timestamps pass through parseDate, unlike the other scalar fields, which are taken
        // as they are.
        configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] { "$.timeUpdated", "parseDate"});
        configurationMetrics.put("LifecycleDetails", new String[] { "$.lifecycleDetails", "" });
        
        // Each group name goes into dcComponentGroupNames and is keyed in dcComponentMetricGroups
        // to its metric group names, each formed as the group constant plus 1 to N. N is 5 for
        // methods, 8 for status, 11 for backend, 16 for latency and 4 for response cache. A name
        // added without a matching put has no entry in the map.
        dcComponentGroupNames.add(DCC_METHOD_STATISTICS);
        dcComponentMetricGroups.put(DCC_METHOD_STATISTICS,
                Arrays.asList("OracleCloudAPIDeploymentMethodStatistics1", "OracleCloudAPIDeploymentMethodStatistics2", "OracleCloudAPIDeploymentMethodStatistics3", "OracleCloudAPIDeploymentMethodStatistics4", "OracleCloudAPIDeploymentMethodStatistics5"));        
        
        dcComponentGroupNames.add(DCC_STATUS_STATISTICS);
        dcComponentMetricGroups.put(DCC_STATUS_STATISTICS,
                Arrays.asList("OracleCloudAPIDeploymentStatusStatistics1", "OracleCloudAPIDeploymentStatusStatistics2", "OracleCloudAPIDeploymentStatusStatistics3", "OracleCloudAPIDeploymentStatusStatistics4", "OracleCloudAPIDeploymentStatusStatistics5", "OracleCloudAPIDeploymentStatusStatistics6", "OracleCloudAPIDeploymentStatusStatistics7", "OracleCloudAPIDeploymentStatusStatistics8"));
        
        dcComponentGroupNames.add(DCC_BACKEND_STATISTICS);
        dcComponentMetricGroups.put(DCC_BACKEND_STATISTICS,
                Arrays.asList("OracleCloudAPIDeploymentBackendStatistics1", "OracleCloudAPIDeploymentBackendStatistics2", "OracleCloudAPIDeploymentBackendStatistics3", "OracleCloudAPIDeploymentBackendStatistics4", "OracleCloudAPIDeploymentBackendStatistics5", "OracleCloudAPIDeploymentBackendStatistics6", "OracleCloudAPIDeploymentBackendStatistics7", "OracleCloudAPIDeploymentBackendStatistics8", "OracleCloudAPIDeploymentBackendStatistics9", "OracleCloudAPIDeploymentBackendStatistics10", "OracleCloudAPIDeploymentBackendStatistics11"));        
        
        dcComponentGroupNames.add(DCC_LATENCY_STATISTICS);
        dcComponentMetricGroups.put(DCC_LATENCY_STATISTICS,
                Arrays.asList("OracleCloudAPIDeploymentLatencyStatistics1", "OracleCloudAPIDeploymentLatencyStatistics2", "OracleCloudAPIDeploymentLatencyStatistics3", "OracleCloudAPIDeploymentLatencyStatistics4", "OracleCloudAPIDeploymentLatencyStatistics5", "OracleCloudAPIDeploymentLatencyStatistics6", "OracleCloudAPIDeploymentLatencyStatistics7", "OracleCloudAPIDeploymentLatencyStatistics8", "OracleCloudAPIDeploymentLatencyStatistics9", "OracleCloudAPIDeploymentLatencyStatistics10", "OracleCloudAPIDeploymentLatencyStatistics11", "OracleCloudAPIDeploymentLatencyStatistics12", "OracleCloudAPIDeploymentLatencyStatistics13", "OracleCloudAPIDeploymentLatencyStatistics14", "OracleCloudAPIDeploymentLatencyStatistics15", "OracleCloudAPIDeploymentLatencyStatistics16"));
        
        dcComponentGroupNames.add(DCC_RESPONSE_CACHE_STATISTICS);
        dcComponentMetricGroups.put(DCC_RESPONSE_CACHE_STATISTICS,
                Arrays.asList("OracleCloudAPIDeploymentResponseCacheStatistics1", "OracleCloudAPIDeploymentResponseCacheStatistics2", "OracleCloudAPIDeploymentResponseCacheStatistics3", "OracleCloudAPIDeploymentResponseCacheStatistics4"));
        
        // Each ##tag## is mapped to the JSON field that supplies its value; id and compartmentId
        // are the same fields read by the APIDeploymentOCID and CompartmentOCID paths above.
        this.replaceTagMappings.put("##apiDeploymentOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
        
        // Each header maps to a pair of source field and source kind. JSON_PATH rows read a field
        // from the deployment JSON, and the REGION and COMPARTMENT rows name their kind in both
        // slots. Resource Name and the deployment ID argument both read id.
        this.monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
        this.monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
        this.monitorCONFHeaders.put("@Argument-OracleCloudAPIDeploymentID", new Object[] { "id", "JSON_PATH" });
        this.monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });
        
        // Route rows come from the GET_API source at specification.routes, the same specification
        // block the policy paths above read, and RoutePath is the column that identifies each row.
        OracleCloudFWTabularConstants routesTable = new OracleCloudFWTabularConstants();
        routesTable.setTableName("Routes");
        routesTable.setSource("GET_API");
        routesTable.setSourceNodeName("specification.routes");
        routesTable.setPrimaryColumn("RoutePath");
        
        // LinkedHashMap keeps the columns in insertion order, and the field names are written
        // without the $. prefix used by the configuration paths.
        Map<String, String[]> routeCols = new LinkedHashMap<>();
        routeCols.put("RoutePath", new String [] {"path", ""});
        routeCols.put("RouteMethods", new String [] {"methods", "joinList"});
        routesTable.setTableValuesConfig(routeCols);
        
        tabularMetrics.put("Routes", routesTable);
    }
    
    /**
     * These are compile-time string constants, so the constructor above can use them even though
     * they are declared after it.
     */
    public static final String DCC_METHOD_STATISTICS = "OracleCloudAPIDeploymentMethodStatistics";
    public static final String DCC_STATUS_STATISTICS = "OracleCloudAPIDeploymentStatusStatistics";
    public static final String DCC_BACKEND_STATISTICS = "OracleCloudAPIDeploymentBackendStatistics";
    public static final String DCC_LATENCY_STATISTICS = "OracleCloudAPIDeploymentLatencyStatistics";
    public static final String DCC_RESPONSE_CACHE_STATISTICS = "OracleCloudAPIDeploymentResponseCacheStatistics";
}
