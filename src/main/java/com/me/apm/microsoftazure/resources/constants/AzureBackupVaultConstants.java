/*
 * Describes how a Data Protection backup vault is fetched and read: a caller fills the numbered
 * placeholders of GET_API, appends API_VERSION, and pulls each configuration value out of the
 * returned JSON with the paths from getConfigMetricMapping. getStateMetricValueDetails points at
 * the ProvisioningState key of that mapping and pairs it with a display label and a value.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureBackupVaultConstants {

	/**
	 * Starts with "?" so it can be appended straight after the formatted path as its query string.
	 */
	public static final String API_VERSION = "?api-version=2023-01-01";
	
	/**
	 * Placeholders 0, 1 and 2 fill the subscription, resource group and vault segments; appending
	 * API_VERSION to the filled path gives the full request, with the version as its query string.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DataProtection/backupVaults/{2}";
	
	public static String getAPIVersion(){
		return API_VERSION;
	}
	
	public static String getAPI(){
		return GET_API;
	}
	
	/**
	 * Each value holds a JSON path, a conversion name that is empty when the raw value is kept,
	 * and the string "false"; a new HashMap is built on each call, so a caller may edit it without
	 * affecting others.
	 */
	public static Map<String, String[]> getConfigMetricMapping(){
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName","false"});
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "","false"});
		CONFIG_METRIC_MAPPING.put("Immutability", new String[]{"$.properties.securitySettings.immutabilitySettings.state", "","false"});
		CONFIG_METRIC_MAPPING.put("SoftDelete", new String[]{"$.properties.securitySettings.softDeleteSettings.state", "","false"});
		CONFIG_METRIC_MAPPING.put("SoftDeleteRetentionDays", new String[]{"$.properties.securitySettings.softDeleteSettings.retentionDurationInDays", "","false"});
		CONFIG_METRIC_MAPPING.put("CrossSubscriptionRestore", new String[]{"$.properties.featureSettings.crossSubscriptionRestoreSettings.state", "","false"});
		CONFIG_METRIC_MAPPING.put("VaultProtectedbyResourceGuard", new String[]{"$.properties.isVaultProtectedByResourceGuard", "mapTrueToYesFalseToNo","false"});
		
		return CONFIG_METRIC_MAPPING;
	}
	
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList( "AzureBackupVaulthealthStatusHealthy", "AzureBackupVaulthealthStatusTransientUnhealthy",
			"AzureBackupVaulthealthStatusPersistentUnhealthy", "AzureBackupVaulthealthStatusTransientDegraded",
			"AzureBackupVaulthealthStatusPersistentDegraded");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Returns the mapping key, its display label looked up through FormatUtil on every call, and
     * the value "Succeeded" paired with it.
     */
    public static String[] getStateMetricValueDetails(){
		return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}

    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }


}
