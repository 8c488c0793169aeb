/*
 * Collects tabular data for one Azure Synapse workspace. It lists the workspace's SQL pools and
 * big data pools through the Azure management REST API, and for each pool builds a row of
 * configuration columns followed by performance metric cells. The constructor resolves host,
 * proxy, identifiers and poll interval from the monitor properties. fetchSynapseTabularData then
 * runs both pool fetchers with one shared request Properties object, and each fetcher calls
 * getPerformanceData per pool. Error text gathers in a "<br>"-joined list that is written back
 * into the caller's props. Exceptions are caught and logged in each method rather than thrown.
 */
package com.me.apm.microsoftazure.synapseanalytics.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.constants.AzureSynapseAnalyticsConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

public class AzureSynapseAnalyticsDataCollector
{
    /**
     * These defaults stay in effect if setMonitorProps throws before overwriting them.
     */
    private String         azureManagementAPIHost = "management.azure.com";
    private String          azureAccountType       = "AzureGlobal";
    private String         resourceName          = "N.D";
    private String         azureResourceID       = "N.D";
    /**
     * Proxy settings keyed by host, filled once in setMonitorProps for the management host and
     * passed to every API request.
     */
    private HashMap<String, Properties> proxyChecks           = new HashMap<>();
    /**
     * -1 marks a value not yet parsed from props.
     */
    private long resourceID           = -1L;
    private long providerID             = -1L;
    private long pollInterval           = -1L;
    private String         subscriptionID        = null;
    private String         resourceGroupName     = null;
    private Properties props                 = null;
    private Properties accessToken           = null;
    private boolean        isOAuthMode           = false;
    private StringJoiner errorMessages = new StringJoiner("<br>");
    
    /**
     * setMonitorProps runs last because it reads props and isOAuthMode; in OAuth mode it replaces
     * the providerID passed here with props' "providerId".
     */
    public AzureSynapseAnalyticsDataCollector(Properties props, Properties accessToken, boolean isOAuthMode, long providerID)
    {
        this.providerID = providerID;
        this.props = props;
        this.isOAuthMode = isOAuthMode;
        this.accessToken = accessToken;
        setMonitorProps();
    }
    
    public String fetchSynapseTabularData()
    {
        StringBuilder toReturn = new StringBuilder();
        try
        {
            // One Properties object is reused for every request in this poll, so error keys
            // written by one call stay visible to the next until removed.
            Properties apiProps = new Properties();
            apiProps.put("toCheckResponseIfError", true);
            apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
            apiProps.put("isResponseHeadersEnabled", true);
            // Outside OAuth mode the request headers come from the accessToken properties.
            if( ! isOAuthMode )
            {
                apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
            }
            
            // The SQL pools table is emitted before the big data pools table, and the result is
            // their plain concatenation.
            toReturn.append(getSQLPools(apiProps));
            toReturn.append(getBigDataPools(apiProps));
            
            // SynapseErrorMessages is only set when at least one error was added during this run.
            if (StringUtils.isNotEmpty(errorMessages.toString())) {
                props.setProperty("SynapseErrorMessages", errorMessages.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::fetchSynapseResourcesData()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching synapse resources data::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }
    
    /**
     * Returns a start marker, a header line, one row per pool and an end marker. $top=20 asks for
     * up to 20 pools, and only this single response page is read.
     */
    private String getSQLPools(Properties apiProps)
    {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table SQLPools starts-->").append("\n");
        toReturn.append(AzureSynapseAnalyticsConstants.SQL_POOLS_TABLE_HEADERS).append("\n");
        try
        {
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", azureResourceID + "/sqlPools?api-version=2021-06-01&$top=20", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            // A blank response with no error keys yields a table with headers and no rows.
            if (StringUtils.isNotBlank(response))
            {
                List<Object> sqlPools = JsonPath.read(response, "$.value");

                for (Object sqlPool : sqlPools) {
                    // For a pool named "pool1" this gives the workspace ID followed by
                    // "/sqlPools/pool1", which is used as the metrics target.
                    String sqlPoolResourceID = azureResourceID + "/sqlPools/" + JsonPath.read(sqlPool, "$.name");
                    // Each row is the configuration columns, then the cells for the two SQL pool
                    // metric groups, then a newline.
                    toReturn.append(AzureResourcesUtil.parseAndFormatMetricsDataToCONFFormat(AzureSynapseAnalyticsConstants.getSQLPoolConfigMap(), sqlPool,true, resourceID,"AzureSynapseAnalytics"))
                    .append(getPerformanceData(apiProps, "SQLPoolsMetrics1", sqlPoolResourceID, AzureSynapseAnalyticsConstants.SQLPOOLS_PERFORMANCEMETRICSLIST1))
                    .append(getPerformanceData(apiProps, "SQLPoolsMetrics2", sqlPoolResourceID, AzureSynapseAnalyticsConstants.SQLPOOLS_PERFORMANCEMETRICSLIST2))
                    .append("\n");
                }
            }
            else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse")))
            {
                // Error text is built from the API error properties and queued for the monitor's
                // error message.
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureSynapseAnalytics");
                errorMessages.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { errorMsg }));
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::getSQLPools()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching SQL Pools::Error - " + e.getMessage());
        }
        // The end marker is appended even after an exception, so rows already built remain
        // bracketed.
        toReturn.append("<--table SQLPools ends-->").append("\n");
        return toReturn.toString();
    }
    
    /**
     * Works like getSQLPools against the bigDataPools endpoint, with a preview API version and a
     * single metric group per pool.
     */
    private String getBigDataPools(Properties apiProps)
    {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table BigDataPools starts-->").append("\n");
        toReturn.append(AzureSynapseAnalyticsConstants.BIG_DATA_POOLS_TABLE_HEADERS).append("\n");
        try
        {
            String sparkResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", azureResourceID + "/bigDataPools?api-version=2021-06-01-preview&$top=20", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if (StringUtils.isNotBlank(sparkResponse))
            {
                List<Object> bigDataPools = JsonPath.read(sparkResponse, "$.value");

                for (Object bigDataPool : bigDataPools) {
                    // As with SQL pools, the pool name is appended to the workspace ID to address
                    // the pool's metrics.
                    String bigDataPoolResourceID = azureResourceID + "/bigDataPools/" + JsonPath.read(bigDataPool, "$.name");
                    toReturn.append(AzureResourcesUtil.parseAndFormatMetricsDataToCONFFormat(AzureSynapseAnalyticsConstants.getBigDataPoolConfigMap(), bigDataPool,true, resourceID,"AzureSynapseAnalytics"))
                    .append(getPerformanceData(apiProps, "BigDataPools1", bigDataPoolResourceID, AzureSynapseAnalyticsConstants.BIGDATAPOOLS_PERFORMANCEMETRICSLIST1))
                    .append("\n");
                }
            }
            else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse")))
            {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureSynapseAnalytics");
                errorMessages.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { errorMsg }));
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::getBigDataPools()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching Big Data Pools::Error - " + e.getMessage());
        }
        // Appended after the try block, so the section stays closed when fetching fails.
        toReturn.append("<--table BigDataPools ends-->").append("\n");
        return toReturn.toString();
    }
    
    /**
     * Returns one "value\t|" cell per entry of perforamnceMetricsList, in list order. For three
     * metrics where only the second has value "12", it returns "N.D\t|12\t|N.D\t|". The
     * azureResourceID parameter shadows the field, so tags and error messages use the pool's ID.
     */
    private  String getPerformanceData(Properties apiProps, String groupName, String azureResourceID, List<String> perforamnceMetricsList)
    {
        
        StringBuilder toReturn = new StringBuilder();
        // All tabular groups except groupName are marked unsupported for this call, so only the
        // requested group is collected. This is set again on every call because apiProps is
        // shared.
        apiProps.put("NotSupportedGroupIDsInCurrentPoll", AzureResourcesUtil.getNotSupportedGroupNames(AzureSynapseAnalyticsConstants.TABULAR_GROUP_NAMES, groupName));
        try
        {
            HashMap<String, String> replaceTagValues = AzureResourcesUtil.getReplaceTagValues(azureResourceID, pollInterval,resourceID, "AzureSynapseAnalytics");
            // The path is relative to the process working directory.
            String fileName = "." + File.separator + "conf" + File.separator + "MicrosoftAzureConfigurations" + File.separator + "AzureSynapseAnalyticsTabularMetrics.xml";
            HashMap<String, String> keys = AzureResourcesUtil.getFrameworkKeys(fileName, providerID, "AzureSynapseAnalyticsTabular",azureAccountType, resourceID);
            AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
            // This enables the scalar metric map that getScalarMapWithData returns after getData.
            azUtil.setIsScalarMetricsMapNeeded(true);
            apiProps.remove("error");
            apiProps.remove("errorResponse");
            azUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys);
            
            Map<String, String> performanceData = azUtil.getScalarMapWithData();
            for (String metric : perforamnceMetricsList)
            {
                // A missing map or a blank value becomes "N.D", so the cell count always matches
                // the list length.
                if (performanceData != null && StringUtils.isNotBlank(performanceData.get(metric)))
                {
                    toReturn.append(performanceData.get(metric)).append("\t|");
                }
                else
                {
                    toReturn.append("N.D").append("\t|");
                }
            }
            
            // apiProps is shared across calls, so the error entries are cleared before getData and
            // only this pool's request is reported here.
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse")))
            {
                String errorMsg =  AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureSynapseAnalytics");
                // The message is queued with the other errors, so it reaches SynapseErrorMessages.
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[] { errorMsg }));
                AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::getPerformanceData()::" + ":"+"::getPerformanceData()::" + ":"+"::Error while invoking Azure Monitor metrics::Error::" + errorMsg);
            }
            else
            {
                // The buffer is only blank when the metric list is empty, because every metric
                // appends a cell.
                if (StringUtils.isBlank(toReturn.toString()))
                {
                    AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::getPerformanceData()::" + ":"+"::No performance data collected");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::getPerformanceData()::Error invoking Azure Monitor metrics::Error - " + e.getMessage());
            // After an exception the partial cells are discarded and every metric is reported as
            // "N.D", keeping the row aligned with the table headers.
            toReturn.setLength(0);
            for (String metric : perforamnceMetricsList)
            {
                toReturn.append("N.D").append("\t|");
            }
        }
        return toReturn.toString();
    }
    
    /**
     * Order matters here: the account type chooses the host, the host is needed for the proxy
     * check, and azureResourceID must be read before the group and resource names are parsed from
     * it. An exception stops at that step and leaves later fields at their defaults.
     */
    private void setMonitorProps()
    {
        try
        {
            resourceID = AzureResourcesUtil.parseResourceID(props);
            azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
            azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
            proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
            subscriptionID = props.getProperty("SubscriptionID");
            azureResourceID = props.getProperty("AzureSynapseAnalyticsID");
            // "15" gives 15; null, "", "abc" or "-5" fail isNumeric and give 60. An all-digit
            // string too large for a long throws, which is caught below and skips the remaining
            // steps.
            pollInterval = StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 60L;
            Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            resourceGroupName = resourceProps.getProperty("ResourceGroupName");
            resourceName = resourceProps.getProperty("ResourceName");
            if (isOAuthMode)
            {
                // If "providerId" is absent, unboxing null throws before the assignment, so the
                // constructor's providerID is kept.
                providerID = (Long) props.get("providerId");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSynapseAnalytics::ResID::" + resourceID + "::setMonitorProps()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error setting synapse data from props::Error - " + e.getMessage());
        }
    }
}
