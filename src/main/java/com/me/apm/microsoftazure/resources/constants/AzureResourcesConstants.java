package com.me.apm.microsoftazure.resources.constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Values shared by the Microsoft Azure monitors: the framework XML of each monitor type, the Azure
 * Monitor metrics API, the framework group names collected one at a time, the quota providers and
 * the region names.
 */
public class AzureResourcesConstants {

    /** Folder of the "<monitorType>Framework.xml" files. */
    public static final String FRAMEWORK_XML_DIRECTORY = "." + File.separator + "conf" + File.separator + "MicrosoftAzure" + File.separator;

    /**
     * The directory starts with ".", so each path resolves against the process working directory,
     * not the class path.
     */
    public static final String FRAMEWORK_XML_AZUREARMSERVICEBUS = FRAMEWORK_XML_DIRECTORY + "AzureARMServiceBusFramework.xml";
    public static final String FRAMEWORK_XML_AZUREKUBERNETESSERVICE = FRAMEWORK_XML_DIRECTORY + "AzureKubernetesServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZURELOADBALANCER = FRAMEWORK_XML_DIRECTORY + "AzureLoadBalancerFramework.xml";
    public static final String FRAMEWORK_XML_AZURESQLDATABASE = FRAMEWORK_XML_DIRECTORY + "AzureSQLDatabaseFramework.xml";
    public static final String FRAMEWORK_XML_AZURESQLMANAGEDINSTANCE = FRAMEWORK_XML_DIRECTORY + "AzureSQLManagedInstanceFramework.xml";
    public static final String FRAMEWORK_XML_AZUREVIRTUALMACHINE = FRAMEWORK_XML_DIRECTORY + "AzureVirtualMachineFramework.xml";
    public static final String FRAMEWORK_XML_AZUREVM_MONITOR_AGENT = FRAMEWORK_XML_DIRECTORY + "AzureVMMonitorAgentFramework.xml";
    public static final String FRAMEWORK_XML_AZURESTORAGEBLOBSERVICE = FRAMEWORK_XML_DIRECTORY + "AzureStorageBlobServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZURESTORAGEFILESERVICE = FRAMEWORK_XML_DIRECTORY + "AzureStorageFileServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZURESTORAGEQUEUESERVICE = FRAMEWORK_XML_DIRECTORY + "AzureStorageQueueServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZURESTORAGETABLESERVICE = FRAMEWORK_XML_DIRECTORY + "AzureStorageTableServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZURESTORAGECAPACITYMETRICS = FRAMEWORK_XML_DIRECTORY + "AzureStorageCapacityMetricsFramework.xml";
    public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGEBLOBSERVICE = FRAMEWORK_XML_DIRECTORY + "AzurePremiumStorageBlobServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGEFILESERVICE = FRAMEWORK_XML_DIRECTORY + "AzurePremiumStorageFileServiceFramework.xml";
    public static final String FRAMEWORK_XML_AZUREPREMIUMSTORAGECAPACITYMETRICS = FRAMEWORK_XML_DIRECTORY + "AzurePremiumStorageCapacityMetricsFramework.xml";

    /**
     * Azure Monitor metrics of one entity: {0} resource id, {1} interval, {2} metric namespace,
     * {3} metric names, {4} timespan, {5} entity name.
     */
    public static final String URL_AZUREMONITOR = "{0}/providers/microsoft.insights/metrics?api-version=2018-01-01&interval={1}&metricnamespace={2}&metricnames={3}&timespan={4}&aggregation=Total,Average&$filter=EntityName%20eq%20%27{5}%27";

    /** Service Bus entity metrics read with the Average statistic (the others with Total). */
    public static final String[] ENTITYMETRICS_WITHAVERAGESTATISTICS = {"ScheduledMessages"};

    /** Monitor types still on the earlier framework flow; none. */
    public static final List<String> AZURE_AUTOMATED_MONITORS_BEFORE_M3 = new ArrayList<>();

    /** AKS framework groups, in the order AzureAKSMainDataCollector removes them by index. */
    public static final List<String> FRAMEWORKGROUPNAMES = Arrays.asList("ClustersLevelMetrics", "ClustersComponentLevelMetrics",
            "ClustersAutoscalerMetrics", "NodePoolDetails", "NodeDetailsAvailableInAM", "ClusterAMNodesReadyCount", "ClusterAMNodesNotReadyCount");

    /**
     * Each load balancer level has its own single-group list, so a level's group can be collected
     * on its own.
     */
    public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_LB_LEVEL = Arrays.asList("LBLevelMetrics");
    public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_FRONTENDIP_LEVEL = Arrays.asList("FrontendIPAddressLevelMetrics");
    public static final List<String> LOADBALANCER_FRAMEWORKGROUPNAMES_BACKENDIP_LEVEL = Arrays.asList("BackendIPAddressLevelMetrics");

    /** Azure Cache for Redis metrics read per shard, in the order of the shard table's columns. */
    public static final List<String> REDIS_SHARD_METRICS = Arrays.asList("connectedclients", "totalcommandsprocessed", "cachehits",
            "cachemisses", "getcommands", "setcommands", "operationsPerSecond", "evictedkeys", "totalkeys", "expiredkeys", "usedmemory",
            "usedmemorypercentage", "usedmemoryRss", "serverLoad", "cacheWrite", "cacheRead");

    /** Quota resource providers -> the short name configured in am.azure.quota.monitoring.providers. */
    public static final LinkedHashMap<String, String> QUOTASUPPORTEDNAMESPACES = new LinkedHashMap<>();

    /** Usages API version of each provider, in the key order of QUOTASUPPORTEDNAMESPACES. */
    public static final List<String> QUOTANAMESPACEVERSIONS = Arrays.asList("2023-09-01", "2023-09-01", "2023-01-01");

    /**
     * QUOTASUPPORTEDNAMESPACES, QUOTANAMESPACEVERSIONS and this list are read by position. Add,
     * remove or reorder entries in all three together.
     */
    public static final List<String> QUOTANAMESPACEPROVIDERS = Arrays.asList("Compute", "Network", "Storage");

    /** Region code -> display name. */
    public static final JsonObject REGIONCODEANDNAME = new JsonObject();

    static {
        // Insertion order here fixes the positions the version and provider lists rely on, and
        // LinkedHashMap keeps that order. Each value equals the entry at the same index of
        // QUOTANAMESPACEPROVIDERS.
        QUOTASUPPORTEDNAMESPACES.put("Microsoft.Compute", "Compute");
        QUOTASUPPORTEDNAMESPACES.put("Microsoft.Network", "Network");
        QUOTASUPPORTEDNAMESPACES.put("Microsoft.Storage", "Storage");

        // Codes are lower case without spaces. Lookup is by exact key, so "EastUS" finds nothing.
        String[][] regions = {
            {"eastus", "East US"}, {"eastus2", "East US 2"}, {"centralus", "Central US"}, {"northcentralus", "North Central US"},
            {"southcentralus", "South Central US"}, {"westcentralus", "West Central US"}, {"westus", "West US"},
            {"westus2", "West US 2"}, {"westus3", "West US 3"}, {"canadacentral", "Canada Central"}, {"canadaeast", "Canada East"},
            {"brazilsouth", "Brazil South"}, {"northeurope", "North Europe"}, {"westeurope", "West Europe"},
            {"uksouth", "UK South"}, {"ukwest", "UK West"}, {"francecentral", "France Central"},
            {"germanywestcentral", "Germany West Central"}, {"norwayeast", "Norway East"}, {"swedencentral", "Sweden Central"},
            {"switzerlandnorth", "Switzerland North"}, {"polandcentral", "Poland Central"}, {"italynorth", "Italy North"},
            {"uaenorth", "UAE North"}, {"qatarcentral", "Qatar Central"}, {"israelcentral", "Israel Central"},
            {"southafricanorth", "South Africa North"}, {"centralindia", "Central India"}, {"southindia", "South India"},
            {"westindia", "West India"}, {"eastasia", "East Asia"}, {"southeastasia", "Southeast Asia"},
            {"japaneast", "Japan East"}, {"japanwest", "Japan West"}, {"koreacentral", "Korea Central"},
            {"koreasouth", "Korea South"}, {"australiaeast", "Australia East"}, {"australiasoutheast", "Australia Southeast"},
            {"australiacentral", "Australia Central"}, {"chinaeast", "China East"}, {"chinaeast2", "China East 2"},
            {"chinaeast3", "China East 3"}, {"chinanorth", "China North"}, {"chinanorth2", "China North 2"},
            {"chinanorth3", "China North 3"}
        };
        // addProperty replaces an existing member, so a repeated code would keep only its last
        // display name.
        for (String[] region : regions) {
            REGIONCODEANDNAME.addProperty(region[0], region[1]);
        }
    }

    /** Addresses after the first of a public IP prefix of the given length (/28 gives 15). */
    public static int getLoadBalancerIPPrefixRange(int prefixLength) {
        // /28 gives 2^4 - 1 = 15, /31 gives 1 and /32 gives 0. Lengths above 32 or below 0 give 0.
        return prefixLength >= 32 || prefixLength < 0 ? 0 : (1 << (32 - prefixLength)) - 1;
    }

    /** Windows diagnostics counters -> the metric names the VM collector reads. */
    public Hashtable<String, String> windowsMetricsMap() {
        // A new Hashtable is built on each call, so a caller may change it without affecting
        // others.
        Hashtable<String, String> map = new Hashtable<>();
        // The backslashes are Java escapes, so the key is the counter path \Memory\Available
        // MBytes.
        map.put("\\Memory\\Available MBytes", "AvailableBytesMB");
        return map;
    }

    /** Linux diagnostics counters -> metric names; none are read. */
    public Hashtable<String, String> linuxMetricsMap() {
        // Returns an empty map, not null, so callers can iterate without a null check.
        return new Hashtable<>();
    }
}
