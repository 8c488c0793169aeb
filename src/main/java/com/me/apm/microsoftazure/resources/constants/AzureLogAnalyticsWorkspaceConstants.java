/*
 * Holds the values used to address and read a Log Analytics workspace resource
 * (Microsoft.OperationalInsights/workspaces). It supplies a path template with an api-version
 * suffix, a map from display keys to three-part field specs and three metric group names. It also
 * supplies a state check whose first element is the provisioning-state key of that map. The map
 * and the state array are rebuilt on every call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureLogAnalyticsWorkspaceConstants {
    public static final String API_VERSION = "?api-version=2026-03-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.OperationalInsights/workspaces/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Each array holds a "$."-rooted path, then a converter name (empty where none is named), then
     * "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> config_metric_mapping = new HashMap<>();
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceSKUName", new String[]{"$.properties.sku.name", "", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceCustomerId", new String[]{"$.properties.customerId", "", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceRetentionInDays", new String[]{"$.properties.retentionInDays", "", "false"});

        // Ingestion access and query access are read as two separate fields and are passed through
        // with no conversion.
        config_metric_mapping.put("AzureLogAnalyticsWorkspacePublicNetworkAccessForIngestion", new String[]{"$.properties.publicNetworkAccessForIngestion", "", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspacePublicNetworkAccessForQuery", new String[]{"$.properties.publicNetworkAccessForQuery", "", "false"});

        // Unlike the other resource maps here, the timestamps come from properties.createdDate and
        // properties.modifiedDate rather than systemData, and both go through
        // convertZuluToLocalDate.
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceCreatedAt", new String[]{"$.properties.createdDate", "convertZuluToLocalDate", "false"});
        config_metric_mapping.put("AzureLogAnalyticsWorkspaceLastModifiedAt", new String[]{"$.properties.modifiedDate", "convertZuluToLocalDate", "false"});

        return config_metric_mapping;
    }

    /**
     * The first element must equal the provisioning-state key above, the second is the label from
     * FormatUtil.getString, and the third is the expected value "Succeeded".
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"AzureLogAnalyticsWorkspaceProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * This is a fixed-size Arrays.asList list: add or remove throws UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureLogAnalyticsWorkspacePlatformMetrics1",
        "AzureLogAnalyticsWorkspacePlatformMetrics2",
        "AzureLogAnalyticsWorkspacePlatformMetrics3"
    );

    public static List<String> getDCCComponentsGroupNames(){
    	return DCC_COMPONENTS_GROUP_NAMES;
    }
    /**
     * Empty, mutable and shared, so an add by any caller would be seen by every later caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
}
