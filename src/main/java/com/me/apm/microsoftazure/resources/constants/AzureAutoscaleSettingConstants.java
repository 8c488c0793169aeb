/*
 * Holds the request path template, api-version and metric tables for an Azure autoscale setting,
 * all read through static getters. Each config metric key maps to a $.-rooted path, then a name
 * such as convertToRegionalDisplayName or an empty string, then false. The state metric is
 * AzureAutoscaleSettingEnabled, whose mapping names mapTrueToEnabledFalseToDisabled; it is paired
 * with the literal Enabled.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAutoscaleSettingConstants {
	public static final String API_VERSION = "?api-version=2022-10-01";
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Insights/autoscaleSettings/{2}";
    public static String getAPIVersion() {
		return API_VERSION;
	}
    
    public static String getAPI() {
        return GET_API;
    }
	
	public static Map<String, String[]> getConfigMetricMapping() {
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingTargetResourceUri", new String[]{"$.properties.targetResourceUri","","false"});
		// Reads the scale mode nested under predictiveAutoscalePolicy rather than a field directly
		// under properties.
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingScaleMode", new String[]{"$.properties.predictiveAutoscalePolicy.scaleMode",  "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingEnabled", new String[]{"$.properties.enabled", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		// This entry and the next two capacity entries read only profiles[0], so any later
		// profiles in the document are not read.
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingMinCapacity", new String[]{"$.properties.profiles[0].capacity.minimum", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingMaxCapacity", new String[]{"$.properties.profiles[0].capacity.maximum", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutoscaleSettingDefaultCapacity", new String[]{"$.properties.profiles[0].capacity.default", "", "false"});
		return CONFIG_METRIC_MAPPING;
    }
	
	public static String[] getStateMetricValueDetails() {
		// Built on each call, so FormatUtil.getString runs every time. Index 0 equals a key of
		// getConfigMetricMapping.
		return new String[]{"AzureAutoscaleSettingEnabled", FormatUtil.getString("am.azure.autoscale.settings.caption.autoscalestatus"), "Enabled"};
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
	    "AzureAutoscaleSettingPlatformMetrics1",
	    "AzureAutoscaleSettingPlatformMetrics2"
    );
	
	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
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
