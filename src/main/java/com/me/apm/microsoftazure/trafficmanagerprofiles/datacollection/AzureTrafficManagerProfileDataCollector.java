/*
 * Collects the endpoint table for one Azure Traffic Manager profile monitor and returns it as
 * text. The constructor stores the monitor properties, token and error set, then setMonitorProps
 * derives the values that every later call reads: resource ID, account type, management host,
 * proxy settings, poll interval and resource names. fetchEndpointsTabularData builds the request
 * options and calls getEndpoints. getEndpoints reads the profile's endpoints from the management
 * API and, for each named endpoint, joins its configuration columns with the three metric columns
 * from getPerformanceData. API failures are added to the shared errorMessages set instead of being
 * thrown, and other exceptions are logged and leave partial or empty output.
 */
package com.me.apm.microsoftazure.trafficmanagerprofiles.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureTrafficManagerProfileConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AzureTrafficManagerProfileDataCollector {

    /**
     * These defaults stay in use if setMonitorProps throws before overwriting them; "N.D" is the
     * same placeholder the table writes for missing values.
     */
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";
    private String resourceName = "N.D";
    private String azureResourceID = "N.D";

    /**
     * Proxy settings keyed by host, filled once for the management host in setMonitorProps and
     * passed to every API request.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
    private long resourceID = -1;
    private long providerID = -1;
    /**
     * Minutes between polls, defaulting to 5; getPerformanceData divides query counts by it.
     */
    private long pollInterval = -1;
    private String subscriptionID = null;
    private String resourceGroupName = null;
    private Properties props = null;
    private Properties accessToken = null;
    private boolean isOAuthMode = false;

    /**
     * Incremented in getPerformanceData for each endpoint whose probe state is Up, and written
     * after the table; it is never reset, so it sums every endpoint this instance has processed.
     */
    private int endpointsUpCount = 0;

    /**
     * Owned by the caller; both API error branches add formatted messages to it.
     */
    private Set<String> errorMessages = null;
    public AzureTrafficManagerProfileDataCollector(Properties props, Properties accessToken, boolean isOAuthMode, long providerID, Set<String> errorMessages) {
        this.providerID = providerID;
        this.props = props;
        this.isOAuthMode = isOAuthMode;
        this.accessToken = accessToken;
        this.errorMessages = errorMessages;
        // Runs last because it reads props and isOAuthMode, which must already be set.
        setMonitorProps();
    }

    public String fetchEndpointsTabularData(){
        StringBuilder toReturn = new StringBuilder();
        try{
            Properties apiProps = new Properties();
            // The same options object is later passed to each endpoint's metrics request, and the
            // error keys are read from it after each call to report failures.
            apiProps.put("toCheckResponseIfError",true);
            apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
            apiProps.put("isResponseHeadersEnabled",true);
            // Without OAuth the request headers come from the caller-supplied token properties; in
            // OAuth mode none are copied here.
            if(!isOAuthMode) {
                apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
            }
            toReturn.append(getEndpoints(apiProps));
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::fetchEndpointsTabularData()::SubscriptionID="+subscriptionID+"::Monitorname="+props.getProperty("displayname")+"::Error fetching Traffic Manager Profile Endpoint data::Error - "+e.getMessage());
        }
        return  toReturn.toString();
    }

    private String getEndpoints(Properties apiProps){
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Endpoints starts-->").append("\n");
        // The header names nine columns; the last three cells of each row come from
        // getPerformanceData.
        toReturn.append("EndpointName\t|EndpointAlwaysServe\t|EndpointLocation\t|EndpointStatus\t|EndpointMonitorStatus\t|EndpointTarget\t|ProbeAgentCurrentEndpointState |QpsByEndpointTabular |QpsByEndpointPerMinute |").append("\n");
        try{
            // A single GET of the profile resource returns all its endpoints under
            // properties.endpoints.
            String response = CloudUtility.getResponse(azureManagementAPIHost,"G",azureResourceID+"?api-version=2022-04-01", isOAuthMode, providerID, proxyChecks,null,false,apiProps,true);
            if(StringUtils.isNotBlank(response)){
                Object endpointsObj = AzureResourcesUtil.getValueFromJSONPath(response, "$.properties.endpoints");
                List<Object> endpoints = endpointsObj != null ? (List<Object>) endpointsObj : null;
                if(endpoints!=null){
                    for(Object endpoint : endpoints){
                        Object endpointName = AzureResourcesUtil.getValueFromJSONPath(endpoint, "$.name");
                        // Endpoints without a name are skipped, since the name fills the
                        // ##EndpointName## tag of the metrics request.
                        if(endpointName!=null) {
                            toReturn.append(AzureResourcesUtil.parseAndFormatMetricsDataToCONFFormat(AzureTrafficManagerProfileConstants.getEndpointConfigMap(), endpoint, true, resourceID, "AzureTrafficManagerProfile")).append(getPerformanceData(apiProps, "AzureTrafficManagerProfileTabularMetrics1", azureResourceID, endpointName.toString())).append("\n");
                        }
                    }
                }
            } else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                // Reached only when the profile response is blank and the call left an error in
                // apiProps; a blank response with no error adds no rows and no message.
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureTrafficManagerProfile");
                errorMessages.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] {errorMsg}));
            }
         }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::getEndpoints()::SubscriptionID="+subscriptionID+"::Monitorname="+props.getProperty("displayname")+"::Error fetching Endpoints::Error - "+e.getMessage());
        }

        // The end marker and up count are written even when the request failed, so the output
        // always carries both.
        toReturn.append("<--table Endpoints ends-->").append("\n");
        toReturn.append("EndpointsUPCount").append("=").append(endpointsUpCount).append("\n");
        return toReturn.toString();
    }

    private String getPerformanceData(Properties apiProps, String groupName ,String azureResourceID, String endpointName){

        StringBuilder toReturn = new StringBuilder();
        try{
            // Tag values for this request, with ##EndpointName## set to this endpoint's name.
            HashMap<String,String> replaceTagValues = AzureResourcesUtil.getReplaceTagValues(azureResourceID,pollInterval, resourceID, "AzureTrafficManagerProfile");
            replaceTagValues.put("##EndpointName##",endpointName);


            HashMap<String,String> keys = AzureResourcesUtil.getFrameworkKeys(AzureTrafficManagerProfileConstants.TRAFFIC_MANAGER_PROFILE_FRAMEWORK_XML, providerID, "AzureTrafficManagerProfileTabular", azureAccountType, resourceID);
            AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
            // Asks the framework for a name-to-value map so single values can be read by metric
            // name below.
            azUtil.setIsScalarMetricsMapNeeded(true);
            apiProps.remove("error");
            apiProps.remove("errorResponse");
            azUtil.getData(apiProps,String.valueOf(resourceID),replaceTagValues,keys);
            Map<String, String> performanceData = azUtil.getScalarMapWithData();
            if(performanceData!=null){
                // Missing or blank metrics become "N.D". Example: state "1.0" counts the endpoint
                // and writes Up, "0.0" writes Down, and any other value such as "0.5" writes
                // "N.D".
                String endpointStatus =  StringUtils.isNotBlank(performanceData.get("ProbeAgentCurrentEndpointState")) ? performanceData.get("ProbeAgentCurrentEndpointState") : "N.D";
                String queriesProcessed =  StringUtils.isNotBlank(performanceData.get("QpsByEndpointTabular")) ? performanceData.get("QpsByEndpointTabular") : "N.D";
                if("1.0".equals(endpointStatus)){
                    endpointsUpCount++;
                    toReturn.append(FormatUtil.getString("Up")).append("\t|");
                }else if("0.0".equals(endpointStatus)){
                    toReturn.append(FormatUtil.getString("Down")).append("\t|");
                }else{
                    toReturn.append("N.D").append("\t|");
                }

                if(!"N.D".equals(queriesProcessed)) {
                    toReturn.append(queriesProcessed).append("\t|");
                    // Divides the query count by the poll interval in minutes: 300 queries with
                    // pollInterval 5 give 60.0. A non-numeric value throws here and is caught
                    // below, leaving only the cells already appended.
                    toReturn.append(Double.parseDouble(queriesProcessed) / pollInterval).append("\n");
                }else{
                    toReturn.append("N.D").append("\t|");
                    toReturn.append("N.D").append("\n");
                }
            }else{
                // Without a metrics map the three cells are still written, so the row keeps its
                // column count.
                toReturn.append("N.D").append("\t|");
                toReturn.append("N.D").append("\t|");
                toReturn.append("N.D").append("\n");
            }

            // apiProps is shared across all endpoint calls, so the error entries are cleared before
            // getData and only this endpoint's request is reported here.
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureTrafficManagerProfile");
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[]{errorMsg}));
                AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::getPerformanceData()::::Error while invoking Azure Monitor metrics::Error::"+errorMsg);
            }else if(StringUtils.isBlank(toReturn.toString())){
                AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::getPerformanceData()::::No performance data collected");
            }

        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::getPerformanceData()::Error invoking Azure Monitor metrics::Error - "+e.getMessage());
        }
        return toReturn.toString();
    }

    private void setMonitorProps(){
        try{
            resourceID = AzureResourcesUtil.parseResourceID(props);
            azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
            azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
            proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
            subscriptionID = props.getProperty("SubscriptionID");
            azureResourceID = props.getProperty("AzureTrafficManagerProfileID");
            // isNumeric rejects null, blank, signed and decimal strings, so those fall back to 5
            // minutes; "10" gives 10.
            pollInterval = StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 5;

            // Splits the Azure resource ID into the group and name that the error messages report.
            Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            resourceGroupName = resourceProps.getProperty("ResourceGroupName");
            resourceName = resourceProps.getProperty("ResourceName");

            if(isOAuthMode) {
                // In OAuth mode the provider ID from props replaces the constructor argument; the
                // cast needs a Long stored under providerId.
                providerID = (Long) props.get("providerId");
            }
        }catch(Exception e){
            // A failure leaves the remaining fields at their earlier values, and later calls run
            // with them.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureTrafficManagerProfile::ResID::"+resourceID+"::setMonitorProps()::SubscriptionID="+subscriptionID+"::Monitorname="+props.getProperty("displayname")+"::Error setting Traffic Manager Profile data from props::Error - "+e.getMessage());
        }
    }

}
