/*
 * Holds the lookup data for Azure API Management service monitoring: the resource path template,
 * the api-version query, the config metric mapping, the state metric details and the metric group
 * names. Callers read everything through static getters. Only getConfigMetricMapping and
 * getStateMetricValueDetails build new objects per call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAPIManagementServiceConstants {

    /**
     * Starts with ?, so it follows GET_API directly as the query part.
     */
    public static final String API_VERSION = "?api-version=2022-08-01";
    /**
     * Placeholders {0}, {1} and {2} fill the subscription, resource group and service name
     * segments.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ApiManagement/service/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * The local map is new on each call despite its constant-style name. Every value array holds a
     * path, a converter name (empty for none) and "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServiceProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServicePublisherName", new String[]{"$.properties.publisherName", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServiceTargetProvisioningState", new String[]{"$.properties.targetProvisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServiceCreatedAtUtc", new String[]{"$.properties.createdAtUtc", "convertZuluToLocalDate", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServiceVirtualNetworkType", new String[]{"$.properties.virtualNetworkType", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServicePublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServicePlatformVersion", new String[]{"$.properties.platformVersion", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementServiceLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        // These two SKU keys drop the word Service that the other keys use, so lookups must use
        // them exactly as written.
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementSKUName", new String[]{"$.sku.name", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAPIManagementSKUCapacity", new String[]{"$.sku.capacity", "", "false"});
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Two platform metric groups, held in a fixed-size list.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
            "AzureAPIManagementServicePlatformMetrics1",
            "AzureAPIManagementServicePlatformMetrics2"
    );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * AzureAPIManagementServiceProvisioningState matches a key in getConfigMetricMapping. The
     * label comes from a storage provisioning-state resource key, and the reference value is
     * Succeeded.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureAPIManagementServiceProvisioningState",
            FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),
            "Succeeded"};
    }

    /**
     * Stays empty; the getter returns this same list instance.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
