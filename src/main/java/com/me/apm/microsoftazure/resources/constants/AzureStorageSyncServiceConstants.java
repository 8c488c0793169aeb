package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the request path, version suffix and JSONPath mapping for an Azure Storage Sync service,
 * along with its three platform metric groups and a ProvisioningState check. Audit fields such as
 * creation and modification times and identity types are read from systemData, while status and
 * traffic settings come from properties.
 */
public class AzureStorageSyncServiceConstants {
    public static final String API_VERSION = "?api-version=2022-09-01";

    /**
     * Index 2 is the storage sync service name; the subscription and resource group come first.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.StorageSync/storageSyncServices/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location","convertToRegionalDisplayName",           "false" });
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState","",           "false" });
        // The service status goes through an online/offline conversion rather than being stored as
        // the raw API value.
        CONFIG_METRIC_MAPPING.put("Status", new String[]{"$.properties.storageSyncServiceStatus","convertToOnlineAndOffline",           "false" });
        CONFIG_METRIC_MAPPING.put("IncomingTrafficPolicy", new String[]{"$.properties.incomingTrafficPolicy","",           "false" });
        CONFIG_METRIC_MAPPING.put("LastWorkflowID", new String[]{"$.properties.lastWorkflowId","",           "false" });
        CONFIG_METRIC_MAPPING.put("LastOperationName", new String[]{"$.properties.lastOperationName","",           "false" });
        // Four entries, from here down, read audit data from systemData: the two timestamps are
        // converted from Zulu time, and the two identity types are kept as returned.
        CONFIG_METRIC_MAPPING.put("CreationTime", new String[]{"$.systemData.createdAt","convertZuluToLocalDate",           "false" });
        CONFIG_METRIC_MAPPING.put("CreatorIdentityType", new String[]{"$.systemData.createdByType","",           "false" });
        CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.systemData.lastModifiedAt","convertZuluToLocalDate",           "false" });
        CONFIG_METRIC_MAPPING.put("LastModifierIdentityType", new String[]{"$.systemData.lastModifiedByType","",           "false" });
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Arrays.asList fixes the size at three names, so add and remove throw.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList
            (
                    "AzureStorageSyncServicePlatformMetrics1",
                    "AzureStorageSyncServicePlatformMetrics2",
                    "AzureStorageSyncServicePlatformMetrics3"
            );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * This check is the same as the Relay one: the ProvisioningState key, the shared
     * provisioning-state label and the expected value Succeeded.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
    }

    /**
     * An empty mutable list shared by every caller of getDCCComponentsGroupNames.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES =new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
