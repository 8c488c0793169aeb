/*
 * Describes how one Azure Web PubSub service is read. Each configuration attribute maps to a
 * three-element array: the first element is a JSONPath into the resource response, and the second,
 * where filled in, names a formatter method of AzureConfigurationMetricsFormatterUtil. State is
 * judged from the ResourceStopped attribute through getStateMetricValueDetails rather than from
 * the provisioning state.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureWebPubSubServiceConstants {

    /**
     * {0}, {1} and {2} take the subscription id, resource group and service name, in path order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.SignalRService/webPubSub/{2}";

    public static final String API_VERSION = "?api-version=2024-03-01";
    
    public static String getAPIVersion() {
	return API_VERSION;
    }
    
    public static String getAPI() {
	return GET_API;
    }
    
    public static Map<String, String[]> getConfigMetricMapping() {
        // The third element of every entry is "false". For example, a resourceStopped value of
        // "true" passes through mapTrueToDisabledFalseToEnabled and becomes the Disabled label,
        // while "false" becomes Enabled.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();

	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceProvisioningState",
		new String[] { "$.properties.provisioningState", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceResourceStopped",
		new String[] { "$.properties.resourceStopped", "mapTrueToDisabledFalseToEnabled", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceHostName", new String[] { "$.properties.hostName", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServicePublicNetworkAccess",
		new String[] { "$.properties.publicNetworkAccess", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceVersion", new String[] { "$.properties.version", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubSKU", new String[] { "$.sku.name", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubSKUTier", new String[] { "$.sku.tier", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubSKUCapacity", new String[] { "$.sku.capacity", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceLocation",
		new String[] { "$.location", "convertToRegionalDisplayName", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceCreatedAt",
		new String[] { "$.systemData.createdAt", "convertZuluToLocalDate", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServicePublicPort", new String[] { "$.properties.publicPort", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServerPort", new String[] { "$.properties.serverPort", "", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceClientCertEnabled", new String[] { "$.properties.tls.clientCertEnabled", "mapTrueToEnabledFalseToDisabled", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceDisableLocalAuth",
		new String[] { "$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled", "false" });
	CONFIG_METRIC_MAPPING.put("AzureWebPubSubServiceDisableAadAuth",
		new String[] { "$.properties.disableAadAuth", "mapTrueToDisabledFalseToEnabled", "false" });

        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Immutable one-element list; any add or set through the getter throws
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections
	    .singletonList("AzureWebPubSubServicePlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Returns the attribute name, a display name from FormatUtil and the expected value. Enabled
     * lines up with what mapTrueToDisabledFalseToEnabled gives when resourceStopped is not "true".
     * A new array is built, and FormatUtil consulted, on each call.
     */
    public static String[] getStateMetricValueDetails() {
	return new String[] { "AzureWebPubSubServiceResourceStopped", FormatUtil.getString("am.azure.redis.server.keys.resourcestate"), "Enabled" };
    }

    /**
     * Empty and shared; additions made through the getter persist for all later callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
	return DCC_COMPONENTS_GROUP_NAMES;
    }
    
}
