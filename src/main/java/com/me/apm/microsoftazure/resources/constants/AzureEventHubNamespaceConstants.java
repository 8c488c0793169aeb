/*
 * Holds the request path, api-version, response mapping, three metric group names and the
 * provisioning-state check for an Event Hubs namespace. Its mapping is the widest of the Event
 * Hubs classes, adding endpoint, throughput, Kafka, authentication and zone settings to the
 * cluster's fields. As in the sibling classes, every entry is a three-element array of JSON path,
 * converter name and flag. The state details name a key of this mapping.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureEventHubNamespaceConstants {

    public static final String API_VERSION = "?api-version=2021-11-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.EventHub/namespaces/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        // A new map per call, so callers can alter the result freely.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[] {"$.location","convertToRegionalDisplayName","false"});
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[] {"$.properties.provisioningState","","false"});
        CONFIG_METRIC_MAPPING.put("Status", new String[] {"$.properties.status","","false"});
        // The only entry in these mappings whose flag is "true", and it reads sku.tier rather than
        // the cluster's sku.name.
        CONFIG_METRIC_MAPPING.put("SKUTier", new String[] {"$.sku.tier", "","true"});
        CONFIG_METRIC_MAPPING.put("SKUCapacity", new String[] {"$.sku.capacity","","false"});
        CONFIG_METRIC_MAPPING.put("ServiceBusEndpoint", new String[] {"$.properties.serviceBusEndpoint","","false"});
        CONFIG_METRIC_MAPPING.put("CreationTime", new String[] {"$.properties.createdAt","convertZuluToLocalDate","false"});
        CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[] {"$.properties.updatedAt","convertZuluToLocalDate","false"});
        // The key keeps its hyphen; lookups must use it exactly as written.
        CONFIG_METRIC_MAPPING.put("Auto-InflateEnabled", new String[] {"$.properties.isAutoInflateEnabled", "mapTrueToYesFalseToNo","false"});
        CONFIG_METRIC_MAPPING.put("ThroughputUnitsLimit", new String[] {"$.properties.maximumThroughputUnits", "","false"});
        CONFIG_METRIC_MAPPING.put("KafkaEnabled", new String[] {"$.properties.kafkaEnabled", "mapTrueToYesFalseToNo","false"});
        // The response field is a disable flag, so its converter is inverted: disableLocalAuth
        // true yields Disabled for LocalAuthentication, false yields Enabled.
        CONFIG_METRIC_MAPPING.put("LocalAuthentication", new String[] {"$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled","false"});
        // Not inverted like the line above: zoneRedundant true yields Enabled.
        CONFIG_METRIC_MAPPING.put("ZoneRedundancy", new String[] {"$.properties.zoneRedundant", "mapTrueToEnabledFalseToDisabled","false"});
        return CONFIG_METRIC_MAPPING;
    }
    /**
     * Fixed-size list of three group names; add and remove throw.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureEventHubNamespacePlatformMetrics1","AzureEventHubNamespacePlatformMetrics2","AzureEventHubNamespacePlatformMetrics3"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * Key must stay equal to the "ProvisioningState" mapping entry.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{ "ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    public static List<String> getDCCComponentsGroupNames() {return DCC_COMPONENTS_GROUP_NAMES;}
}
