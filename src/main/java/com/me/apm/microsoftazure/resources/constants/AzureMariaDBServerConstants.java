/*
 * Holds fixed lookup data for an Azure Database for MariaDB server: a resource path template with
 * its API version query, a map from attribute names to JSONPath expressions, the state attribute
 * with its expected value and localized label, group name lists, and per-group settings. Each
 * member is static. The state attribute name is also a key in the config map, and one framework
 * group name is also the key in the group-specific data.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureMariaDBServerConstants {

    /**
     * The value begins with '?', so it reads as a query string only when it follows a path that
     * has no query of its own.
     */
    public static final String API_VERSION = "?api-version=2018-06-01";
    /**
     * The placeholders {0}, {1} and {2} come after subscriptions, resourceGroups and servers, in
     * that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DBforMariaDB/servers/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }


    /**
     * The list has a fixed size: set works, but add or remove throws
     * UnsupportedOperationException. AzureMariaDBServerBackupStorage is also the key used in
     * getGroupSpecificData.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureMariaDBServerPlatformMetrics", "AzureMariaDBServerBackupStorage");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static Map<String, String> getConfigMetricMapping() {
        // Each call builds a fresh HashMap whose iteration order does not follow the put calls.
        // Each value is a single JSONPath string; bracket steps such as ['tier'] select the same
        // member as .tier would.
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerStatus", "$.properties.privateEndpointConnections.properties.privateLinkServiceConnectionState.['status']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerReplicationRole", "$.properties.['replicationRole']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerProvisioningState", "$.properties.privateEndpointConnections.properties.['provisioningState']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerTier", "$.sku.['tier']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerEarliestRestoreDate", "$.properties.['earliestRestoreDate']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerGeoRedundantBackup", "$.properties.storageProfile.['geoRedundantBackup']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerFullyQualifiedDomainName", "$.properties.['fullyQualifiedDomainName']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerAdminUsername", "$.properties.['administratorLogin']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerPublicNetworkAccess", "$.properties.['publicNetworkAccess']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerSSLEnforcement", "$.properties.['sslEnforcement']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerCapacity", "$.sku.['capacity']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerVersion", "$.properties.['version']");
        // PERF_ATTRIBUTE_NAME names this key, so the state attribute is read from
        // properties.userVisibleState.
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerState", "$.properties.['userVisibleState']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerMasterServerID", "$.properties.['masterServerId']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerFamily", "$.sku.['family']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerBackupRetentionDays", "$.properties.storageProfile.['backupRetentionDays']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerReplicaCapacity", "$.properties.['replicaCapacity']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerId", "$.properties.privateEndpointConnections.['id']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerSKU", "$.sku.['name']");
        CONFIG_METRIC_MAPPING.put("AzureMariaDBServerLocation", "$.location");
        return CONFIG_METRIC_MAPPING;
    }

    public static final String PERF_ATTRIBUTE_NAME = "AzureMariaDBServerState";

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }

    /**
     * FormatUtil.getString runs once, when the class is initialized, and this string is kept for
     * every later call to getStateMetricName.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.oracle.state");

    public static String getStateMetricName() {
        return STATE_METRIC_NAME;
    }

    /**
     * This is a single value with no separators, unlike the comma-separated list used for MySQL
     * flexible servers.
     */
    public static final String STATE_METRIC_VALUE = "Ready";

    public static String getStateMetricValue() {
        return STATE_METRIC_VALUE;
    }

    /**
     * Both maps are new on each call. PT15M is an ISO-8601 duration of fifteen minutes;
     * PollInterval is kept as the string "30", not a number.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {

        Map<String, String> backupStorage = new HashMap<>();
        backupStorage.put("TimeInterval", "PT15M");
        backupStorage.put("PollInterval", "30");

        Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureMariaDBServerBackupStorage", backupStorage);

        return GROUP_SPECIFIC_DATA;
    }
    /**
     * The list is empty but mutable and shared, so additions made through the getter persist for
     * all callers.
     */
    public  static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames(){
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
