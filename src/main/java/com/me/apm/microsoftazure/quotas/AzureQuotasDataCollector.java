/*
 * Collects Azure subscription usage and quota figures per resource provider and region and renders
 * them as a pipe-delimited table between start and end marker lines. A static initializer
 * resolves, once per class load, which providers to query. getQuotaUsages runs collection only
 * when the UsageAndQuotas component is enabled and its poll interval is long enough.
 * getUsageAndQuotaDetails then calls the management API for each selected namespace and region and
 * hands each non-blank response to parseQuotaAndUsages, which turns entries with a positive
 * current value into rows. Each method catches and logs its own exceptions, so callers get partial
 * or empty text rather than an exception.
 */
package com.me.apm.microsoftazure.quotas;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureQuotasDataCollector {

    /**
     * Comma-joined provider list shared by all instances; getUsageAndQuotaDetails tests it by
     * substring containment, not by exact token match.
     */
    private static String quotaProviders = "Compute";

    // Keeps only supported, distinct providers from the global config; falls back to Compute
    static {
        try {
            quotaProviders = DBUtil.getGlobalConfigValue("am.azure.quota.monitoring.providers");
            if (StringUtils.isNotBlank(quotaProviders)) {
                StringJoiner providers = new StringJoiner(",");
                for (String provider : quotaProviders.split(",")) {
                    provider = provider.trim();
                    // The duplicate test is a substring check on the joined text; for example, "
                    // Compute, Network ,Compute" becomes "Compute,Network" when both names are in
                    // QUOTANAMESPACEPROVIDERS.
                    if (AzureResourcesConstants.QUOTANAMESPACEPROVIDERS.contains(provider) && !providers.toString().contains(provider)) {
                        providers.add(provider);
                    }
                }
                // If no configured entry is supported, the list falls back to the single default
                // provider instead of staying empty.
                if (StringUtils.isNotBlank(providers.toString())) {
                    quotaProviders = providers.toString();
                } else {
                    quotaProviders = "Compute";
                }
            } else {
                quotaProviders = "Compute";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureQuotas::AzureQuotasDataCollector::Error fetching Quota Providers from global config::Error - " + e.getMessage());
        }
    }

    /**
     * Returns an empty string when the component is disabled, when the interval is too short or
     * when anything throws; failures meant for the user go into the caller's errorMessages list.
     */
    public String getQuotaUsages(Properties props, long resourceId, String azureManagementAPIHost, String azureAccountType,
                                 String subscriptionID, boolean isOAuthMode, Properties accessToken, long providerId,
                                 HashMap<String, Properties> proxyChecks, List<String> errorMessages) {
        String output = "";
        try {
            boolean isQuotaDcComponentEnabled = CloudUtility.isDcComponentEnabled(props, "UsageAndQuotas", (int) resourceId, "MicrosoftAzure");
            if (isQuotaDcComponentEnabled) {
                // The interval is compared with 360 below, so a value of 359 or less blocks
                // collection unless the troubleshoot-every-poll flag is set.
                long dccQuotaPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId), "UsageAndQuotas");
                // Quotas are collected only when the polling interval is at least 6 hours
                if (CloudUtility.troubleshootDCCEveryPoll() || dccQuotaPollInterval >= 360L) {
                    output = getUsageAndQuotaDetails(props, azureManagementAPIHost, azureAccountType, subscriptionID,
                            isOAuthMode, accessToken, providerId, proxyChecks, errorMessages, resourceId);
                } else if (dccQuotaPollInterval >= 0L) {
                    // This branch covers intervals from 0 to 359; a negative interval skips both
                    // collection and this message.
                    errorMessages.add(FormatUtil.getString("am.azure.quota.monitoring.dcc.less.pollinterval"));
                    AMLog.logCloudMonitorInfo("Azure::AzureQuotas::ResID::" + resourceId + "::getQuotaUsages()::Quota data collection stopped. " +
                            "Performance Data Collection's Default Polling Status is selected as 'Collect data during every poll' or 'Collect data at customized time intervals' is set less than 6 hours.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureQuotas::ResID::" + resourceId + "::getQuotaUsages()::Error fetching quota usages::Error - " + e.getMessage());
        }
        return output;
    }

    /**
     * Builds the whole table, with the header first and one row per quota below it; the header's
     * six columns match the row layout written by parseQuotaAndUsages.
     */
    private String getUsageAndQuotaDetails(Properties props, String azureManagementAPIHost, String azureAccountType, String subscriptionID,
                                           boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String, Properties> proxyChecks,
                                           List<String> errorMessages, long resourceId) {
        StringBuilder usageAndQuotaDetails = new StringBuilder();
        // apiProps is reused for every request, and its error and errorResponse entries are read
        // after each call to tell a failure from an empty reply.
        Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
        // Retry is on only when both AdvancedSettings and urlRetry are "true", ignoring case.
        apiProps.put("urlRetry", "True".equalsIgnoreCase(props.getProperty("AdvancedSettings")) && "True".equalsIgnoreCase(props.getProperty("urlRetry")));

        // The error count spans all providers and regions together, so three failures anywhere end
        // the whole collection.
        int errorLimit = 0;
        boolean stopFetchingResponse = false;

        try {
            usageAndQuotaDetails.append("<--table UsageAndQuotas starts-->").append("\n");
            usageAndQuotaDetails.append("QuotaName|display name|QuotaProvider|QuotaRegion|QuotaUsed|QuotaLimit|").append("\n");
            // The position of a key in this list also selects its API version from
            // QUOTANAMESPACEVERSIONS, so both collections must keep the same order.
            List<String> providersKeys = new ArrayList<>(AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.keySet());
            for (int index = 0; index < providersKeys.size(); index++) {
                String namespaceProvider = providersKeys.get(index);
                // Only namespaces whose display provider appears in the configured list are
                // queried.
                if (quotaProviders.contains(AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.get(namespaceProvider))) {
                    String apiVersion = AzureResourcesConstants.QUOTANAMESPACEVERSIONS.get(index);
                    // The region list depends only on the account type but is fetched again for
                    // each selected provider.
                    List<String> quotaRegions = AzureResourcesUtil.getAzureQuotaRegions(azureAccountType);
                    for (String quotaRegion : quotaRegions) {
                        // Requests the usages endpoint for one namespace in one region, for
                        // example
                        // /subscriptions/{sub}/providers/{namespace}/locations/{region}/usages?api-version={version}.
                        String response = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("/subscriptions/{0}/providers/{1}/locations/{2}/usages?api-version={3}", subscriptionID, namespaceProvider, quotaRegion, apiVersion), isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
                        // A blank response with no recorded error is skipped silently and does not
                        // count toward the error limit.
                        if (StringUtils.isNotBlank(response)) {
                            usageAndQuotaDetails.append(parseQuotaAndUsages(response, AzureResourcesConstants.QUOTASUPPORTEDNAMESPACES.get(namespaceProvider), quotaRegion, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId));
                        } else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                            String errorMSg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", subscriptionID, "", "MicrosoftAzure");
                            errorMessages.add(FormatUtil.getString("am.azure.quota.monitoring.failed", new String[]{errorMSg}));
                            errorLimit += 1;
                            // On the third failure the loop breaks before the debug log, so that
                            // failure is reported only through errorMessages.
                            if (errorLimit >= 3) {
                                stopFetchingResponse = true;
                                break;
                            }
                            AMLog.logCloudMonitorDebug("Azure::AzureQuotas::ResID::" + resourceId + "::getUsageAndQuotaDetails()::Error getting quota details for Provider::" + namespaceProvider + "::Region::" + quotaRegion + "::Error - " + errorMSg);
                        }
                    }
                    // The break above leaves only the region loop; this flag carries the stop out
                    // to the provider loop.
                    if (stopFetchingResponse) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureQuotas::getUsageAndQuotaDetails()::Error fetching usage and quota details::Error - " + e.getMessage());
        }
        // The end marker is appended outside the try, so it is present even after an exception and
        // the table is still closed.
        usageAndQuotaDetails.append("<--table UsageAndQuotas ends-->").append("\n");
        return usageAndQuotaDetails.toString();
    }

    private String parseQuotaAndUsages(String response, String quotaProvider, String quotaRegion, Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, long resourceId) {
        StringBuilder usageAndQuotaDetails = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The returned array is wrapped again under "value" so the JsonPath query below can
            // address its elements.
            JSONArray azureQuotoUsagesArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
            JSONObject quotaUsages = new JSONObject();
            quotaUsages.put("value", azureQuotoUsagesArray);
            // Keeps only quotas whose currentValue is above zero, so unused quotas produce no row,
            // and projects just the limit, currentValue and name fields.
            String query = "$.value.[?(@.currentValue > 0)].['limit','currentValue','name']";
            List<Map<String, Object>> quotaUsagesJSONList = JsonPath.read(quotaUsages.toString(), query, new Predicate[0]);
            if (quotaUsagesJSONList != null) {
                for (Map<String, Object> obj : quotaUsagesJSONList) {
                    String quotaLimit = obj.get("limit") != null ? obj.get("limit").toString() : null;
                    String quotaUsed = obj.get("currentValue") != null ? obj.get("currentValue").toString() : null;
                    // name is expected to be a JSON object that the parser returns as a map; its
                    // localizedValue becomes both the row key prefix and the display name.
                    Map<String, String> name = obj.get("name") != null ? (Map<String, String>) obj.get("name") : null;
                    String quotaName = name != null && name.containsKey("localizedValue") ? name.get("localizedValue") : null;
                    // An entry missing its limit, its usage or its localized name is dropped
                    // rather than written with empty cells.
                    if (StringUtils.isNotBlank(quotaLimit) && StringUtils.isNotBlank(quotaUsed) && StringUtils.isNotBlank(quotaName)) {
                        // For example, name "Total Regional vCPUs" in region eastus with usage 4
                        // and limit 10 gives "Total Regional vCPUs_eastus|Total Regional
                        // vCPUs|Compute|<region display name or eastus>|4|10|".
                        usageAndQuotaDetails.append(quotaName).append("_").append(quotaRegion).append("|").append(quotaName).append("|").append(quotaProvider).append("|").append(AzureResourcesConstants.REGIONCODEANDNAME.has(quotaRegion) ? AzureResourcesConstants.REGIONCODEANDNAME.get(quotaRegion).getAsString() : quotaRegion).append("|").append(quotaUsed).append("|").append(quotaLimit).append("|").append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureQuotas::parseQuotaAndUsages()::Error parsing subscription quota usages::Error - " + e.getMessage());
        }
        // Rows appended before an exception are still returned; an empty string means nothing
        // matched or parsing failed at once.
        return usageAndQuotaDetails.toString();
    }

}
