/*
 * Holds the request path template, api-version and response mapping for monitoring an Event Hubs
 * cluster, along with its two metric group names and the provisioning-state check. The filled
 * GET_API path followed by API_VERSION forms the request. Each mapping entry then gives a JSON
 * path into the response, a converter name and a flag.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureEventHubClusterConstants {

    public static final String API_VERSION = "?api-version=2021-11-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.EventHub/clusters/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        // Built fresh per call; location and both timestamps are the only entries that name a
        // converter besides the scaling flag.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[] {"$.location","convertToRegionalDisplayName","false"});
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[] {"$.properties.provisioningState","","false"});
        CONFIG_METRIC_MAPPING.put("Status", new String[] {"$.properties.status","","false"});
        // SKUTier reads sku.name here, where the namespace mapping reads sku.tier.
        CONFIG_METRIC_MAPPING.put("SKUTier", new String[] {"$.sku.name","","false"});
        CONFIG_METRIC_MAPPING.put("SKUCapacity", new String[] {"$.sku.capacity","","false"});
        CONFIG_METRIC_MAPPING.put("CreationTime", new String[] {"$.properties.createdAt","convertZuluToLocalDate","false"});
        CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[] {"$.properties.updatedAt","convertZuluToLocalDate","false"});
        CONFIG_METRIC_MAPPING.put("ScalingEnabled", new String[] {"$.properties.supportsScaling", "mapTrueToEnabledFalseToDisabled","false"});

        return CONFIG_METRIC_MAPPING;
    }
    /**
     * Arrays.asList gives a fixed-size list: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureEventHubClusterPlatformMetrics1","AzureEventHubClusterPlatformMetrics2"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * The first element must match the "ProvisioningState" mapping key, and "Succeeded" is the
     * expected value for it.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{ "ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    public static List<String> getDCCComponentsGroupNames() {return DCC_COMPONENTS_GROUP_NAMES;}
}
