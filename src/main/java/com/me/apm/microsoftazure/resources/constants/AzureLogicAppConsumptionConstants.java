/*
 * Supplies metadata for Consumption Logic Apps: a resource path and API query string, a mapping
 * from metric names to JSONPath expressions with converter names, two framework group names, the
 * state-metric descriptor and an empty DCC group list. getConfigMetricMapping and
 * getStateMetricValueDetails build new objects on each call, and the other getters return the
 * shared static values.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants for Azure Logic App Consumption metrics and configuration.
 * Contains API endpoints and metadata for Consumption-based Logic Apps monitoring.
 */
public class AzureLogicAppConsumptionConstants {
	/**
	 * Starts with '?', so it can be appended straight onto GET_API, which has no query of its own.
	 */
	public static final String API_VERSION = "?api-version=2016-06-01";
	/**
	 * Uses indexed {0}..{2} placeholders in the java.text.MessageFormat style, unlike the %s
	 * templates in AzureLogicAppConstants: subscription, resource group and workflow name.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Logic/Workflows/{2}";

	public static String getAPIVersion() {
		return API_VERSION;
	}

	public static String getAPI() {
		return GET_API;
	}

	/**
	 * Builds a fresh HashMap on each call, so callers may change it freely, and iteration does not
	 * follow the put order. Each value is a three-element array holding a JSONPath, a converter
	 * name and a flag.
	 */
	public static Map<String, String[]> getConfigMetricMapping() {
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();

		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("State", new String[]{"$.properties.state", "", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("Version", new String[]{"$.properties.version", "", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("AccessEndpoint", new String[]{"$.properties.accessEndpoint", "", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("CreationTime", new String[]{"$.properties.createdTime", "convertZuluToLocalDate", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.properties.changedTime", "convertZuluToLocalDate", "false"});  /* No I18n */

		return CONFIG_METRIC_MAPPING;
	}

	/**
	 * Arrays.asList gives a fixed-size list, so set works but add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
			"AzureLogicAppConsumptionPlatformMetrics1", "AzureLogicAppConsumptionPlatformMetrics2");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}

	/**
	 * Returns a new array on each call: the ProvisioningState key also used in
	 * getConfigMetricMapping, a label fetched through FormatUtil, and the literal Succeeded.
	 */
	public static String[] getStateMetricValueDetails() {
		return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}

	/**
	 * Empty but mutable and shared, so anything added here is seen by every caller of
	 * getDCCComponentsGroupNames.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

	public static List<String> getDCCComponentsGroupNames() {
		return DCC_COMPONENTS_GROUP_NAMES;
	}

}
