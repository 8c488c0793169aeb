/*
 * Supplies metadata for Standard Logic Apps, which are addressed as sites under the Web provider:
 * a path and API query string, a mapping from metric names to JSONPath plus converter names, five
 * framework group names, the state-metric descriptor and an empty DCC group list. It exposes the
 * same getter names as the Consumption constants class. getConfigMetricMapping and
 * getStateMetricValueDetails build new objects per call, and the rest return shared statics.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants for Azure Logic App Standard metrics and configuration.
 * Contains API endpoints and metadata for Standard-tier Logic Apps monitoring.
 */
public class AzureLogicAppStandardConstants {

	public static final String API_VERSION = "?api-version=2023-01-01";
	/**
	 * MessageFormat-style {0}..{2} slots for subscription, resource group and site name, unlike
	 * the %s templates used for workflow URIs.
	 */
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Web/sites/{2}";

    public static String getAPIVersion()
    {
        return API_VERSION;
    }
    public static String getAPI()
    {
        return GET_API;
    }

    public static Map<String, String[]> getConfigMetricMapping()
    {
        // Fresh HashMap per call, so mutations stay local and entry order is not kept. Each value
        // holds a JSONPath into the site JSON, a converter name and a flag.
        Map<String, String[]> CONFIG_METRIC_MAPPING = new HashMap<>();

		CONFIG_METRIC_MAPPING.put("Location", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
		CONFIG_METRIC_MAPPING.put("AppKind", new String[]{"$.kind", "",  "false"});	/* No I18N */
		CONFIG_METRIC_MAPPING.put("NoofWorkers", new String[]{"$.properties.siteConfig.numberOfWorkers", "", "false"});
		// Boolean properties go through a mapping converter rather than being shown raw.
		// AppEnabled uses the Yes/No one, while VNetContentSharing and AcceptOnlyHTTPsRequests use
		// the Enabled/Disabled one.
		CONFIG_METRIC_MAPPING.put("AppEnabled", new String[]{"$.properties.enabled", "mapTrueToYesFalseToNo", "false"});
		CONFIG_METRIC_MAPPING.put("ContainerSize", new String[]{"$.properties.containerSize", "", "false"});
		CONFIG_METRIC_MAPPING.put("MemoryTimeQuotaDaily", new String[]{"$.properties.dailyMemoryTimeQuota", "", "false"});
		CONFIG_METRIC_MAPPING.put("RepositorySiteName", new String[]{"$.properties.repositorySiteName", "", "false"});
		// Timestamp read from lastModifiedTimeUtc and passed through convertZuluToLocalDate, like
		// the Consumption LastModifiedTime entry.
		CONFIG_METRIC_MAPPING.put("LastModifiedTime", new String[]{"$.properties.lastModifiedTimeUtc", "convertZuluToLocalDate", "false"});
		CONFIG_METRIC_MAPPING.put("VNetContentSharing", new String[]{"$.properties.vnetContentShareEnabled", "mapTrueToEnabledFalseToDisabled", "false"});	/* NO I18N */
		CONFIG_METRIC_MAPPING.put("FTPHostname", new String[]{"$.properties.ftpsHostName", "", "false"});
		CONFIG_METRIC_MAPPING.put("FTPUsername", new String[]{"$.properties.ftpUsername", "", "false"});
		CONFIG_METRIC_MAPPING.put("PublicAccess", new String[]{"$.properties.publicNetworkAccess", "", "false"});  /* No I18n */
		CONFIG_METRIC_MAPPING.put("AcceptOnlyHTTPsRequests", new String[]{"$.properties.httpsOnly", "mapTrueToEnabledFalseToDisabled", "false"});
		// AppServicePlanName and ServerFarmID read the same $.properties.serverFarmId value, and
		// only this one runs it through getLastIndexOfForwardSlash.
		CONFIG_METRIC_MAPPING.put("AppServicePlanName", new String[]{"$.properties.serverFarmId", "getLastIndexOfForwardSlash", "false"});
		CONFIG_METRIC_MAPPING.put("ServerFarmID", new String[]{"$.properties.serverFarmId", "", "false"});   /* No I18n */
		CONFIG_METRIC_MAPPING.put("DefaultHostName", new String[]{"$.properties.defaultHostName", "", "false"});
		CONFIG_METRIC_MAPPING.put("AppAvailabilityState", new String[]{"$.properties.availabilityState", "", "false"});
		CONFIG_METRIC_MAPPING.put("AppState", new String[]{"$.properties.state", "", "false"});
		CONFIG_METRIC_MAPPING.put("AppUsage", new String[]{"$.properties.usageState", "", "false"});


        return CONFIG_METRIC_MAPPING;
    }
	/**
	 * Fixed-size list from Arrays.asList over five names; add throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
			new String[]{"AzureLogicAppStandardPlatformMetrics1", "AzureLogicAppStandardPlatformMetrics2", "AzureLogicAppStandardPlatformMetrics3", "AzureLogicAppStandardPlatformMetrics4", "AzureLogicAppStandardPlatformMetrics5"});
    public static List<String> getFrameworkGroupNames() { return FRAMEWORK_GROUP_NAMES; }
    /**
     * Returns a new array on each call, whose first element is the AppState key from
     * getConfigMetricMapping, followed by a FormatUtil label and the literal Running.
     */
    public static String[] getStateMetricValueDetails() { return new String[]{"AppState", FormatUtil.getString("am.azure.logic.app.standard.appstate"), "Running"}; }

	/**
	 * Shared, mutable and empty, so any addition is visible to every caller.
	 */
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();

	public static List<String> getDCCComponentsGroupNames() {
		return DCC_COMPONENTS_GROUP_NAMES;
	}
}
