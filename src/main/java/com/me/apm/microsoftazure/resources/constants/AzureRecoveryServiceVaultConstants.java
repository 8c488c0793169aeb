/*
 * Holds the request paths, JsonPath mappings and output markers used to collect monitoring data
 * for an Azure Recovery Services vault. GET_API is formatted with the subscription, the resource
 * group and the vault name, and API_VERSION is appended to it to address the vault itself. The
 * usages, replication-health and backup-jobs suffixes each carry their own api-version query. The
 * mapping methods build a new map on every call. The group-name lists and BACKUPJOBS_DISPLAYNAMES
 * are single shared instances that every caller sees.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureRecoveryServiceVaultConstants {
	/**
	 * Begins with '?', so it is appended directly after the formatted GET_API path, giving
	 * .../vaults/{2}?api-version=2023-04-01.
	 */
	public static final String API_VERSION = "?api-version=2023-04-01";
	/**
	 * The placeholders {0}, {1} and {2} take the subscription ID, the resource group and the vault
	 * name in that order, as the path segments before each one show.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.RecoveryServices/vaults/{2}";

	public static String getAPIVersion(){
		return API_VERSION;
	}

	public static String getAPI(){
		return GET_API;
	}

	/**
	 * Builds a new HashMap on every call, so a caller can change the result without affecting
	 * later calls, and iteration order is not insertion order. Each value is a three-element
	 * array: a JsonPath into the vault document, a conversion name, and a flag string. The
	 * conversion name is empty in every entry except Location, and the flag is "false" in all
	 * twelve entries.
	 */
	public static Map<String, String []> getConfigMetricMapping() {
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("Location", new String [] {"$.location", "convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String [] {"$.properties.provisioningState", "", "false"});
		CONFIG_METRIC_MAPPING.put("SKUName", new String [] {"$.sku.name", "", "false"});
		CONFIG_METRIC_MAPPING.put("SKUTier", new String [] {"$.sku.tier", "", "false"});
		CONFIG_METRIC_MAPPING.put("PublicNetworkAccess", new String [] {"$.properties.publicNetworkAccess", "", "false"});
		CONFIG_METRIC_MAPPING.put("Immutability", new String [] {"$.properties.securitySettings.immutabilitySettings.state", "", "false"});
		// The key SecurityLevel reads properties.secureScore, so the key and the JSON field names
		// differ; search by path when tracing this value.
		CONFIG_METRIC_MAPPING.put("SecurityLevel", new String [] {"$.properties.secureScore", "", "false"});
		CONFIG_METRIC_MAPPING.put("BackupStorageVersion", new String [] {"$.properties.backupStorageVersion", "", "false"});
		CONFIG_METRIC_MAPPING.put("SoftDeleteState", new String [] {"$.properties.securitySettings.softDeleteSettings.softDeleteState", "", "false"});
		CONFIG_METRIC_MAPPING.put("SoftDeleteRetentionPeriod", new String [] {"$.properties.securitySettings.softDeleteSettings.softDeleteRetentionPeriodInDays", "", "false"});
		CONFIG_METRIC_MAPPING.put("EnhancedSecurityState", new String [] {"$.properties.securitySettings.softDeleteSettings.enhancedSecurityState", "", "false"});
		CONFIG_METRIC_MAPPING.put("MultiUserAuthorization", new String [] {"$.properties.securitySettings.multiUserAuthorization", "", "false"});
		return CONFIG_METRIC_MAPPING;
	}

	/**
	 * A fixed-size list from Arrays.asList: set works, but add or remove throws. The getter hands
	 * out this same instance. The five names cover the healthy state, the transient and persistent
	 * unhealthy states, and the transient and persistent degraded states.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
		"AzureRecoveryServiceVaulthealthStatusHealthy",
		"AzureRecoveryServiceVaulthealthStatusTransientUnhealthy",
		"AzureRecoveryServiceVaulthealthStatusPersistentUnhealthy",
		"AzureRecoveryServiceVaulthealthStatusTransientDegraded",
		"AzureRecoveryServiceVaulthealthStatusPersistentDegraded"
	);

	public static List<String> getFrameworkGroupNames(){
		return FRAMEWORK_GROUP_NAMES;
	}

	/**
	 * Returns a new array on each call holding the config key, a localized label and the value
	 * "Succeeded". The first element matches the ProvisioningState key of getConfigMetricMapping.
	 * The label is looked up through FormatUtil on every call rather than once.
	 */
	public static String[] getStateMetricValueDetails(){
		return new String[]{"ProvisioningState",FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}

	/**
	 * Starts empty, and nothing here adds to it. It is a mutable ArrayList returned directly by
	 * the getter, so anything one caller adds is seen by every later caller.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList();
	
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
	
	/**
	 * These suffixes begin with a slash and carry their own api-version query, so each goes after
	 * a bare resource path. Joining one after API_VERSION would put two '?' into the URL.
	 */
	public static final String GET_RSV_USAGES = "/usages?api-version=2023-04-01";
	public static final String GET_RSV_REPLICATIONHEALTH = "/replicationVaultHealth?api-version=2023-04-01";

	/**
	 * Builds a new map on each call, from a metric name to a JsonPath filter over the value array.
	 * For example, $.value[?(@.name.value == 'FailedJobsCount')].currentValue picks every entry
	 * whose name.value is FailedJobsCount and takes its currentValue. A filter can match no entry
	 * or several entries, so whatever reads the result must allow for both cases.
	 */
	public static Map<String, String> getVaultUsageMetricsMap() {
		Map<String, String> USAGE_METRIC_MAPPING = new HashMap<>();
		USAGE_METRIC_MAPPING.put("RegisteredServers", "$.value[?(@.name.value == 'RegisteredServersCount')].currentValue");
		USAGE_METRIC_MAPPING.put("Events", "$.value[?(@.name.value == 'Event')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupEnginesDiskUsed", "$.value[?(@.name.value == 'UsedDiskSize')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupJobInProgress", "$.value[?(@.name.value == 'InProgressJobsCount')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupJobFailed", "$.value[?(@.name.value == 'FailedJobsCount')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupItemCount", "$.value[?(@.name.value == 'ProtectedItemCount')].currentValue");
		USAGE_METRIC_MAPPING.put("CloudLRS", "$.value[?(@.name.value == 'LRSStorageUsage')].currentValue");
		USAGE_METRIC_MAPPING.put("CloudGRS", "$.value[?(@.name.value == 'GRSStorageUsage')].currentValue");
		USAGE_METRIC_MAPPING.put("CloudZRS", "$.value[?(@.name.value == 'ZRSStorageUsage')].currentValue");
		USAGE_METRIC_MAPPING.put("CloudRAGRS", "$.value[?(@.name.value == 'RAGRSStorageUsage')].currentValue");
		USAGE_METRIC_MAPPING.put("ArchiveLRS", "$.value[?(@.name.value == 'ArchiveLRSStorageUsage')].currentValue");
		USAGE_METRIC_MAPPING.put("ArchiveGRS", "$.value[?(@.name.value == 'ArchiveGRSStorageUsage')].currentValue");
		// Several metric names differ from the usage names they read: FileFolders reads
		// MABProtectedItemCount, and CriticalServers reads UnHealthyProvider. Match on the quoted
		// string when tracing a value.
		USAGE_METRIC_MAPPING.put("FileFolders", "$.value[?(@.name.value == 'MABProtectedItemCount')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupManagementServers", "$.value[?(@.name.value == 'MABContainersCount')].currentValue");
		USAGE_METRIC_MAPPING.put("BackupServerProtectedItems", "$.value[?(@.name.value == 'AzureBackupServerProtectedItemCount')].currentValue");
		USAGE_METRIC_MAPPING.put("DPMProtectedItems", "$.value[?(@.name.value == 'DPMProtectedItemCount')].currentValue");
		USAGE_METRIC_MAPPING.put("CriticalServers", "$.value[?(@.name.value == 'UnHealthyProvider')].currentValue");
		USAGE_METRIC_MAPPING.put("DeprecatedServers", "$.value[?(@.name.value == 'DeprecatedProvider')].currentValue");
		USAGE_METRIC_MAPPING.put("UnsupportedServers", "$.value[?(@.name.value == 'UnSupportedProvider')].currentValue");
		USAGE_METRIC_MAPPING.put("SupportedServers", "$.value[?(@.name.value == 'SupportedProvider')].currentValue");
		USAGE_METRIC_MAPPING.put("SiteRecoveryJobsInProgress", "$.value[?(@.name.value == 'InProgressJob')].currentValue");
		USAGE_METRIC_MAPPING.put("SiteRecoveryJobsFailed", "$.value[?(@.name.value == 'FailedJob')].currentValue");
		USAGE_METRIC_MAPPING.put("SiteRecoveryJobsSuspended", "$.value[?(@.name.value == 'SuspendedJob')].currentValue");
		USAGE_METRIC_MAPPING.put("ProtectedItemInitialProgress", "$.value[?(@.name.value == 'IrInProgressProtectedItemsCount')].currentValue");
		USAGE_METRIC_MAPPING.put("SiteRecoveryPlans", "$.value[?(@.name.value == 'RecoveryPlan')].currentValue");
		USAGE_METRIC_MAPPING.put("ReplicatedItems", "$.value[?(@.name.value == 'ProtectedItem')].currentValue");
		USAGE_METRIC_MAPPING.put("ReplicatingProtectedItems", "$.value[?(@.name.value == 'ReplicatingProtectedItemsCount')].currentValue");
		USAGE_METRIC_MAPPING.put("ProtectedInstances", "$.value[?(@.name.value == 'ManagedInstances')].currentValue");
		return USAGE_METRIC_MAPPING;
	}
	
	/**
	 * Builds a new map on each call. All ten paths read a count under
	 * properties.protectedItemsHealth.categorizedResourceCounts, so a response without that object
	 * resolves none of them.
	 */
	public static Map<String, String> getSiteRecoveryMetricsMap() {
		Map<String, String> SITE_RECOVERY_METRIC_MAPPING = new HashMap<>();
		SITE_RECOVERY_METRIC_MAPPING.put("ProtectedItemsHealthCriticalCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsCriticalCount");
		SITE_RECOVERY_METRIC_MAPPING.put("ProtectedItemsHealthWarningCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsWarningCount");
		SITE_RECOVERY_METRIC_MAPPING.put("ProtectedItemsHealthNeutralCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsNeutralCount");
		SITE_RECOVERY_METRIC_MAPPING.put("FailoverHealthCriticalCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsFailoverHealthCriticalCount");
		SITE_RECOVERY_METRIC_MAPPING.put("FailoverHealthWarningCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsFailoverHealthWarningCount");
		SITE_RECOVERY_METRIC_MAPPING.put("TestFailoverInProgressCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.testFailoverInProgressProtectedItemsCount");
		SITE_RECOVERY_METRIC_MAPPING.put("TestFailoverWaitingCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.testFailoverWaitingProtectedItemsCount");
		SITE_RECOVERY_METRIC_MAPPING.put("TestFailoverApplicableCount", "$.properties.protectedItemsHealth.categorizedResourceCounts.testFailoverApplicableProtectedItemsCount");
		SITE_RECOVERY_METRIC_MAPPING.put("ProtectedItemsConfigurationCritical", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsConfigurationCriticalCount");
		SITE_RECOVERY_METRIC_MAPPING.put("ProtectedItemsConfigurationWarning", "$.properties.protectedItemsHealth.categorizedResourceCounts.protectedItemsConfigurationWarningCount");
		return SITE_RECOVERY_METRIC_MAPPING;
	}

	public static final String GET_RSV_BACKUPJOBS = "/backupJobs?api-version=2023-04-01";
	/**
	 * Both markers and the header end in a newline. The header names nine pipe-separated columns,
	 * and any rows placed between the start and end markers must keep that column count and order.
	 */
	public static final String BACKUPJOBS_TABLE_STARTS = "<--table BackupJobs starts-->\n";
	public static final String BACKUPJOBS_TABLE_HEADER = "BackupJobWorkloadName|BackupJobOperation|BackupJobStatus|BackupJobType|BackupJobStartTime|BackupJobEndTime|BackupJobTotalDuration|BackupJobName|BackupJobNameAndActivityId\n";
	public static final String BACKUPJOBS_TABLE_ENDS = "<--table BackupJobs ends-->\n";
	public static final String DCC_BACKUP_JOBS = "BackupJobs";

	/**
	 * Maps a backup job type to a display name and is filled once in the static block below. It is
	 * a plain mutable HashMap, so get returns null for a job type that has no entry.
	 */
	public static final Map<String, String> BACKUPJOBS_DISPLAYNAMES = new HashMap();
	
	static{
		// Both lookups run through FormatUtil during class initialization. If either one throws,
		// the stack trace is printed and initialization goes on, leaving the map with only the
		// first entry or none.
		try {
			BACKUPJOBS_DISPLAYNAMES.put("AzureIaaSVMJob", FormatUtil.getString("Azure Virtual Machine"));
			BACKUPJOBS_DISPLAYNAMES.put("AzureStorageJob", FormatUtil.getString("am.azure.rsv.backupjobs.azure.storage"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
