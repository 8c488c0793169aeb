/*
 * Holds the settings for monitoring an Azure Notification Hub: the REST path and API version, two
 * configuration attributes, six framework metric groups and four DCC component groups. Unlike the
 * other constants classes here, each configuration mapping value is a three-element array rather
 * than a bare JSONPath string.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureNotificationHubConstants {
    
    public static final String API_VERSION = "?api-version=2017-04-01";
    /**
     * Placeholders: {0} is the subscription, {1} the resource group, {2} the namespace and {3} the
     * notification hub.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.NotificationHubs/namespaces/{2}/notificationHubs/{3}";

    public static String getAPIVersion(){
        return AzureNotificationHubConstants.API_VERSION;
    }

    public static String getAPI(){
        return AzureNotificationHubConstants.GET_API;
    }

    /**
     * Each array holds the JSONPath first, then either the name convertToRegionalDisplayName or an
     * empty string, then the string false in both entries.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        final Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureNotificationHubLocation", new String[] {"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNotificationHubDailyMaxActiveDevices", new String[] {"$.properties.dailyMaxActiveDevices", "", "false"});
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Returns a new array of three empty strings on each call, matching the three-element shape of
     * the mapping values.
     */
    public static String[] getStateMetricValueDetails(){
        return new String[] {"", "", ""};
    }
    
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureNotificationHubCoreMetrics1",
        "AzureNotificationHubCoreMetrics2",
        "AzureNotificationHubWns1",
        "AzureNotificationHubApns1",
        "AzureNotificationHubGcm1",
        "AzureNotificationHubMpns1"
    );
    
    public static List<String> getFrameworkGroupNames(){
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The four DCC names equal four of the framework group names with their trailing 1 removed.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = Arrays.asList(
        "AzureNotificationHubWns",
        "AzureNotificationHubApns",
        "AzureNotificationHubGcm",
        "AzureNotificationHubMpns"
    );
    public static List<String> getDCCComponentsGroupNames(){
        return DCC_COMPONENTS_GROUP_NAMES;
    }
    
}
