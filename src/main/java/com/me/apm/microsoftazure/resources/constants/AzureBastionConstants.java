/*
 * Describes how a Bastion host is fetched and read. The layout matches the other resource classes
 * here: a formatted GET_API path plus API_VERSION, a fresh key-to-JSON-path mapping per call, and
 * a state descriptor tied to the ProvisioningState key.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureBastionConstants {

	public static final String API_VERSION = "?api-version=2023-09-01";
	
	/**
	 * Uses the lowercase provider segment microsoft.network; placeholders 0 to 2 take
	 * subscription, resource group and host name.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/microsoft.network/bastionHosts/{2}";
	
	public static String getAPIVersion(){
		return API_VERSION;
	}
	
	public static String getAPI(){
		return GET_API;
	}
	
	public static Map<String, String[]> getConfigMetricMapping(){
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("ProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
		// Reads sku.name; the registry class reads sku.tier for its key of the same name.
		CONFIG_METRIC_MAPPING.put("SKUTier", new String[]{"$.sku.name", "", "false"});
		CONFIG_METRIC_MAPPING.put("DNSName", new String[]{"$.properties.dnsName", "", "false"});
		CONFIG_METRIC_MAPPING.put("KerberosAuthentication", new String[]{"$.properties.enableKerberos", "mapTrueToEnabledFalseToDisabled", "false"});
		// The JSON field is a disable flag, so this row names the inverted conversion, unlike the
		// enable flags around it, which use mapTrueToEnabledFalseToDisabled.
		CONFIG_METRIC_MAPPING.put("CopyandPaste", new String[]{"$.properties.disableCopyPaste", "mapTrueToDisabledFalseToEnabled", "false"});
		CONFIG_METRIC_MAPPING.put("NativeClientSupport", new String[]{"$.properties.enableTunneling", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("IPbasedConnection", new String[]{"$.properties.enableIpConnect", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("ShareableLink", new String[]{"$.properties.enableShareableLink", "mapTrueToEnabledFalseToDisabled", "false"});
		CONFIG_METRIC_MAPPING.put("NoOfScalingInstances", new String[]{"$.properties.scaleUnits", "", "false"});

		return CONFIG_METRIC_MAPPING;
	}
	
    /**
     * Fixed-size list from Arrays.asList: add or remove throws UnsupportedOperationException, and
     * because the getter returns this same instance, a set by one caller is seen by all.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList( "AzureBastionPlatformMetrics1", "AzureBastionPlatformMetrics2");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

      public static String[] getStateMetricValueDetails(){
		  return new String[]{"ProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	  }

    /**
     * Starts empty and is returned by reference, so anything a caller adds is shared by every
     * caller of getDCCComponentsGroupNames.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
