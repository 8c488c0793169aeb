/*
 * Holds the request path template, api-version and metric tables for an Azure Application Insights
 * component, all read through static getters. Each config metric key maps to a $.-rooted path,
 * then a name such as convertZuluToLocalDate or an empty string, then false.
 * getStateMetricValueDetails picks AzureApplicationInsightProvisioningState from these keys as the
 * state metric, paired with the literal Succeeded.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureApplicationInsightConstants {
	public static final String API_VERSION = "?api-version=2020-02-02";
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Insights/components/{2}";
        public static String getAPIVersion() {
			return API_VERSION;
		}
    
    public static String getAPI() {
        return GET_API;
    }
	
	public static Map<String, String[]> getConfigMetricMapping() {
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		// These paths use capitalized field names such as InstrumentationKey, CreationDate and
		// RetentionInDays, unlike the camelCase of the other properties paths. JSON keys are
		// case-sensitive, so they must be kept exactly as written.
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightInstrumentationKey", new String[]{"$.properties.InstrumentationKey", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightApplicationType", new String[]{"$.kind", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightCreatedAt", new String[]{"$.properties.CreationDate", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightRetentionInDays", new String[]{"$.properties.RetentionInDays", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightPublicNetworkAccessForIngestion", new String[]{"$.properties.publicNetworkAccessForIngestion", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureApplicationInsightPublicNetworkAccessForQuery", new String[]{"$.properties.publicNetworkAccessForQuery", "", "false"});
		return CONFIG_METRIC_MAPPING;
	}
	
	public static String[] getStateMetricValueDetails() {
		// Built on each call. Index 0 is a key of getConfigMetricMapping, index 1 is the
		// FormatUtil label shared with AzureApplicationGatewayConstants, and index 2 is the
		// literal Succeeded.
		return new String[]{"AzureApplicationInsightProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
	    "AzureApplicationInsightPlatformMetrics1",
	    "AzureApplicationInsightPlatformMetrics2",
            "AzureAppInsightRequests1",
	    "AzureAppInsightRequests2",
	    "AzureAppInsightExceptionsAndDependencies1",
	    "AzureAppInsightExceptionsAndDependencies2",
	    "AzureAppInsightBrowserAndPageViews1",
	    "AzureAppInsightBrowserAndPageViews2"
    );
	
	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	/**
	 * Each name is the prefix of two framework group names; for example, AzureAppInsightRequests
	 * is the prefix of AzureAppInsightRequests1 and AzureAppInsightRequests2. As a static
	 * ArrayList, the list is shared and mutable across callers.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList("AzureAppInsightRequests", "AzureAppInsightExceptionsAndDependencies", "AzureAppInsightBrowserAndPageViews"));
	
	public static List<String> getDCCComponentsGroupNames() {
			return DCC_COMPONENTS_GROUP_NAMES;
	}
	
}
