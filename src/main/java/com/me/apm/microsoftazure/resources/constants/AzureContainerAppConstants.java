/*
 * Describes how a Container App is fetched and read: GET_API is filled with subscription, resource
 * group and app name, API_VERSION is appended, and getConfigMetricMapping tells which JSON path
 * feeds each metric and which conversion, if any, applies. getStateMetricValueDetails ties the
 * ProvisioningState key to its label and the value "Succeeded".
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureContainerAppConstants {

	public static final String API_VERSION = "?api-version=2024-03-01";
	
	/**
	 * Example: sub1, rg1 and app1 in placeholders 0 to 2, plus API_VERSION, give
	 * /subscriptions/sub1/resourceGroups/rg1/providers/Microsoft.App/containerApps/app1?api-version=2024-03-01.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.App/containerApps/{2}";
	
	public static String getAPIVersion(){
		return API_VERSION;
	}
	
	public static String getAPI(){
		return GET_API;
	}
	
	public static Map<String, String[]> getConfigMetricMapping(){
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location",	"convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
		CONFIG_METRIC_MAPPING.put("RunningStatus", new String[]{"$.properties.runningStatus", "", "false"});
		CONFIG_METRIC_MAPPING.put("WorkloadProfile", new String[]{"$.properties.workloadProfileName","", "false"});
		CONFIG_METRIC_MAPPING.put("ApplicationFQDN", new String[]{"$.properties.configuration.ingress.fqdn", "", "false"});
		CONFIG_METRIC_MAPPING.put("EnvironmentID", new String[]{"$.properties.environmentId", "", "false"});
		CONFIG_METRIC_MAPPING.put("EventStreamEndpoint", new String[]{"$.properties.eventStreamEndpoint","", "false"});
		CONFIG_METRIC_MAPPING.put("LatestRevisionFQDN", new String[]{"$.properties.latestRevisionFqdn", "", "false"});
		// Replica bounds come from the scale block of the template, not from the top-level
		// configuration.
		CONFIG_METRIC_MAPPING.put("MinimumReplicas", new String[]{"$.properties.template.scale.minReplicas", "", "false"});
		CONFIG_METRIC_MAPPING.put("MaximumReplicas", new String[]{"$.properties.template.scale.maxReplicas", "", "false"});
		CONFIG_METRIC_MAPPING.put("MaxInactiveRevisions", new String[]{"$.properties.configuration.maxInactiveRevisions", "", "false"});
		// Both systemData timestamps go through convertZuluToLocalDate; the identity types beside
		// them are kept raw.
		CONFIG_METRIC_MAPPING.put("CreationTime", new String[]{"$.systemData.createdAt", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("CreatorIdentityType", new String[]{"$.systemData.createdByType", "", "false"});
		CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.systemData.lastModifiedAt", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("LastModifierIdentityType", new String[]{"$.systemData.lastModifiedByType", "", "false"});
		
		return CONFIG_METRIC_MAPPING;
	}
	
    /**
     * Four groups in a fixed-size list from Arrays.asList; the same instance is handed to every
     * caller.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList( "AzureContainerAppPlatformMetrics1",
	"AzureContainerAppPlatformMetrics2", "AzureContainerAppPlatformMetrics3", "AzureContainerAppPlatformMetrics4");

    public static List<String> getFrameworkGroupNames(){
		return FRAMEWORK_GROUP_NAMES;
	}

    public static String[] getStateMetricValueDetails(){
		return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}


	/**
	 * Shared, mutable and empty at start; entries added through the getter stay for the life of
	 * the class.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
