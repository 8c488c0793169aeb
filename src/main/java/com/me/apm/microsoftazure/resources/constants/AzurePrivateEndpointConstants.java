/*
 * Supplies fixed settings for monitoring an Azure private endpoint: a resource path template with
 * its API version query, a table of configuration metrics, one metric group name and the
 * provisioning-state details. Each config entry is a three-element array that pairs a JSONPath
 * expression with a named transform step and a flag, rather than a bare path.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePrivateEndpointConstants {

    final public static String API_VERSION = "?api-version=2023-09-01";

    final public static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/privateEndpoints/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Element 0 is the JSONPath, element 1 names a transform step (empty for none), and element 2
     * is "false" in every entry; a new map is built on each call.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        // VirtualNetwork and Subnet read the same subnet ID and differ only in the transform named
        // in element 1.
        CONFIG_METRIC_MAPPING.put("VirtualNetwork", new String[]{"$.properties.subnet.id", "extractVNetNameFromResourceID", "false"});
        CONFIG_METRIC_MAPPING.put("Subnet", new String[]{"$.properties.subnet.id", "getLastIndexOfForwardSlash", "false"});
        CONFIG_METRIC_MAPPING.put("NetworkInterface", new String[]{"$.properties.customNetworkInterfaceName", "", "false"});
        CONFIG_METRIC_MAPPING.put("NoOfPLSConnections", new String[]{"$.properties.privateLinkServiceConnections.length()", "", "false"});  // To Count the Array Size
        CONFIG_METRIC_MAPPING.put("NoOfManualPLSConnections", new String[]{"$.properties.manualPrivateLinkServiceConnections.length()", "", "false"});

        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzurePrivateEndpointPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Element 0 is the ProvisioningState key from the config mapping, element 1 its localized
     * display name and element 2 the value "Succeeded"; each call builds a new array and repeats
     * the lookup.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
