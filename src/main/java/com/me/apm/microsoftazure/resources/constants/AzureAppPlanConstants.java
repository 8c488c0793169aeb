/*
 * Holds lookup data for Azure App Service plan monitoring: the serverfarms resource path, the
 * api-version query, the config metric mapping, the state metric details and the group names.
 * Static getters serve all of it. Only the mapping and the state details are rebuilt on each call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAppPlanConstants {

    public static final String API_VERSION = "?api-version=2022-03-01";
    /**
     * The placeholders fill the subscription, the resource group and the plan name; the provider
     * segment is Microsoft.Web/serverfarms.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/serverfarms/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Builds a new map per call. Unlike the other classes here, the keys carry no resource prefix
     * (for example Location and Status), so consumers look them up by these bare names. Each value
     * holds a path, a converter name or an empty string, and "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        // The operating system comes from the boolean reserved property through
        // mapTrueToLinuxFalseToWindows, not from a named OS field.
        CONFIG_METRIC_MAPPING.put("OperatingSystem", new String[]{"$.properties.reserved", "mapTrueToLinuxFalseToWindows", "false"});
        CONFIG_METRIC_MAPPING.put("Status", new String[]{"$.properties.status", "", "false"});
        CONFIG_METRIC_MAPPING.put("NoOfSites", new String[]{"$.properties.numberOfSites", "", "false"});
        CONFIG_METRIC_MAPPING.put("ZoneRedundant", new String[]{"$.properties.zoneRedundant", "mapTrueToEnabledFalseToDisabled", "false"});
        CONFIG_METRIC_MAPPING.put("Tier", new String[]{"$.sku.tier", "", "false"});
        CONFIG_METRIC_MAPPING.put("Size", new String[]{"$.sku.size", "", "false"});
        CONFIG_METRIC_MAPPING.put("Capacity", new String[]{"$.sku.capacity", "", "false"});
        // WorkersLimit, NoOfWorkers, ElasticWorkersLimit and NoOfTargetWorker are all taken raw,
        // with no converter.
        CONFIG_METRIC_MAPPING.put("WorkersLimit", new String[]{"$.properties.maximumNumberOfWorkers", "", "false"});
        CONFIG_METRIC_MAPPING.put("NoOfWorkers", new String[]{"$.properties.numberOfWorkers", "", "false"});
        CONFIG_METRIC_MAPPING.put("WorkerSize", new String[]{"$.properties.workerSize", "", "false"});
        CONFIG_METRIC_MAPPING.put("ElasticWorkersLimit", new String[]{"$.properties.maximumElasticWorkerCount", "", "false"});
        CONFIG_METRIC_MAPPING.put("NoOfTargetWorker", new String[]{"$.properties.targetWorkerCount", "", "false"});
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * A single-entry immutable list, shared across getter calls.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList(
            "AzureAppPlanPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Uses the bare ProvisioningState key, which matches the mapping key above; the reference
     * value is Succeeded.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"ProvisioningState",
            FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),
            "Succeeded"};
    }

    /**
     * Empty, and the same instance is returned by every getter call.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
