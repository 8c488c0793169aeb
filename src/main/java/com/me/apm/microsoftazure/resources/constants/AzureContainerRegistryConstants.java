/*
 * Describes how a container registry is fetched and read: the filled GET_API path with API_VERSION
 * appended, a fresh mapping from each metric key to a JSON path and optional conversion, and a
 * state descriptor on ProvisioningState. Boolean registry settings are shown through
 * mapTrueToYesFalseToNo and timestamps through convertZuluToLocalDate.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureContainerRegistryConstants {

	public static final String API_VERSION = "?api-version=2023-07-01";
	
	/**
	 * Placeholders 0, 1 and 2 fill subscription, resource group and registry name.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ContainerRegistry/registries/{2}";
	
	public static String getAPIVersion(){
		return API_VERSION;
	}

	public static String getAPI(){
		return GET_API;
	}
	
	/**
	 * The entries are not grouped by kind, and since this is a HashMap their order in the source
	 * has no effect on iteration order.
	 */
	public static Map<String, String[]> getConfigMetricMapping(){
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
		CONFIG_METRIC_MAPPING.put("DataEndpointEnabled", new String[]{"$.properties.dataEndpointEnabled", "mapTrueToYesFalseToNo", "false"});
		CONFIG_METRIC_MAPPING.put("AnonymousPullEnabled", new String[]{"$.properties.anonymousPullEnabled", "mapTrueToYesFalseToNo", "false"});
		CONFIG_METRIC_MAPPING.put("CreationTime", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("LastModifierIdentityType", new String[]{"$.systemData.lastModifiedByType", "", "false"});
		// The only row here using changeFirstLetterToUpperCase, applied to the encryption status
		// string.
		CONFIG_METRIC_MAPPING.put("EncryptionStatus", new String[]{"$.properties.encryption.status", "changeFirstLetterToUpperCase", "false"});
		CONFIG_METRIC_MAPPING.put("PublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "", "false"});
		// Reads sku.tier, whereas the Bastion class fills its SKUTier key from sku.name.
		CONFIG_METRIC_MAPPING.put("SKUTier", new String[]{"$.sku.tier", "", "false"});
		CONFIG_METRIC_MAPPING.put("LoginServer", new String[]{"$.properties.loginServer", "", "false"});
		CONFIG_METRIC_MAPPING.put("ZoneRedundancy", new String[]{"$.properties.zoneRedundancy", "", "false"});
		CONFIG_METRIC_MAPPING.put("CreatorIdentityType", new String[]{"$.systemData.createdByType", "", "false"});
		CONFIG_METRIC_MAPPING.put("AdminUserEnabled", new String[]{"$.properties.adminUserEnabled", "mapTrueToYesFalseToNo", "false"});
		CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});

		return CONFIG_METRIC_MAPPING;
	}
	
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList( "AzureContainerRegistryPlatformMetrics1", "AzureContainerRegistryPlatformMetrics2");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

      /**
       * The first element matches the ProvisioningState key above, and the label is looked up
       * through FormatUtil on each call rather than stored.
       */
      public static String[] getStateMetricValueDetails(){
		  return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	  }

    /**
     * Returned by reference and empty at start; no copy is made, so changes through the getter are
     * shared.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
    

}
