/*
 * Holds the fixed request paths, JSON-path mappings, metric lists and group settings used to poll
 * a Synapse workspace and its SQL and big data pools. GET_API is filled with three positional
 * values, and the pool list paths are added to it, each carrying its own api-version. Static
 * initialization runs from top to bottom: the static block fills the performance metric lists
 * before the table header strings are built from those lists and from the pool config maps. The
 * config maps are built anew on every call, while the lists are single shared instances.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AzureSynapseAnalyticsConstants {

    /**
     * Query string added after a filled GET_API path; getAPIVersion returns this value, never
     * API_VERSION_PREVIEW.
     */
    public static final String API_VERSION = "?api-version=2021-06-01";
    public static final String API_VERSION_PREVIEW = "?api-version=2021-06-01-preview";
    
    //GROUP SPECIFIC API's
    public final static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Synapse/workspaces/{2}";
    /**
     * Suffix for the workspace path that lists SQL pools; it already carries its own api-version
     * and asks for at most 20 pools, so API_VERSION must not be added as well.
     */
    public final static String GET_SQL_POOLS = "/sqlPools?api-version=2021-06-01&$top=20";
    /**
     * Same shape as GET_SQL_POOLS, but big data pools are requested with the preview api-version.
     */
    public final static String GET_BIG_DATA_POOLS = "/bigDataPools?api-version=2021-06-01-preview&$top=20";

    public static String getAPIVersion() {
        return API_VERSION;
    }
    public static String getAPI() { return GET_API; }

    /* Configuration Mapping.
    MetricName mapped with JSON Path. */
    public static Map<String, String> getConfigMetricMapping(){
    	// Each call makes a new HashMap, so callers may change it freely; its iteration order is
    	// not the order of the puts below.
    	Map<String,String> CONFIG_METRIC_MAPPING = new HashMap<>();
    	
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsSQLendpoint", "$.properties.connectivityEndpoints.sql");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsManagedResourcegroupname", "$.properties.managedResourceGroupName");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsDataLakestorageaccountfilesystemname", "$.properties.defaultDataLakeStorage.filesystem");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsSQLOnDemandEndpoint", "$.properties.connectivityEndpoints.sqlOnDemand");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsADonlyAuthentication", "$.properties.azureADOnlyAuthentication");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsPublicnetworkaccess", "$.properties.publicNetworkAccess");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsDevendpoint", "$.properties.connectivityEndpoints.dev");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsVirtualnetwork", "$.properties.managedVirtualNetwork");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsWebendpoint", "$.properties.connectivityEndpoints.web");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsProvisioningState", "$.properties.provisioningState");
    	// Read from the top level of the workspace JSON, while every other key here sits under
    	// properties.
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsLocation", "$.location");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsSQLAdminlogin", "$.properties.sqlAdministratorLogin");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsStorageAccountName","$.properties.defaultDataLakeStorage.resourceId");
    	CONFIG_METRIC_MAPPING.put("AzureSynapseAnalyticsStorageAccountURL","$.properties.defaultDataLakeStorage.accountUrl");

    	return CONFIG_METRIC_MAPPING;
	}

    // Tabular performance metric names
    public static final List<String> SQLPOOLS_PERFORMANCEMETRICSLIST1 = new ArrayList<>();
    public static final List<String> SQLPOOLS_PERFORMANCEMETRICSLIST2 = new ArrayList<>();
    public static final List<String> BIGDATAPOOLS_PERFORMANCEMETRICSLIST1 = new ArrayList<>();

    static {
        // This block must stay above the header constants further down: static initializers run in
        // text order, and headers built first would join empty lists and lose these columns.
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolAdaptiveCacheHitPercent");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolAdaptiveCacheUsedPercent");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolConnections");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolConnectionsBlockedByFirewall");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolCPUPercent");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolDWULimit");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolDWUUsed");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolDWUUsedPercent");
        SQLPOOLS_PERFORMANCEMETRICSLIST1.add("SQLPoolMemoryUsedPercent");

        SQLPOOLS_PERFORMANCEMETRICSLIST2.add("SQLPoolActiveQueries");
        SQLPOOLS_PERFORMANCEMETRICSLIST2.add("SQLPoolQueuedQueries");

        BIGDATAPOOLS_PERFORMANCEMETRICSLIST1.add("BigDataPoolAllocatedCores");
        BIGDATAPOOLS_PERFORMANCEMETRICSLIST1.add("BigDataPoolAllocatedMemory");
        BIGDATAPOOLS_PERFORMANCEMETRICSLIST1.add("BigDataPoolApplicationsActive");
        BIGDATAPOOLS_PERFORMANCEMETRICSLIST1.add("BigDataPoolApplicationsEnded");
    }


    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it, including through
     * getFrameworkGroupNames, throws UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
    		"AzureSynapseAnalyticsPlatformMetrics2",
    		"AzureSynapseAnalyticsPlatformMetrics1"
    );
    
    public static List<String> getFrameworkGroupNames(){
    	return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Also fixed-size, like FRAMEWORK_GROUP_NAMES.
     */
    public static final List<String> TABULAR_GROUP_NAMES = Arrays.asList(
            "SQLPoolsMetrics1", "SQLPoolsMetrics2", "BigDataPools1"
    );
    
    // Performance Attribute Name
    public static final String PERF_ATTRIBUTE_NAME = "ProvisioningState";
    public static String getPerfAttributeName() {
    	return PERF_ATTRIBUTE_NAME;
    }

    // Status Metric Name & Value 
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static String getStateMetricName() {
    	return STATE_METRIC_NAME;
    }
    
    public static final String STATE_METRIC_VALUE = "Succeeded";
    public static String getStateMetricValue() {
    	return STATE_METRIC_VALUE;
    }
    
    /* Group Specific Data */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
    	// Only AzureSynapseAnalyticsPlatformMetrics2 gets an entry; looking up
    	// AzureSynapseAnalyticsPlatformMetrics1 in the returned map yields null.
    	Map<String,Map<String,String>> GROUP_SPECIFIC_DATA = new HashMap<String, Map<String,String>>();
    	Map<String,String> integrationsGroup = new HashMap<>();
    	
    	// PT1M is an ISO 8601 duration of one minute; PollInterval is stored as the string "5"
    	// because every value in this map is a String.
    	integrationsGroup.put("TimeInterval", "PT1M");
    	integrationsGroup.put("PollInterval", "5");
    	
    	GROUP_SPECIFIC_DATA.put("AzureSynapseAnalyticsPlatformMetrics2", integrationsGroup);
    	
    	return GROUP_SPECIFIC_DATA;
	}

    public static final String SQL_POOLS_TABLE_STARTS = "<--table SQLPools starts-->";
    /**
     * Joins the seven SQL pool config keys in insertion order, then the nine and the two metric
     * names, with a tab and a bar after each name: "SQLPoolName", tab, bar,
     * "SQLPoolPerformanceLevel" … "SQLPoolQueuedQueries", tab, bar. That makes 18 columns, and the
     * separator also follows the last one.
     */
    public static final String SQL_POOLS_TABLE_HEADERS = String.join("\t|", getSQLPoolConfigMap().keySet()) + "\t|" + String.join("\t|", SQLPOOLS_PERFORMANCEMETRICSLIST1) + "\t|" + String.join("\t|", SQLPOOLS_PERFORMANCEMETRICSLIST2) + "\t|";
    public static final String SQL_POOLS_TABLE_ENDS = "<--table SQLPools ends-->";
    public static final String BIG_DATA_POOLS_TABLE_STARTS = "<--table BigDataPools starts-->";
    /**
     * Built the same way from the 14 big data pool config keys and then the four metric names, 18
     * columns, each followed by a tab and a bar.
     */
    public static final String BIG_DATA_POOLS_TABLE_HEADERS = String.join("\t|", getBigDataPoolConfigMap().keySet()) + "\t|" + String.join("\t|", BIGDATAPOOLS_PERFORMANCEMETRICSLIST1) + "\t|";
    public static final String BIG_DATA_POOLS_TABLE_ENDS = "<--table BigDataPools ends-->";

    public static Map<String,String> getSQLPoolConfigMap() {
        // LinkedHashMap keeps insertion order, and SQL_POOLS_TABLE_HEADERS relies on it to list
        // the columns in exactly this order; a HashMap would reorder them.
        Map<String,String> sqlPoolConfiguration = new LinkedHashMap<>();
        sqlPoolConfiguration.put("SQLPoolName", "$.name");
        sqlPoolConfiguration.put("SQLPoolPerformanceLevel", "$.sku.name");
        sqlPoolConfiguration.put("SQLPoolStatus", "$.properties.status");
        sqlPoolConfiguration.put("SQLPoolMaximumSize", "$.properties.maxSizeBytes");
        sqlPoolConfiguration.put("SQLPoolCreationTime", "$.properties.creationDate");
        sqlPoolConfiguration.put("SQLPoolStorageAccountType", "$.properties.storageAccountType");
        sqlPoolConfiguration.put("SQLPoolProvisioningState", "$.properties.provisioningState");
        return sqlPoolConfiguration;
    }

    public static Map<String,String> getBigDataPoolConfigMap() {
            // The insertion order here sets the first 14 header columns of the big data pools
            // table.
            Map<String,String> bigDataPoolConfiguration = new LinkedHashMap<>();
            bigDataPoolConfiguration.put("BigDataPoolName", "$.name");
            bigDataPoolConfiguration.put("BigDataPoolCreationTime", "$.properties.creationDate");
            bigDataPoolConfiguration.put("BigDataPoolSparkVersion", "$.properties.sparkVersion");
            bigDataPoolConfiguration.put("BigDataPoolNodeCount", "$.properties.nodeCount");
            bigDataPoolConfiguration.put("BigDataPoolNodeSize", "$.properties.nodeSize");
            bigDataPoolConfiguration.put("BigDataPoolNodeSizeFamily", "$.properties.nodeSizeFamily");
            bigDataPoolConfiguration.put("BigDataPoolAutoscaleEnabled", "$.properties.autoScale.enabled");
            bigDataPoolConfiguration.put("BigDataPoolAutoscaleMinNodes", "$.properties.autoScale.minNodeCount");
            bigDataPoolConfiguration.put("BigDataPoolAutoscaleMaxNodes", "$.properties.autoScale.maxNodeCount");
            bigDataPoolConfiguration.put("BigDataPoolAutoPauseDelayMins", "$.properties.autoPause.delayInMinutes");
            bigDataPoolConfiguration.put("BigDataPoolSessionLevelPackagesEnabled", "$.properties.sessionLevelPackagesEnabled");
            bigDataPoolConfiguration.put("BigDataPoolCacheSize", "$.properties.cacheSize");
            bigDataPoolConfiguration.put("BigDataPoolProvisioningState", "$.properties.provisioningState");
            bigDataPoolConfiguration.put("BigDataPoolLastSucceededTime", "$.properties.lastSucceededTimestamp");
            return bigDataPoolConfiguration;
    }
    
    /**
     * Starts empty, and nothing in this class adds to it; the getter hands out this same mutable
     * list, so a change made by any caller is seen by all.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();


    public static List<String> getDCCComponentsGroupNames(){
            return DCC_COMPONENTS_GROUP_NAMES;
    }

}
