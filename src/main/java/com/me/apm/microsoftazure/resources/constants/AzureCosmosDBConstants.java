/*
 * Collects the fixed settings for polling an Azure Cosmos DB account. These are a resource path
 * template with its API query string, JSONPath expressions that pull configuration values from the
 * account JSON, metric group names with per-group intervals, and the attribute and expected value
 * for the provisioning-state check. All members are static. The getters return shared constants,
 * while both map builders create fresh maps on each call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureCosmosDBConstants {
	
	/**
	 * Begins with '?', so it is appended directly after a path built from GET_API.
	 */
	public static final String API_VERSION = "?api-version=2023-04-15";
	/**
	 * {0}, {1} and {2} take the subscription, resource group and account name.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DocumentDB/databaseAccounts/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Keys are attribute names and values are bracket-form JSONPath; for example,
	 * $.properties.['sqlEndpoint'] reads sqlEndpoint under properties. A new map is built on each
	 * call, so callers may edit it freely.
	 */
	public static Map<String,String> getConfigMetricMapping(){
		Map<String,String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBProvisioningState","$.properties.['provisioningState']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBSQLEndpoint","$.properties.['sqlEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBCassandraEndpoint","$.properties.['cassandraEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBGremlinEndpoint","$.properties.['gremlinEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBTableEndpoint","$.properties.['tableEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBMinimalTLSVersion","$.properties.['minimalTlsVersion']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBMongoDBEndpoint","$.properties.['mongoEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBDocumentEndpoint","$.properties.['documentEndpoint']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBCosmosType","$.tags.['defaultExperience']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBPublicNetworkAccess","$.properties.['publicNetworkAccess']");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBLocation","$.location");
		CONFIG_METRIC_MAPPING.put("AzureCosmosDBCreatedAt","$.systemData.['createdAt']");
		return CONFIG_METRIC_MAPPING;
	}

	
	/**
	 * Fixed-size and shared by all callers, so add throws UnsupportedOperationException. Each name
	 * has exactly one entry in getGroupSpecificData.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureCosmosDBTable", "AzureCosmosDBGremlin1",
			"AzureCosmosDBGremlin2", "AzureCosmosDBMongoDB", "AzureCosmosDBNoSQL", "AzureCosmosDBDedicatedGateway",
			"AzureCosmosDBPlatformMetricsGlobal", "AzureCosmosDBPlatformMetricsGovCloud", "AzureCosmosDBCassandraMetrics",
			"AzureCosmosDBCassandraConnectionClosures", "AzureCosmosDBServiceAvailability");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}

	public static final String PERF_ATTRIBUTE_NAME = "AzureCosmosDBProvisioningState";

	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}

	/**
	 * Looked up through FormatUtil only once, when the class is initialized.
	 */
	public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
	public static final String STATE_METRIC_VALUE = "Succeeded";

	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}

	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}

	/**
	 * TimeInterval values are ISO 8601 durations: PT5M is five minutes, PT1H one hour and PT1M one
	 * minute. PollInterval is a string that callers must parse. The inner maps are shared: the
	 * seven groups using map1 hold one instance, so editing one group's entry edits all seven.
	 */
	public static Map<String, Map<String, String>> getGroupSpecificData() {
		Map<String, String> map1 = new HashMap<>();
		map1.put("TimeInterval", "PT5M");
		map1.put("PollInterval", "15");

		Map<String, String> map2 = new HashMap<>();
		map2.put("TimeInterval", "PT1H");
		map2.put("PollInterval", "120");

		Map<String, String> map3 = new HashMap<>();
		map3.put("TimeInterval", "PT1M");
		map3.put("PollInterval", "5");

		Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBTable", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBGremlin1", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBGremlin2", map3);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBMongoDB", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBNoSQL", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBDedicatedGateway", map3);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBCassandraMetrics", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBCassandraConnectionClosures", map3);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBPlatformMetricsGlobal", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBPlatformMetricsGovCloud", map1);
		GROUP_SPECIFIC_DATA.put("AzureCosmosDBServiceAvailability", map2);
		return GROUP_SPECIFIC_DATA;
	}
	
	/**
	 * Starts empty but is a mutable list, and the getter returns this same instance.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
}
