/*
 * Provides the settings for reading an Azure Event Grid system topic. These are the resource path
 * template and API query string, the attribute-to-JSON mapping, one metric group and the
 * provisioning-state check.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureEventGridSystemTopicConstants {
	
	public static final String API_VERSION = "?api-version=2022-06-15";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.EventGrid/systemTopics/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Rebuilt on each call. Each value holds a JSONPath expression, a conversion name or an empty
	 * string, and "false" in every entry here; only the location entry names a conversion.
	 */
	public static Map<String,String[]> getConfigMetricMapping() {
		Map<String,String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureEventGridSystemTopicProvisioningState",new String[] {"$.properties.provisioningState","","false"});	
		CONFIG_METRIC_MAPPING.put("AzureEventGridSystemTopicType",new String[] {"$.properties.topicType","","false"});
		CONFIG_METRIC_MAPPING.put("AzureEventGridSystemTopicSource",new String[] {"$.properties.source","","false"});
		CONFIG_METRIC_MAPPING.put("AzureEventGridSystemTopicMetricResourceId",new String[] {"$.properties.metricResourceId","","false"});
		CONFIG_METRIC_MAPPING.put("AzureEventGridSystemTopicLocation",new String[] {"$.location","convertToRegionalDisplayName","false"});
		return CONFIG_METRIC_MAPPING;
	}
	
	/**
	 * Collections.singletonList is immutable, so any add or set throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureEventGridSystemTopicPlatformMetrics1");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	/**
	 * The first element matches the provisioning-state key of getConfigMetricMapping, and the
	 * label is looked up through FormatUtil on each call.
	 */
	public static String[] getStateMetricValueDetails() {
		return new String[] {"AzureEventGridSystemTopicProvisioningState",FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
	}
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}

}
