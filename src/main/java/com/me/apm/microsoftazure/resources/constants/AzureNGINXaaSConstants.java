/*
 * Holds fixed lookup data for an Azure NGINXaaS deployment: a resource path template with its API
 * version query, a map from attribute names to JSONPath expressions, the provisioning-state
 * details, and two group name lists. Each member is static, and the DCC names relate to the
 * framework names, as noted at that list.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureNGINXaaSConstants {

    public static final String API_VERSION = "?api-version=2025-11-01";
    /**
     * Unlike the other types, the provider segment here is NGINX.NGINXPLUS rather than a Microsoft
     * namespace. The placeholders fill the subscription, resource group and deployment positions.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/NGINX.NGINXPLUS/nginxDeployments/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureNGINXaaSProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNGINXaaSLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        CONFIG_METRIC_MAPPING.put("AzureNGINXaaSSKUName", new String[]{"$.sku.name", "", "false"});
        // The index [0] reads only the first public IP entry's id, so any further addresses are
        // ignored.
        CONFIG_METRIC_MAPPING.put("AzureNGINXaaSPublicIPAddress", new String[]{"$.properties.networkProfile.frontEndIPConfiguration.publicIPAddresses[0].id", "", "false"});
        return CONFIG_METRIC_MAPPING;
    }

    public static String[] getStateMetricValueDetails() {
        // Element zero matches the config key read from $.properties.provisioningState, and the
        // FormatUtil label is fetched on each call.
        return new String[]{"AzureNGINXaaSProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    /**
     * The fifteen names form a fixed-size list in which numbered groups such as
     * AzureNGINXaaSHttpUpstream1 to 4 sit next to unnumbered ones.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
            "AzureNGINXaaSPlatformMetrics1",
            "AzureNGINXaaSPlatformMetrics2",
            "AzureNGINXaaSConnections",
            "AzureNGINXaaSRequests",
            "AzureNGINXaaSResponses",
            "AzureNGINXaaSCaches1",
            "AzureNGINXaaSCaches2",
            "AzureNGINXaaSWorkers",
            "AzureNGINXaaSHttpUpstream1",
            "AzureNGINXaaSHttpUpstream2",
            "AzureNGINXaaSHttpUpstream3",
            "AzureNGINXaaSHttpUpstream4",
            "AzureNGINXaaSStreamStats1",
            "AzureNGINXaaSStreamStats2",
            "AzureNGINXaaSStreamStats3"
    );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Four of these seven names match framework groups exactly; AzureNGINXaaSCaches,
     * AzureNGINXaaSHttpUpstream and AzureNGINXaaSStreamStats appear only as prefixes of numbered
     * framework names, so an exact string comparison between the lists would not pair them.
     */
    public  static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList(
            "AzureNGINXaaSConnections",
            "AzureNGINXaaSRequests",
            "AzureNGINXaaSResponses",
            "AzureNGINXaaSCaches",
            "AzureNGINXaaSWorkers",
            "AzureNGINXaaSHttpUpstream",
            "AzureNGINXaaSStreamStats"
    ));
    public static List<String> getDCCComponentsGroupNames(){
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
