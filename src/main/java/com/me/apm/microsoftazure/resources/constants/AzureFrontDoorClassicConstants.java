/*
 * Describes the fetch and read of a classic Front Door under the Network provider, with one metric
 * group and a provisioning-state check against "Succeeded". Its attribute keys reuse the
 * AzureFrontDoorAndCDNProfile prefix. So location, provisioning state and resource state carry the
 * same names as in AzureFrontDoorAndCDNProfileConstants. Three entries return counts of arrays
 * rather than field values.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureFrontDoorClassicConstants {
    public static final String API_VERSION = "?api-version=2019-05-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/frontDoors/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // Fresh map per call; values are bare JSON paths.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileResourceState", "$.properties.resourceState");
        // OperationalState is read from the enabledState field.
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileOperationalState", "$.properties.enabledState");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileCName", "$.properties.cName");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileFriendlyName", "$.properties.friendlyName");
        // Both backend settings come from the backendPoolsSettings object, not from any single
        // backend pool.
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileCertificateNameCheck", "$.properties.backendPoolsSettings.enforceCertificateNameCheck");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileSendRecvTimeout", "$.properties.backendPoolsSettings.sendRecvTimeoutSeconds");
        // The JsonPath length() function yields the array's element count: two frontend endpoints
        // give 2. The two lines below count backend pools and routing rules the same way.
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileTotalFrontendEndpoints", "$.properties.frontendEndpoints.length()");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileTotalBackendPools", "$.properties.backendPools.length()");
        CONFIG_METRIC_MAPPING.put("AzureFrontDoorAndCDNProfileTotalRoutingRules", "$.properties.routingRules.length()");
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Single-group fixed-size list.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(new String[]{"AzureFrontDoorClassicPlatformMetrics1"});
    public static List<String> getFrameworkGroupNames() {return FRAMEWORK_GROUP_NAMES;}
    /**
     * Uses the prefixed provisioning-state key, which must match the mapping entry above.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureFrontDoorAndCDNProfileProvisioningState";
    public static String getPerfAttributeName() {return PERF_ATTRIBUTE_NAME;}
    /**
     * Resolved once when the class initialises.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }
    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }
    /**
     * Always a new empty map.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        return GROUP_SPECIFIC_DATA;
    }
    /**
     * Shared empty list handed out by the getter.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
