/*
 * Describes how one Azure virtual network is read: the resource path and query suffix for the GET
 * call, a JSONPath for each configuration attribute, and three platform-metric groups. The
 * provisioning-state attribute counts as healthy when it reads Succeeded. Unlike the gateway
 * constants, this class supplies no per-group settings.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureVirtualNetworkConstants {
    /**
     * {0}, {1} and {2} take the subscription id, resource group and network name, following the
     * order of the path segments.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/virtualNetworks/{2}";

    public static final String API_VERSION = "?api-version=2022-11-01";
    
    public static String getAPIVersion() {
	return API_VERSION;
    }
    
    public static String getAPI() {
	return GET_API;
    }
    
    public static Map<String, String> getConfigMetricMapping() {
        // Built fresh on each call. The .length() paths give counts, so a network with two subnets
        // yields 2 for AzureVirtualNetworkSubnetsCount.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkDDoSEnabled", "$.properties.enableDdosProtection");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkAddressPrefixes", "$.properties.addressSpace.addressPrefixes.length()");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkPeeringsCount", "$.properties.virtualNetworkPeerings.length()");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkVMProtectionEnabled", "$.properties.enableVmProtection");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkSubnetsCount", "$.properties.subnets.length()");
        CONFIG_METRIC_MAPPING.put("AzureVirtualNetworkLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
	    "AzureVirtualNetworkPlatformMetrics1",
	    "AzureVirtualNetworkPlatformMetrics2", "AzureVirtualNetworkPlatformMetrics3");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static final String PERF_ATTRIBUTE_NAME = "AzureVirtualNetworkProvisioningState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    public static Map<String, Map<String, String>> getGroupSpecificData() {
        // Returns null instead of an empty map, so a caller must null-check before reading any
        // group settings.
        return null;
    }

    /**
     * Empty list, shared by every caller of the getter.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
	return DCC_COMPONENTS_GROUP_NAMES;
    }
}
