/*
 * Gathers one Azure resource's data for a monitor poll and returns it as newline-separated
 * key=value text. callMain drives the work. It validates the monitor properties into fields,
 * authenticates, fetches the resource's management JSON, and extracts configuration metrics
 * through a per-type constants class found by reflection. A state metric decides whether
 * performance groups and type-specific tabular data are also collected. The methods share instance
 * state: the output builder, the errorMessages set, monitorType, the token and the IDs.
 * validateMonitorProperties and validateOAuthProps must run before the fetching methods, because
 * those methods read the fields they set.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.datafactories.datacollection.AzureDataFactoryDataCollector;
import com.me.apm.microsoftazure.logicapps.datacollection.AzureLogicAppDataCollector;
import com.me.apm.microsoftazure.networkwatcherconnection.datacollection.AzureNetworkWatcherConnectionDataCollector;
import com.me.apm.microsoftazure.recoveryservicevaults.datacollection.AzureRecoveryServiceVaultDataCollector;
import com.me.apm.microsoftazure.rediscache.datacollection.AzureRedisCacheDataCollector;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureConfigurationMetricsFormatterUtil;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkDCUtil;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.synapseanalytics.datacollection.AzureSynapseAnalyticsDataCollector;
import com.me.apm.microsoftazure.trafficmanagerprofiles.datacollection.AzureTrafficManagerProfileDataCollector;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One instance holds the state of a single poll. Fields are filled during callMain and are never
 * reset, so reusing an instance would carry the previous output and errors into the next call.
 */
public class AzureFrameworkDataCollection implements CustomDCInf {

    /**
     * availability stays "0" unless a failure path sets it to "1". "N.D" is the placeholder
     * written when a value could not be read. The performance-metric fields first hold the
     * configured up-status list and are later overwritten with the value actually found.
     */
    private String availability = "0",  monitorType = null,  azureManagementAPIHost = "management.azure.com",
                    azureAccountType = "AzureGlobal", resourceName = "N.D", azureResourceID = "N.D",
                    performanceMetricDispName = "N.D", performanceMetricValue = "N.D";
    /**
     * Every method appends its key=value lines to this single builder, and callMain returns its
     * contents. getFrameworkMonitorTypeForAzureNamespace builds its own local builder instead, and
     * callMain appends the result.
     */
    private StringBuilder output = new StringBuilder();
	/**
	 * Keyed by management host and filled in validateMonitorProperties; every
	 * CloudUtility.getResponse call receives it.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap();
    /**
     * A set, so an identical message reported by several groups or collectors appears once.
     * callMain joins the set through AzureResourcesUtil.getErrorMessage when no more specific
     * message exists.
     */
    private Set<String> errorMessages = new HashSet();
    /**
     * Holds only the RequestHeaders entry, and only when authentication is not in OAuth mode;
     * every request copies it into its own apiProps.
     */
    private Properties accessToken = new Properties();
    /**
     * -1 marks a value that has not been set yet; validateMonitorProperties rejects a resourceID
     * still at -1.
     */
    private long resourceID = -1l, providerID = -1l, pollInterval = -1l;
    private boolean isOAuthMode = false;
    private String subscriptionID = null, encodedAzureResourceID = null, resourceGroupName = null;
    /**
     * Cleared by the state-metric check in either getServiceAPIMetrics variant; when false,
     * callMain skips performance collection and reports the resource as down.
     */
    private boolean isPerformanceDataCollectionAllowed = true;
    private String resourceType = null;
    private AzureFrameworkDCUtil frameworkDCUtil = null;
    /**
     * Filled only by getServiceAPIMetricsNewMonitors with flagged configuration values plus
     * AccountType, then handed to azFWUtil.getGroupSpecificData before performance groups are
     * collected.
     */
    private Map<String, String> metricValueToSkipGroup = new HashMap();
    /**
     * Shared singleton: this class sets its scalar-map flag and poll interval, reads its
     * skipGroups set and calls getData on it for every group.
     */
    AzureFrameworkUtil azFWUtil = AzureFrameworkUtil.getInstance();
    private boolean retryEnabled = false;

    /**
     * Sets resourceType from RESOURCETYPE and delegates the whole check; no other field is touched
     * here.
     */
    public Properties CheckAuthentication(Properties props) {
    	resourceType = props.getProperty("RESOURCETYPE");
        return AzureResourcesUtil.DcCheckAuthentication(props, resourceType);
    }

    /**
     * Returns the accumulated output after a pass of validate, authenticate, fetch service,
     * configuration metrics, state check, performance groups and tabular data. Three paths return
     * early with their own availability and error lines. All others fall through to the common
     * tail, which writes script_availability and any error message.
     */
    public String callMain(Properties monitorProps) {
        String errorMessage = "";
        try {
            if (validateMonitorProperties(monitorProps)) {

                // Uses monitorType, which validateMonitorProperties has just set from
                // RESOURCETYPE.
                Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);

                if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {

                    // Must run before getAzureService or any collector is built, since it sets
                    // isOAuthMode, providerID and the request headers they all use.
                    validateOAuthProps(checkAuthProps);
                    // Built with monitorType before getFrameworkMonitorTypeForAzureNamespace may
                    // rename it. frameworkDCUtil therefore keeps the original type, while later
                    // reflection lookups use the renamed one. For example, a PostgreSQL single
                    // server makes later lookups load the constants class named monitorType plus
                    // "SingleConstants".
                    frameworkDCUtil = new AzureFrameworkDCUtil(monitorType,azureAccountType, azureResourceID);
                    output.append(getFrameworkMonitorTypeForAzureNamespace());
                    AMLog.logCloudMonitorInfo("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::" + "SubscriptionID=" + subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication passed.");
                    // resourceType is not renamed with monitorType, so this key keeps the type
                    // from RESOURCETYPE.
                    output.append(resourceType+"ResourceGroupName").append("=").append(resourceGroupName).append("\n");

                    // Get Azure Service for the given monitor
                    JSONObject azureService = getAzureService(monitorProps);

                    // Null when the request threw, the constants lookup failed or the body was
                    // blank. In those cases getAzureService has already recorded a message and
                    // possibly set availability.
                    if (azureService != null) {

                        // Get Service Health & Config Metrics
                        if(AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType)){
                           getServiceAPIMetrics(azureService.toString());
                        } else {
                           getServiceAPIMetricsNewMonitors(azureService.toString());
                        }

                        // The state metric's value was not in the configured up-status list. The
                        // resource is reported with availability "1", and the message names the
                        // metric and the value actually found.
                        if (!isPerformanceDataCollectionAllowed) {

                            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::::Unable to perform data collection::performanceMetricName::" + performanceMetricDispName + "::performanceMetricValue::" + performanceMetricValue);
                            availability = "1";
                            String availDownMessage = FormatUtil.getString("am.azure.framework.provisioning.state.not.succeeded", new String[]{resourceType, performanceMetricDispName, performanceMetricValue});
                            errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[]{availDownMessage});

                            output.append("script_availability").append("=").append(availability).append("\n");
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_code").append("=").append("error").append("\n");
                            // Returning here bypasses the common tail, which is why
                            // script_availability and both custom_dc_error lines are written just
                            // above.
                            return output.toString();
                        } else {

                            // Polling Interval Based and DCC Component Check  
                            if(!AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType)){
                               azFWUtil.getGroupSpecificData(monitorType, resourceID, metricValueToSkipGroup);
                            }

                            // Get Performance Metrics Data using "Framework.xml"
                            initPerformanceMetricsDataCollection(monitorProps);

                            // Get Tabular Data for the monitor types that provide it
                            if("AzureSynapseAnalytics".equals(monitorType)){
                               AzureSynapseAnalyticsDataCollector synapseAnalyticsDataCollector = new AzureSynapseAnalyticsDataCollector(monitorProps, accessToken, isOAuthMode, providerID);
                               output.append(synapseAnalyticsDataCollector.fetchSynapseTabularData());
                               // The Synapse collector reports errors through the monitorProps key
                               // SynapseErrorMessages rather than through the shared errorMessages
                               // set; the other collectors here receive the set directly.
                               if(monitorProps.containsKey("SynapseErrorMessages")){
                                  errorMessages.add(monitorProps.getProperty("SynapseErrorMessages"));
                               }
                            } else if("AzureRedisCache".equals(monitorType)){
                               AzureRedisCacheDataCollector redisCacheDC = new AzureRedisCacheDataCollector(azureAccountType, azureResourceID, resourceID, providerID, pollInterval, accessToken, isOAuthMode, retryEnabled);
                               output.append(redisCacheDC.getAzureRedisCacheShardData());
                            } else if ("AzureTrafficManagerProfile".equals(monitorType)){
                               AzureTrafficManagerProfileDataCollector trafficManagerProfileDataCollector = new AzureTrafficManagerProfileDataCollector(monitorProps, accessToken, isOAuthMode, providerID, errorMessages);
                               output.append(trafficManagerProfileDataCollector.fetchEndpointsTabularData());
                            } else if("AzureNetworkWatcherConnection".equals(monitorType)){
                               AzureNetworkWatcherConnectionDataCollector connectionMonitorDC = new AzureNetworkWatcherConnectionDataCollector(azureService.toString(), monitorProps, accessToken, isOAuthMode, providerID, errorMessages);
                               output.append(connectionMonitorDC.getTabularData());
                            } else if ("AzureRecoveryServiceVault".equals(monitorType)){
                               AzureRecoveryServiceVaultDataCollector recoveryServiceVaultDC = new AzureRecoveryServiceVaultDataCollector(monitorProps,accessToken,isOAuthMode, providerID, errorMessages);
                               output.append(recoveryServiceVaultDC.fetchRecoveryServiceVaultMetrics());
                            } else if("AzureLogicAppStandard".equals(monitorType) || "AzureLogicAppConsumption".equals(monitorType)){
                                    AzureLogicAppDataCollector logicAppDataCollector = new  AzureLogicAppDataCollector(monitorProps, accessToken, isOAuthMode, providerID, errorMessages, monitorType);
                                    output.append(logicAppDataCollector.fetchLogicAppTabularData());
                            } else if("AzureDataFactory".equals(monitorType)){
                                    AzureDataFactoryDataCollector azureDataFactoryDataCollector = new AzureDataFactoryDataCollector(monitorProps,accessToken, isOAuthMode,providerID, errorMessages);
                                    output.append(azureDataFactoryDataCollector.fetchRunStatistics());
                            }

                            // On this successful path monitorError is always written with code 5
                            // and an empty message. The failure paths write code 1 followed by a
                            // message.
                            output.append("monitorError").append("=").append(5).append("##").append("\n");
                        }
                    } else {
                        // Combines whatever getAzureService recorded into a single failure
                        // message.
                        errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed",new String[]{AzureResourcesUtil.getErrorMessage(errorMessages)});
                        // availability "1" here comes from apiProps in getAzureService. In that
                        // case only script_message is added.
                        if("1".equalsIgnoreCase(availability)){
                           output.append("script_message").append("=").append(errorMessage).append("\n");
                        } else if (!"NotFound".equals(monitorProps.getProperty("responseCode")) || "Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps))){
                           output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                        }
                        AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::" + "Null service object from REST API::Error - " + errorMessage);
                    }

                } else {
                    // Authentication failed: the resource is marked unavailable and the error from
                    // the check becomes script_message; the common tail then repeats it as
                    // custom_dc_error_message.
                    availability = "1";
                    errorMessage = checkAuthProps.getProperty("error");
                    output.append("script_message").append("=").append(errorMessage).append("\n");
                    AMLog.logCloudMonitorDebug("Azure::" + resourceType + "::ResID::" + resourceID + "::callMain()::" + "SubscriptionID=" + subscriptionID + "::Monitorname=" + monitorProps.getProperty("displayname") + "::Authentication failed::Error - " + errorMessage);
                }
            } else {
                // An unparseable resource ID returns immediately with a full error block. Any
                // other invalid input falls through to the common tail with availability still
                // "0".
                if (resourceID == -1l) {
                    AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::::Unable to perform data collection due to invalid resourceID");
                    errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                    output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                    output.append("script_availability").append("=").append(availability).append("\n");
                    output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                    output.append("custom_dc_error_code").append("=").append("error").append("\n");
                    return output.toString();
                }
                errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::" + "Invalid input args for SubscriptionID::" + subscriptionID + "::Error - " + errorMessage);
            }
   
        } catch (Exception e) {
            // Any exception escaping the steps above, including unboxing failures in
            // validateOAuthProps, ends here with the generic exception message; output written
            // before the exception is kept.
            e.printStackTrace();
            errorMessage = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::callMain()::" + "Authentication failure or network issue for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
        }

        output.append("script_availability").append("=").append(availability).append("\n");
        // When no path set a specific message, errors gathered along the way are used. For
        // example, a successful collection where one performance group failed still reports that
        // group's error.
        if (StringUtils.isBlank(errorMessage)) {
            errorMessage = AzureResourcesUtil.getErrorMessage(errorMessages);
        }
        if (StringUtils.isNotBlank(errorMessage)) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
        }

        return output.toString();
    }

    /**
     * Unboxing a missing isOAuthMode or providerId throws NullPointerException, which callMain's
     * catch handles.
     */
    private void validateOAuthProps(Properties checkAuthProps) {
        isOAuthMode = (Boolean) checkAuthProps.get("isOAuthMode");
        providerID = (Long) checkAuthProps.get("providerId");
        if (!isOAuthMode) {
            accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
        }
    }

    /**
     * Fills the identity fields from the monitor properties and returns true only when every
     * required one is non-blank. The API host must be derived from the account type before the
     * proxy check for that host is stored.
     */
    private boolean validateMonitorProperties(Properties monitorProps) {
        try {
            resourceID =  AzureResourcesUtil.parseResourceID(monitorProps);
            monitorType = monitorProps.getProperty("RESOURCETYPE");
            resourceType = monitorType;
            azureAccountType =  AzureResourcesUtil.getAzureAccountType(monitorProps);
            azureManagementAPIHost =  AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
			proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));

            subscriptionID = monitorProps.getProperty("SubscriptionID");
            // The Azure resource ID is read from the property whose name is the resource type
            // followed by "ID", e.g. "AzureRedisCacheID".
            azureResourceID = monitorProps.getProperty(resourceType + "ID");
            // A non-numeric or missing value falls back to 60 minutes: "5" gives 5, "abc" or null
            // gives 60. A number too large for int makes parseInt throw, and the catch below
            // returns false.
            pollInterval = (StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")))  ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60l;

            // Resource group and resource name are taken from the Azure resource ID path; either
            // one missing fails the check below.
            Properties props =  AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            resourceGroupName = props.getProperty("ResourceGroupName");
			resourceName = props.getProperty("ResourceName");
            retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(monitorProps);

            if (StringUtils.isNotBlank(subscriptionID) && StringUtils.isNotBlank(resourceGroupName) && StringUtils.isNotBlank(resourceName) && StringUtils.isNotBlank(azureResourceID) && pollInterval != -1l && resourceID != -1l && StringUtils.isNotBlank(monitorType) && StringUtils.isNotBlank(resourceType) && StringUtils.isNotBlank(azureAccountType) && StringUtils.isNotBlank(azureManagementAPIHost)) {
                return true;
            }
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::validateMonitorProperties()::::" + "Authentication failed for the provided inputs");

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::validateMonitorProperties()::" + "Authentication failed for provided inputs::Error - " + e.getMessage());
        }
        return false;
    }

    /**
     * GETs the resource's management JSON. Besides the returned object, the method may set
     * availability, add to errorMessages and set responseCode on props. The error, errorResponse,
     * availability and responseCode entries read afterwards come back through apiProps after
     * getResponse.
     */
    private JSONObject getAzureService(Properties props) {
        JSONObject azureService = null;

        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if (!isOAuthMode) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }

        try {

            // The constants class name is built from monitorType, e.g. "AzureRedisCache" loads
            // AzureRedisCacheConstants in the constants package. A missing class throws
            // ClassNotFoundException, which the catch below turns into the null-service message.
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + monitorType + "Constants");

            encodedAzureResourceID = frameworkDCUtil.getEncodedAzureResourceID(constants,subscriptionID, resourceGroupName, resourceName);

            // getAPIVersion is static, so it is invoked with a null target. Its text is appended
            // directly to the encoded path, so it must carry the query part itself.
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedAzureResourceID + (String) constants.getMethod("getAPIVersion").invoke(null), isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);

			// A body is parsed even when the call also recorded an error, so azureService is
			// whatever JSON that response held.
			if (StringUtils.isNotBlank(response)) {
                azureService = new JSONObject(response);
            }

            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID ,resourceName, resourceGroupName, subscriptionID, azureResourceID, monitorType);
                availability = apiProps.getProperty("availability");
                String code =  apiProps.getProperty("responseCode");
                // The three not-found codes are normalised to "NotFound" on the monitor
                // properties, which callMain then checks. Availability is forced back to "0"
                // unless the deleted-resource action is Alert.
                if( (StringUtils.isNotBlank(code)) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))){
                    props.setProperty("responseCode", "NotFound");
                    if (!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))) {
                       availability = "0";
                    }
                }
                errorMessages.add(errorMsg);
                AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getAzureService()::" + "Error invoking " + resourceType + " REST API::Error - " + errorMsg);
            } else if (azureService == null) {
                errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[]{resourceName,resourceType}));
                AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getAzureService()::" + "Null response for " + resourceType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessages.add(FormatUtil.getString("am.azure.framework.api.service.null", new String[]{resourceName,resourceType}));
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getAzureService()::" + "Error invoking " + resourceType + " REST API::Error - " + e.getMessage());
        }
        return azureService;
    }

    /**
     * Configuration metrics for monitors in the older list. The constants class maps each output
     * key to a JSON path and names the state metric, its display name and the default up-status
     * list. Each value is read, converted by the key's pattern and appended. The state metric also
     * decides isPerformanceDataCollectionAllowed.
     */
    private void getServiceAPIMetrics(String azureService) {
        try {
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + monitorType + "Constants");
            Map<String, String> confAttributeMapping = (Map<String, String>) constants.getMethod("getConfigMetricMapping").invoke(null);
            List<String> metricList = new ArrayList(confAttributeMapping.keySet());

            String performanceMetricName = (String) constants.getMethod("getPerfAttributeName").invoke(null);
            performanceMetricDispName = (String) constants.getMethod("getStateMetricName").invoke(null);

            // The up-status list comes from a global setting keyed on the lowercased type, e.g.
            // "am.azurerediscache.up.status.list", seeded with the constants default.
            performanceMetricValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am." + monitorType.toLowerCase() + ".up.status.list", (String) constants.getMethod("getStateMetricValue").invoke(null));

            AMLog.logCloudMonitorInfo("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "StateMetric=" + performanceMetricDispName + "::Value=" + performanceMetricValue);

            for (String metric : metricList) {
                String query = confAttributeMapping.get(metric);
                Object list = AzureResourcesUtil.getValueFromJSONPath(azureService, query);
                // A path with no match gives "N.D", which skips conversion and is written as is.
                String value = (list == null) ? "N.D" : String.valueOf(list);

                if (!value.equals("N.D")) {
                    // Key names containing "location" become regional display names. The exclusion
                    // is needed because "AllocationMethod" also contains "location" when
                    // lowercased.
                    if (metric.toLowerCase().contains("location") && !"AzureNetworkInterfacesPrivateIPAllocationMethod".equals(metric)) {
                        value = AzureResourcesUtil.getAzureRegionalDisplayName(value);
                    } else if (metric.toLowerCase().contains("date") || metric.toLowerCase().contains("created") || "AppServiceLastModifiedTime".equals(metric) || "AzureFunctionsLastModifiedTime".equals(metric) || "AzureConnectionMonitorStartTimestamp".equals(metric)){
                        if("AzureConnectionMonitorStartTimestamp".equals(metric)){
                            output.append("ConnectionDuration").append("=").append(CloudUtility.calculateDifferenceInDaysForZuluDate(value)).append("\n");
                        }
                        Date convertedDate = CloudUtility.convertZuluToLocalDate(value);
                        value = convertedDate != null ? convertedDate.toString() : value;
                    } else {
                        // All other present values go through frameworkDCUtil, which receives both
                        // the string form and the raw JSON object.
                        value = frameworkDCUtil.getCustomValueFromJSONResponse(metric, value, list);
                    }
                } else {
                    // A missing autoscaling block is reported as the localised "Disabled" rather
                    // than "N.D".
                    if ("AzureApplicationGatewayAutoScaling".equals(metric)) {
                        value = FormatUtil.getString("Disabled");
                    }
                }
                // For these two keys the extracted value is a public IP resource ID, replaced by
                // the address fetched from its own endpoint.
                if("AzureApplicationGatewayPublicIPAddress".equals(metric) || "AzureFirewallPublicIPAddress".equals(metric)){
                    value = getPublicIPAddressValue(value);
                }

                output.append(metric).append("=").append(value).append("\n");

                // For the state metric the allowed list is compared with the value found, then
                // performanceMetricValue is overwritten with that value, so a down message shows
                // the actual state. A null metric name never matches here.
                if (metric.equals(performanceMetricName)) {
                    if (StringUtils.isNotBlank(performanceMetricName) && StringUtils.isNotBlank(performanceMetricValue) && metric.contains(performanceMetricName)) {
                        isPerformanceDataCollectionAllowed = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(performanceMetricValue, value);
                        performanceMetricValue = value;
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetrics()::::Data collection will not be performed as " + performanceMetricDispName + " is not in " + performanceMetricValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetrics()::" + "Error getting service API metrics for " + resourceType + "::Error - " + e.getMessage());
        }
    }

    /**
     * Configuration metrics for newer monitors. Each mapping entry holds a JSON path, an optional
     * formatter method name and a flag. The flag is "true" when the value should also be saved for
     * group-skip decisions. The state details array holds the metric key, its display name and the
     * default up-status list, in that order.
     */
    private void getServiceAPIMetricsNewMonitors(String azureService){
        try{
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + monitorType + "Constants");
            Map<String, String[]> confAttributeMapping = (Map<String, String[]>) constants.getMethod("getConfigMetricMapping").invoke(null);
           
            String[] stateMetricValueDetails = (String[]) constants.getMethod("getStateMetricValueDetails").invoke(null);
            String performanceMetricName = stateMetricValueDetails[0];
            performanceMetricDispName = stateMetricValueDetails[1];
            performanceMetricValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am." + monitorType.toLowerCase() + ".up.status.list", stateMetricValueDetails[2]);
            
            AMLog.logCloudMonitorInfo("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetricsNewMonitors()::" + "StateMetric=" + performanceMetricDispName + "::Value=" + performanceMetricValue);
            
            // The catch surrounds the whole loop, so an exception on one entry stops the remaining
            // metrics and also skips the AccountType entry after the loop.
            for(Map.Entry<String, String[]> metricEntrySet : confAttributeMapping.entrySet()){
                    String metric      = metricEntrySet.getKey();
                    String[] metricDetails  = metricEntrySet.getValue();
                    String query = metricDetails[0];
                    String conversionMethodName = metricDetails[1];
                    String addToConfigMetricsMap = metricDetails[2];
                    
                    Object object = AzureResourcesUtil.getValueFromJSONPath(azureService, query);
                    String value = (object == null) ? "N.D" : String.valueOf(object);
                   
                    if(!"N.D".equals(value)){
                         // The named method is a public no-argument method of
                         // AzureConfigurationMetricsFormatterUtil, looked up by name. A new
                         // formatter is built for each value and is handed the shared output
                         // builder along with the raw value. A misspelt name throws
                         // NoSuchMethodException, and a null result fails on toString.
                         if(StringUtils.isNotBlank(conversionMethodName)){
                             Class<?> classObj = AzureConfigurationMetricsFormatterUtil.class;
                             AzureConfigurationMetricsFormatterUtil formatterUtil = new AzureConfigurationMetricsFormatterUtil(value,output);
                             Method method = classObj.getMethod(conversionMethodName); 
                             value = method.invoke(formatterUtil).toString();
                         }
                    }
                    
                    output.append(metric).append("=").append(value).append("\n");
                    // Flagged values are kept for azFWUtil.getGroupSpecificData; the comparison
                    // ignores case.
                    if("true".equalsIgnoreCase(addToConfigMetricsMap)){
                        metricValueToSkipGroup.put(metric, value);
                    }
                    
                     if (metric.equals(performanceMetricName)) {
                        if (StringUtils.isNotBlank(performanceMetricName) && StringUtils.isNotBlank(performanceMetricValue)) {
                            isPerformanceDataCollectionAllowed = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(performanceMetricValue, value);
                            performanceMetricValue = value;
                        } else {
                            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetricsNewMonitors()::::Data collection will not be performed as " + performanceMetricDispName + " is not in " + performanceMetricValue);
                        }
                    }
            }
            // Added after all metrics so the group-skip data always carries the account type when
            // the loop completes.
            metricValueToSkipGroup.put("AccountType", azureAccountType);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getServiceAPIMetricsNewMonitors()::" + "Error getting service API metrics for " + resourceType + "::Error - " + e.getMessage());
        }
    }

    /**
     * Loops over the groups named by the constants class. For each group it decides skipping, a
     * time granularity and a poll window, applies any matching DCC component, then fetches the
     * group's metrics. The try surrounds the loop, so a parse error in one group stops the
     * remaining groups.
     */
    private void initPerformanceMetricsDataCollection(Properties monitorProps) {
        try {
            Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." + monitorType + "Constants");
            List<String> groupNames = (List<String>) constants.getMethod("getFrameworkGroupNames").invoke(null);
            Map<String, Map<String, String>> groupSpecificData = null;

            if (AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType)) {
                groupSpecificData = (HashMap<String, Map<String, String>>) constants.getMethod("getGroupSpecificData").invoke(null);
            }

            for (String groupName : groupNames) {

                // Older monitors ask frameworkDCUtil whether to skip a group. Newer ones check the
                // skipGroups set of the shared AzureFrameworkUtil, read after callMain passed it
                // the flagged configuration values.
                if ((AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType) && frameworkDCUtil.skipPerformanceDCBasedOnGroup(groupName)) || (!AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType) && azFWUtil.skipGroups.contains(groupName))) {
                    continue;
                }

                // Computed per group from the full group list and passed with the request as
                // NotSupportedGroupIDsInCurrentPoll.
                String notSupportedGroupNames = AzureResourcesUtil.getNotSupportedGroupNames(groupNames, groupName);

                String specificTimeGranularity = null;
                long specificPollInterval = -1l;

                // A group's own interval never shortens the monitor's. With a monitor poll of 5
                // and a group value of 60 the window is 60 minutes; with 120 and 60 it stays 120.
                // Both the granularity and the interval must be present for newer monitors.
                if (AzureResourcesConstants.AZURE_AUTOMATED_MONITORS_BEFORE_M3.contains(monitorType)) {
                    if ((groupSpecificData != null) && (groupSpecificData.get(groupName) != null)) {
                        specificTimeGranularity = groupSpecificData.get(groupName).get("TimeInterval");
                        long specificDuration = Long.parseLong(groupSpecificData.get(groupName).get("PollInterval"));
                        specificPollInterval = Math.max(pollInterval, specificDuration);
                    }
                } else {
                    if (AzureFrameworkUtil.dataFromFrameworkXml != null && AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType) != null && AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType).get(groupName) != null && StringUtils.isNotBlank(AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType).get(groupName)[0]) && StringUtils.isNotBlank(AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType).get(groupName)[1])) {
                        specificTimeGranularity = AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType).get(groupName)[0];
                        long specificDuration = Long.parseLong(AzureFrameworkUtil.dataFromFrameworkXml.get(monitorType).get(groupName)[1]);
                        specificPollInterval = Math.max(pollInterval, specificDuration);
                    }
                }

                List<String> dccComponentsGroupNames = null;
                try {
                    // Looked up again for every group. A constants class without this method is
                    // logged at info and treated as having no DCC components.
                    dccComponentsGroupNames = (List<String>) constants.getMethod("getDCCComponentsGroupNames").invoke(null);
                } catch (Exception e) {
                    AMLog.logCloudMonitorInfo("Azure::"+resourceType+"::ResID::" + resourceID + "::initPerformanceMetricsDataCollection()::" + "No DCC components configured for the monitor::Error - " + e.getMessage());
                }

                // The first component name that prefixes the group name wins, e.g. component "Foo"
                // matches group "FooMetrics1"; the list's order breaks ties.
                String matchedDccComponent = dccComponentsGroupNames != null ?
                        dccComponentsGroupNames.stream()
                                .filter(groupName::startsWith)
                                .findFirst()
                                .orElse(null) : null;

                if (matchedDccComponent != null) {
                    // A group whose DCC component is disabled for this monitor is not collected
                    // this poll. The long resource ID is narrowed to int for the check.
                    if (!CloudUtility.isDcComponentEnabled(monitorProps, matchedDccComponent, (int) resourceID, monitorType)) {
                        continue;
                    }
                    // -1 from the differential polling store also skips the group; 0 leaves the
                    // interval and granularity as computed above.
                    int dccPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), matchedDccComponent);
                    if (dccPollInterval == -1) {
                        continue;
                    }
                    // A positive DCC interval becomes the window when it is larger. With a monitor
                    // poll of 5, no group data and DCC 30, the window becomes 30 and the
                    // granularity is derived from 30. With group data of 60 and DCC 30, an
                    // invalid-interval message is added and the window stays 60.
                    if (dccPollInterval > 0) {
                        if (specificPollInterval != -1L) {
                            if (dccPollInterval <= specificPollInterval) {
                                errorMessages.add(FormatUtil.getString("am.azure.framework.dcc.invalid.poll.interval"));
                            }
                        } else {
                            specificPollInterval = pollInterval;
                        }
                        specificPollInterval = (dccPollInterval < specificPollInterval) ? specificPollInterval : dccPollInterval;
                        if (specificTimeGranularity == null) {
                            specificTimeGranularity = AzureResourcesUtil.getTimeInterval(specificPollInterval);
                        }
                    }
                }

                getPerformanceData(groupName, notSupportedGroupNames, specificTimeGranularity, specificPollInterval);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::initPerformanceMetricsDataCollection()::" + "Error - " + e.getMessage());
        }
    }

    /**
     * Prepares one group's request settings and template values, then hands them to
     * collectPerformanceData. The framework definition file is chosen by monitorType, so any
     * rename done earlier selects the variant file.
     */
    private void getPerformanceData(String groupName, String notSupportedGroupNames, String timeInterval, long pollIntervalDur) {
        String filePath = AzureResourcesConstants.FRAMEWORK_XML_DIRECTORY + monitorType + "Framework.xml";

        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if (!isOAuthMode) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }

        try {
            // The base template values use the monitor's own poll interval. The interval and
            // timespan tags are overridden below only when a group-specific granularity and window
            // exist.
            HashMap<String, String> replaceTagValues =  AzureResourcesUtil.getReplaceTagValues(azureResourceID, pollInterval, resourceID,monitorType);

            HashMap<String, String> keys =  AzureResourcesUtil.getFrameworkKeys(filePath, providerID, monitorType, azureAccountType, resourceID);

            if (StringUtils.isNotBlank(notSupportedGroupNames)) {
                apiProps.put("NotSupportedGroupIDsInCurrentPoll", notSupportedGroupNames);
            }

            // The window ends now and starts pollIntervalDur minutes earlier. For example, 60
            // gives a timespan covering the last hour, written as start/end in the CloudConstants
            // format.
            if (StringUtils.isNotBlank(timeInterval) && pollIntervalDur != -1l) {
                Date now = new Date();
                String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollIntervalDur)));
                String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
                String timespan = start + "/" + until;
                replaceTagValues.put("##interval##", timeInterval);
                replaceTagValues.put("##timespan##", timespan);
            }

            collectPerformanceData(groupName, apiProps, replaceTagValues, keys);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getPerformanceData()::" + "Error invoking " + resourceType + " REST API::Error - " + e.getMessage());
        }
    }

    /**
     * Fetches one group's metrics through the shared AzureFrameworkUtil. Listed type and group
     * pairs request a scalar map, which frameworkDCUtil formats into output. All others append
     * getData's text directly. Request errors found in apiProps afterwards are wrapped as a
     * performance error.
     */
    private void collectPerformanceData(String groupName, Properties apiProps, HashMap<String, String> replaceTagValues, HashMap<String, String> keys) {

        try {
            // Some types match for every group, such as AzureVMScaleSets or AzureDNSZone. Others
            // match only one or two named groups, e.g. AzureAppService only for
            // AppServicePlatformMetrics.
            boolean doesConditionMatch = (StringUtils.isNotBlank(groupName)) && (("AzureAppService".equalsIgnoreCase(monitorType) && "AppServicePlatformMetrics".equalsIgnoreCase(groupName))            ||
                                                                                 ("AzureFunctions".equalsIgnoreCase(monitorType) && "CommonMetricsGroup1".equalsIgnoreCase(groupName))                || 
                                                                                 ("AzureVirtualNetwork".equalsIgnoreCase(monitorType) && "AzureVirtualNetworkPlatformMetrics2".equalsIgnoreCase(groupName)) ||
                                                                                 "AzureVMScaleSets".equalsIgnoreCase(monitorType)                                                                            ||
                                                                                 ("AzureSynapseAnalytics".equalsIgnoreCase(monitorType) && "AzureSynapseAnalyticsPlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 "AzureNetworkInterface".equalsIgnoreCase(monitorType)                                                                       ||
                                                                                 ("AzurePublicIPAddress".equalsIgnoreCase(monitorType) && "AzurePublicIPAddressPlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureApplicationGateway".equalsIgnoreCase(monitorType) && "Common".equalsIgnoreCase(groupName))                          ||
                                                                                 "AzureDNSZone".equalsIgnoreCase(monitorType)                                                                                ||
                                                                                 ("AzurePrivateDNSZone".equalsIgnoreCase(monitorType) && "AzurePrivateDNSZonePlatformMetrics2".equalsIgnoreCase(groupName)) ||
                                                                                 "AzureTrafficManagerProfile".equalsIgnoreCase(monitorType)                                                                        ||
                                                                                 ("AzureNetworkWatcherConnection".equalsIgnoreCase(monitorType)  && "AzureConnectionMonitorPlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureFrontDoorAndCDNProfile".equalsIgnoreCase(monitorType) && ("AzureFrontDoorAndCDNProfilePlatformMetrics1".equalsIgnoreCase(groupName) || "AzureFrontDoorAndCDNProfilePlatformMetrics3".equalsIgnoreCase(groupName))) ||
                                                                                 "AzureFrontDoorClassic".equalsIgnoreCase(monitorType)                                                                             ||
                                                                                 "AzureAppPlan".equalsIgnoreCase(monitorType) ||
                                                                                 ("AzureLogicAppStandard".equalsIgnoreCase(monitorType) && "AzureLogicAppStandardPlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureEventHubNamespace".equalsIgnoreCase(monitorType) && "AzureEventHubNamespacePlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureEventHubCluster".equalsIgnoreCase(monitorType) && "AzureEventHubClusterPlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureStorageSyncService".equalsIgnoreCase(monitorType) && "AzureStorageSyncServicePlatformMetrics1".equalsIgnoreCase(groupName)) ||
                                                                                 ("AzureKeyVaults".equalsIgnoreCase(monitorType) && "AzureKeyVaultsPlatformMetrics2".equalsIgnoreCase(groupName)) || "AzureKeyVaultManagedHSM".equalsIgnoreCase(monitorType) ||
                                                                                 ("AzureBastion".equalsIgnoreCase(monitorType) && "AzureBastionPlatformMetrics1".equalsIgnoreCase(groupName)));

            if (doesConditionMatch) {

                // The scalar-map flag is set on the shared instance before getData. On this path
                // getData's return value is not used; the data is read back through
                // getScalarMapWithData.
                azFWUtil.setIsScalarMetricsMapNeeded(true);
                azFWUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys);
                HashMap<String, String> performanceData = azFWUtil.getScalarMapWithData();
                // The formatter reads the monitor poll interval and the scalar data from apiProps
                // rather than from parameters.
                apiProps.put("pollintervalinmin", pollInterval);
                apiProps.put("performanceData", performanceData);

                output.append(frameworkDCUtil.getFormattedValuesForPerformanceMetrics(apiProps, monitorType));
            } else {
                azFWUtil.setPollInterval(pollInterval);
                output.append(azFWUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::collectPerformanceData()::" + "Error invoking Azure Monitor metrics::Error - " + e.getMessage());
        }

        // This check sits outside the try, so it runs even after an exception, using whatever
        // error details the request left in apiProps.
        if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
            String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, monitorType);
            errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[]{errorMsg}));
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::collectPerformanceData()::" + "Error invoking Azure Monitor metrics::Error - " + errorMsg);

        } else if(StringUtils.isBlank(output)){
            AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getPerformanceData()::" + "No performance data collected");
        }
    }

    /**
     * Inspects the Azure resource ID to tell resource variants apart. For some variants it renames
     * monitorType so that later constants and framework-file lookups use the variant; it returns
     * key=value lines describing the variant. contains is case-sensitive, so
     * "Microsoft.Cache/Redis" does not match a "redisEnterprise" path and "/servers" does not
     * match "/flexibleServers".
     */
    public String getFrameworkMonitorTypeForAzureNamespace() {
        StringBuilder output = new StringBuilder();
        if (azureResourceID.contains("Microsoft.DBforPostgreSQL/servers")) {
            monitorType = monitorType + "Single";
            output.append("DatabaseforPostgreSQLSingleOrFlexible=Single").append("\n");
        } else if (azureResourceID.contains("Microsoft.DBforPostgreSQL/flexibleServers")) {
            output.append("DatabaseforPostgreSQLSingleOrFlexible=Flexible").append("\n");
        } else if (azureResourceID.contains("Microsoft.Cache/redisEnterprise")) {
            monitorType = monitorType + "Enterprise";
            output.append("AzureRedisCacheType=Enterprise").append("\n");
        } else if (azureResourceID.contains("Microsoft.Cache/Redis")) {
            output.append("AzureRedisCacheType=Cache").append("\n");
        } else if (azureResourceID.contains("Microsoft.Network/frontdoors")) {
            // Classic front doors replace the type entirely rather than appending a suffix, so the
            // AzureFrontDoorClassic constants and framework file are used.
            monitorType = "AzureFrontDoorClassic";
            output.append("AzureFrontDoorAndCDNProfileSKU=Classic_AzureFrontDoor").append("\n");
            output.append("AzureFrontDoorAndCDNProfileKind=frontdoor").append("\n");
        } else if ("AzureSQLElasticPool".equals(monitorType)) {
            output.append("AccountType=").append(azureAccountType).append("\n");
        }
        return output.toString();
    }
    
    /**
     * Resolves a public IP resource ID to its address by GETting the resource and reading
     * $.properties.ipAddress. A blank ID, a blank response, a blank address or any exception all
     * yield "N.D". Unlike the other requests, this one does not set toCheckResponseIfError, and no
     * error is added to errorMessages.
     */
    public String getPublicIPAddressValue(String publicIPResourceID){
         String publicIPValue = "N.D";
         Properties apiProps = new Properties();
         apiProps.put("urlRetry",retryEnabled);
         apiProps.put("isResponseHeadersEnabled", true);
         if (!isOAuthMode) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
         }
         
         try{
             if(StringUtils.isNotBlank(publicIPResourceID)){
                
                String publicIPAddressResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}?api-version=2020-11-01", publicIPResourceID), isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
                AMLog.logCloudMonitorDebug("Azure::"+resourceType+"::ResID::" + resourceID + "::getPublicIPAddressValue()::" + "Public IP Address GET API full response : " + publicIPAddressResponse);
                if(StringUtils.isNotBlank(publicIPAddressResponse)){
                   Object value = AzureResourcesUtil.getValueFromJSONPath(publicIPAddressResponse, "$.properties.ipAddress");
                   // A path with no match makes value null, so toString throws and the catch below
                   // returns "N.D".
                   if (StringUtils.isNotBlank(value.toString())) {
                      publicIPValue = value.toString();
                   }
                }       
             }
         } catch (Exception e){
             AMLog.logCloudMonitorInfo("Azure::"+resourceType+"::ResID::" + resourceID + "::getPublicIPAddressValue()::" + "Error getting Public IP Address from GET API::Error - " + e.getMessage());
             e.printStackTrace();
         }
         return publicIPValue;
    
    
    }
}
