/*
 * Holds the settings for monitoring an Azure Database for PostgreSQL flexible server: the REST
 * path and API version, two framework metric groups, JSONPath expressions for configuration
 * attributes, and the attribute and expected value that describe the server's state. The state
 * attribute DatabaseforPostgreSQLServerState is read from $.properties.state and paired with the
 * expected value Ready under the label State. The mapping is rebuilt on each call, while the group
 * list is one shared fixed-size list.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePostgreSQLServerConstants {
    
    public static final String API_VERSION = "?api-version=2022-12-01";
    /**
     * Placeholders: {0} is the subscription, {1} the resource group and {2} the server name. The
     * flexibleServers segment distinguishes this path from the single-server path.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DBforPostgreSQL/flexibleServers/{2}";

    public static String getAPIVersion(){
        return AzurePostgreSQLServerConstants.API_VERSION;
    }

    public static String getAPI(){
        return AzurePostgreSQLServerConstants.GET_API;
    }
    
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "DatabaseforPostgreSQLServerPlatformMetricsGroupA",
        "DatabaseforPostgreSQLServerPlatformMetricsGroupB"
    );
    
    /**
     * Also a key in the config mapping, which reads its value from $.properties.state.
     */
    public static final String PERF_ATTRIBUTE_NAME = "DatabaseforPostgreSQLServerState";
    
    public static List<String> getFrameworkGroupNames(){
        return AzurePostgreSQLServerConstants.FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Builds a new map on each call. Bracketed names such as $.sku.['tier'] select the same child
     * as $.sku.tier. Backup, high-availability and network settings sit under nested objects, so a
     * server whose backup block holds backupRetentionDays 7 yields 7 for that attribute.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerTier", "$.sku.['tier']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerEarliestRestoreDate", "$.properties.backup.['earliestRestoreDate']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerFullyQualifiedDomainName", "$.properties.['fullyQualifiedDomainName']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerGeoRedundantBackup", "$.properties.backup.['geoRedundantBackup']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerHighAvailabilityState", "$.properties.highAvailability.['state']");
        // Reads highAvailability.mode; the key drops the HighAvailability segment used by the
        // entry above it.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerMode", "$.properties.highAvailability.['mode']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerAdminUsername", "$.properties.['administratorLogin']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerPublicNetworkAccess", "$.properties.network.['publicNetworkAccess']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerDelegatedSubnetResourceId", "$.properties.network.['delegatedSubnetResourceId']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerVersion", "$.properties.['version']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerState","$.properties.['state']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerPrivateDnsZoneArmResourceId", "$.properties.network.['privateDnsZoneArmResourceId']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerStandbyAvailabilityZone", "$.properties.highAvailability.['standbyAvailabilityZone']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerReplicaCapacity", "$.properties.['replicaCapacity']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerBackupRetentionDays", "$.properties.backup.['backupRetentionDays']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerSKU", "$.sku.['name']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerLocation", "$.location");
        // Reads from the top-level systemData object rather than from properties.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerCreatedAt", "$.systemData.['createdAt']");
        return CONFIG_METRIC_MAPPING;
    }

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * A plain literal rather than a FormatUtil lookup, unlike the network classes.
     */
    public static final String STATE_METRIC_NAME = "State";
    public static final String STATE_METRIC_VALUE = "Ready";

    public static String getStateMetricName(){
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue(){
        return STATE_METRIC_VALUE;
    }

    /**
     * Returns null rather than a map, so a caller reading per-group time grains must handle null.
     * Its return type is also a flat map, unlike the nested map returned by the other classes
     * here.
     */
    public static Map<String, String> getGroupSpecificData(){
        return null;
    }
}
