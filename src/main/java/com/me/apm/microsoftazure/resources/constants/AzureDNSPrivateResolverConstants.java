/*
 * Holds the settings for reading an Azure DNS private resolver. These are the resource path
 * template and API query string, the attribute-to-JSON mapping, the metric group names, and the
 * triple describing the state check.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureDNSPrivateResolverConstants {
	

	public static final String API_VERSION = "?api-version=2022-07-01";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/dnsResolvers/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Each value is a triple: a JSONPath expression, the name of a conversion to apply or an empty
	 * string for none, and "false" in every entry here. For example, the location entry reads
	 * $.location and names convertToRegionalDisplayName. The map is built fresh on every call.
	 */
	public static Map<String,String[]> getConfigMetricMapping(){
		Map<String,String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverProvisioningState",new String[] {"$.properties.provisioningState","","false"});	
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverLocation",new String[] {"$.location","convertToRegionalDisplayName","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverVirtualNetwork",new String[] {"$.properties.virtualNetwork.id","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverState",new String[] {"$.properties.dnsResolverState","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverResourceGuid",new String[] {"$.properties.resourceGuid","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverCreatedAt",new String[] {"$.systemData.createdAt","convertZuluToLocalDate","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverCreatedByType",new String[] {"$.systemData.createdByType","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverLastModifiedAt",new String[] {"$.systemData.lastModifiedAt","convertZuluToLocalDate","false"});
		CONFIG_METRIC_MAPPING.put("AzureDNSPrivateResolverLastModifiedByType",new String[] {"$.systemData.lastModifiedByType","","false"});
		return CONFIG_METRIC_MAPPING;
	}
	
	/**
	 * Returns a new array on each call. It holds the mapping key to check, a label looked up
	 * through FormatUtil at call time, and the expected value "Succeeded".
	 */
	public static String[] getStateMetricValueDetails() {
		return new String[] {"AzureDNSPrivateResolverProvisioningState",FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureDNSPrivateResolverPlatformMetrics1","AzureDNSPrivateResolverPlatformMetrics2");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	
	/**
	 * Starts empty but accepts add, and the getter returns this same shared instance.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}

}
