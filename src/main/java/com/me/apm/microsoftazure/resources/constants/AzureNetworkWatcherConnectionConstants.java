/*
 * Holds the fixed settings for monitoring an Azure Network Watcher connection monitor: the REST
 * path template and API version, the framework XML location, JSONPath expressions for
 * configuration attributes, and three framework metric groups. It also defines the marker and
 * header strings that frame two tables, one of test group rows and one of test configuration rows.
 * The provisioning state attribute and its expected value Succeeded describe the resource's state.
 * Map builders return new maps on each call, while list getters return the shared static lists.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureNetworkWatcherConnectionConstants {
    public static final String API_VERSION = "?api-version=2023-05-01";
    /**
     * Four placeholders: {0} is the subscription, {1} the resource group, {2} the network watcher
     * and {3} the connection monitor, as the path segments show.
     */
    public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Network/networkWatchers/{2}/connectionMonitors/{3}";

    public static String getAPIVersion(){
        return AzureNetworkWatcherConnectionConstants.API_VERSION;
    }

    public static String getAPI(){
        return AzureNetworkWatcherConnectionConstants.GET_API;
    }
    /**
     * Built once at class initialization by appending the file name to
     * AzureResourcesConstants.FRAMEWORK_XML_DIRECTORY. No separator is added here, so that
     * constant must already end with one.
     */
    public static final String NETWORK_WATCHER_CONNECTION_FRAMEWORK_XML = AzureResourcesConstants.FRAMEWORK_XML_DIRECTORY +"AzureNetworkWatcherConnectionFramework.xml";

    public static Map<String, String> getConfigMetricMapping() {
        Map<String, String> CONFIG_METRIC_MAPPING = new HashMap<>();
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorProvisioningState","$.properties.provisioningState");
        // length() returns an element count, so two entries in testGroups give 2.
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorNoOfTestGroups","$.properties.testGroups.length()");
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorStartTimestamp","$.properties.startTime");
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorConnectionMonitorType","$.properties.connectionMonitorType");
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorNoOfTestConfigurations","$.properties.testConfigurations.length()");
        CONFIG_METRIC_MAPPING.put("AzureConnectionMonitorLocation","$.location");
        return CONFIG_METRIC_MAPPING;
    }

    public static final List<String> FRAMEWORK_GROUP_NAMES = Arrays.asList(
            "AzureConnectionMonitorPlatformMetrics1",
            "AzureConnectionMonitorTestConfigurationName",
            "AzureConnectionMonitorTestGroupName"
    );

    /**
     * A start marker, a header and an end marker bracket the test group table; the header lists
     * six pipe-separated column names.
     */
    public static final String TEST_GROUP_TABLE_STARTS = "<--table TestGroups starts-->";
    public static final String TEST_GROUP_TABLE_HEADERS = "TestGroupName|TestGroupStatus|TestGroupNoOfTestConfigurations|TestGroupTestResult|TestGroupChecksFailedPercent|TestGroupRoundTripTimeMs";
    public static final String TEST_GROUP_TABLE_ENDS = "<--table TestGroups ends-->";

    /**
     * Brackets the test configuration table in the same way, with seven pipe-separated columns.
     */
    public static final String TEST_CONFIGURATION_TABLE_STARTS = "<--table TestConfigurations starts-->";
    public static final String TEST_CONFIGURATION_TABLE_HEADERS = "TestConfigurationName|TestConfigurationTestFrequency|TestConfigurationProtocol|TestConfigurationPort|TestConfigurationTestResult|TestConfigurationChecksFailedPercent|TestConfigurationRoundTripTimeMs";
    public static final String TEST_CONFIGURATION_TABLE_ENDS = "<--table TestConfigurations ends-->";
    
    public static final String PERF_ATTRIBUTE_NAME = "AzureConnectionMonitorProvisioningState";

    public static List<String> getFrameworkGroupNames(){
        return FRAMEWORK_GROUP_NAMES;
    }

    public static String getPerfAttributeName() {
        return PERF_ATTRIBUTE_NAME;
    }
    /**
     * Resolved once at class initialization from the same message key that the network interface
     * constants use.
     */
    public static final String STATE_METRIC_NAME = FormatUtil.getString("am.webclient.azure.storage.provisioningstate");
    public static final String STATE_METRIC_VALUE = "Succeeded";

    public static String getStateMetricName(){
        return STATE_METRIC_NAME;
    }

    public static String getStateMetricValue(){
        return STATE_METRIC_VALUE;
    }

    /**
     * One timeGrainMap instance is stored under all three group names, so changing it through one
     * group in the returned map changes the other two. A new outer map and a new inner map are
     * built on each call.
     */
    public static Map<String, Map<String, String>> getGroupSpecificData() {
        Map<String, String> timeGrainMap = new HashMap<>();
        timeGrainMap.put("TimeInterval", "PT1M");
        timeGrainMap.put("PollInterval", "2");
        final Map<String, Map<String, String>> GROUP_SPECIFIC_DATA = new HashMap<>();
        GROUP_SPECIFIC_DATA.put("AzureConnectionMonitorPlatformMetrics1", timeGrainMap);
        GROUP_SPECIFIC_DATA.put("AzureConnectionMonitorTestConfigurationName", timeGrainMap);
        GROUP_SPECIFIC_DATA.put("AzureConnectionMonitorTestGroupName", timeGrainMap);
        return GROUP_SPECIFIC_DATA;
    }

    /**
     * Empty mutable list shared by all callers; the getter returns this same instance.
     */
    public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<String>();
    public static List<String> getDCCComponentsGroupNames() {
        return DCC_COMPONENTS_GROUP_NAMES;
    }
}
