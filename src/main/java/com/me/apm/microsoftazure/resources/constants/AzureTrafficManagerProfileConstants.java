/*
 * Supplies the request path, JSON-path mappings, status settings and endpoint table layout used to
 * poll a Traffic Manager profile. GET_API is filled with three positional values and joined with
 * API_VERSION, and getConfigMetricMapping maps profile-level values to JSON paths. Each endpoint
 * row takes its first six columns from getEndpointConfigMap in insertion order. Both maps are new
 * on every call, while the list constants are shared.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AzureTrafficManagerProfileConstants {
	public static final String API_VERSION = "?api-version=2022-04-01";
	public final static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/trafficManagerProfiles/{2}";

	public static String getAPIVersion() {
		return API_VERSION;
	}
	public static String getAPI() {
		return GET_API;
	}

	/**
	 * Plain concatenation with no separator added, so the directory constant must supply any
	 * trailing path separator.
	 */
	public static final String TRAFFIC_MANAGER_PROFILE_FRAMEWORK_XML = AzureResourcesConstants.FRAMEWORK_XML_DIRECTORY + "AzureTrafficManagerProfileTabularMetrics.xml";
	public static Map<String, String> getConfigMetricMapping(){
		// New HashMap per call, with no fixed iteration order.
		Map<String,String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfilePath","$.properties.monitorConfig.path");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileTrafficViewEnrollmentStatus","$.properties.trafficViewEnrollmentStatus");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileTimeoutInSeconds","$.properties.monitorConfig.timeoutInSeconds");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileRelativeName","$.properties.dnsConfig.relativeName");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileIntervalInSeconds","$.properties.monitorConfig.intervalInSeconds");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfilePort","$.properties.monitorConfig.port");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileProfileStatus","$.properties.profileStatus");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileToleratedNumberOfFailures","$.properties.monitorConfig.toleratedNumberOfFailures");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileTTL","$.properties.dnsConfig.ttl");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileFQDN","$.properties.dnsConfig.fqdn");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileTrafficRoutingMethod","$.properties.trafficRoutingMethod");
		// Uses the JsonPath length() function, so it yields the number of entries in the endpoints
		// array rather than a field value.
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileEndpointsCount","$.properties.endpoints.length()");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileProfileMonitorStatus","$.properties.monitorConfig.profileMonitorStatus");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileProtocol","$.properties.monitorConfig.protocol");
		CONFIG_METRIC_MAPPING.put("AzureTrafficManagerProfileLocation","$.location");
		return CONFIG_METRIC_MAPPING;
	}
	/**
	 * Fixed-size list from Arrays.asList; adding or removing through getFrameworkGroupNames
	 * throws.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
			"AzureTrafficManagerProfilePlatformMetrics1"
	);
	public static List<String> getFrameworkGroupNames(){
		return FRAMEWORK_GROUP_NAMES;
	}
	/**
	 * Matches the config key mapped to $.properties.profileStatus, so the status attribute comes
	 * from that JSON field, with "Enabled" as the paired value.
	 */
	public static final String PERF_ATTRIBUTE_NAME = "AzureTrafficManagerProfileProfileStatus";
	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}
	// Status Metric Name & Value 
	public static final String STATE_METRIC_NAME = FormatUtil.getString("am.azure.tmp.profilestatus");
	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}
	public static final String STATE_METRIC_VALUE = "Enabled";
	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}
	public static Map<String, Map<String, String>> getGroupSpecificData() {
		// Always an empty map, never null, so a lookup for any group returns null.
		Map<String,Map<String,String>> GROUP_SPECIFIC_DATA = new HashMap<String, Map<String,String>>();
		return GROUP_SPECIFIC_DATA;
	}
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
	public static final String ENDPOINTS_TABLE_STARTS = "<--table Endpoints starts-->";
	/**
	 * Nine columns: the first six repeat the getEndpointConfigMap keys in the same order, and the
	 * last three have no JSON path in that map.
	 */
	public static final String ENDPOINTS_TABLE_HEADERS = "EndpointName\t|EndpointAlwaysServe\t|EndpointLocation\t|EndpointStatus\t|EndpointMonitorStatus\t|EndpointTarget\t|ProbeAgentCurrentEndpointState |QpsByEndpointTabular |QpsByEndpointPerMinute |";
	public static final String ENDPOINTS_TABLE_ENDS = "<--table Endpoints ends-->";

	public static Map<String,String> getEndpointConfigMap(){
		// LinkedHashMap, so iteration follows the put order that matches the header columns.
		Map<String,String> endpointConfiguration = new LinkedHashMap<>();

		endpointConfiguration.put("EndpointName", "$.name");
		endpointConfiguration.put("EndpointAlwaysServe", "$.properties.alwaysServe");
		endpointConfiguration.put("EndpointLocation", "$.properties.endpointLocation");
		endpointConfiguration.put("EndpointStatus", "$.properties.endpointStatus");
		endpointConfiguration.put("EndpointMonitorStatus", "$.properties.endpointMonitorStatus");
		endpointConfiguration.put("EndpointTarget", "$.properties.target");

		return endpointConfiguration;
	}



}
