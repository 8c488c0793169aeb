package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an Azure SignalR service for the monitoring code: where to fetch it, which JSONPath
 * fields become configuration values and how, three platform metric groups, and a state check
 * built on the resourceStopped flag rather than provisioning state.
 */
public class AzureSignalRConstants {
    public static final String API_VERSION = "?api-version=2024-03-01";

    /**
     * The placeholders are filled with the subscription, the resource group and the SignalR
     * resource name, in that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.SignalRService/signalR/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureSignalRProvisioningState", new String[]{"$.properties.provisioningState","",           "false" });
        // This is the entry the state check uses. Its expected value, Enabled, is one of the two
        // words in this conversion's name, not the raw boolean found in the response.
        CONFIG_METRIC_MAPPING.put("AzureSignalRResourceStopped", new String[]{"$.properties.resourceStopped","mapTrueToDisabledFalseToEnabled",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRHostName", new String[]{"$.properties.hostName","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRPublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRVersion", new String[]{"$.properties.version","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRSKU", new String[]{"$.sku.name","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRSKUTier", new String[]{"$.sku.tier","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRSKUCapacity", new String[]{"$.sku.capacity","",           "false" });
        CONFIG_METRIC_MAPPING.put("AzureSignalRLocation", new String[]{"$.location","convertToRegionalDisplayName",           "false" });
        // The creation time comes from systemData rather than properties, and is then converted
        // from a Zulu timestamp.
        CONFIG_METRIC_MAPPING.put("AzureSignalRCreatedAt", new String[]{"$.systemData.createdAt","convertZuluToLocalDate",           "false" });
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Three group names are held in a fixed-size list, so callers cannot add or remove entries.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureSignalRPlatformMetrics1", "AzureSignalRPlatformMetrics2", "AzureSignalRPlatformMetrics3");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The key matches the AzureSignalRResourceStopped mapping entry, the label is resolved through
     * FormatUtil on each call, and Enabled is the value expected.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureSignalRResourceStopped", FormatUtil.getString("am.azure.redis.server.keys.resourcestate"),"Enabled"};
    }

    /**
     * This list starts empty and is shared and mutable, so any change is seen by every caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES =new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
