/*
 * Holds the request path template, api-version and metric tables for an Azure Automation account,
 * all read through static getters. Each config metric key maps to a $.-rooted path, then a name
 * such as convertZuluToLocalDate or an empty string, then false. The state metric is
 * AzureAutomationAccountState, paired with the literal Ok.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureAutomationAccountConstants {
	public static final String API_VERSION = "?api-version=2023-11-01";
	public static final String GET_API="/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Automation/automationAccounts/{2}";
        public static String getAPIVersion() {
			return API_VERSION;
		}
    
    public static String getAPI() {
        return GET_API;
    }
	
	public static Map<String, String[]> getConfigMetricMapping() {
		Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("AzureAutomationAccountState", new String[]{"$.properties.state", "","false"});
		CONFIG_METRIC_MAPPING.put("AzureAutomationAccountLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutomationAccountCreationTime", new String[]{"$.properties.creationTime", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutomationAccountSKU", new String[]{"$.properties.sku.name", "", "false"});
		CONFIG_METRIC_MAPPING.put("AzureAutomationAccountPublicNetworkAccess", new String[]{"$.properties.publicNetworkAccess", "mapTrueToEnabledFalseToDisabled", "false"});
		return CONFIG_METRIC_MAPPING;
    }
	
	public static String[] getStateMetricValueDetails() {
		// Built on each call. The label comes from FormatUtil.getString with an oracle state key,
		// and index 0 is the key mapped to $.properties.state.
		return new String[]{"AzureAutomationAccountState", FormatUtil.getString("am.webclient.oracle.state"), "Ok"};
	}
	
	/**
	 * Collections.singletonList is immutable, so this group list always holds exactly one name.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList(
	    "AzureAutomationAccountPlatformMetrics1"
    );
	
	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	/**
	 * Starts empty and is a static mutable ArrayList shared by every caller.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList());
	
	public static List<String> getDCCComponentsGroupNames() {
			return DCC_COMPONENTS_GROUP_NAMES;
	}
	
}
