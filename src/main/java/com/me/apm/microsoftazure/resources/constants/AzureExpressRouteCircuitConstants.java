/*
 * Describes how an ExpressRoute circuit is fetched and read. Unlike the Event Hubs classes, its
 * mapping values are bare JSON paths with no converter or flag. The state check is split into an
 * attribute name, a localized label and an expected value. getGroupSpecificData adds per-group
 * settings for one of its four metric groups. A request is the filled GET_API path followed by
 * API_VERSION, and PERF_ATTRIBUTE_NAME ties the state check to one mapping key.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureExpressRouteCircuitConstants {
    public static final String API_VERSION = "?api-version=2023-06-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/expressRouteCircuits/{2}";
    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // Fresh map per call; values are plain JSON paths, so no value conversion is named here,
        // not even for location.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsSKUFamilyBillingModel", "$.sku.family");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsCircuitProvisioningState", "$.properties.circuitProvisioningState");
        // Bandwidth and peering location sit under serviceProviderProperties, one level below
        // properties.
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsBandwidthMBPS", "$.properties.serviceProviderProperties.bandwidthInMbps");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsServiceProviderName", "$.properties.serviceProviderProperties.serviceProviderName");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsServiceProviderProvisioningState", "$.properties.serviceProviderProvisioningState");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsAllowClassicOperations", "$.properties.allowClassicOperations");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsPeeringLocation", "$.properties.serviceProviderProperties.peeringLocation");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsSKUTier", "$.sku.tier");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsServiceKey", "$.properties.serviceKey");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsGlobalReachEnabled", "$.properties.globalReachEnabled");
        CONFIG_METRIC_MAPPING.put("AzureExpressRouteCircuitsLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Four groups in a fixed-size list; two of them are peering-type groups rather than numbered
     * platform groups.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureExpressRouteCircuitsPlatformMetrics1", "AzureExpressRouteCircuitsPlatformMetrics2", "AzureExpressRouteCircuitsPeeringTypePrivate", "AzureExpressRouteCircuitsPeeringTypeMicrosoft"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * Must equal the CircuitProvisioningState mapping key so the state check reads the right
     * attribute.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureExpressRouteCircuitsCircuitProvisioningState";
    public static String getPerfAttributeName() {return PERF_ATTRIBUTE_NAME;}
    /**
     * The FormatUtil lookup runs once when the class initialises, and the result stays fixed
     * afterwards.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.azure.express.route.circuits.circuitprovisioningstate");
    /**
     * The expected value is "Enabled" here, where the provisioning-state checks in the sibling
     * classes expect "Succeeded".
     */
    public static final String STATE_METRIC_VALUE = "Enabled";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    /**
     * Built fresh per call. Only AzureExpressRouteCircuitsPlatformMetrics2 has an entry, so
     * Map.get for any other group returns null.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, String> map1 = new HashMap<>();
        // An ISO-8601 duration of five minutes.
        map1.put("TimeInterval", "PT5M");
        map1.put("PollInterval", "10");

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureExpressRouteCircuitsPlatformMetrics2", map1);
        return GROUP_SPECIFIC_DATA;
    }
    /**
     * Empty, and shared by every caller through the getter.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
