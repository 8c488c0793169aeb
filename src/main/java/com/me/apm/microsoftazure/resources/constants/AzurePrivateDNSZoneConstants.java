/*
 * Supplies fixed settings for monitoring an Azure private DNS zone. It holds a resource path
 * template and API version query, JSONPath expressions for configuration values, two metric group
 * names, the provisioning-state metric with its expected value, and per-group polling data. Every
 * member is static. The map getters build a fresh map on each call, while the list getters return
 * the shared field itself.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePrivateDNSZoneConstants {

    final public static String API_VERSION = "?api-version=2018-09-01";

    /**
     * Placeholders {0}, {1} and {2} take the subscription, resource group and zone name, in path
     * order; API_VERSION begins with "?", so it forms the query string when placed after this
     * path.
     */
    final public static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/privateDnsZones/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Keys are metric names and values are JSONPath expressions rooted at the response document;
     * because each call builds a new map, a caller may change it without affecting others.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzurePrivateDNSZoneProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzurePrivateDNSZoneMaxVNetLinks", "$.properties.maxNumberOfVirtualNetworkLinks");
        CONFIG_METRIC_MAPPING.put("AzurePrivateDNSZoneMaxVNetRegistrationLinks", "$.properties.maxNumberOfVirtualNetworkLinksWithRegistration");
        CONFIG_METRIC_MAPPING.put("AzurePrivateDNSZoneMaxRecordSets", "$.properties.maxNumberOfRecordSets");
        CONFIG_METRIC_MAPPING.put("AzurePrivateDNSZoneLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzurePrivateDNSZonePlatformMetrics1", "AzurePrivateDNSZonePlatformMetrics2");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Equals the provisioning-state key in the config mapping.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzurePrivateDNSZoneProvisioningState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * FormatUtil is read once, at class initialization, so later lookups all return the same
     * string.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    public static Map<String, Map<String, String>> getGroupSpecificData() {

        Map<String, String> map1 = new HashMap<>();
        map1.put("TimeInterval", "PT1H");  // No I18N
        map1.put("PollInterval", "120");  // No I18N

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        // Both groups get the same map1 instance, so a change to one group's entries also shows in
        // the other; PT1H is an ISO 8601 duration of one hour.
        GROUP_SPECIFIC_DATA.put("AzurePrivateDNSZonePlatformMetrics1", map1);
        GROUP_SPECIFIC_DATA.put("AzurePrivateDNSZonePlatformMetrics2", map1);

        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Empty and mutable; the getter returns this list itself, so anything added through it is seen
     * by every caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
