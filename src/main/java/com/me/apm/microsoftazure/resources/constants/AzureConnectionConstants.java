/*
 * Describes how a network connection is fetched and read. Unlike the other classes here, its
 * mapping values are bare JSON paths with no conversion name or flag, and the state metric is
 * split into separate constants: PERF_ATTRIBUTE_NAME picks the mapping key, STATE_METRIC_NAME its
 * display label and STATE_METRIC_VALUE the value paired with it. getGroupSpecificData supplies an
 * empty per-group map.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureConnectionConstants {

    public static final String API_VERSION = "?api-version=2019-06-01";

    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/connections/{2}";

    public static String getAPIVersion(){
        return API_VERSION;
    }

    public static String getAPI(){
        return GET_API;
    }
    
    /**
     * Builds a fresh map per call; AzureConnectionLocation is read raw, without the regional
     * display-name conversion the other classes apply to $.location.
     */
    public static Map<String, String> getConfigMetricMapping() {

        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureConnectionLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("AzureConnectionProvisioningState", "$.properties.provisioningState");
        CONFIG_METRIC_MAPPING.put("AzureConnectionStatus", "$.properties.connectionStatus");
        CONFIG_METRIC_MAPPING.put("AzureConnectionType", "$.properties.connectionType");
        CONFIG_METRIC_MAPPING.put("AzureConnectionProtocol", "$.properties.connectionProtocol");
        CONFIG_METRIC_MAPPING.put("AzureConnectionMode", "$.properties.connectionMode");
        CONFIG_METRIC_MAPPING.put("AzureConnectionRoutingWeight", "$.properties.routingWeight");
        CONFIG_METRIC_MAPPING.put("AzureConnectionDPDTimeout", "$.properties.dpdTimeoutSeconds");
        // Byte counters from the connection properties, read as they are with no unit conversion
        // here.
        CONFIG_METRIC_MAPPING.put("AzureConnectionDataIN", "$.properties.ingressBytesTransferred");
        CONFIG_METRIC_MAPPING.put("AzureConnectionDataOUT", "$.properties.egressBytesTransferred");
        CONFIG_METRIC_MAPPING.put("AzureConnectionLocalAzureIPAddressUsed", "$.properties.useLocalAzureIpAddress");
        CONFIG_METRIC_MAPPING.put("AzureConnectionBGPEnabled", "$.properties.enableBgp");
        CONFIG_METRIC_MAPPING.put("AzureConnectionPolicyBasedTrafficSelectorsUsed", "$.properties.usePolicyBasedTrafficSelectors");
        CONFIG_METRIC_MAPPING.put("AzureConnectionExpressRouteGatewayBypassed", "$.properties.expressRouteGatewayBypass");

        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureConnectionPlatformMetrics1");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Must equal the provisioning state key in getConfigMetricMapping for the two to refer to the
     * same value.
     */
    public static final String PERF_ATTRIBUTE_NAME = "AzureConnectionProvisioningState";

    public static String getPerfAttributeName(){
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * Resolved once when the class initializes, unlike the getStateMetricValueDetails methods
     * elsewhere that look the label up on each call, so it keeps whatever label was in effect at
     * that time.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName(){
		return STATE_METRIC_NAME;
	}
	public static String getStateMetricValue(){
		return STATE_METRIC_VALUE;
	}

    /**
     * Returns a new, empty map on every call, so callers find no group-specific entries.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        return GROUP_SPECIFIC_DATA;
    }

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
    
}
