/*
 * Holds the values used to address and read a Key Vault resource (Microsoft.KeyVault/vaults). It
 * supplies a path template with an api-version suffix and a config map from display keys to
 * three-part field specs. It also supplies two metric group names, a state check on the
 * provisioning state and an empty list of component groups. The config map is rebuilt on every
 * call, while the lists are static and shared.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureKeyVaultsConstants {
    public static final String API_VERSION = "?api-version=2022-07-01";
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.KeyVault/vaults/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Each array holds a "$."-rooted path, then a converter name (empty where none is named), then
     * "false" in every entry. Unlike the managed HSM map, the SKU name and family are read under
     * properties.sku.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> config_metric_mapping = new HashMap<>();
        config_metric_mapping.put("Location", new String[]{"$.location", "convertToRegionalDisplayName","false"}); //Location
        config_metric_mapping.put("ProvisioningState", new String[]{"$.properties.provisioningState", "","false"}); //ProvisioningState
        config_metric_mapping.put("SKUName", new String[]{"$.properties.sku.name", "","false"}); //SKUName
        config_metric_mapping.put("SKUFamily", new String[]{"$.properties.sku.family", "","false"}); //SKUFamily
        config_metric_mapping.put("VaultURI", new String[]{"$.properties.vaultUri", "","false"}); //VaultURI
        // The creation and modification times are read from systemData and pass through
        // convertZuluToLocalDate, while the identity types are passed through unconverted.
        config_metric_mapping.put("CreationTime", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate","false"}); //CreationTime
        config_metric_mapping.put("CreatorIdentityType", new String[]{"$.systemData.createdByType", "","false"}); //CreatorIdentityType
        config_metric_mapping.put("LastModifiedTime", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate","false"}); //LastModifiedTime
        config_metric_mapping.put("LastModifierIdentityType", new String[]{"$.systemData.lastModifiedByType", "","false"}); //LastModifierIdentityType

        config_metric_mapping.put("SoftDelete", new String[]{"$.properties.enableSoftDelete", "mapTrueToEnabledFalseToDisabled","false"}); //SoftDelete
        config_metric_mapping.put("SoftDeleteRetentionDays", new String[]{"$.properties.softDeleteRetentionInDays", "","false"}); //SoftDeleteRetentionDays
        config_metric_mapping.put("PurgeProtection", new String[]{"$.properties.enablePurgeProtection", "mapTrueToEnabledFalseToDisabled","false"}); //PurgeProtection
        config_metric_mapping.put("PublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "","false"}); //PublicNetworkAccess

        // RBAC and the three enabledFor flags below all read boolean fields through the same
        // enabled/disabled converter used for soft delete and purge protection.
        config_metric_mapping.put("RBACAuthorization", new String[]{"$.properties.enableRbacAuthorization", "mapTrueToEnabledFalseToDisabled","false"}); //RBACAuthorization

        config_metric_mapping.put("VirtualMachineforDeployment", new String[]{"$.properties.enabledForDeployment", "mapTrueToEnabledFalseToDisabled","false"}); //VirtualMachineforDeployment
        config_metric_mapping.put("ResourceManagerforTemplateDeployment", new String[]{"$.properties.enabledForTemplateDeployment", "mapTrueToEnabledFalseToDisabled","false"}); //ResourceManagerforTemplateDeployment
        config_metric_mapping.put("DiskEncryptionforVolumeEncryption", new String[]{"$.properties.enabledForDiskEncryption", "mapTrueToEnabledFalseToDisabled","false"}); //DiskEncryptionforVolumeEncryption
        return config_metric_mapping;
    }

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Arrays.asList gives a fixed-size list: add and remove throw UnsupportedOperationException,
     * and set would change the list for every caller.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
        "AzureKeyVaultsPlatformMetrics1",
        "AzureKeyVaultsPlatformMetrics2"
    );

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
     * Empty, mutable and shared, so an add by any caller would be seen by all callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
}
