/*
 * Describes how one Azure virtual network gateway is read. getAPI and getAPIVersion give the
 * resource path and query suffix for the GET call, and getConfigMetricMapping pairs each
 * configuration attribute with a JSONPath into the response. Three platform-metric groups share
 * one settings map from getGroupSpecificData. The provisioning-state attribute also serves as the
 * state check and counts as healthy when it reads Succeeded.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureVNetGatewayConstants {
    /**
     * Positional placeholders {0}, {1} and {2} take the subscription id, resource group and
     * gateway name, in the order of the path segments.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/virtualNetworkGateways/{2}";

    public static final String API_VERSION = "?api-version=2023-05-01";
    
    public static String getAPIVersion() {
	return API_VERSION;
    }
    
    public static String getAPI() {
	return GET_API;
    }
    
    public static Map<String, String> getConfigMetricMapping() {
        // A new map is built on each call, so a caller that edits the result does not change what
        // the next caller gets. Paths ending in .length() yield a count of array entries: two IP
        // configurations give 2.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayVPNType", "$.properties.vpnType");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayIPSecReplayProtectionDisabled", "$.properties.disableIPSecReplayProtection");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayNoofIPConfigurations", "$.properties.ipConfigurations.length()");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayGatewayType", "$.properties.gatewayType");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewaySKUTier", "$.properties.sku.tier");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayEnabledBGP", "$.properties.enableBgp");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayActiveActiveEnabled", "$.properties.activeActive");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewaySKUName", "$.properties.sku.name");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayPrivateIPAddressEnabled", "$.properties.enablePrivateIpAddress");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayBGPRouteTranslationForNatEnabled", "$.properties.enableBgpRouteTranslationForNat");
        CONFIG_METRIC_MAPPING.put("AzureVNetGatewayLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Fixed-size list in the order 1, 3, 2; adding or removing through the getter throws
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
	    "AzureVNetGatewayPlatformMetrics1",
	    "AzureVNetGatewayPlatformMetrics3", "AzureVNetGatewayPlatformMetrics2");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static final String PERF_ATTRIBUTE_NAME = "AzureVNetGatewayProvisioningState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * Resolved once through FormatUtil when the class is loaded, not on each getter call.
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

        // One inner map instance is shared by all three groups, so a change made through any
        // group's entry shows up under the other two. TimeInterval PT5M is an ISO-8601 duration of
        // five minutes.
        Map<String, String> map1 = new HashMap<>();
        map1.put("TimeInterval", "PT5M");
        map1.put("PollInterval", "10");

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureVNetGatewayPlatformMetrics2", map1);
        GROUP_SPECIFIC_DATA.put("AzureVNetGatewayPlatformMetrics1", map1);
        GROUP_SPECIFIC_DATA.put("AzureVNetGatewayPlatformMetrics3", map1);
        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Empty and shared: whatever a caller adds through getDCCComponentsGroupNames is seen by every
     * later caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
	return DCC_COMPONENTS_GROUP_NAMES;
    }
}
