/*
 * Holds the request path template, api-version and lookup tables used to monitor an Azure
 * application gateway, all read through static getters. getConfigMetricMapping maps metric keys to
 * $.-rooted JsonPath expressions over the gateway resource document. The state metric is
 * PERF_ATTRIBUTE_NAME, one of those keys, paired with a label and the literal Succeeded. The group
 * timing data is an empty map.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureApplicationGatewayConstants {
	public static final String API_VERSION = "?api-version=2023-05-01";
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/applicationGateways/{2}";
	    public static String getAPIVersion() {
			return API_VERSION;
		}
	
	    public static String getAPI() {
	        return GET_API;
	    }

	// This is the needed mapping of config metrics and their paths to construct the metric details
	public static Map<String, String> getConfigMetricMapping() {
		Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayMinimumInstanceCount", "$.properties.autoscaleConfiguration.minCapacity");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayTier", "$.properties.sku.tier");
		// [*].. scans every frontend IP configuration, and the filter keeps only those that have
		// privateIPAddress, so the result can hold several values, one per matching configuration.
		// The next entry does the same for publicIPAddress and takes its id.
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayPrivateIPAddress", "$.properties.frontendIPConfigurations[*]..[?(@.privateIPAddress)].privateIPAddress");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayPublicIPAddress", "$.properties.frontendIPConfigurations[*]..[?(@.publicIPAddress)].publicIPAddress.id"); 
		// Reads only the first gateway IP configuration. AzureApplicationGatewaySubnet uses the
		// identical path, just as AzureApplicationGatewayPublicIPAddressResourceName shares the
		// public IP path.
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayVirutalNetwork", "$.properties.gatewayIPConfigurations[0].properties.subnet.id");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayProvisioningState", "$.properties.provisioningState");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayInstanceCount", "$.properties.sku.capacity"); 
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayMaximumInstanceCount", "$.properties.autoscaleConfiguration.maxCapacity");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayOperationalState", "$.properties.operationalState");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayPublicIPAddressResourceName", "$.properties.frontendIPConfigurations[*]..[?(@.publicIPAddress)].publicIPAddress.id");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewaySubnet", "$.properties.gatewayIPConfigurations[0].properties.subnet.id");
		// Points at the whole autoscaleConfiguration object, whose minCapacity and maxCapacity are
		// also mapped separately above.
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayAutoScaling", "$.properties.autoscaleConfiguration");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayLocation", "$.location");
		CONFIG_METRIC_MAPPING.put("AzureApplicationGatewayHttp2Protocol", "$.properties.enableHttp2");
		return CONFIG_METRIC_MAPPING;
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "Common",
        "ResponseStatus1xx",
        "ResponseStatus2xx",
	    "ResponseStatus3xx",
        "ResponseStatus4xx",
	    "ResponseStatus5xx",
        "Standard1",
	    "Standard2",
	    "WAF1",
	    "WAF2"
    );
	
	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	public static final String PERF_ATTRIBUTE_NAME= "AzureApplicationGatewayProvisioningState";
    
    /**
     * Resolved once at class initialization through FormatUtil.getString.
     * AzureApplicationInsightConstants uses the same key for its state label.
     */
    public static final String STATE_METRIC_NAME =FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
	public static final String STATE_METRIC_VALUE="Succeeded";
	
	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}
	
	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}
	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}
	
	public static Map<String, Map<String, String>> getGroupSpecificData() {
		// Returns a new empty map, so a lookup for any group name yields null.
		Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
		return GROUP_SPECIFIC_DATA;
	}
	
	/**
	 * Starts empty and is a static mutable ArrayList, so additions are shared by every caller of
	 * the getter.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList());
	
	public static List<String> getDCCComponentsGroupNames() {
			return DCC_COMPONENTS_GROUP_NAMES;
	}

}
