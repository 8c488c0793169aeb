/*
 * Holds lookup data for Azure App Configuration store monitoring, read through static getters. It
 * provides the resource path template, the api-version query, the config metric mapping, the state
 * metric details, one framework group and an empty DCC group list.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAppConfigurationConstants {

    /**
     * Begins with ?, so it is concatenated directly after the resource path.
     */
    public static final String API_VERSION = "?api-version=2023-03-01";
    /**
     * Placeholders {0}, {1} and {2} fill the subscription, the resource group and the
     * configuration store name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.AppConfiguration/configurationStores/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Builds a fresh map on each call. Each array holds a path, a converter name or an empty
     * string, and "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationCreationDate", new String[]{"$.properties.creationDate", "convertZuluToLocalDate", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationEndpoint", new String[]{"$.properties.endpoint", "", "false"});
        // The two boolean fields name opposite converters, since one property is phrased as a
        // disable flag and the other as an enable flag.
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationDisableLocalAuth", new String[]{"$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled", "false"});
        // The day count from softDeleteRetentionInDays is kept raw, with no converter.
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationSoftDeleteRetention", new String[]{"$.properties.softDeleteRetentionInDays", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationEnablePurgeProtection", new String[]{"$.properties.enablePurgeProtection", "mapTrueToEnabledFalseToDisabled", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("AzureAppConfigurationSKUName", new String[]{"$.sku.name", "", "false"});

        return CONFIG_METRIC_MAPPING;
    }

    /**
     * An immutable one-element list; the getter returns the same instance every time.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList(
            "AzureAppConfigurationPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The key matches AzureAppConfigurationProvisioningState in the mapping, and the reference
     * value is Succeeded.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureAppConfigurationProvisioningState",
            FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),
            "Succeeded"};
    }

    /**
     * An empty list; the getter returns this same instance.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
