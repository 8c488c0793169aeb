/*
 * Holds the fixed values used to address and read an Azure Functions site resource
 * (Microsoft.Web/sites). It provides a resource path template with an api-version suffix, a map
 * from display keys to fields of the response, and the names of the metric groups. It also
 * provides per-group polling settings and the attribute and value used for the state check. The
 * getters return either static fields, which are set once when the class initializes, or maps that
 * are rebuilt on every call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureFunctionsConstants {
    public static final String API_VERSION = "?api-version=2022-03-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";
    
    /**
     * The suffix carries its own leading "?", so it can be joined straight onto the filled-in path
     * with no separator.
     */
    public static String getAPIVersion() {
        return API_VERSION;
    }

    /**
     * The numbered placeholders sit where the path takes the subscription, the resource group and
     * the site name, in that order.
     */
    public static String getAPI() {
        return GET_API;
    }

    /**
     * Builds a new HashMap on each call, so a caller can change it without affecting other
     * callers. Each value is a dotted field path with no "$." prefix. The exception is
     * FunctionAppVersion, which holds a "$."-rooted concat of the linuxFxVersion and
     * windowsFxVersion fields.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> config_metric_mapping = new HashMap<>();
        config_metric_mapping.put("AzureFunctionsRepositorySiteName", "properties.repositorySiteName");
        config_metric_mapping.put("AzureFunctionsWebappkind", "kind");
        config_metric_mapping.put("AzureFunctionsFTPUserName", "properties.ftpUsername");
        config_metric_mapping.put("AzureFunctionsFTPHostName", "properties.ftpsHostName");
        config_metric_mapping.put("AzureFunctionsAcceptOnlyHTTPsRequests", "properties.httpsOnly");
        config_metric_mapping.put("AzureFunctionsMemorytimequotaDaily", "properties.dailyMemoryTimeQuota");
        config_metric_mapping.put("AzureFunctionsContainersize", "properties.containerSize");
        config_metric_mapping.put("AzureFunctionsDefaultHostName", "properties.defaultHostName");
        config_metric_mapping.put("AzureFunctionsVNetContentSharing", "properties.vnetContentShareEnabled");
        // AzureFunctionsPlanName and AzureFunctionsServerFarmID both read the same source field,
        // properties.serverFarmId.
        config_metric_mapping.put("AzureFunctionsPlanName", "properties.serverFarmId");
        config_metric_mapping.put("AzureFunctionsWebAppAvailbilitystate", "properties.availabilityState");
        config_metric_mapping.put("AzureFunctionsWebAppstate", "properties.state");
        config_metric_mapping.put("AzureFunctionsLastModifiedTime", "properties.lastModifiedTimeUtc");
        config_metric_mapping.put("AzureFunctionsWebAppUsage", "properties.usageState");
        config_metric_mapping.put("AzureFunctionsServerFarmID", "properties.serverFarmId");
        config_metric_mapping.put("AzureFunctionsPublicAccess", "properties.publicNetworkAccess");
        config_metric_mapping.put("FunctionAppVersion", "$.concat($.properties.siteConfig.linuxFxVersion,$.properties.siteConfig.windowsFxVersion)");
        config_metric_mapping.put("AzureFunctionsNumberOfWorkers", "properties.siteConfig.numberOfWorkers");
        config_metric_mapping.put("AzureFunctionsWebAppEnabled", "properties.enabled");

        config_metric_mapping.put("AzureFunctionsLocation", "location");
        config_metric_mapping.put("Reserved", "properties.reserved");
        return config_metric_mapping;
    }

    /**
     * Returns the shared Arrays.asList list itself, which is fixed-size: add or remove throws
     * UnsupportedOperationException, and set would change the list for every caller. The field is
     * declared further down, but static initialization finishes before any call can run.
     */
    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "CommonMetricsGroup1",
        "CommonMetricsGroup2",
        "FileSystemUsageGroup",
        "AdditionalMetrics"
    );

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * Equals the AzureFunctionsWebAppstate key in getConfigMetricMapping, so the two strings must
     * stay identical.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureFunctionsWebAppstate";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    /**
     * FormatUtil.getString is called only once, when the class initializes, and the result is kept
     * for the life of the class.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.azure.functions.server.keys.webappstate");
    public static final String STATE_METRIC_VALUE = "Running";

    /**
     * Rebuilds both maps on every call and fills in only FileSystemUsageGroup, so a get for any
     * other group name returns null. TimeInterval "PT6H" is an ISO-8601 duration of six hours, and
     * PollInterval is stored as the string "720".
     */
    public static Map<String,Map<String,String>> getGroupSpecificData() {
    	 Map<String,String> data = new HashMap<>();         
         data.put("TimeInterval","PT6H");
         data.put("PollInterval","720");
         Map<String,Map<String,String>> groupspecificdata = new HashMap<>(); 
         groupspecificdata.put("FileSystemUsageGroup", data);
    	 return groupspecificdata;
    }
	
    /**
     * Returns a shared, empty and mutable ArrayList, so an add by one caller would be seen by
     * every later caller.
     */
    public static List<String> getDCCComponentsGroupNames(){
    	return DCC_COMPONENTS_GROUP_NAMES;
    }
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
}
