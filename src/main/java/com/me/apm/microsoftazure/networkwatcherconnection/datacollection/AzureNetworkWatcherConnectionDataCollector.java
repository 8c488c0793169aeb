/*
 * Builds a text report for an Azure Network Watcher connection monitor from a JSON resource
 * description and from per-item Azure Monitor metrics. The constructor copies the monitor settings
 * from props into fields. getTabularData then writes a TestGroups table and a TestConfigurations
 * table, followed by status totals. Each row joins JSON attributes with metric cells that
 * getPerformanceData fetches through AzureFrameworkUtil. Fetching each row's metrics also tallies
 * its result code into counters shared by both tables, so the totals are right only after both
 * tables are built. API errors are added to the caller's errorMessages set, while other exceptions
 * are logged and swallowed, leaving partial output.
 */
package com.me.apm.microsoftazure.networkwatcherconnection.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureNetworkWatcherConnectionConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AzureNetworkWatcherConnectionDataCollector {

    /**
     * Defaults that stay in place if setMonitorProps throws before reassigning them; "N.D" is the
     * placeholder this class writes for any absent value.
     */
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";
    private String resourceName = "N.D";
    private String azureResourceID = "N.D";
    /**
     * Maps the management API host to the proxy check result that setMonitorProps computes for it.
     */
    private Map<String, Properties> proxyChecks = new HashMap<String, Properties>();

    /**
     * Stays at -1 until setMonitorProps parses it from props.
     */
    private long resourceID = -1;
    private long providerID = -1;
    private long pollInterval = -1;
    private String subscriptionID = null;
    private String resourceGroupName = null;
    private Properties props = null;
    private Properties accessToken = null;
    private boolean isOAuthMode = false;
    private String jsonResponse = null;

    /**
     * Supplied by the caller and filled by getPerformanceData with formatted API error messages,
     * so it must be non-null whenever a metrics call reports an error.
     */
    public Set<String> errorMessages = null;

    /**
     * Set to true only when the matching JSON array is non-empty; while false, getTabularData
     * prints each total as N.D instead of 0.
     */
    boolean isTestGroupCountersInitialized = false;
    boolean isTestConfigurationCountersInitialized = false;

    /**
     * Incremented once per row whose result code is 0 to 3 and never reset, so a second
     * getTabularData call on the same instance adds to the earlier counts.
     */
    int totalTestGroupsFailed = 0;
    int totalTestGroupsPassed = 0;
    int totalTestGroupsWarning = 0;
    int totalTestGroupsIndeterminate = 0;

    int totalTestConfigurationsFailed = 0;
    int totalTestConfigurationsPassed = 0;
    int totalTestConfigurationsWarning = 0;
    int totalTestConfigurationsIndeterminate = 0;

    /**
     * setMonitorProps runs last because it reads props and isOAuthMode; in OAuth mode it replaces
     * the providerID argument with the providerId held in props.
     */
    public AzureNetworkWatcherConnectionDataCollector(String jsonResponse, Properties props, Properties accessToken, boolean isOAuthMode, long providerID, Set<String> errorMessages) {
        this.providerID = providerID;
        this.accessToken = accessToken;
        this.isOAuthMode = isOAuthMode;
        this.errorMessages = errorMessages;
        this.jsonResponse = jsonResponse;
        this.props = props;
        setMonitorProps();
    }

    public String getTabularData() {
        StringBuilder toReturn = new StringBuilder();
        try {
            // One Properties object is shared by every metrics request in this poll, and
            // getPerformanceData adds and removes keys on it for each row.
            Properties apiProps = new Properties();
            apiProps.put("toCheckResponseIfError", true);
            apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
            apiProps.put("isResponseHeadersEnabled", true);
            // Explicit request headers from accessToken are passed only outside OAuth mode.
            if (!isOAuthMode) {
                apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
            }
            // The tables must be built before the totals below, because the counters are filled
            // while the rows are fetched.
            toReturn.append(getTestGroupData(apiProps));
            toReturn.append(getTestConfigurationData(apiProps));

            // Example: two test groups with result codes 1 and 3 give Failed=1, Passed=1,
            // Warning=0 and Indeterminate=0, while an empty or missing testGroups array gives N.D
            // for all four.
            toReturn.append("TotalTestGroupsFailed").append("=").append(isTestGroupCountersInitialized ? totalTestGroupsFailed : "N.D").append("\n");
            toReturn.append("TotalTestGroupsPassed").append("=").append(isTestGroupCountersInitialized ? totalTestGroupsPassed : "N.D").append("\n");
            toReturn.append("TotalTestGroupsWarning").append("=").append(isTestGroupCountersInitialized ? totalTestGroupsWarning : "N.D").append("\n");
            toReturn.append("TotalTestGroupsIndeterminate").append("=").append(isTestGroupCountersInitialized ? totalTestGroupsIndeterminate : "N.D").append("\n");

            toReturn.append("TotalTestConfigurationsFailed").append("=").append(isTestConfigurationCountersInitialized ? totalTestConfigurationsFailed : "N.D").append("\n");
            toReturn.append("TotalTestConfigurationsPassed").append("=").append(isTestConfigurationCountersInitialized ? totalTestConfigurationsPassed : "N.D").append("\n");
            toReturn.append("TotalTestConfigurationsWarning").append("=").append(isTestConfigurationCountersInitialized ? totalTestConfigurationsWarning : "N.D").append("\n");
            toReturn.append("TotalTestConfigurationsIndeterminate").append("=").append(isTestConfigurationCountersInitialized ? totalTestConfigurationsIndeterminate : "N.D").append("\n");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                    "Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getTabularData()::"
                    + "Error fetching Network Watcher Connection Monitor data::" + "Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    private String getTestGroupData(Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table TestGroups starts-->").append("\n");
        // The header has six columns; the first three come from the JSON and the last three are
        // the cells returned by getPerformanceData. Header cells are separated by "|" and data
        // cells by "\t|".
        toReturn.append("TestGroupName").append("|").append("TestGroupStatus").append("|").append("TestGroupNoOfTestConfigurations").append("|").append("TestGroupTestResult").append("|").append("TestGroupChecksFailedPercent").append("|").append("TestGroupRoundTripTimeMs").append("\n");
        try {
            // The result is cast to a List, so a non-array value throws here; the catch below then
            // leaves only the header and the end marker.
            Object testGroupsObj = AzureResourcesUtil.getValueFromJSONPath(jsonResponse, "$.properties.testGroups");
            List<Object> testGroups = testGroupsObj != null ? (List<Object>) testGroupsObj : null;
            if (testGroups != null) {
                if (!testGroups.isEmpty()) {
                    isTestGroupCountersInitialized = true;
                }
                for (Object testGroup : testGroups) {
                    Object testGroupName = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.name");
                    // Groups without a name are skipped and produce no row.
                    if (testGroupName != null) {
                        Object disabledObject = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.disable");
                        // A missing disable flag reads as "false", so the group is shown as
                        // Enabled.
                        boolean disabled = Boolean.parseBoolean(disabledObject != null ? disabledObject.toString() : "false");
                        // Counts the group's testConfigurations entries through a JSONPath
                        // length() call; N.D if the path yields nothing.
                        Object testConfigurationsCount = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.testConfigurations.length()");
                        // The group name becomes the ##TestGroupName## tag value, so the metrics
                        // fetched for this row are filtered to this group.
                        toReturn.append(testGroupName).append("\t|").append(disabled ? FormatUtil.getString("Disabled") : FormatUtil.getString("Enabled")).append("\t|")
                                .append(testConfigurationsCount != null ? testConfigurationsCount.toString() : "N.D").append("\t|").append(getPerformanceData(apiProps, "AzureConnectionMonitorTestGroupName", azureResourceID,
                                "##TestGroupName##", testGroupName.toString())).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                    "Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getTestGroupData()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching Test Group::Error - " + e.getMessage());
        }
        // The end marker is appended even after an exception, so the table delimiters always come
        // in pairs.
        toReturn.append("<--table TestGroups ends-->").append("\n");
        return toReturn.toString();
    }

    private String getTestConfigurationData(Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table TestConfigurations starts-->").append("\n");
        // Seven columns: four from the JSON and three from getPerformanceData.
        toReturn.append("TestConfigurationName").append("|").append("TestConfigurationTestFrequency").append("|").append("TestConfigurationProtocol").append("|").append("TestConfigurationPort").append("|").append("TestConfigurationTestResult").append("|")
                .append("TestConfigurationChecksFailedPercent").append("|").append("TestConfigurationRoundTripTimeMs").append("\n");
        try {
            Object testConfigurationsObj = AzureResourcesUtil.getValueFromJSONPath(jsonResponse, "$.properties.testConfigurations");
            List<Object> testConfigurations = testConfigurationsObj != null ? (List<Object>) testConfigurationsObj : null;
            if (testConfigurations != null) {
                if (!testConfigurations.isEmpty()) {
                    isTestConfigurationCountersInitialized = true;
                }
                for (Object testGroup : testConfigurations) {
                    // The loop variable holds one test configuration entry. toString is called
                    // directly, so an entry without a name throws; the catch below then stops all
                    // remaining configurations.
                    String testConfigurationName = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.name").toString();
                    if (testConfigurationName != null) {
                        Object tcpPort = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.tcpConfiguration.port");
                        Object httpPort = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.httpConfiguration.port");
                        // The TCP port wins over the HTTP port. Example: no tcpConfiguration and
                        // an httpConfiguration port of 443 give "443", and neither gives N.D.
                        String port = tcpPort != null ? tcpPort.toString() : httpPort != null ? httpPort.toString() : "N.D";
                        Object testFrequencySec = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.testFrequencySec");
                        Object protocol = AzureResourcesUtil.getValueFromJSONPath(testGroup, "$.protocol");
                        toReturn
                                .append(testConfigurationName).append("\t|")
                                .append(testFrequencySec != null ? testFrequencySec.toString() : "N.D").append("\t|")
                                .append(protocol != null ? protocol.toString() : "N.D").append("\t|")
                                .append(port).append("\t|").append(getPerformanceData(apiProps, "AzureConnectionMonitorTestConfigurationName",
                                azureResourceID, "##TestConfigurationName##", testConfigurationName))
                                .append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                    "Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getTestConfigurationData()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching Test Configuration::Error - " + e.getMessage());
        }
        toReturn.append("<--table TestConfigurations ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Returns three cells joined by "\t|": display status, percentage of checks failed, and
     * round-trip time in milliseconds. It also updates the status counters and records API errors.
     */
    private String getPerformanceData(Properties apiProps, String groupName, String azureResourceID, String replaceFilterKey, String replaceFilterValue) {
        StringBuilder toReturn = new StringBuilder();
        // Overwritten on every call, so the unsupported-group list that getNotSupportedGroupNames
        // derives from FRAMEWORK_GROUP_NAMES and groupName reflects only the current row.
        apiProps.put("NotSupportedGroupIDsInCurrentPoll", AzureResourcesUtil.getNotSupportedGroupNames(AzureNetworkWatcherConnectionConstants.FRAMEWORK_GROUP_NAMES, groupName));
        try {
            HashMap<String, String> replaceTagValues = AzureResourcesUtil.getReplaceTagValues(azureResourceID, pollInterval, resourceID, "AzureNetworkWatcherConnection");
            // Adds the row-specific filter tag on top of the common tags built from the resource
            // ID, poll interval and resource ID number.
            replaceTagValues.put(replaceFilterKey, replaceFilterValue);
            HashMap<String, String> keys = AzureResourcesUtil.getFrameworkKeys(AzureNetworkWatcherConnectionConstants.NETWORK_WATCHER_CONNECTION_FRAMEWORK_XML, providerID, "AzureNetworkWatcherConnection", azureAccountType, resourceID);
            AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
            // Asks the framework for a scalar metrics map, which getScalarMapWithData reads below.
            azUtil.setIsScalarMetricsMapNeeded(true);
            // Clears error keys left by an earlier row, so the check after getData reflects only
            // this request.
            apiProps.remove("error");
            apiProps.remove("errorResponse");
            azUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys);
            Map<String, String> performanceData = azUtil.getScalarMapWithData();
            if (performanceData != null) {
                // Any groupName other than the test-group name reads the test-configuration keys.
                String testResult = "AzureConnectionMonitorTestGroupName".equals(groupName) ? performanceData.get("TestGroupTestResult") : performanceData.get("TestConfigurationTestResult");
                // A blank value becomes N.D, which countStatusForPerformanceMetrics skips.
                testResult = StringUtils.isNotBlank(testResult) ? testResult : "N.D";
                countStatusForPerformanceMetrics(testResult, groupName);

                String checksFailedPercent = "AzureConnectionMonitorTestGroupName".equals(groupName) ? performanceData.get("TestGroupChecksFailedPercent") : performanceData.get("TestConfigurationChecksFailedPercent");
                checksFailedPercent = StringUtils.isNotBlank(checksFailedPercent) ? checksFailedPercent : "N.D";

                String roundTripTimeMs = "AzureConnectionMonitorTestGroupName".equals(groupName) ? performanceData.get("TestGroupRoundTripTimeMs") : performanceData.get("TestConfigurationRoundTripTimeMs");
                roundTripTimeMs = StringUtils.isNotBlank(roundTripTimeMs) ? roundTripTimeMs : "N.D";

                // The raw result code is converted to a display status here, while the counters
                // use the raw code.
                toReturn.append(AzureResourcesUtil.getConnectionMonitorStatus(testResult)).append("\t|");
                toReturn.append(checksFailedPercent).append("\t|");
                toReturn.append(roundTripTimeMs);
            } else {
                // Without a metrics map, three N.D cells keep the row's column count equal to the
                // header's.
                toReturn.append("N.D").append("\t|");
                toReturn.append("N.D").append("\t|");
                toReturn.append("N.D");
            }
            // Either error key set by getData counts as a failed request; its message goes to
            // errorMessages and the log, and the cells already built are still returned.
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureNetworkWatcherConnection");
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[]{errorMsg}));
                AMLog.logCloudMonitorDebug(
                        "Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getPerformanceData()::" + "::getPerformanceData()::::Error while invoking Azure Monitor metrics::Error::" + errorMsg);
            } else {
                if (StringUtils.isBlank(toReturn.toString())) {
                    AMLog.logCloudMonitorDebug("Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getPerformanceData()::" + "::No performance data collected");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                    "Azure::AzureNetworkWatcherConnection::ResID::" + resourceID + "::getPerformanceData()::Error invoking Azure Monitor metrics::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Codes map as 0 to Indeterminate, 1 to Passed, 2 to Warning and 3 to Failed; any other number
     * is ignored. Values are parsed as doubles, so "2" and "2.0" both add one Warning. A
     * non-numeric value throws NumberFormatException, which getPerformanceData catches.
     */
    private void countStatusForPerformanceMetrics(String value, String groupName) {
        if (!"N.D".equals(value)) {
            if ("AzureConnectionMonitorTestGroupName".equals(groupName)) {
                double doubleValue = Double.parseDouble(value);
                if (doubleValue == 0.0) {
                    totalTestGroupsIndeterminate++;
                } else if (doubleValue == 1.0) {
                    totalTestGroupsPassed++;
                } else if (doubleValue == 2.0) {
                    totalTestGroupsWarning++;
                } else if (doubleValue == 3.0) {
                    totalTestGroupsFailed++;
                }
            } else if ("AzureConnectionMonitorTestConfigurationName".equals(groupName)) {
                double doubleValue = Double.parseDouble(value);
                if (doubleValue == 0.0) {
                    totalTestConfigurationsIndeterminate++;
                } else if (doubleValue == 1.0) {
                    totalTestConfigurationsPassed++;
                } else if (doubleValue == 2.0) {
                    totalTestConfigurationsWarning++;
                } else if (doubleValue == 3.0) {
                    totalTestConfigurationsFailed++;
                }
            }
        }
    }

    /**
     * Order matters: the account type picks the management host, and the proxy check needs that
     * host. If any step throws, the fields after it keep their defaults.
     */
    private void setMonitorProps() {
        try {
            resourceID = AzureResourcesUtil.parseResourceID(props);
            azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
            azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
            proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
            subscriptionID = props.getProperty("SubscriptionID");
            azureResourceID = props.getProperty("AzureNetworkWatcherConnectionID");
            // Falls back to 60 when the property is missing or not all digits. Example: "15" gives
            // 15, while "" or "-5" give 60.
            pollInterval = (StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 60L);

            // Splits the Azure resource ID into resource group and resource name, which are used
            // only for API error messages.
            Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            resourceGroupName = resourceProps.getProperty("ResourceGroupName");
            resourceName = resourceProps.getProperty("ResourceName");
            if (isOAuthMode) {
                // Throws if providerId is missing or not a Long, leaving providerID at the
                // constructor's argument.
                providerID = (Long) props.get("providerId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureConnectionMonitor::ResID::" + resourceID + "::setMonitorProps()::SubscriptionID=" + subscriptionID + "::"
                    + "Monitorname=" + props.getProperty("displayname") + "::Error setting network watcher data from props::Error - " + e.getMessage());
        }
    }
}
