/*
 * Describes the fetch and read of a Front Door or CDN profile under the CDN provider. It covers
 * five top-level and properties fields, four metric groups, a provisioning-state check against
 * "Succeeded" and no per-group settings. A request joins the filled GET_API path and API_VERSION.
 * PERF_ATTRIBUTE_NAME names the mapping key whose value is checked.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureFrontDoorAndCDNProfileConstants {
    public static final String API_VERSION = "?api-version=2023-05-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.cdn/profiles/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // New map per call holding bare JSON paths only.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileResourceState", "$.properties.resourceState");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileKind", "$.kind");
        // Kind and SKU name are top-level fields, not under properties.
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileSKU", "$.sku.name");
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Fixed-size list of four group names; add and remove throw.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureFrontDoorAndCDNProfilePlatformMetrics1", "AzureFrontDoorAndCDNProfilePlatformMetrics2", "AzureFrontDoorAndCDNProfilePlatformMetrics3", "AzureFrontDoorAndCDNProfilePlatformMetrics4"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * Must equal the provisioning-state mapping key.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureFrontDoorAndCDNProfileProvisioningState";
    public static String getPerfAttributeName() {return PERF_ATTRIBUTE_NAME;}
    /**
     * Looked up once at class initialisation.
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
     * Always a new empty map, so no group has extra settings.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        return GROUP_SPECIFIC_DATA;
    }
    /**
     * Same shared empty instance on every call.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }


}
