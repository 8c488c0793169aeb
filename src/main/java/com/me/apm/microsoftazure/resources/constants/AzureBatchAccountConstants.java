/*
 * Describes how a Batch account is fetched and read: the formatted GET_API path with API_VERSION
 * appended, a fresh mapping from metric keys to JSON paths, and a state descriptor.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureBatchAccountConstants {

	public static final String API_VERSION = "?api-version=2024-07-01";
	
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Batch/batchAccounts/{2}";
	
	public static String getAPIVersion(){
		return API_VERSION;
	}
	
	public static String getAPI(){
		return GET_API;
	}
	
	public static Map<String, String[]> getConfigMetricMapping(){
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		// Keys here carry the AzureBatchAccount prefix, unlike the plain keys in the vault and
		// bastion mappings, so the state descriptor below uses the prefixed key to match.
		CONFIG_METRIC_MAPPING.put("AzureBatchAccountProvisioningState", new String[]{"$.properties.provisioningState",  "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureBatchAccountPoolAllocationMode", new String[]{"$.properties.poolAllocationMode", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureBatchAccountPublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess","","false"});
		CONFIG_METRIC_MAPPING.put("AzureBatchAccountLocation", new String[]{"$.location","convertToRegionalDisplayName","false"});
		return CONFIG_METRIC_MAPPING;
	}
	
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList( "AzureBatchAccountPlatformMetrics1", "AzureBatchAccountPlatformMetrics2");

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    /**
     * Its first element equals the provisioning state key of getConfigMetricMapping; renaming one
     * without the other breaks that link.
     */
    public static String[] getStateMetricValueDetails(){
		return new String[]{"AzureBatchAccountProvisioningState", FormatUtil.getString("am.webclient.azure.storage.provisioningstate"), "Succeeded"};
	}


    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }

}
