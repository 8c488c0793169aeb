package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the request path, version suffix, configuration mapping, five platform metric groups and
 * the Ready state check for an Azure SQL elastic pool. The pool sits under a SQL server, so its
 * path template needs one more value than the sibling classes, and the server name shown to users
 * is recovered from the resource id.
 */
public class AzureSQLElasticPoolConstants {

    public static final String API_VERSION = "?api-version=2021-11-01";

    /**
     * Four placeholders are used: {2} is the SQL server name and {3} is the elastic pool name, so
     * callers must pass both after the subscription and resource group.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/elasticPools/{3}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * The map is rebuilt on every call. SKUTier is the only entry whose third element is "true";
     * every other entry carries "false".
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("CreationDate", new String[]{"$.properties.creationDate","convertZuluToLocalDate", "false"});
        CONFIG_METRIC_MAPPING.put("MinimumCapacityperDatabase", new String[]{"$.properties.perDatabaseSettings.minCapacity","",           "false" });
        CONFIG_METRIC_MAPPING.put("MaximumCapacityperDatabase", new String[]{"$.properties.perDatabaseSettings.maxCapacity","",           "false" });
        CONFIG_METRIC_MAPPING.put("SKUCapacity", new String[]{"$.sku.capacity","",           "false" });
        CONFIG_METRIC_MAPPING.put("State", new String[]{"$.properties.state","",           "false" });
        CONFIG_METRIC_MAPPING.put("SKUName", new String[]{"$.sku.name","",           "false" });
        CONFIG_METRIC_MAPPING.put("Kind", new String[]{"$.kind","",           "false" });
        CONFIG_METRIC_MAPPING.put("LicenseType", new String[]{"$.properties.licenseType","",           "false" });
        // maxSizeBytes is read with no conversion named, unlike the date and location entries.
        CONFIG_METRIC_MAPPING.put("DataSpaceLimit", new String[]{"$.properties.maxSizeBytes",           "","false" });
        CONFIG_METRIC_MAPPING.put("ZoneRedundancy", new String[]{"$.properties.zoneRedundant","mapTrueToEnabledFalseToDisabled",           "false" });
        CONFIG_METRIC_MAPPING.put("SKUTier", new String[]{"$.sku.tier","",           "true" });
        CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location","convertToRegionalDisplayName",           "false" });
        // The server name is derived from the full resource id, which, as GET_API shows, has the
        // servers segment just before elasticPools.
        CONFIG_METRIC_MAPPING.put("ServerName", new String[]{"$.id","getParentServiceNameFromAzureResourceID",           "false" });
        return CONFIG_METRIC_MAPPING;
    }

    /**
     * Arrays.asList gives a fixed-size list: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES =Arrays.asList("AzureSQLElasticPoolPlatformMetrics1","AzureSQLElasticPoolPlatformMetrics2","AzureSQLElasticPoolPlatformMetrics3","AzureSQLElasticPoolPlatformMetrics4","AzureSQLElasticPoolPlatformMetrics5");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * The state is read from the State key of the mapping and compared against the single expected
     * value Ready.
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{"State", FormatUtil.getString("am.webclient.oracle.state"),"Ready"};
    }

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES =new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
