package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an Azure Route Server, which the API reaches as a Microsoft.Network virtual hub. The
 * same shape as the other constants classes is used: a path template, a version suffix, a fresh
 * JSONPath mapping per call, the platform metric group and a provisioning-state check.
 */
public class AzureRouteServerConstants {
    public static final String API_VERSION = "?api-version=2026-01-01";

    /**
     * Index 0 is the subscription, 1 is the resource group and 2 is the virtual hub name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/virtualHubs/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        // Every key carries the AzureRouteServer prefix, and getStateMetricValueDetails refers to
        // this first entry by that full name.
        CONFIG_METRIC_MAPPING.put("AzureRouteServerProvisioningState", new String[]{"$.properties.provisioningState","",           "false"});
        CONFIG_METRIC_MAPPING.put("AzureRouteServerLocation", new String[]{"$.location","convertToRegionalDisplayName",           "false"});
        // The SKU is read from under properties, not from a top-level sku object as in the Relay
        // mapping.
        CONFIG_METRIC_MAPPING.put("AzureRouteServerConfigSku", new String[]{"$.properties.sku","",           "false"});
        CONFIG_METRIC_MAPPING.put("AzureRouteServerRoutingState", new String[]{"$.properties.routingState","",           "false"});
        // The boolean flag goes through a named conversion so that it is not shown as a raw true
        // or false.
        CONFIG_METRIC_MAPPING.put("AzureRouteServerAllowBranchToBranchTraffic", new String[]{"$.properties.allowBranchToBranchTraffic","mapTrueToEnabledFalseToDisabled",           "false"});
        CONFIG_METRIC_MAPPING.put("AzureRouteServerHubRoutingPreference", new String[]{"$.properties.hubRoutingPreference","",           "false"});
        return CONFIG_METRIC_MAPPING;
    }

    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureRouteServerProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureRouteServerPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * A shared mutable list that is left empty here; adding to it changes what every caller of the
     * getter sees.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES =new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
