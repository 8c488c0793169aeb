/*
 * Holds the request path template, api-version and metric tables for an Azure App Service
 * deployment slot, all read through static getters. getConfigMetricMapping pairs each metric key
 * with a three-string array, and getStateMetricValueDetails names one of those keys,
 * AzureAppServiceSlotState, as the state metric.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAppServiceSlotConstants {

	public static final String API_VERSION = "?api-version=2022-03-01";
	/**
	 * Adds a fourth placeholder, {3}, after the slots segment, following the {0} to {2} of the
	 * subscriptions, resourceGroups and sites segments.
	 */
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}/slots/{3}";
	    public static String getAPIVersion() {
			return API_VERSION;
		}
	
	    public static String getAPI() {
	        return GET_API;
	    }
	
	// This is the needed mapping of config metrics and their paths to construct the metric details
	public static Map<String, String[]> getConfigMetricMapping() {
		// Each array is ordered as a $.-rooted path into the resource document, then a name such
		// as convertToRegionalDisplayName or an empty string, then the string false, which every
		// entry here uses. A new map is built on each call.
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotState", new String[]{"$.properties.state", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotDefaultHostName", new String[]{"$.properties.defaultHostName", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotHttpsOnly", new String[]{"$.properties.httpsOnly", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotEnabled", new String[]{"$.properties.enabled", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAppServiceSlotLastModifiedTime", new String[]{"$.properties.lastModifiedTimeUtc", "convertZuluToLocalDate", "false"});
		return CONFIG_METRIC_MAPPING;
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
                                                           "AzureAppServiceSlotPlatformMetrics1",
                                                           "AzureAppServiceSlotPlatformMetrics2",
                                                           "AzureAppServiceSlotPlatformMetrics3"
                                                      );

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	public static String[] getStateMetricValueDetails() {
		// Built on each call, so FormatUtil.getString runs every time. Index 0 is a config mapping
		// key, index 1 is its label and index 2 is the literal Running.
		return new String[]{"AzureAppServiceSlotState", FormatUtil.getString("am.azure.app.service.slots.state"), "Running"};
	}
	
	public static List<String> getDCCComponentsGroupNames() {
			return DCC_COMPONENTS_GROUP_NAMES;
	}
	
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList());
}
