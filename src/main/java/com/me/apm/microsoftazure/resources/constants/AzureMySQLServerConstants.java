/*
 * Holds fixed lookup data for an Azure Database for MySQL flexible server: a resource path
 * template with its API version query, a map from attribute names to JSONPath expressions, the
 * state attribute with its accepted values and localized label, group name lists, and per-group
 * settings. Each member is static. Several names link the pieces: the state attribute is a config
 * key, the backup storage group has its own settings, and the DCC list is a subset of the
 * framework list.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureMySQLServerConstants {

    public static final String API_VERSION = "?api-version=2021-05-01";
    /**
     * The placeholders {0}, {1} and {2} come after subscriptions, resourceGroups and
     * flexibleServers, in that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DBforMySQL/flexibleServers/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * The six groups form a fixed-size list. The last two also appear in
     * DCC_COMPONENTS_GROUP_NAMES, and AzureMySQLServerBackupStorage is the key in
     * getGroupSpecificData.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureMySQLServerPlatformMetrics3", "AzureMySQLServerPlatformMetrics1", "AzureMySQLServerPlatformMetrics2", "AzureMySQLServerBackupStorage", "AzureMySQLDDLAndDMLStatistics", "AzureMySQLInnoDBStatistics");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // A new HashMap is created on each call. Related settings share a parent path:
        // maintenanceWindow provides dayOfWeek, startHour, startMinute and customWindow, while
        // storage, backup, network and highAvailability group the rest.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerDayOfWeek", "$.properties.maintenanceWindow.['dayOfWeek']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerReplicationRole", "$.properties.['replicationRole']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerStartHour", "$.properties.maintenanceWindow.['startHour']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerTier", "$.sku.['tier']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerStartMinute", "$.properties.maintenanceWindow.['startMinute']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerEarliestRestoreDate", "$.properties.backup.['earliestRestoreDate']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerStorageSKU", "$.properties.storage.['storageSku']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerFullyQualifiedDomainName", "$.properties.['fullyQualifiedDomainName']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerGeoRedundantBackup", "$.properties.backup.['geoRedundantBackup']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerHighAvailabilityState", "$.properties.highAvailability.['state']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerMode", "$.properties.highAvailability.['mode']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerAdminUsername", "$.properties.['administratorLogin']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerIOPS", "$.properties.storage.['iops']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerPublicNetworkAccess", "$.properties.network.['publicNetworkAccess']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerAutoGrow", "$.properties.storage.['autoGrow']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerDelegatedSubnetResourceID", "$.properties.network.['delegatedSubnetResourceId']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerVersion", "$.properties.['version']");
        // PERF_ATTRIBUTE_NAME refers to this key, so the state is read from properties.state
        // rather than a userVisibleState field.
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerState", "$.properties.['state']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerReplicaCapacity", "$.properties.['replicaCapacity']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerBackupRetentionDays", "$.properties.backup.['backupRetentionDays']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerSKU", "$.sku.['name']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerCustomWindow", "$.properties.maintenanceWindow.['customWindow']");
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerAvailabilityZone", "$.properties.['availabilityZone']");
        // Location is the only entry read from the top level of the JSON instead of under
        // properties or sku.
        CONFIG_METRIC_MAPPING.put("AzureMySQLServerLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    public static final String PERF_ATTRIBUTE_NAME = "AzureMySQLServerState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * FormatUtil.getString is called once, at class initialization, and getStateMetricName returns
     * that stored string each time.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.oracle.state");

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    /**
     * This holds three states in one string, separated by commas with no spaces: Ready, Starting
     * and Updating.
     */
    public static final String STATE_METRIC_VALUE = "Ready,Starting,Updating";

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    /**
     * Both maps are new on each call. TimeInterval PT15M is an ISO-8601 duration of fifteen
     * minutes, and PollInterval is the string "30".
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {

        Map<String, String> backupStorage = new HashMap<>();
        backupStorage.put("TimeInterval", "PT15M");
        backupStorage.put("PollInterval", "30");

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureMySQLServerBackupStorage", backupStorage);

        return GROUP_SPECIFIC_DATA;
    }

    /**
     * The ArrayList copy makes this list mutable, unlike the framework list, and the getter
     * returns this shared instance, so changes reach every caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList("AzureMySQLDDLAndDMLStatistics", "AzureMySQLInnoDBStatistics"));

    public static List<String> getDCCComponentsGroupNames(){
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
