/*
 * Supplies the fixed inputs for reading one Azure Relay namespace from the management API: a path
 * template with an api-version query suffix, a table of JSONPath expressions that turn the
 * response into named configuration values, and the metric group names and state check that go
 * with them. Every member is static, and the class holds no state beyond its final fields.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureRelayConstants {
    public static final String API_VERSION = "?api-version=2021-11-01";

    /**
     * The placeholders are filled by index with the subscription, resource group and namespace
     * name, and API_VERSION starts with "?" so it can be appended straight after the filled path.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Relay/namespaces/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * A new HashMap is built on each call, so a caller can change the returned map without
     * affecting later calls. Each value holds a JSONPath into the response, then either a
     * conversion name or an empty string, then the flag "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("Status", new String[]{"$.properties.status","",           "false" });
        CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState","",           "false" });
        CONFIG_METRIC_MAPPING.put("ServiceBusEndpoint", new String[]{"$.properties.serviceBusEndpoint","",           "false" });
        CONFIG_METRIC_MAPPING.put("CreationTime", new String[]{"$.properties.createdAt","convertZuluToLocalDate", "false"});
        CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.properties.updatedAt","convertZuluToLocalDate", "false"});
        CONFIG_METRIC_MAPPING.put("PublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess","",           "false" });
        CONFIG_METRIC_MAPPING.put("SKUTier", new String[]{"$.sku.tier","",           "false" });
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location","convertToRegionalDisplayName",           "false" });
        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES =Collections.singletonList("AzureRelayPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The first element is the same string as the ProvisioningState key in getConfigMetricMapping.
     * The label is looked up through FormatUtil on every call, and Succeeded is the expected
     * value.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
    }

    /**
     * Every caller of the getter receives this one mutable list, which stays empty here.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES =new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
