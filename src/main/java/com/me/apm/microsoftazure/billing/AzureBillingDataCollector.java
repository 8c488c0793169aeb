/*
 * Collects Azure cost figures for one monitored resource and renders them as "key=value" lines and
 * pipe-separated table blocks in a StringBuilder. fetchAzureBillingStatistics is the entry point
 * and calls fetchCacheMetrics, fetchScalarMetrics and fetchTabularMetrics in that order. The order
 * matters because fetchCacheMetrics fills the billingPeriodStartDate and billingPeriodEndDate
 * fields that the other two read. Billing periods, their last fetch date and the previous cycle's
 * expenditure sit in static maps keyed by resource id, so they outlive one collector and are
 * refreshed only every 15 days or once the cached cycle has ended. Failed or unreadable figures
 * become "N.D", and throttling errors raise a monitor error code that is written into the caller's
 * Properties.
 */
package com.me.apm.microsoftazure.billing;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-poll state (error messages, error code, current cycle dates, today's date) lives in instance
 * fields, while cross-poll caches are static maps keyed by resourceId and shared by every
 * instance.
 */
public class AzureBillingDataCollector {
    private long resourceId = -1l;
    /**
     * The host default is replaced by whatever value the constructor receives.
     */
    private String subscriptionID = null, azureManagementAPIHost = "management.azure.com";
    private boolean isOAuthMode = false;
    private Properties accessToken = new Properties();
    /**
     * Passed unchanged to CloudUtility.getResponse on every GET and POST this class makes.
     */
    private HashMap<String,Properties> proxyChecks = new HashMap<String,Properties>();
    private long providerId = -1l;
    /**
     * Messages are joined with "<br>" and copied into props under "BillingMonitorErrors" only when
     * at least one was added.
     */
    StringJoiner monitorErrorsMessages = new StringJoiner("<br>");
    /**
     * Set to 1 when an API error text contains "Too many requests", and to 4 when the current
     * cycle's end date is before today. The check that sets 4 runs after all fetches, so 4 wins
     * when both happen in one poll.
     */
    int monitorError = 5;
    /**
     * ISO yyyy-MM-dd strings, because they go straight into LocalDate.parse. fetchCacheMetrics
     * sets them, the scalar and tabular fetches read them, and an empty string means the cycle is
     * unknown.
     */
    String billingPeriodStartDate = "", billingPeriodEndDate = "";
    /**
     * Captured once when the collector is built, so every date comparison in one poll uses the
     * same day even if the poll runs past midnight.
     */
    LocalDate todayDate = LocalDate.now();
    /**
     * Day on which billing periods were last requested, per resource;
     * isValidToGetBillingCacheMetrics compares it with todayDate to decide whether the cached
     * periods must be fetched again.
     */
    private static Map<Long, LocalDate> billingCacheMetricsLastPolledDate = new HashMap<>();
    /**
     * Copied into each request's Properties as "urlRetry"; setRetryEnabled must be called before
     * the fetch methods for it to take effect.
     */
    private boolean retryEnabled=false;
    /**
     * The map : current and previous billing period dates and the formatted current billing cycle
     * has entry for each resource
     */
    private static Map<Long, Map<String, String>> billingPeriods = new HashMap<>();
    /**
     * The map : to store the expenditure of the previous billing cycle
     * has entry for each resource
     */
    private static Map<Long, String> lastFetchedPrevBCExp = new HashMap<>();

    /**
     * Only stores the arguments; no request is made until a fetch method is called.
     */
    public AzureBillingDataCollector(long resourceId, String subscriptionID, String azureManagementAPIHost, boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String,Properties> proxyChecks) {
        this.resourceId = resourceId;
        this.subscriptionID = subscriptionID;
        this.azureManagementAPIHost = azureManagementAPIHost;
        this.isOAuthMode = isOAuthMode;
        this.accessToken = accessToken;
        this.proxyChecks = proxyChecks;
        this.providerId = providerId;
    }

    /**
     * Returns the concatenated cache, scalar and tabular output, or an empty builder when the
     * "AzureBilling" component is disabled or the poll interval is too short. User-facing errors
     * go into errorMessages, and monitor-level errors go into props.
     */
    public StringBuilder fetchAzureBillingStatistics(Properties props, List<String> errorMessages) {
        StringBuilder toReturn = new StringBuilder();

        try {
            // The long resource id is narrowed to int for this check, so ids beyond the int range
            // would wrap.
            boolean isBillingDcComponentEnabled = CloudUtility.isDcComponentEnabled(props, "AzureBilling", (int) resourceId, "MicrosoftAzure");

            if (isBillingDcComponentEnabled) {
                long dccBillingPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId), "AzureBilling");
                // The log text below ties 720 to 12 hours, so the interval is in minutes: 720 or
                // more passes, while 360 falls into the else branch unless troubleshooting every
                // poll is switched on.
                if (CloudUtility.troubleshootDCCEveryPoll() || dccBillingPollInterval >= 720l) {
                    // This query URI is shared by the cache and scalar metrics; the forecast and
                    // tabular calls build their own URIs.
                    String encodedURIExps = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.CostManagement/query?api-version=2023-03-01", subscriptionID);
                    // Must run first, since it loads billingPeriodStartDate and
                    // billingPeriodEndDate for the next two calls.
                    toReturn.append(fetchCacheMetrics(encodedURIExps, errorMessages));
                    toReturn.append(fetchScalarMetrics(encodedURIExps, errorMessages));
                    toReturn.append(fetchTabularMetrics(props, errorMessages));

                    // An end date still in the past after the refresh means the cached cycle is
                    // stale; for example, a cycle that ended yesterday adds the refresh-failed
                    // message and sets code 4.
                    if (StringUtils.isNotBlank(billingPeriodEndDate)) {
                        LocalDate bcEndDate = LocalDate.parse(billingPeriodEndDate);
                        if (bcEndDate.isBefore(todayDate)) {
                            monitorErrorsMessages.add(FormatUtil.getString("am.webclient.azure.billing.api.refreshing.response.failed"));
                            monitorError = 4;
                            errorMessages.add(FormatUtil.getString("am.webclient.azure.billing.api.refreshing.response.failed"));
                        }
                    }
                } else if (dccBillingPollInterval >= 0l) {
                    errorMessages.add(FormatUtil.getString("am.webclient.azure.billing.dcc.less.pollinterval"));
                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchAzureBillingStatistics()::" + "Billing data collection stopped. Performance Data Collection's Default Polling Status is selected as 'Collect data during every poll' or 'Collect data at customized time intervals' is set less than 12 hours.");
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so whatever was appended before the failure is
            // still returned and any collected monitor errors are still written.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchAzureBillingStatistics()::" + "Error fetching billing statistics::Error - " + e.getMessage());
        }

        // props only get the error keys when a message exists, so earlier values under these keys
        // are left as they were on clean polls.
        if (monitorErrorsMessages.length() > 0) {
            props.setProperty("BillingMonitorErrors", monitorErrorsMessages.toString());
            props.setProperty("BillingMonitorErrorCode", Integer.toString(monitorError));
        }

        return toReturn;
    }

    /**
     * Emits "BillingPeriod" and "LastBCExpenditure" lines. It refreshes the cached billing periods
     * when none are cached, when no end date is known, or when isValidToGetBillingCacheMetrics
     * says so. The previous cycle's expenditure is re-queried only on those refreshes; otherwise
     * the cached value is reused.
     */
    public StringBuilder fetchCacheMetrics(String encodedURIExps, List<String> errorMessages) {
        StringBuilder toReturnCacheMetrics = new StringBuilder();
        // "N.D" is the value written when a figure cannot be obtained; both previous dates must be
        // non-blank before the previous cycle is queried.
        String currentBillingCycle = "N.D", prevBillingPeriodStartDate = "", prevBillingPeriodEndDate = "";

        try {
            boolean isValidToGetCacheMetrics = false;
            // The cached end date is copied into the field first because
            // isValidToGetBillingCacheMetrics reads billingPeriodEndDate to see whether the cached
            // cycle has ended.
            if (billingPeriods.get(resourceId) != null) {
                Map<String, String> billingCycles = billingPeriods.get(resourceId);
                if (billingCycles.containsKey("CurrBillingPeriodEndDate")) {
                    billingPeriodEndDate = billingCycles.get("CurrBillingPeriodEndDate");
                    isValidToGetCacheMetrics = isValidToGetBillingCacheMetrics(billingCacheMetricsLastPolledDate);
                }
            }
            // The refresh also runs when the cached map lacks an end date, because
            // billingPeriodEndDate is then still blank.
            if (billingPeriods.get(resourceId) == null || StringUtils.isBlank(billingPeriodEndDate) || isValidToGetCacheMetrics) {
                getBillingPeriods(billingPeriods, errorMessages);
                // Today is recorded whether or not getBillingPeriods stored anything, so a failed
                // fetch also starts the 15-day wait, although a missing entry still forces a new
                // fetch on the next poll.
                billingCacheMetricsLastPolledDate.put(resourceId, todayDate);
            }
            // Fields are reloaded from the map here because getBillingPeriods may have just
            // replaced it.
            if (billingPeriods.get(resourceId) != null) {
                Map<String, String> billingCycles = billingPeriods.get(resourceId);
                if (billingCycles.containsKey("CurrBillingPeriodStartDate") && billingCycles.containsKey("CurrBillingPeriodEndDate")) {
                    billingPeriodStartDate = billingCycles.get("CurrBillingPeriodStartDate");
                    billingPeriodEndDate = billingCycles.get("CurrBillingPeriodEndDate");
                    if (billingCycles.containsKey("CurrentBillingCycle")) {
                        currentBillingCycle = billingCycles.get("CurrentBillingCycle");
                    }
                }
                if (billingCycles.containsKey("PrevBillingPeriodStartDate") && billingCycles.containsKey("PrevBillingPeriodEndDate")) {
                    prevBillingPeriodStartDate = billingCycles.get("PrevBillingPeriodStartDate");
                    prevBillingPeriodEndDate = billingCycles.get("PrevBillingPeriodEndDate");
                }
            }

            // Cycle checks apply only when an end date is known; with none, the defaults and any
            // cached expenditure are emitted as they are.
            if (StringUtils.isNotBlank(billingPeriodEndDate)) {
                LocalDate bcEndDate = LocalDate.parse(billingPeriodEndDate);
                // An end date of today or later means the cycle is current.
                if (bcEndDate.isAfter(todayDate) || bcEndDate.isEqual(todayDate)) {
                    currentBillingCycle = StringUtils.isNotBlank(currentBillingCycle) ? currentBillingCycle : "N.D";
                    // Queries the previous cycle only when its dates exist and either nothing is
                    // cached for this resource or a refresh was due.
                    if (StringUtils.isNotBlank(prevBillingPeriodStartDate) && StringUtils.isNotBlank(prevBillingPeriodEndDate) && (lastFetchedPrevBCExp.get(resourceId) == null || isValidToGetCacheMetrics)) {
                        lastFetchedPrevBCExp.put(resourceId, getScalarBillingMetrics(encodedURIExps, prevBillingPeriodStartDate, prevBillingPeriodEndDate, FormatUtil.getString("am.webclient.azure.billing.prevbcexp"), errorMessages));
                    } else if (lastFetchedPrevBCExp.get(resourceId) == null || isValidToGetCacheMetrics) {
                        lastFetchedPrevBCExp.put(resourceId, "N.D");
                        AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Unable to retrieve the Previous Billing Period Start Date and End Date");
                    }
                } else {
                    currentBillingCycle = "N.D";
                    lastFetchedPrevBCExp.put(resourceId, "N.D");
                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Current billing period not refreshed in Azure Portal.");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Error fetching billing cache metrics::Error - " + e.getMessage());
        }

        // This line is always emitted, even after an exception, so the output always carries a
        // BillingPeriod key.
        toReturnCacheMetrics.append("BillingPeriod").append("=").append(currentBillingCycle).append("\n");
        if (currentBillingCycle.equals("N.D")) {
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Unable to retrieve the Current Billing Cycle");
        }

        // Guarantees a non-null cached value, so the LastBCExpenditure line below is always
        // written.
        if (lastFetchedPrevBCExp.get(resourceId) == null) {
            lastFetchedPrevBCExp.put(resourceId, "N.D");
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Unable to retrieve the Previous Billing Period Expenditures");
        }
        if (lastFetchedPrevBCExp.get(resourceId) != null) {
            toReturnCacheMetrics.append("LastBCExpenditure").append("=").append(lastFetchedPrevBCExp.get(resourceId)).append("\n");
            if (StringUtils.equals(lastFetchedPrevBCExp.get(resourceId), "N.D")) {
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchCacheMetrics()::" + "Unable to retrieve Previous Billing Cycle Expenditures");
            }
        }
        return toReturnCacheMetrics;
    }

    /**
     * Emits "DailyExpenditure", the cost of yesterday alone, and "Forecast", queried from the
     * forecast endpoint over the whole current cycle. Each defaults to "N.D" when its conditions
     * fail or an exception occurs.
     */
    public StringBuilder fetchScalarMetrics(String encodedURIExps, List<String> errorMessages) {
        StringBuilder toReturnScalarMetrics = new StringBuilder();
        String perDayExpenditure = "N.D", forecastAmount = "N.D";

        try {
            // Fetch Per Day Expenditure
            String previousDayDate = CloudUtility.getPreviousDayDate(todayDate.toString(), "yyyy-MM-dd");
            // Start and end are both yesterday, which getBillingRequestBody widens to one full UTC
            // day.
            if (StringUtils.isNotBlank(previousDayDate)) {
                perDayExpenditure = getScalarBillingMetrics(encodedURIExps, previousDayDate, previousDayDate, FormatUtil.getString("am.webclient.azure.billing.perdayexpenditure"), errorMessages);
            } else {
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchScalarMetrics()::" + "Unable to get the Previous Day Date for fetching daily expenditure");
            }

            // Fetch Forecast Amount
            if (StringUtils.isNotBlank(billingPeriodStartDate) && StringUtils.isNotBlank(billingPeriodEndDate)) {
                LocalDate bcEndDate = LocalDate.parse(billingPeriodEndDate);
                if (bcEndDate.isAfter(todayDate) || bcEndDate.isEqual(todayDate)) {
                    LocalDate bcStartDate = LocalDate.parse(billingPeriodStartDate);
                    // No forecast is requested on the cycle's first day; the log below records
                    // that data is unavailable then.
                    if (!bcStartDate.isEqual(todayDate)) {
                        String encodedURIForecastAmount = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.CostManagement/forecast?api-version=2023-03-01", subscriptionID);
                        forecastAmount = getScalarBillingMetrics(encodedURIForecastAmount, billingPeriodStartDate, billingPeriodEndDate, FormatUtil.getString("am.webclient.azure.billing.forecast"), errorMessages);
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchScalarMetrics()::" + "Data unavailable on first day of the Billing Cycle for Forecast metric.");
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchScalarMetrics()::" + "Current billing period not refreshed in Azure Portal.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchScalarMetrics()::" + "Unable to retrieve the Current Billing Period Start Date and End Date");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchScalarMetrics()::" + "Error fetching billing scalar metrics::Error - " + e.getMessage());
        }

        // Both keys are always written, so the output shape stays fixed whatever happened above.
        toReturnScalarMetrics.append("DailyExpenditure").append("=").append(perDayExpenditure).append("\n");
        toReturnScalarMetrics.append("Forecast").append("=").append(forecastAmount).append("\n");

        return toReturnScalarMetrics;
    }

    /**
     * Emits per-service cost rows for the current cycle plus a TotalExpenditure line,
     * resource-group and region rows when their server settings are on, and a
     * "RegionAndResrcGrpMetrics" line naming which optional tables are enabled.
     */
    public StringBuilder fetchTabularMetrics(Properties props, List<String> errorMessages) {
        StringBuilder toReturnTabularMetrics = new StringBuilder();

        try {
            // Boolean.valueOf yields true only for the text "true" in any case; a missing or other
            // value disables that table.
            boolean isResrcGrpBillingStatsEnabled = Boolean.valueOf(DBUtil.getServerConfigValue("am.azure.billing.resrcgrp")), isRegionBillingStatsEnabled = Boolean.valueOf(DBUtil.getServerConfigValue("am.azure.billing.region"));

            if (StringUtils.isNotBlank(billingPeriodStartDate) && StringUtils.isNotBlank(billingPeriodEndDate)) {
                LocalDate bcEndDate = LocalDate.parse(billingPeriodEndDate); // BC---> Billing Cycle
                if (bcEndDate.isAfter(todayDate) || bcEndDate.isEqual(todayDate)) {
                    LocalDate bcStartDate = LocalDate.parse(billingPeriodStartDate);
                    if (!bcStartDate.isEqual(todayDate)) {
                        // Fetch Total Expenditure Since Start of Billing Cycle
                        props.put("toGetTotalExpenditure", true);
                        toReturnTabularMetrics.append(getTabularBillingMetrics(props, "<--table Billing Cycle Start-to-Date Spend by Service starts-->\nAzureService|BCSTDCostByService\n", "<--table Billing Cycle Start-to-Date Spend by Service ends-->\n", billingPeriodStartDate, billingPeriodEndDate, "ServiceName", FormatUtil.getString("am.webclient.azure.billing.servicespend"), errorMessages));

                        // Fetch Cost by Resource Group beginning Current Billing Cycle
                        if (isResrcGrpBillingStatsEnabled) {
                            toReturnTabularMetrics.append(getTabularBillingMetrics(props, "<--table Billing Cycle Start-to-Date Spend by Resource Group starts-->\nAzureResourceGroup|BCSTDCostByResrcGrp\n", "<--table Billing Cycle Start-to-Date Spend by Resource Group ends-->\n", billingPeriodStartDate, billingPeriodEndDate, "ResourceGroupName", FormatUtil.getString("am.webclient.azure.billing.resrcgrpspend"), errorMessages));
                        }

                        // Fetch Cost by Region beginning Current Billing Cycle
                        if (isRegionBillingStatsEnabled) {
                            toReturnTabularMetrics.append(getTabularBillingMetrics(props, "<--table Billing Cycle Start-to-Date Spend by Region starts-->\nAzureRegion|BCSTDCostByRegion\n", "<--table Billing Cycle Start-to-Date Spend by Region ends-->\n", billingPeriodStartDate, billingPeriodEndDate, "ResourceLocation", FormatUtil.getString("am.webclient.azure.billing.regionspend"), errorMessages));
                        }
                    } else {
                        // Empty table blocks keep the same headers as real data, so the consumer
                        // still sees every enabled table.
                        toReturnTabularMetrics.append(getEmptyHeadersForBillingTabularMetrics(isResrcGrpBillingStatsEnabled, isRegionBillingStatsEnabled));
                        AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchTabularMetrics()::" + "Data unavailable on first day of billing cycle for  Total Cost till Date, Start-to-Date Spend by Service, Start-to-Date Spend by Resource Group, Start-to-Date Spend by Region.");
                    }
                } else {
                    toReturnTabularMetrics.append(getEmptyHeadersForBillingTabularMetrics(isResrcGrpBillingStatsEnabled, isRegionBillingStatsEnabled));
                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchTabularMetrics()::" + "Current billing period not refreshed in Azure Portal.");
                }
            } else {
                toReturnTabularMetrics.append(getEmptyHeadersForBillingTabularMetrics(isResrcGrpBillingStatsEnabled, isRegionBillingStatsEnabled));
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchTabularMetrics()::" + "Unable to retrieve the Current Billing Period Start Date and End Date");
            }

            // RegionAndResrcGrpMetrics
            String regionAndResrcGrpStats = isRegionBillingStatsEnabled && isResrcGrpBillingStatsEnabled ? "both" : isResrcGrpBillingStatsEnabled ? "resourcegroup" : isRegionBillingStatsEnabled ? "region" : "disabled";
            toReturnTabularMetrics.append("RegionAndResrcGrpMetrics").append("=").append(regionAndResrcGrpStats).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::fetchTabularMetrics()::" + "Error fetching billing tabular metrics::Error - " + e.getMessage());
        }

        return toReturnTabularMetrics;
    }

    /**
     * Builds the same block layout that getTabularBillingMetrics produces, with no rows and
     * TotalExpenditure set to "N.D". It covers the first day of the cycle, an ended cycle and
     * unknown cycle dates.
     */
    private StringBuilder getEmptyHeadersForBillingTabularMetrics(boolean isResrcGrpBillingStatsEnabled, boolean isRegionBillingStatsEnabled) {
        StringBuilder toReturnHeaders = new StringBuilder();

        // Total Cost Since Start of Billing Cycle
        toReturnHeaders.append("TotalExpenditure").append("=").append("N.D").append("\n");

        // Cost by Service beginning Current Billing Cycle
        toReturnHeaders.append("<--table Billing Cycle Start-to-Date Spend by Service starts-->\n").append("AzureService|BCSTDCostByService\n").append("<--table Billing Cycle Start-to-Date Spend by Service ends-->\n");

        // Cost by Resource Grp beginning Current Billing Cycle
        if (isResrcGrpBillingStatsEnabled) {
            toReturnHeaders.append("<--table Billing Cycle Start-to-Date Spend by Resource Group starts-->\n").append("AzureResourceGroup|BCSTDCostByResrcGrp\n").append("<--table Billing Cycle Start-to-Date Spend by Resource Group ends-->\n");
        }

        // Cost by Region beginning Current Billing Cycle
        if (isRegionBillingStatsEnabled) {
            toReturnHeaders.append("<--table Billing Cycle Start-to-Date Spend by Region starts-->\n").append("AzureRegion|BCSTDCostByRegion\n").append("<--table Billing Cycle Start-to-Date Spend by Region ends-->\n");
        }

        return toReturnHeaders;
    }

    /**
     * Requests the two most recent billing periods. The code takes element 0 as the current cycle
     * and element 1 as the previous one. A freshly built map replaces this resource's cached entry
     * whenever the "value" array is non-empty.
     */
    private void getBillingPeriods(Map<Long, Map<String, String>> billingPeriods, List<String> errorMessages) {
        String currentBillingCycle = "";
        Map<String, String> billingCycles = new HashMap<>();
        // Fetch Billing Periods List
        Properties apiPropsBillingList = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
        apiPropsBillingList.put("urlRetry", retryEnabled);
        apiPropsBillingList.put("isResponseHeadersEnabled", true);

        // $top=2 limits the list to the two periods used below.
        String encodedURIForBillingPeriodList = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Billing/billingPeriods?api-version=2018-03-01-preview&$top=2", subscriptionID);

        // Unlike the cost queries, this is a GET with no request body.
        String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedURIForBillingPeriodList, isOAuthMode, providerId, proxyChecks, null, false, apiPropsBillingList, true);
        if (StringUtils.isNotBlank(response)) {
            try {
                JSONObject billingPeriodListResponse = new JSONObject(response);
                if (billingPeriodListResponse != null) {
                    JSONArray billingPeriodList = billingPeriodListResponse.optJSONArray("value");
                    if (billingPeriodList != null && billingPeriodList.length() > 0) {
                        // Obtain Current Billing Cycle Start and End Date
                        JSONObject billingCycle = billingPeriodList.optJSONObject(0);
                        if (billingCycle != null) {
                            JSONObject billingCycleProperty = billingCycle.optJSONObject("properties");
                            // Both dates must be non-blank, otherwise no current-cycle keys are
                            // stored and later polls keep retrying the fetch.
                            if (billingCycleProperty != null && StringUtils.isNotBlank(billingCycleProperty.optString("billingPeriodStartDate")) && StringUtils.isNotBlank(billingCycleProperty.optString("billingPeriodEndDate"))) {
                                billingCycles.put("CurrBillingPeriodStartDate", billingCycleProperty.optString("billingPeriodStartDate"));
                                billingCycles.put("CurrBillingPeriodEndDate", billingCycleProperty.optString("billingPeriodEndDate"));

                                // The label is the two dates in medium format joined by " - ".
                                currentBillingCycle = CloudUtility.convertLocalDateToMediumFormat(LocalDate.parse(billingCycleProperty.optString("billingPeriodStartDate"))) + " - " + CloudUtility.convertLocalDateToMediumFormat(LocalDate.parse(billingCycleProperty.optString("billingPeriodEndDate")));
                                if (StringUtils.isNotBlank(currentBillingCycle)) {
                                    billingCycles.put("CurrentBillingCycle", currentBillingCycle);
                                } else {
                                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Unable to get Current Billing Cycle.");
                                }
                            }
                        } else {
                            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Unable to get Current Billing Period Start and End Date.");
                        }

                        // Obtain Previous Billing Cycle Start and End Date
                        if (billingPeriodList.length() > 1) {
                            JSONObject prevBillingCycle = billingPeriodList.optJSONObject(1);
                            if (prevBillingCycle != null) {
                                JSONObject prevBillingCycleProperty = prevBillingCycle.optJSONObject("properties");
                                if (prevBillingCycleProperty != null && StringUtils.isNotBlank(prevBillingCycleProperty.optString("billingPeriodStartDate")) && StringUtils.isNotBlank(prevBillingCycleProperty.optString("billingPeriodEndDate"))) {
                                    billingCycles.put("PrevBillingPeriodStartDate", prevBillingCycleProperty.optString("billingPeriodStartDate"));
                                    billingCycles.put("PrevBillingPeriodEndDate", prevBillingCycleProperty.optString("billingPeriodEndDate"));
                                }
                            }
                        } else {
                            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Unable to get Previous Billing Period Start and End Date.");
                        }
                        // The stored map may hold only some keys, or none; fetchCacheMetrics
                        // checks each key pair before using it.
                        if (billingCycles != null) {
                            billingPeriods.put(resourceId, billingCycles);
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Unable to get Current and Previous Billing Periods.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Error getting billing period list::Error - " + e.getMessage());
            }
        } else {
            // Reached on a blank response; errors are reported only when the response utility
            // recorded error details.
            if (StringUtils.isNotBlank(apiPropsBillingList.getProperty("error")) || StringUtils.isNotBlank(apiPropsBillingList.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiPropsBillingList, resourceId, "", "", subscriptionID, "", "MicrosoftAzure");
                // Only throttling becomes a monitor-level error with code 1; every failure is
                // still added to errorMessages.
                if (errorMsg.toString().indexOf("Too many requests") >= 0) {
                    monitorErrorsMessages.add(FormatUtil.getString("am.webclient.azure.billing.cost.update.failed", new String[]{FormatUtil.getString("am.webclient.azure.billing.period"), errorMsg}));
                    monitorError = 1;
                }
                errorMessages.add(FormatUtil.getString("am.webclient.azure.billing.cost.update.failed", new String[]{FormatUtil.getString("am.webclient.azure.billing.period"), errorMsg}));
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingPeriods()::" + "Error getting billing period list::Error - " + errorMsg);
            }
        }
    }

    /**
     * Returns one number as text, or "N.D" when the parsed result is blank. If an exception is
     * thrown before anything is appended, the result is an empty string, and callers store it as
     * it is.
     */
    private String getScalarBillingMetrics(String encodedURI, String startDate, String endDate, String metricName, List<String> errorMessages) {
        StringBuilder toReturn = new StringBuilder();
        
        try {
            Properties apiScalarMetricProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
            apiScalarMetricProps.put("urlRetry", retryEnabled);
            apiScalarMetricProps.put("isResponseHeadersEnabled", true);
            
            // Ungrouped body, so the response carries one summed row.
            JSONObject requestBody = getBillingRequestBody(startDate, endDate, false, null);
            String response = getBillingResponse(apiScalarMetricProps, requestBody, encodedURI, metricName);
            String parsedResponse = getParsedBillingAPIResponse(response, apiScalarMetricProps, false, null, false, metricName, errorMessages);
            if (StringUtils.isNotBlank(parsedResponse)) {
                toReturn.append(parsedResponse);
            } else {
                toReturn.append("N.D");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getScalarBillingMetrics()::" + "Error fetching scalar metric::" + metricName + "::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Output is the start header, one "name|cost" row per group, the end header, then a
     * TotalExpenditure line when requested. The grouping dimension is set by groupingName, and
     * each call builds its own Properties.
     */
    private StringBuilder getTabularBillingMetrics(Properties props, String startsHeaders, String endsHeaders, String startDate, String endDate, String groupingName, String metricName, List<String> errorMessages) {
        StringBuilder toReturn = new StringBuilder();
        
        try {
            String encodedURI = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.CostManagement/query?api-version=2023-03-01", subscriptionID);
            Properties apiTabularMetricProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
            apiTabularMetricProps.put("urlRetry", retryEnabled);
            apiTabularMetricProps.put("isResponseHeadersEnabled", true);
            // The start header is appended before the request, so a failure still leaves the block
            // opened.
            toReturn.append(startsHeaders);
            JSONObject requestBody = getBillingRequestBody(startDate, endDate, true, groupingName);
            String response = getBillingResponse(apiTabularMetricProps, requestBody, encodedURI, metricName);
            // props must already hold a Boolean under "toGetTotalExpenditure". If it is missing,
            // unboxing throws, and the catch below leaves only the start header in the result.
            toReturn.append(getParsedBillingAPIResponse(response, apiTabularMetricProps, true, endsHeaders, (boolean) props.get("toGetTotalExpenditure"), metricName, errorMessages));

            // The flag is cleared only when a response arrived, so the total is produced by the
            // first table that gets any reply.
            if (response != null) {
                props.put("toGetTotalExpenditure", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getTabularBillingMetrics()::" + "Error fetching tabular metric::" + metricName + "::Error - " + e.getMessage());
        }
        return toReturn;
    }

    /**
     * Builds a cost management query body: actual usage over a custom time range, summed over
     * "CostUSD", with no time granularity and an optional single dimension grouping. An exception
     * leaves the partly built object or null.
     */
    private JSONObject getBillingRequestBody(String startDate, String endDate, boolean groupingRequest, String groupingName) {
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("type", "Usage");
            requestBody.put("timeframe", "Custom");
            
            JSONObject timePeriod = new JSONObject();
            // Dates expand to whole UTC days; a start and end of the same day give 00:00:00 to
            // 23:59:59 of that day.
            timePeriod.put("from", startDate + "T00:00:00+00:00");
            timePeriod.put("to", endDate + "T23:59:59+00:00");
            requestBody.put("timePeriod", timePeriod);
            
            JSONObject totalCost = new JSONObject();
            totalCost.put("name", "CostUSD");
            totalCost.put("function", "Sum");
            JSONObject aggregation = new JSONObject();
            aggregation.put("totalCost", totalCost);
            
            JSONObject dataset = new JSONObject();
            // "None" granularity returns one total per group, or a single row when no grouping is
            // given.
            dataset.put("granularity", "None");
            dataset.put("aggregation", aggregation);

            if (groupingRequest) {
                JSONObject subGrouping = new JSONObject();
                JSONArray grouping = new JSONArray();
                subGrouping.put("type", "Dimension");
                subGrouping.put("name", groupingName);
                grouping.put(subGrouping);
                dataset.put("grouping", grouping);
            }
            requestBody.put("dataset", dataset);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingRequestBody()::" + "Error framing billing API request body::Error - " + e.getMessage());
        }
        return requestBody;
    }

    /**
     * POSTs the query and retries once when no body comes back but response headers exist. The
     * retry happens only if "retry-after" parses to 60 seconds or less. For example, 30 means a
     * 30000 ms sleep and then one more call, while 120 or a missing header means no retry.
     */
    private String getBillingResponse(Properties billingApiProps, JSONObject requestBody, String encodedURI, String metricName) {
        String response = null;

        try {
            response = CloudUtility.getResponse(azureManagementAPIHost, "P", encodedURI, isOAuthMode, providerId, proxyChecks, requestBody, false, billingApiProps, true);
            if(response==null && billingApiProps.getProperty("responseHeaders") != null) {
                // Retry once when the server asks to wait at most 60 seconds
                Long retryAfter = AMSecurityUtil.parseLong(CloudUtility.getValueFromResponseHeader(billingApiProps.getProperty("responseHeaders"), "retry-after"), false);
                if(retryAfter!=null && retryAfter<=60){
                    // The sleep blocks the polling thread for the whole wait.
                    Thread.sleep(retryAfter * 1000L);
                    response = CloudUtility.getResponse(azureManagementAPIHost, "P", encodedURI, isOAuthMode, providerId, proxyChecks, requestBody, false, billingApiProps, true);
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getBillingResponse()::" + "Error retrying billing response for " + metricName + "::Error - " + e.getMessage());
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Reads properties.rows from a cost response. Each row's column 0 is taken as the cost and
     * column 1 as the group name. Tabular mode writes one "name|cost" line per row, and scalar
     * mode writes only the first row's cost. On a blank response it reports the API error,
     * flagging throttling with code 1.
     */
    private String getParsedBillingAPIResponse(String response, Properties apiProps, boolean isTabular, String tabularEndHeader, boolean toGetTotalExpenditure, String metricName, List<String> errorMessages) {
        StringBuilder expenditures = new StringBuilder();
        double totalExpenditure = 0.0;
        if (StringUtils.isNotBlank(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse != null) {
                    JSONObject propertiesArray = jsonResponse.optJSONObject("properties");
                    if (propertiesArray != null) {
                        JSONArray rowsArray = propertiesArray.optJSONArray("rows");
                        if (rowsArray != null && rowsArray.length() > 0) {
                            if (isTabular) {
                                try {
                                    for (int values = 0; values < rowsArray.length(); values++) {
                                        JSONArray value = rowsArray.optJSONArray(values);
                                        // optDouble gives NaN for a non-numeric cell, so rows
                                        // without a name or a numeric cost are skipped and logged
                                        // rather than written.
                                        if (value != null && value.length() > 1 && StringUtils.isNotBlank(value.optString(1)) && !Double.isNaN(value.optDouble(0))) {
                                            expenditures.append(value.optString(1)).append("|").append(value.optDouble(0)).append("\n");
                                            if (toGetTotalExpenditure) {
                                                // Summed only from rows that were written; for
                                                // example, rows [10.0, "Storage"] and [2.5,
                                                // "Compute"] give a total of 12.5.
                                                totalExpenditure += value.optDouble(0);
                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::" + "Unable to parse the fetched value for the tabular metric::" + metricName);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::Error parsing tabular metric::" + metricName + "::Error - " + e.getMessage());
                                }
                            } else {
                                // Only the first row is read; any further rows are ignored in
                                // scalar mode.
                                JSONArray value = rowsArray.optJSONArray(0);
                                if (value != null && value.length() > 0 && !Double.isNaN(value.optDouble(0))) {
                                    expenditures.append(value.optDouble(0));
                                } else {
                                    AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::" + "Unable to parse the fetched value for the scalar metric::" + metricName);
                                }
                            }
                        } else {
                            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::" + "Unable to get the value for the metric::" + metricName);
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::" + "Unable to get the value for the metric::" + metricName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::Error parsing response for " + metricName + "::Error - " + e.getMessage());
            }
        } else {
            // Same reporting as in getBillingPeriods, but the message names the metric instead of
            // the billing period.
            if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", subscriptionID, "", "MicrosoftAzure");
                if (errorMsg.toString().indexOf("Too many requests") >= 0) {
                    monitorErrorsMessages.add(FormatUtil.getString("am.webclient.azure.billing.cost.update.failed", new String[]{metricName, errorMsg}));
                    monitorError = 1;
                }
                errorMessages.add(FormatUtil.getString("am.webclient.azure.billing.cost.update.failed", new String[]{metricName, errorMsg}));
                AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::getParsedBillingAPIResponse()::" + "Error parsing response for " + metricName + "::Error - " + errorMsg);
            }
        }

        // The table end header is appended whether or not a response was received.
        if (isTabular) {
            // Scalar callers pass null here, but isTabular is false for them, so nothing is
            // appended.
            expenditures.append(tabularEndHeader);
        }

        // Get and append Total Expenditure Since Start of Billing Cycle
        if (toGetTotalExpenditure && response != null) {
            expenditures.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");
        }

        return expenditures.toString();
    }

    /**
     * True when this resource has no recorded fetch day, when 15 or more days have passed since
     * it, or when the cached cycle end date is before today. For example, 14 days gives false and
     * 15 gives true. A parse failure is logged and yields false.
     */
    private boolean isValidToGetBillingCacheMetrics(Map<Long, LocalDate> lastFetchedDate) {
        boolean pollDataForCacheMetrics = false;
        try {
            LocalDate prevFetchedDate = null, billingCycleEndDate = null;
            if (lastFetchedDate.get(resourceId) != null) {
                prevFetchedDate = lastFetchedDate.get(resourceId);
            }
            if (StringUtils.isNotBlank(billingPeriodEndDate)) {
                billingCycleEndDate = LocalDate.parse(billingPeriodEndDate);
            }
            if (prevFetchedDate == null || ChronoUnit.DAYS.between(prevFetchedDate, todayDate) >= 15 || (billingCycleEndDate != null && billingCycleEndDate.isBefore(todayDate))) {
                pollDataForCacheMetrics = true;
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureBilling::ResID::" + resourceId + "::isValidToGetBillingCacheMetrics()::" + "Error validating billing cache metrics fetch::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return pollDataForCacheMetrics;
    }
    /**
     * Affects only requests built after the call, since the value is copied into each request's
     * Properties at that time.
     */
    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

}
