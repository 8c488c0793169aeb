/*
 * Supplies fixed settings for monitoring an Azure private link service: a resource path template
 * and API version query, configuration metrics read by JSONPath, one metric group name and the
 * provisioning-state details. Most entries read the IP configuration marked primary. Each entry
 * pairs its path with a named transform step that turns the raw JSON result into the stored value.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePrivateLinkServiceConstants {

    final public static String API_VERSION = "?api-version=2023-09-01";

    final public static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/privateLinkServices/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Each value holds the JSONPath expression, a named transform step (empty for none) and a flag
     * that is "false" in every entry; a new map is built on each call.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("Alias", new String[]{"$.properties.alias", "", "false"});
        CONFIG_METRIC_MAPPING.put("NoOfPEConnections", new String[]{"$.properties.privateEndpointConnections.length()", "", "false"});
        // The boolean enableProxyProtocol is passed through the step named mapTrueToYesFalseToNo
        // rather than stored as is.
        CONFIG_METRIC_MAPPING.put("ProxyProtocolEnabled", new String[]{"$.properties.enableProxyProtocol", "mapTrueToYesFalseToNo", "false"});
        // The filter keeps only IP configurations whose properties.primary is true, and a JSONPath
        // filter yields a list even for a single match, so these entries pair it with a step named
        // for removing brackets and quotes.
        CONFIG_METRIC_MAPPING.put("IPConfigurationName", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].name", "removeSquareBracketsAndQuotes", "false"});
        CONFIG_METRIC_MAPPING.put("IPProvisioningState", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.provisioningState", "removeSquareBracketsAndQuotes", "false"});
        CONFIG_METRIC_MAPPING.put("PrivateIPAddress", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAddress", "removeSquareBracketsAndQuotes", "false"});
        CONFIG_METRIC_MAPPING.put("PrivateIPAddressVersion", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAddressVersion", "removeSquareBracketsAndQuotes", "false"});
        CONFIG_METRIC_MAPPING.put("PrivateIPAllocationMethod", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.privateIPAllocationMethod", "removeSquareBracketsAndQuotes", "false"});
        // VirtualNetwork and SubnetName both read the primary configuration's subnet ID and differ
        // only in the parsing step named.
        CONFIG_METRIC_MAPPING.put("VirtualNetwork", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.subnet.id", "stripBracketQuoteAndParseVNetName", "false"});
        CONFIG_METRIC_MAPPING.put("SubnetName", new String[]{"$.properties.ipConfigurations[?(@.properties.primary == true)].properties.subnet.id", "stripBracketQuoteAndParseLastName", "false"});

        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzurePrivateLinkServicePlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Element 0 is the ProvisioningState config key, element 1 its localized display name and
     * element 2 the value "Succeeded"; each call builds a new array.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    /**
     * Empty and mutable; the getter returns this list itself, so additions are shared by all
     * callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
