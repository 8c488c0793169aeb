package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an Azure Stream Analytics job. It gives the request path, the version suffix and a
 * JSONPath mapping rebuilt on each call, plus metric groups that mix platform metrics with event
 * groups. It also supplies a DCC component list that, unlike the sibling classes, is not empty,
 * and a state check that accepts two job states.
 */
public class AzureStreamAnalyticsJobConstants {
    public static final String API_VERSION = "?api-version=2020-03-01";

    /**
     * The placeholders take the subscription, the resource group and the streaming job name.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.StreamAnalytics/streamingjobs/{2}";

    public static String getAPIVersion() {
        return API_VERSION;
    }

    public static String getAPI() {
        return GET_API;
    }

    /**
     * Each key carries the AzureStreamAnalyticsJob prefix, and the state check refers to the
     * JobState entry by its full key.
     */
    public static Map<String, String[]> getConfigMetricMapping() {
        Map<String, String[]> configMetricMapping = new HashMap<>();
        configMetricMapping.put("AzureStreamAnalyticsJobJobState", new String[]{"$.properties.jobState", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobProvisioningState", new String[]{"$.properties.provisioningState", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobLocation", new String[]{"$.location", "convertToRegionalDisplayName", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobJobType", new String[]{"$.properties.jobType", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobCompatibilityLevel", new String[]{"$.properties.compatibilityLevel", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobContentStoragePolicy", new String[]{"$.properties.contentStoragePolicy", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobDataLocale", new String[]{"$.properties.dataLocale", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobJobId", new String[]{"$.properties.jobId", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobEventsOutOfOrderPolicy", new String[]{"$.properties.eventsOutOfOrderPolicy", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobOutputErrorPolicy", new String[]{"$.properties.outputErrorPolicy", "", "false"});
        // The two delay values, this one and the next, are read in seconds with no conversion
        // named.
        configMetricMapping.put("AzureStreamAnalyticsJobEventsOutOfOrderMaxDelayInSeconds", new String[]{"$.properties.eventsOutOfOrderMaxDelayInSeconds", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobEventsLateArrivalMaxDelayInSeconds", new String[]{"$.properties.eventsLateArrivalMaxDelayInSeconds", "", "false"});
        // Only the account name is taken from the nested jobStorageAccount object.
        configMetricMapping.put("AzureStreamAnalyticsJobJobStorageAccount", new String[]{"$.properties.jobStorageAccount.accountName", "", "false"});
        // The SKU is read from properties.sku, not from a top-level sku object.
        configMetricMapping.put("AzureStreamAnalyticsJobSKUName", new String[]{"$.properties.sku.name", "", "false"});
        configMetricMapping.put("AzureStreamAnalyticsJobCreatedDate", new String[]{"$.properties.createdDate", "convertZuluToLocalDate", "false"});
        return configMetricMapping;
    }

    /**
     * Two platform metric groups and two event groups are kept in one fixed-size list.
     */
    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList
            (
                    "AzureStreamAnalyticsJobPlatformMetrics1",
                    "AzureStreamAnalyticsJobPlatformMetrics2",
                    "AzureStreamAnalyticsJobEvents1",
                    "AzureStreamAnalyticsJobEvents2"
            );

    public static List<String> getFrameworkGroupNames() {
        return FRAMEWORK_GROUP_NAMES;
    }

    public static String[] getStateMetricValueDetails() {
        // The expected value packs two accepted states, Created and Running, into one
        // comma-separated string, while the other constants classes give a single value.
        return new String[]{"AzureStreamAnalyticsJobJobState", FormatUtil.getString("am.azure.stream.analytics.job.jobstate"), "Created,Running"};
    }

    /**
     * The one-element list is copied into an ArrayList, so this shared list can grow, unlike the
     * fixed-size FRAMEWORK_GROUP_NAMES; changes made through the getter persist for all callers.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>(Arrays.asList("AzureStreamAnalyticsJobEvents"));

    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
