/*
 * Gives the request path, api-version, response mapping, metric group and provisioning-state check
 * for an Azure Firewall. The mapping values are bare JSON paths. Several of them read the first IP
 * configuration, and two pairs of keys read the same field. The state check uses
 * PERF_ATTRIBUTE_NAME, a label resolved at class load and the expected value "Succeeded".
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureFirewallConstants {

    public static final String API_VERSION = "?api-version=2023-05-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/azureFirewalls/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // New map per call with nine keys but only seven distinct paths.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureFirewallLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("AzureFirewallProvisioningState", "$.properties.provisioningState");
        // The SKU sits under properties here, not at the top level as in the other resource
        // mappings.
        CONFIG_METRIC_MAPPING.put("AzureFirewallSKU", "$.properties.sku.tier");
        CONFIG_METRIC_MAPPING.put("AzureFirewallThreatIntelligenceMode", "$.properties.threatIntelMode");
        // Only the first ipConfigurations entry is read; any later entries are ignored.
        CONFIG_METRIC_MAPPING.put("AzureFirewallPrivateIPAddress", "$.properties.ipConfigurations[0].properties.privateIPAddress");
        CONFIG_METRIC_MAPPING.put("AzureFirewallPublicIPAddress", "$.properties.ipConfigurations[0].properties.publicIPAddress.id");
        // Same path as AzureFirewallPublicIPAddress, so both keys receive the same full public IP
        // resource id from this map.
        CONFIG_METRIC_MAPPING.put("AzureFirewallPublicIPAddressResourceName", "$.properties.ipConfigurations[0].properties.publicIPAddress.id");
        CONFIG_METRIC_MAPPING.put("AzureFirewallVirtualNetwork", "$.properties.ipConfigurations[0].properties.subnet.id");
        // Same path as AzureFirewallVirtualNetwork; both keys get the whole subnet resource id.
        CONFIG_METRIC_MAPPING.put("AzureFirewallSubnet", "$.properties.ipConfigurations[0].properties.subnet.id");
        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureFirewallMetrics"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * Must equal the provisioning-state mapping key above.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureFirewallProvisioningState";
    public static String getPerfAttributeName() {return PERF_ATTRIBUTE_NAME;}

    /**
     * Resolved once at class initialisation.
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
     * Always returns a new empty map, so lookups for any group get null.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Shared empty list returned by the getter.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
