/*
 * Holds lookup data for Azure Analysis Services monitoring: the resource path template, the
 * api-version query, the config metric mapping, the state metric details and two group-name lists.
 * Unlike the other four constants classes here, its DCC component list is not empty.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAnalysisServiceConstants {

    public static final String API_VERSION = "?api-version=2017-08-01";
    /**
     * The placeholders are, in order, the subscription, the resource group and the server name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.AnalysisServices/servers/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Builds a new map per call. Each value is a JSON path, a converter name or an empty string,
     * and "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> configMetricMapping = new HashMap<>();
        configMetricMapping.put("AzureAnalysisServiceProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        configMetricMapping.put("AzureAnalysisServiceLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        configMetricMapping.put("AzureAnalysisServiceSKUName", new String[]{"$.sku.name", "", "false"});
        configMetricMapping.put("AzureAnalysisServiceSKUTier", new String[]{"$.sku.tier", "", "false"});
        configMetricMapping.put("AzureAnalysisServiceSKUCapacity", new String[]{"$.sku.capacity", "", "false"});
        configMetricMapping.put("AzureAnalysisServiceState", new String[]{"$.properties.state", "", "false"});
        configMetricMapping.put("AzureAnalysisServiceServerFullName", new String[]{"$.properties.serverFullName", "", "false"});
        return configMetricMapping;
    }

    /**
     * Uses AzureAnalysisServiceState rather than a provisioning-state key, with the oracle state
     * label key and Succeeded as the reference value.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureAnalysisServiceState",
            FormatUtil.getString("am.webclient.oracle.state"),
            "Succeeded"};
    }

    /**
     * Each entry ends in 1. Usage, Queues and Threads have matching DCC names without the digit;
     * PlatformMetrics has none.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
            "AzureAnalysisServicePlatformMetrics1",
            "AzureAnalysisServiceUsage1",
            "AzureAnalysisServiceQueues1",
            "AzureAnalysisServiceThreads1"
    );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * A fixed-size list that the getter returns as the same instance.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = Arrays.asList(
            "AzureAnalysisServiceUsage",
            "AzureAnalysisServiceQueues",
            "AzureAnalysisServiceThreads");

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
