/*
 * Holds static metadata for Azure AI Search monitoring. It provides the resource path and
 * api-version query, a map from config metric keys to JSON paths in the GET response with an
 * optional converter name, the state metric details and the metric group lists. Each getter
 * returns either a shared constant or a newly built object.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAISearchConstants {

    /**
     * Begins with ?, so it is appended directly after the resource path as the query string.
     */
    public static final String API_VERSION = "?api-version=2025-05-01";
    /**
     * The three placeholders stand for the subscription, the resource group and the search service
     * name, in that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Search/searchServices/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Builds a new HashMap on each call. Each value holds a JSON path into the resource response,
     * a converter name or an empty string when the raw value is kept, and a third entry that is
     * "false" for every key here.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> configMetricMapping = new HashMap<>();
        configMetricMapping.put("AzureAISearchProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        configMetricMapping.put("AzureAISearchLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        configMetricMapping.put("AzureAISearchSKUName", new String[]{"$.sku.name", "", "false"});
        configMetricMapping.put("AzureAISearchReplicaCount", new String[]{"$.properties.replicaCount", "", "false"});
        configMetricMapping.put("AzureAISearchPartitionCount", new String[]{"$.properties.partitionCount", "", "false"});
        configMetricMapping.put("AzureAISearchStatus", new String[]{"$.properties.status", "", "false"});
        configMetricMapping.put("AzureAISearchHostingMode", new String[]{"$.properties.hostingMode", "", "false"});
        configMetricMapping.put("AzureAISearchEndpoint", new String[]{"$.properties.endpoint", "", "false"});
        configMetricMapping.put("AzureAISearchPublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "", "false"});
        configMetricMapping.put("AzureAISearchDisableLocalAuth", new String[]{"$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled", "false"});
        configMetricMapping.put("AzureAISearchSemanticSearch", new String[]{"$.properties.semanticSearch", "", "false"});
        configMetricMapping.put("AzureAISearchCreatedAt", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
        return configMetricMapping;
    }

    /**
     * The first element names a key that is also in getConfigMetricMapping. The label is localized
     * on each call, and the last element is the reference value.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureAISearchStatus",
            FormatUtil.getString("webclient.map.mapsymboldetails.status"),
            "Running"};
    }

    /**
     * A fixed-size list; the getter returns this same instance.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureAISearchPlatformMetrics1",
            "AzureAISearchPlatformMetrics2"
    );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Empty, and the getter hands out this same mutable list.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
