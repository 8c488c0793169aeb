/*
 * Supplies fixed settings for monitoring an Azure public IP address: a resource path template and
 * API version query, JSONPath expressions for its configuration, three metric group names, and the
 * provisioning-state metric with its expected value. Group-specific data is empty, unlike the
 * private DNS zone settings. The map getters build new maps on each call; the list getters return
 * the shared fields.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePublicIPAddressConstants {

    final public static String API_VERSION = "?api-version=2023-06-01";

    /**
     * Placeholders {0}, {1} and {2} take the subscription, resource group and address name, in
     * path order.
     */
    final public static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/publicIPAddresses/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * SKU name and tier come from the top-level sku object and location from the root; the other
     * entries read under properties; a new map is built on each call.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressAssignment", "$.properties.publicIPAllocationMethod");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressVersion", "$.properties.publicIPAddressVersion");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressSKUTier", "$.sku.tier");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressIdleTimeout", "$.properties.idleTimeoutInMinutes");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressIPAddress", "$.properties.ipAddress");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressSKU", "$.sku.name");
        CONFIG_METRIC_MAPPING.put("AzurePublicIPAddressLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzurePublicIPAddressPlatformMetrics1", "AzurePublicIPAddressPlatformMetrics2", "AzurePublicIPAddressPlatformMetrics3");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Equals the provisioning-state key in the config mapping.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzurePublicIPAddressProvisioningState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * FormatUtil is read once, at class initialization.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    /**
     * Returns a new, empty map, so none of the three groups carries extra settings.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();

        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Empty and mutable; the getter returns this list itself, so additions are seen by every
     * caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
