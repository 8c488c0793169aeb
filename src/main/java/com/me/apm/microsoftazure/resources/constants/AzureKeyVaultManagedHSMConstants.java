/*
 * Holds the values used to address and read a Key Vault managed HSM resource. These are a path
 * template and api-version suffix, a map from display keys to three-part field specs, a single
 * metric group name and a state check keyed to the provisioning state. The config map is rebuilt
 * on every call. The lists are static and shared by all callers.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureKeyVaultManagedHSMConstants {
    public static final String API_VERSION = "?api-version=2022-07-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.KeyVault/managedHSMs/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Each array holds a "$."-rooted path, then a converter name (empty where none is named), then
     * "false". The SKU fields come from the top-level sku object, whereas AzureKeyVaultsConstants
     * reads them under properties.sku.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> config_metric_mapping = new HashMap<>();
        config_metric_mapping.put("Location", new String[]{"$.location", "convertToRegionalDisplayName","false"}); //Location
        config_metric_mapping.put("ProvisioningState", new String[]{"$.properties.provisioningState", "","false"}); //ProvisioningState
        config_metric_mapping.put("SKUTier", new String[]{"$.sku.name", "","false"}); //SKUTier
        config_metric_mapping.put("SKUFamily", new String[]{"$.sku.family", "","false"}); //SKUFamily
        config_metric_mapping.put("HSMURI", new String[]{"$.properties.hsmUri", "","false"}); //HSMURI
        // The two timestamp fields go through convertZuluToLocalDate, while the identity-type
        // fields next to them are left unconverted.
        config_metric_mapping.put("CreationTime", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate","false"}); //CreationTime
        config_metric_mapping.put("CreatorIdentityType", new String[]{"$.systemData.createdByType", "","false"}); //CreatorIdentityType
        config_metric_mapping.put("LastModifiedTime", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate","false"}); //LastModifiedTime
        config_metric_mapping.put("LastModifierIdentityType", new String[]{"$.systemData.lastModifiedByType", "","false"}); //LastModifierIdentityType

        // SoftDelete and PurgeProtection use the same enabled/disabled converter, while the
        // retention days value is passed through with no conversion.
        config_metric_mapping.put("SoftDelete", new String[]{"$.properties.enableSoftDelete", "mapTrueToEnabledFalseToDisabled","false"}); //SoftDelete
        config_metric_mapping.put("SoftDeleteRetentionDays", new String[]{"$.properties.softDeleteRetentionInDays", "","false"}); //SoftDeleteRetentionDays
        config_metric_mapping.put("PurgeProtection", new String[]{"$.properties.enablePurgeProtection", "mapTrueToEnabledFalseToDisabled","false"}); //PurgeProtection
        config_metric_mapping.put("PublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "","false"}); //PublicNetworkAccess
        return config_metric_mapping;
    }

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * singletonList is immutable, so any set, add or remove on the returned list throws
     * UnsupportedOperationException.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureKeyVaultManagedHSMPlatformMetrics1");

    /**
     * Returns a new array on each call. The first element must equal the ProvisioningState key in
     * getConfigMetricMapping, the second is the label from FormatUtil.getString, and the third is
     * the expected value "Succeeded".
     */
    public static String[] getStateMetricValueDetails() {
        return new String[]{
                "ProvisioningState",
                FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),
                "Succeeded"
        };
    }

    public static List<String> getDCCComponentsGroupNames(){
    	return DCC_COMPONENTS_GROUP_NAMES;
    }
    
    /**
     * Empty, mutable and shared, so an add by one caller is seen by every later caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
}
