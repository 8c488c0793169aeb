/*
 * Holds the request path, JsonPath mappings and state details used to collect data for an Azure
 * Redis Enterprise cache, in the same shape as the Redis cache constants. GET_API is formatted
 * with the subscription, the resource group and the resource name, and API_VERSION is appended to
 * address the resource. PERF_ATTRIBUTE_NAME picks the AzureRedisCacheResourceState key from
 * getConfigMetricMapping, which is labelled by STATE_METRIC_NAME and paired with the value
 * Running.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureRedisCacheEnterpriseConstants {
	/**
	 * A preview version, unlike the 2023-04-01 used for the vault and Redis cache paths. It is
	 * appended right after the formatted GET_API path.
	 */
	public static final String API_VERSION = "?api-version=2023-03-01-preview";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Cache/redisEnterprise/{2}";

	public static String getAPIVersion(){
		return API_VERSION;
	}

	public static String getAPI(){
		return GET_API;
	}

	public static Map<String, String> getConfigMetricMapping() {
		Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheProvisioningState", "$.properties.['provisioningState']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheResourceState", "$.properties.['resourceState']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePrivateEndpointConnectionsID", "$.properties.privateEndpointConnections[0].properties.privateEndpoint.id");
		// Here sku is read from the top level of the document, not from under properties as in the
		// Redis cache mapping.
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheSKUCapacity", "$.sku.['capacity']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheRedisVersion", "$.properties.['redisVersion']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheHostName", "$.properties.['hostName']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePrivateEndpointConnectionsStatus", "$.properties.privateEndpointConnections[0].properties.privateLinkServiceConnectionState.status");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheSKU", "$.sku.['name']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheLocation", "$.location");
		return CONFIG_METRIC_MAPPING;
	}

	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
			"AzureRedisCachePlatformMetrics");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}

	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}

	public static final String PERF_ATTRIBUTE_NAME = "AzureRedisCacheResourceState";

	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}

	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}

	/**
	 * Resolved once through FormatUtil when the class is initialized.
	 */
	public static final String STATE_METRIC_NAME = FormatUtil.getString("am.azure.redis.server.keys.resourcestate");
	public static final String STATE_METRIC_VALUE = "Running";

	/**
	 * Always returns null, so callers must handle a null result.
	 */
	public static Map<String, Map<String, String>> getGroupSpecificData(){
		return null;
	}

	/**
	 * Starts empty, and the getter shares this one mutable list with every caller.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList();
	
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
}
