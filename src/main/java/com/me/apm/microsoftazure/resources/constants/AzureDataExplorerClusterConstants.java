/*
 * Gathers the settings for reading an Azure Data Explorer cluster. These are the resource path
 * template and API query string, attribute-to-JSON mappings with optional value conversions, the
 * metric group names, the component group names, and the triple that defines the running-state
 * check. Every member is static, and both builder methods return new objects on each call.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureDataExplorerClusterConstants {
	
	public static final String API_VERSION = "?api-version=2025-02-14";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Kusto/clusters/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Each value is a triple: a JSONPath expression, the name of a conversion or an empty string,
	 * and "false" in every entry here. The three boolean enable* fields name
	 * mapTrueToEnabledFalseToDisabled.
	 */
	public static Map<String,String[]> getConfigMetricMapping(){
		Map<String,String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterProvisioningState",new String[] {"$.properties.provisioningState","","false"});	
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterState",new String[] {"$.properties.state","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterSKUName",new String[] {"$.sku.name","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterSKUTier",new String[] {"$.sku.tier","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterLocation",new String[] {"$.location","convertToRegionalDisplayName","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterPublicNetworkAccess",new String[] {"$.properties.publicNetworkAccess","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterUri",new String[] {"$.properties.uri","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterDataIngestionUri",new String[] {"$.properties.dataIngestionUri","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterEngineType",new String[] {"$.properties.engineType","","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterEnableStreamingIngest",new String[] {"$.properties.enableStreamingIngest","mapTrueToEnabledFalseToDisabled","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterEnableDiskEncryption",new String[] {"$.properties.enableDiskEncryption","mapTrueToEnabledFalseToDisabled","false"});
		CONFIG_METRIC_MAPPING.put("AzureDataExplorerClusterEnablePurge",new String[] {"$.properties.enablePurge","mapTrueToEnabledFalseToDisabled","false"});
		return CONFIG_METRIC_MAPPING;
	}
	
	/**
	 * Checks the state key, not the provisioning-state key, against "Running". The label comes
	 * from FormatUtil on each call.
	 */
	public static String[] getStateMetricValueDetails() {
		return new String[] {"AzureDataExplorerClusterState",FormatUtil.getString("am.webclient.status.text"),"Running"};
	}
	
	/**
	 * A fixed-size list from Arrays.asList, shared by all callers. Numbered names share a prefix;
	 * for example, AzureDataExplorerClusterQuery1 to AzureDataExplorerClusterQuery3.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList("AzureDataExplorerClusterPlatformMetrics1","AzureDataExplorerClusterPlatformMetrics2","AzureDataExplorerClusterPlatformMetrics3",
			"AzureDataExplorerClusterQuery1","AzureDataExplorerClusterQuery2","AzureDataExplorerClusterQuery3", 
			"AzureDataExplorerClusterIngestionHealth1","AzureDataExplorerClusterIngestionHealth2",
			"AzureDataExplorerClusterViewAndExport1","AzureDataExplorerClusterViewAndExport2","AzureDataExplorerClusterViewAndExport3","AzureDataExplorerClusterViewAndExport4","AzureDataExplorerClusterStreamingIngestion1","AzureDataExplorerClusterStreamingIngestion2");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	/**
	 * Each entry is a framework group name with its number dropped, so
	 * AzureDataExplorerClusterQuery covers Query1 to Query3. The PlatformMetrics groups have no
	 * entry here. The list is fixed-size and shared.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = Arrays.asList("AzureDataExplorerClusterQuery","AzureDataExplorerClusterIngestionHealth","AzureDataExplorerClusterViewAndExport","AzureDataExplorerClusterStreamingIngestion");
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}

}
