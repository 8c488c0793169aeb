/*
 * Holds fixed lookup data for an Azure Maps account: a resource path template with its API version
 * query, a map from attribute names to JSONPath expressions over the returned JSON, the state
 * attribute with its expected value, and two group name lists. Every member is static, and each
 * getter only returns a field or builds a value.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureMapsAccountConstants
{
    public static final String API_VERSION = "?api-version=2023-06-01";
    /**
     * The three numbered placeholders come after subscriptions, resourceGroups and accounts, so
     * arguments must be supplied in that order.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Maps/accounts/{2}";
    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException, and the getter returns this same instance.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureMapsAccountPlatformMetrics1", "AzureMapsAccountPlatformMetrics2");

    public static String getAPIVersion()
    {
        return API_VERSION;
    }

    public static String getAPI()
    {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping()
    {
        // A new HashMap is built on each call, so callers may change it freely, and iteration
        // order does not follow the put calls. Each array holds the path, then an empty string or
        // a name such as convertZuluToLocalDate, then the literal false.
        Map<String, String[]> configMetricMapping = new HashMap<>();
        configMetricMapping.put("AzureMapsAccountProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        configMetricMapping.put("AzureMapsAccountLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});

        configMetricMapping.put("AzureMapsAccountSKUName", new String[]{"$.sku.name", "", "false"});
        configMetricMapping.put("AzureMapsAccountSKUTier", new String[]{"$.sku.tier", "", "false"});

        configMetricMapping.put("AzureMapsAccountKind", new String[]{"$.kind", "", "false"});
        configMetricMapping.put("AzureMapsAccountUniqueId", new String[]{"$.properties.uniqueId", "", "false"});

        configMetricMapping.put("AzureMapsAccountDisableLocalAuth", new String[]{"$.properties.disableLocalAuth", "mapTrueToDisabledFalseToEnabled", "false"});

        configMetricMapping.put("AzureMapsAccountCreatedBy", new String[]{"$.systemData.createdBy", "", "false"});
        configMetricMapping.put("AzureMapsAccountCreatedByType", new String[]{"$.systemData.createdByType", "", "false"});
        configMetricMapping.put("AzureMapsAccountCreatedAt", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
        configMetricMapping.put("AzureMapsAccountLastModifiedBy", new String[]{"$.systemData.lastModifiedBy", "", "false"});
        configMetricMapping.put("AzureMapsAccountLastModifiedByType", new String[]{"$.systemData.lastModifiedByType", "", "false"});
        configMetricMapping.put("AzureMapsAccountLastModifiedAt", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate", "false"});

        return configMetricMapping;
    }

    public static String[] getStateMetricValueDetails(){
        // Element zero is the config key read from $.properties.provisioningState, and the
        // FormatUtil label is fetched again on every call.
        return new String[]{"AzureMapsAccountProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
    }

    public static List<String> getFrameworkGroupNames(){
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * This list is empty but mutable, and the getter returns this instance, so anything one caller
     * adds is seen by every other caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames()
    {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
