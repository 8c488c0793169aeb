/*
 * Holds the fixed request and mapping data for monitoring one Event Grid topic. getAPI supplies a
 * resource path with positional placeholders for subscription, resource group and topic name, and
 * getAPIVersion supplies the query string that follows it. getConfigMetricMapping then names where
 * each attribute sits in the JSON response. getStateMetricValueDetails points back at one of those
 * attribute keys.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureEventGridTopicConstants {

    /**
     * Starts with a question mark so it can be appended directly after the filled-in GET_API path.
     */
    public static final String API_VERSION = "?api-version=2022-06-15";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.EventGrid/topics/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    // attribute name -> {JSON path, value converter, flag}
    public static Map<String, String[]> getConfigMetricMapping() {
        // A new map is built on every call, so a caller may change its copy without affecting
        // later calls; HashMap keeps no fixed key order.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicProvisioningState", new String[] {"$.properties.provisioningState","","false"});
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicEndpoint", new String[] {"$.properties.endpoint","","false"});
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicPublicNetworkAccess", new String[] {"$.properties.publicNetworkAccess","","false"});
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicInputSchema", new String[] {"$.properties.inputSchema","","false"});
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicLocation", new String[] {"$.location","convertToRegionalDisplayName","false"});
        CONFIG_METRIC_MAPPING.put("AzureEventGridTopicResourceGroupName", new String[] {"$.resourceGroup","","false"});

        return CONFIG_METRIC_MAPPING;
    }

    /**
     * An immutable one-element list; add, remove and set on it throw
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureEventGridTopicPlatformMetrics1");
    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }
    /**
     * Returns {attribute key, localized label, expected value}. The key must stay equal to the
     * provisioning-state key of getConfigMetricMapping. The label is looked up through FormatUtil
     * on each call.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{ "AzureEventGridTopicProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    /**
     * Empty, and the getter hands out this same instance, so a change made by any caller is seen
     * by all of them.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    public static List<String> getDCCComponentsGroupNames() {return DCC_COMPONENTS_GROUP_NAMES;}
}
