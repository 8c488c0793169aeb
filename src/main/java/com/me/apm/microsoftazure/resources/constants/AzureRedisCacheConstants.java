/*
 * Holds the request path, JsonPath mappings, metric group names and shard table layout used to
 * collect data for an Azure Redis cache. GET_API is formatted with the subscription, the resource
 * group and the cache name, and API_VERSION is appended to address the resource.
 * getConfigMetricMapping gives a path for each configuration value read from that resource.
 * PERF_ATTRIBUTE_NAME, STATE_METRIC_NAME and STATE_METRIC_VALUE name one of those config keys, its
 * localized label and the value Succeeded. The shard table strings frame rows whose columns follow
 * REDIS_SHARD_METRICS in order.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureRedisCacheConstants {
	public static final String API_VERSION = "?api-version=2023-04-01";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Cache/redis/{2}";

	public static String getAPIVersion(){
		return API_VERSION;
	}

	public static String getAPI(){
		return GET_API;
	}

	/**
	 * Builds a new HashMap on each call, and most paths use bracket notation under properties. The
	 * two private-endpoint paths read only the first entry of privateEndpointConnections, so later
	 * connections are not read by these paths.
	 */
	public static Map<String, String> getConfigMetricMapping() {
		Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheReplicasPerPrimary", "$.properties.['replicasPerPrimary']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheProvisioningState", "$.properties.['provisioningState']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePrivateEndpointConnectionsID", "$.properties.privateEndpointConnections[0].properties.privateEndpoint.id");
		// Here sku sits under properties, unlike the enterprise mapping, which reads it from the
		// top level.
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheSKUCapacity", "$.properties.sku.['capacity']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheRedisVersion", "$.properties.['redisVersion']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePort", "$.properties.['port']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheHostName", "$.properties.['hostName']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheEnableNonSSLPort", "$.properties.['enableNonSslPort']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePublicNetworkAccess", "$.properties.['publicNetworkAccess']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheReplicasPerMaster", "$.properties.['replicasPerMaster']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheSSLPort", "$.properties.['sslPort']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCachePrivateEndpointConnectionsStatus", "$.properties.privateEndpointConnections[0].properties.privateLinkServiceConnectionState.status");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheSKU", "$.properties.sku.['name']");
		CONFIG_METRIC_MAPPING.put("AzureRedisCacheLocation", "$.location");
		return CONFIG_METRIC_MAPPING;
	}

	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
			"AzureRedisCachePlatformMetrics1",
			"AzureRedisCachePlatformMetrics2");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}

	public static String getPerfAttributeName() {
		return PERF_ATTRIBUTE_NAME;
	}

	/**
	 * Matches the AzureRedisCacheProvisioningState key in getConfigMetricMapping, so renaming that
	 * key means changing this value as well.
	 */
	public static final String PERF_ATTRIBUTE_NAME = "AzureRedisCacheProvisioningState";

	public static String getStateMetricName() {
		return STATE_METRIC_NAME;
	}

	public static String getStateMetricValue() {
		return STATE_METRIC_VALUE;
	}

	/**
	 * Resolved once through FormatUtil when the class is initialized, so the label stays fixed for
	 * the rest of the run. The vault constants use the same lookup key for their
	 * provisioning-state label.
	 */
	public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
	public static final String STATE_METRIC_VALUE = "Succeeded";

	/**
	 * Ten fixed names, Shard0 to Shard9, in a fixed-size list that the getter shares with every
	 * caller.
	 */
	public static final List<String> REDIS_SPECIFIC_GROUP_NAMES = Arrays.asList(
		"AzureRedisCacheShard0",
		"AzureRedisCacheShard1",
		"AzureRedisCacheShard2",
		"AzureRedisCacheShard3",
		"AzureRedisCacheShard4",
		"AzureRedisCacheShard5",
		"AzureRedisCacheShard6",
		"AzureRedisCacheShard7",
		"AzureRedisCacheShard8",
		"AzureRedisCacheShard9");

	public static List<String> getRedisSpecificGroupNames(){
		return REDIS_SPECIFIC_GROUP_NAMES;
	}

	/**
	 * Returns null on every call, so callers must check for null before reading the result.
	 */
	public static Map<String, Map<String, String>> getGroupSpecificData(){
		return null;
	}

	public static final String REDIS_SHARD_TABLE_STARTS = "<--table ShardData starts-->\n";
	
	/**
	 * ShardID is followed by sixteen columns whose order matches REDIS_SHARD_METRICS entry for
	 * entry, so connectedclients goes to ShardConnectedclients and so on. Adding a metric means
	 * changing both lists.
	 */
	public static final String REDIS_SHARD_TABLE_COLUMNS = "ShardID|ShardConnectedclients|ShardTotalcommandsprocessed|ShardCachehits|ShardCachemisses|ShardGetcommands|ShardSetcommands|ShardOperationsPerSecond|ShardEvictedkeys|ShardTotalkeys|ShardExpiredkeys|ShardUsedmemory|ShardUsedmemoryRss|ShardServerLoad|ShardCacheWrite|ShardCacheRead|ShardPercentProcessorTime\n";
	
	public static final String REDIS_SHARD_TABLE_ENDS = "<--table ShardData ends-->\n";
	
	
	public static String getRedisShardTableStarts(){
		return REDIS_SHARD_TABLE_STARTS;
	}

	public static String getRedisShardTableColumns(){
		return REDIS_SHARD_TABLE_COLUMNS;
	}

	public static String getRedisShardTableEnds(){
		return REDIS_SHARD_TABLE_ENDS;
	}

	public static final List<String> REDIS_SHARD_METRICS = Arrays.asList(
		"connectedclients",
		"totalcommandsprocessed",
		"cachehits",
		"cachemisses",
		"getcommands",
		"setcommands",
		"operationsPerSecond",
		"evictedkeys",
		"totalkeys",
		"expiredkeys",
		"usedmemory",
		"usedmemoryRss",
		"serverLoad",
		"cacheWrite",
		"cacheRead",
		"percentProcessorTime"
	);

	public static List<String> getRedisShardMetrics(){
		return REDIS_SHARD_METRICS;	
	}

	/**
	 * Starts empty and is the same mutable list for every caller of the getter.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList();
	
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
}
