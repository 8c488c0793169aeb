/*
 * Holds fixed lookup data for an Azure NAT gateway: a resource path template with its API version
 * query, a map from attribute names to JSONPath expressions with optional conversion names, the
 * provisioning-state details, and two group name lists. Each member is static.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureNATGatewayConstants
{
    public static final String API_VERSION = "?api-version=2023-11-01";
    /**
     * The placeholders {0}, {1} and {2} come after subscriptions, resourceGroups and natGateways,
     * in that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/natGateways/{2}";
    /**
     * A singleton list is immutable: add, remove and set all throw UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureNATGatewayPlatformMetrics1");

    public static String getAPIVersion()
    {
        return API_VERSION;
    }

    public static String getAPI()
    {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping()
    {
        // Each call builds a new HashMap. Only the location entry carries a second-element name,
        // and every entry's third element is false.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureNATGatewayProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNATGatewayLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});

        CONFIG_METRIC_MAPPING.put("AzureNATGatewayResourceGuid", new String[]{"$.properties.resourceGuid", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNATGatewayIdleTimeoutInMinutes", new String[]{"$.properties.idleTimeoutInMinutes", "", "false"});

        CONFIG_METRIC_MAPPING.put("AzureNATGatewaySKU", new String[]{"$.sku.name", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNATGatewayPricingTier", new String[]{"$.sku.tier", "", "false"});

        return CONFIG_METRIC_MAPPING;
    }

    public static String[] getStateMetricValueDetails(){
        // Element zero matches the config key read from $.properties.provisioningState, and
        // Succeeded is the expected value returned with it.
        return new String[]{"AzureNATGatewayProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static List<String> getFrameworkGroupNames(){
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The list is empty, mutable and shared through its getter.
     */
    public  static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames(){
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
