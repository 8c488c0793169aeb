/*
 * Holds the settings for monitoring an Azure Database for PostgreSQL single server, using the
 * servers path rather than flexibleServers. It defines the REST path and API version, two
 * framework metric groups, JSONPath expressions for configuration attributes, the state attribute
 * with its expected value, and a slower poll setting for the backup storage group. Many attribute
 * keys match those of the flexible-server class, but several read different fields. For example,
 * backup settings come from storageProfile and the state comes from userVisibleState.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzurePostgreSQLServerSingleConstants {
    
    public static final String API_VERSION = "?api-version=2017-12-01";
    /**
     * Placeholders: {0} is the subscription, {1} the resource group and {2} the server name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DBforPostgreSQL/servers/{2}";

    public static String getAPIVersion(){
        return AzurePostgreSQLServerSingleConstants.API_VERSION;
    }

    public static String getAPI(){
        return AzurePostgreSQLServerSingleConstants.GET_API;
    }
    
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureDatabaseforPostgreSQLServerPlatformMetrics",
        "AzurePostgreSQLServerBackupStorage"
    );
    
    /**
     * Same key string as in the flexible-server class; here the config mapping reads it from
     * $.properties.userVisibleState.
     */
    public static final String PERF_ATTRIBUTE_NAME = "DatabaseforPostgreSQLServerState";
    
    public static List<String> getFrameworkGroupNames(){
        return AzurePostgreSQLServerSingleConstants.FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Builds a new map on each call; bracket notation such as ['x'] selects the same child as .x.
     */
    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerTier", "$.sku.['tier']");
        // Read directly under properties, whereas the flexible-server mapping reads it under
        // properties.backup.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerEarliestRestoreDate", "$.properties.['earliestRestoreDate']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerFullyQualifiedDomainName", "$.properties.['fullyQualifiedDomainName']");
        // Backup and storage settings are read from properties.storageProfile.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerGeoRedundantBackup", "$.properties.storageProfile.['geoRedundantBackup']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerAdminUsername", "$.properties.['administratorLogin']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerMinimumTLSVersion", "$.properties.['minimalTlsVersion']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerStorageAutoScaling", "$.properties.storageProfile.['storageAutogrow']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerSSLEnforcement", "$.properties.['sslEnforcement']");
        // capacity and family come from the sku object, alongside tier and name.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerCapacity", "$.sku.['capacity']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerVersion", "$.properties.['version']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerFamily", "$.sku.['family']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerReplicaCapacity", "$.properties.['replicaCapacity']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerBackupRetentionDays", "$.properties.storageProfile.['backupRetentionDays']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerSKU", "$.sku.['name']");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerLocation", "$.location");
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLServerState","$.properties.['userVisibleState']");
        // This key lacks the Server segment that the other keys carry, so it must be used exactly
        // as written.
        CONFIG_METRIC_MAPPING.put("DatabaseforPostgreSQLReplicationRole", "$.properties.['replicationRole']");
        return CONFIG_METRIC_MAPPING;
    }

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    public static final String STATE_METRIC_NAME = "State";
    public static final String STATE_METRIC_VALUE = "Ready";

    public static String getStateMetricName(){
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue(){
        return STATE_METRIC_VALUE;
    }

    /**
     * Only the backup storage group gets an entry: TimeInterval PT15M, a 15-minute ISO-8601 grain,
     * and PollInterval 30. The platform metrics group has no entry, so looking it up in this map
     * returns null.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, String> backupStorage = new HashMap<>();
        backupStorage.put("TimeInterval", "PT15M");
        backupStorage.put("PollInterval", "30");
        final Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzurePostgreSQLServerBackupStorage", backupStorage);
        return GROUP_SPECIFIC_DATA;
    }
}
