/*
 * Holds the values used to address and read an Azure IoT Hub resource. These are a path template
 * and api-version suffix, a map from display keys to three-part field specs, the metric group
 * names, a state check and the names of the component groups. The first element of the state check
 * is a key of the config map, which ties the two together.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureIotHubConstants {
    public static final String API_VERSION = "?api-version=2023-06-30";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Devices/IotHubs/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Rebuilt on every call. Each array holds a "$."-rooted JSON path, then a conversion name (an
     * empty string where no conversion is named), then a third element that is "false" in every
     * entry here.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> config_metric_mapping = new HashMap<>();
        config_metric_mapping.put("AzureIotHubProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        config_metric_mapping.put("AzureIotHubLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        config_metric_mapping.put("AzureIotHubHostName", new String[]{"$.properties.hostName", "", "false"});
        config_metric_mapping.put("AzureIotHubSKUName", new String[]{"$.sku.name", "", "false"});
        config_metric_mapping.put("AzureIotHubCapacity", new String[]{"$.sku.capacity", "", "false"});
        config_metric_mapping.put("AzureIotHubFeatures", new String[]{"$.properties.features", "", "false"});
        config_metric_mapping.put("AzureIotHubMinTlsVersion", new String[]{"$.properties.minTlsVersion", "", "false"});
        // This entry names the reversed true/false converter, while the two entries below name the
        // direct one.
        config_metric_mapping.put("AzureIotHubDisableLocalAuth", new String[]{"$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled", "false"});
        config_metric_mapping.put("AzureIotHubEnableFileUploadNotifications", new String[]{"$.properties.enableFileUploadNotifications", "mapTrueToEnabledFalseToDisabled", "false"});
        config_metric_mapping.put("AzureIotHubEnableDataResidency", new String[]{"$.properties.enableDataResidency", "mapTrueToEnabledFalseToDisabled", "false"});
        config_metric_mapping.put("AzureIotHubCreatedAt", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
        return config_metric_mapping;
    }

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureIotHubPlatformMetrics1",
        "AzureIotHubPlatformMetrics2",
        "AzureIotHubD2C1",
        "AzureIotHubD2C2",
        "AzureIotHubD2C3",
        "AzureIotHubC2D1",
        "AzureIotHubTwinAndJobs1"
    );

    /**
     * Builds a new array on each call. It holds the config key to read, the label that
     * FormatUtil.getString returns for that key, and "Succeeded" as the expected value.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureIotHubProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }


    public static List<String> getDCCComponentsGroupNames(){
    	return DCC_COMPONENTS_GROUP_NAMES;
    }
    /**
     * Each name is the common prefix of numbered entries in FRAMEWORK_GROUP_NAMES. For example,
     * AzureIotHubD2C matches D2C1 to D2C3, and AzureIotHubTwinAndJobs matches TwinAndJobs1. This
     * list is a mutable ArrayList copy that is shared by all callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList("AzureIotHubD2C","AzureIotHubC2D","AzureIotHubTwinAndJobs"));
}
