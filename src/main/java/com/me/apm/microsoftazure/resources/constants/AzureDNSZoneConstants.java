/*
 * Supplies the settings for reading an Azure DNS zone: the resource path template with its API
 * query string, JSONPath expressions for zone configuration, one metric group and that group's
 * intervals. The performance attribute and state-check constants are empty strings here.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureDNSZoneConstants {
	
	public static final String API_VERSION = "?api-version=2018-05-01";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/dnszones/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Values are single JSONPath strings rather than triples, and the map is rebuilt on each call.
	 */
	public static Map<String,String> getConfigMetricMapping(){
		Map<String,String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneLocation","$.location");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneZoneType","$.properties.zoneType");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneMaxRecordSets","$.properties.maxNumberOfRecordSets");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneMaxRecordsPerRecordSet","$.properties.maxNumberOfRecordsPerRecordSet");
		// Indices 0 to 3 read the first four entries of the nameServers array, one attribute each,
		// so a fifth name server has no key.
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneNameServers1","$.properties.nameServers[0]");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneNameServers2","$.properties.nameServers[1]");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneNameServers3","$.properties.nameServers[2]");
		CONFIG_METRIC_MAPPING.put("AzureDNSZoneNameServers4","$.properties.nameServers[3]");
		return CONFIG_METRIC_MAPPING;
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureDNSZonePlatformMetrics1");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	public static final String PERF_ATTRIBUTE_NAME = "";

	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}
	
	public static final String STATE_METRIC_NAME = "";
	public static final String STATE_METRIC_VALUE = "";

	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}

	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}
	
	/**
	 * Maps the only framework group to a one-hour window (PT1H in ISO 8601 duration form) and to a
	 * PollInterval string that callers must parse. The map is rebuilt on each call.
	 */
	public static Map<String, Map<String,String>> getGroupSpecificData(){
		Map<String,String> map1 = new HashMap<>();
		map1.put("TimeInterval", "PT1H");
		map1.put("PollInterval", "120");
		
		Map<String, Map<String,String>> GROUP_SPECIFIC_DATA = new HashMap<>();
		GROUP_SPECIFIC_DATA.put("AzureDNSZonePlatformMetrics1",map1);
		return GROUP_SPECIFIC_DATA; 
	}
	
	/**
	 * Starts empty, is mutable, and is shared through the getter.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}

}
