/*
 * Holds the fixed request parts and lookup tables for monitoring an Azure App Service web app.
 * These are a resource path template, an api-version query, a table from metric keys to fields of
 * the returned resource document, timing data for each group, and the state metric key with its
 * label and literal value. Every member is static and read through getters. Both map builders
 * return a new HashMap on each call, so a caller can change its copy without affecting others.
 * PERF_ATTRIBUTE_NAME is itself a key of getConfigMetricMapping, which ties the state metric to
 * properties.state.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAppServiceConstants {

	/**
	 * Starts with ?, so it is appended as the query string after the filled-in path, giving
	 * .../sites/{2}?api-version=2022-03-01.
	 */
	public static final String API_VERSION = "?api-version=2022-03-01";
	/**
	 * The {0}, {1} and {2} placeholders sit after the subscriptions, resourceGroups and sites
	 * segments, in that order.
	 */
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";
	 public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
		        "AppServicePlatformMetrics",
		        "FileSystemUsageGroup",
		        "HealthCheckStatusGroup",
		        "AdditionalMetrics"
		    );
	 public static final String PERF_ATTRIBUTE_NAME= "AppServiceWebAppstate";
	 /**
	  * Resolved once, when the class is first initialized, through FormatUtil.getString with this
	  * key; getStateMetricName returns that same string afterwards.
	  */
	 public static final String STATE_METRIC_NAME = FormatUtil.getString("am.azure.app.service.keys.webappstate");
		public static final String STATE_METRIC_VALUE="Running";
	 
		/**
		 * An empty ArrayList held in a static field, so anything added through
		 * getDCCComponentsGroupNames is seen by every later caller.
		 */
		public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList());

		// Mapping of config metrics to the paths used to construct the metric details
		public static Map<String, String> getConfigMetricMapping() {
			// Paths here are dot-separated from the document root without the $. prefix used by
			// the other constants classes. WebAppVersion instead holds a $.concat expression
			// joining linuxFxVersion and windowsFxVersion. AppServicePlanName and
			// AppServiceServerFarmID read the same field.
			Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
			CONFIG_METRIC_MAPPING.put("AppServiceAcceptOnlyHTTPsRequests", "properties.httpsOnly");
			CONFIG_METRIC_MAPPING.put("AppServiceWebAppUsage", "properties.usageState");
			CONFIG_METRIC_MAPPING.put("AppServiceServerFarmID", "properties.serverFarmId");
			CONFIG_METRIC_MAPPING.put("AppServiceDefaultHostName", "properties.defaultHostName");
			CONFIG_METRIC_MAPPING.put("AppServiceContainersize", "properties.containerSize");
			CONFIG_METRIC_MAPPING.put("AppServiceRepositorySiteName", "properties.repositorySiteName");
			CONFIG_METRIC_MAPPING.put("AppServiceMemorytimequotaDaily", "properties.dailyMemoryTimeQuota");
			CONFIG_METRIC_MAPPING.put("AppServiceWebAppEnabled", "properties.enabled");
			CONFIG_METRIC_MAPPING.put("AppServiceWebappkind", "kind");
			CONFIG_METRIC_MAPPING.put("AppServiceLastModifiedTime", "properties.lastModifiedTimeUtc");
			CONFIG_METRIC_MAPPING.put("AppServiceVNetContentSharing", "properties.vnetContentShareEnabled");
			CONFIG_METRIC_MAPPING.put("AppServiceWebAppAvailbilitystate", "properties.availabilityState");
			CONFIG_METRIC_MAPPING.put("AppServiceWebAppstate", "properties.state");
			CONFIG_METRIC_MAPPING.put("AppServiceLocation", "location");
			CONFIG_METRIC_MAPPING.put("AppServicePublicAccess", "properties.publicNetworkAccess");
			CONFIG_METRIC_MAPPING.put("Reserved", "properties.reserved");
			CONFIG_METRIC_MAPPING.put("AppServicePlanName", "properties.serverFarmId");
			CONFIG_METRIC_MAPPING.put("NumberOfWorkers", "properties.siteConfig.numberOfWorkers");
			CONFIG_METRIC_MAPPING.put("WebAppVersion", "$.concat($.properties.siteConfig.linuxFxVersion,$.properties.siteConfig.windowsFxVersion)");
			CONFIG_METRIC_MAPPING.put("FTPHostName", "properties.ftpsHostName");
			CONFIG_METRIC_MAPPING.put("FTPUserName", "properties.ftpUsername");
			return CONFIG_METRIC_MAPPING;
		}

		// This map is used to get group specific data for each framework group, where the first level key is the group name and the value is a hashmap having the grouping specific data as key value pairs
		public static Map<String, Map<String, String>> getGroupSpecificData() {
			Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
			// Only these two groups have entries, so a get for AppServicePlatformMetrics or
			// AdditionalMetrics returns null. TimeInterval values are ISO 8601 durations: PT6H is
			// six hours and PT5M is five minutes.
			GROUP_SPECIFIC_DATA.put("FileSystemUsageGroup", new HashMap<String, String>() {{
				put("TimeInterval", "PT6H");
				put("PollInterval", "720");
			}});
			GROUP_SPECIFIC_DATA.put("HealthCheckStatusGroup", new HashMap<String, String>() {{
				put("TimeInterval", "PT5M");
				put("PollInterval", "10");
			}});
			return GROUP_SPECIFIC_DATA;
		}

		public static List<String> getFrameworkGroupNames() {
			return FRAMEWORK_GROUP_NAMES;
		}
		public static String getAPI() {
	        return GET_API;
	    }

		public static String getPerfAttributeName() {
			return PERF_ATTRIBUTE_NAME;
		}
		public static String getStateMetricName() {
			return STATE_METRIC_NAME;
		}
		public static String getStateMetricValue() {
			return STATE_METRIC_VALUE;
		}
		/**
		 * Returns the same GET_API string as getAPI.
		 */
		public static String getGetAPI() {
			return GET_API;
		}
		public static String getAPIVersion() {
			return API_VERSION;
		}
		public static List<String> getDCCComponentsGroupNames() {
			return DCC_COMPONENTS_GROUP_NAMES;
		}
		
}
