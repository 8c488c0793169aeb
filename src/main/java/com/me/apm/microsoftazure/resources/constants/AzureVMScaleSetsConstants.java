/*
 * Holds the request path, JSON-path mappings, group names and status settings used to poll a
 * virtual machine scale set. GET_API is filled with three positional values and joined with
 * API_VERSION. getConfigMetricMapping turns the returned JSON into named configuration values,
 * most of them read from the storage and OS sections of the virtual machine profile. Unlike the
 * other constant classes here, it defines no tabular layouts and returns null rather than a map
 * for group-specific data.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureVMScaleSetsConstants {

    /**
     * Added after the filled GET_API path, which carries no query string of its own.
     */
    public static final String API_VERSION = "?api-version=2023-03-01";
    
    //GROUP SPECIFIC API's
    public final static String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Compute/virtualMachineScaleSets/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }
    public static String getAPI() { return GET_API; }

    /* Configuration Mapping.
    MetricName mapped with JSON Path. */
    public static Map<String, String> getConfigMetricMapping(){
    	// New HashMap per call; its iteration order is not the order of the puts.
    	Map<String,String> CONFIG_METRIC_MAPPING = new HashMap<>();
    	
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsDiskSizeGB", "$.properties.virtualMachineProfile.storageProfile.osDisk.diskSizeGB");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsSecurityType", "$.properties.virtualMachineProfile.securityProfile.securityType");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsCreatedTime", "$.properties.timeCreated");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsSinglePlacementGroup", "$.properties.singlePlacementGroup");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsSKUTier", "$.sku.tier");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsPublisher", "$.properties.virtualMachineProfile.storageProfile.imageReference.publisher");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsOrchestrationMode", "$.properties.orchestrationMode");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsComputerNamePrefix", "$.properties.virtualMachineProfile.osProfile.computerNamePrefix");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsProvisioningState", "$.properties.provisioningState");
    	// The instance count comes from sku.capacity, not from a field under properties.
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsInstanceCount", "$.sku.capacity");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsAdminUsername", "$.properties.virtualMachineProfile.osProfile.adminUsername");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsCaching", "$.properties.virtualMachineProfile.storageProfile.osDisk.caching");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsOSType", "$.properties.virtualMachineProfile.storageProfile.osDisk.osType");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsStorageAccountType", "$.properties.virtualMachineProfile.storageProfile.osDisk.managedDisk.storageAccountType");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsImageSKU", "$.properties.virtualMachineProfile.storageProfile.imageReference.sku");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsPlatformFaultDomainCount", "$.properties.platformFaultDomainCount");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsCreateOption", "$.properties.virtualMachineProfile.storageProfile.osDisk.createOption");
    	// The VM size is the sku name, and the tier sits beside it under sku.
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsVMSize", "$.sku.name");
    	CONFIG_METRIC_MAPPING.put("AzureVMScaleSetsLocation","$.location");
    	
    	return CONFIG_METRIC_MAPPING;
	}

    /*
     * FrameWork Group Names
    */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
    		"AzureVMScaleSetsPlatformMetrics1",
    		"AzureVMScaleSetsPlatformMetrics2"
    );
    
    /**
     * Returns the fixed-size Arrays.asList list, so callers can read or set entries, but add or
     * remove throws.
     */
    public static List<String> getFrameworkGroupNames(){
    	return FRAMEWORK_GROUP_NAMES;
    }

	
    // Performance Attribute Name
    public static final String PERF_ATTRIBUTE_NAME = "AzureVMScaleSetsProvisioningState";
    /**
     * Equals the config key mapped to $.properties.provisioningState, so the status is drawn from
     * that field, with "Succeeded" as the paired value.
     */
    public static String getPerfAttributeName() {
    	return PERF_ATTRIBUTE_NAME;
    }

    // Status Metric Name & Value 
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    /**
     * Fixed when the class loads, from FormatUtil.getString with the same key the Synapse
     * constants use.
     */
    public static String getStateMetricName() {
    	return STATE_METRIC_NAME;
    }
    
    public static final String STATE_METRIC_VALUE = "Succeeded";
    public static String getStateMetricValue() {
    	return STATE_METRIC_VALUE;
    }
    
    /* Group Specific Data */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
		// Returns null, not an empty map, so any caller must check for null before looking up a
		// group.
		return null;
	}
    
    /**
     * Empty, shared and mutable; a change made through getDCCComponentsGroupNames is seen by every
     * caller.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    
    public static List<String> getDCCComponentsGroupNames(){
    	return DCC_COMPONENTS_GROUP_NAMES;
    }

}
