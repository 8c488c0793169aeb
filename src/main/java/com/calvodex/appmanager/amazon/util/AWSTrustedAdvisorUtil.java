/*
 * Collects AWS Trusted Advisor results for one monitored resource and writes them into maps
 * supplied by the caller. callMain reads the resource id and category from monitorProps, lists
 * every check through DescribeTrustedAdvisorChecks and keeps those in the category (recording
 * their names in checkNameMap), then fetches summaries for only those ids. processSummaries counts
 * checks by status, sums resource counts, and for each warning or error check makes one more
 * DescribeTrustedAdvisorCheckResult call to build a detail row. Every request is a JSON POST to
 * the support service in us-east-1 whose target header comes from buildHeaders. callMain returns
 * null on every path, so results reach the caller only through the shared maps, and checkNameMap
 * must be filled before processSummaries reads it.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for AWS Trusted Advisor monitoring.
 * Fetches check summaries from the AWS Support API and fills the config metrics
 * and the check details table.
 */
public class AWSTrustedAdvisorUtil {

    private static final String LOG_PREFIX = "AWSTrustedAdvisorUtil";
    /**
     * Every request in this class goes to this region; no region is read from monitorProps.
     */
    private static final String DEFAULT_REGION = "us-east-1";
    private static final String SERVICE_NAME = "support";
    /**
     * Joined with an operation name to form the x-amz-target value, for example
     * "AWSSupport_20130415.DescribeTrustedAdvisorCheckResult".
     */
    private static final String API_TARGET_PREFIX = "AWSSupport_20130415.";

    // Check status constants
    private static final String STATUS_OK = "ok";
    /**
     * Summary and flagged-resource statuses are matched against these exact, case-sensitive
     * strings; any other summary status falls into the not-available count.
     */
    private static final String STATUS_WARNING = "warning";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_NOT_AVAILABLE = "not_available";

    /**
     * Receives nine count metrics (RedChecks through ResourcesIgnored), written either by
     * processSummaries or by setZeroMetrics.
     */
    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    /**
     * Table name to row key to column to value; this class writes only the "CheckDetails" table,
     * with row keys "0", "1" and so on.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    /**
     * Holds the column order for each table written into tabularMetrics.
     */
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    /**
     * Set at the start of callMain and used only to tag log messages.
     */
    private long resourceID;

    /**
     * The maps and ErrorBuilder are stored as passed in, so everything this class writes lands in
     * the caller's own objects.
     */
    public AWSTrustedAdvisorUtil(Map<String, String> configMetrics,
                                  Map<String, String> cwMetrics,
                                  Map<String, Map<String, Map<String, String>>> tabularMetrics,
                                  Map<String, Set<String>> tableHeaders,
                                  ErrorBuilder errorBuilder,
                                  Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        try {
            // Long.parseLong throws NumberFormatException for null as well, so a missing
            // "resourceid" also ends here, before any metric is written.
            this.resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        } catch (NumberFormatException e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Invalid resourceID::" + e.getMessage());
            return null;
        }
        // Compared with equals against each check's "category" field, so it must match the API
        // value exactly.
        String category = monitorProps.getProperty("AWSTrustedAdvisorCategory");

        // Step 1: Get check IDs filtered by category
        List<String> checkIds = getCheckIdsForCategory(category);
        // Null means the checks call failed or could not be parsed; empty means no check matched
        // the category. Both zero the counts, and the CheckDetails table is not written.
        if (checkIds == null || checkIds.isEmpty()) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                    + "::callMain()::No checks found for category::" + category);
            setZeroMetrics();
            return null;
        }

        // Step 2: Get summaries for the filtered checks
        JSONArray summaries = callDescribeTrustedAdvisorCheckSummaries(checkIds);
        // A response without a "summaries" array arrives here as null and is treated like an empty
        // one.
        if (summaries == null || summaries.isEmpty()) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                    + "::callMain()::No summaries returned for category::" + category);
            setZeroMetrics();
            return null;
        }

        // Step 3: Process summaries into metrics and tabular data
        processSummaries(summaries);

        return null;
    }

    // ===== API Calls =====

    /**
     * Calls DescribeTrustedAdvisorChecks and returns list of check IDs filtered by category.
     */
    private List<String> getCheckIdsForCategory(String category) {
        // The target header names the operation; the payload only sets the language.
        SortedMap<String, String> headers = buildHeaders("DescribeTrustedAdvisorChecks");
        try {
            JSONObject payload = new JSONObject();
            payload.put("language", "en");

            APIRequests apiRequests = new APIRequests(SERVICE_NAME, "POST", "/", headers, new TreeMap<>(), "/");
            apiRequests.setResponseType("application/json");
            apiRequests.setPayload(payload);

            // A null response counts as a failed call: the error is recorded under the operation
            // name with a message key before returning null, so callMain zeroes the counts.
            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, DEFAULT_REGION, monitorProps);
            if (apiResponse == null) {
                errorBuilder.addError(2,
                        "DescribeTrustedAdvisorChecks", true,
                        "am.aws.trusted.advisor.api.error",
                        new String[]{"DescribeTrustedAdvisorChecks"});
                return null;
            }
            String responseBody = apiResponse.getProperty("response");
            // An empty body records an error only when parseErrorMessage finds text; otherwise the
            // method returns null with nothing logged.
            if (StringUtils.isBlank(responseBody)) {
                String error = AWSUtil.parseErrorMessage(apiResponse);
                if (StringUtils.isNotBlank(error)) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                            + "::getCheckIdsForCategory()::API error::" + error);
                    errorBuilder.addError(2,
                            "DescribeTrustedAdvisorChecks", true,
                            "am.aws.trusted.advisor.api.error",
                            new String[]{"DescribeTrustedAdvisorChecks"});
                }
                return null;
            }
            JSONObject responseJson = new JSONObject(responseBody);
            // optJSONArray gives null when "checks" is missing or not an array, so both cases
            // count as no checks.
            JSONArray checks = responseJson.optJSONArray("checks");
            if (checks == null || checks.length() == 0) {
                return null;
            }

            List<String> checkIds = new ArrayList<>();
            for (int i = 0; i < checks.length(); i++) {
                // Each entry has its own try, so one malformed check is logged and skipped while
                // the rest are still read.
                try {
                    JSONObject check = checks.getJSONObject(i);
                    if (category.equals(check.optString("category"))) {
                        String checkId = check.optString("id");
                        if (StringUtils.isNotBlank(checkId)) {
                            checkIds.add(checkId);
                            // The display name falls back to the id when "name" is absent. A
                            // repeated id overwrites the earlier name but is added to checkIds
                            // twice.
                            checkNameMap.put(checkId, check.optString("name", checkId));
                        }
                    }
                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                        + "::getCheckIdsForCategory()::Error parsing check JSON::"
                        + e.getMessage());
                    e.printStackTrace();
                }
            }
            return checkIds;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                    + "::getCheckIdsForCategory()::Exception::" + e.getMessage());
            return null;
        }
    }

    /**
     * Filled by getCheckIdsForCategory and read by processSummaries; it is never cleared, so names
     * from earlier callMain runs on the same instance stay in it.
     */
    private final Map<String, String> checkNameMap = new LinkedHashMap<>();

    /**
     * Calls DescribeTrustedAdvisorCheckSummaries for the given check IDs.
     */
    private JSONArray callDescribeTrustedAdvisorCheckSummaries(List<String> checkIds) {
        SortedMap<String, String> headers = buildHeaders("DescribeTrustedAdvisorCheckSummaries");
        try {
            JSONObject payload = new JSONObject();
            // The filtered ids go out as a JSON array, so the summaries cover only checks from the
            // requested category.
            payload.put("checkIds", new JSONArray(checkIds));

            APIRequests apiRequests = new APIRequests(SERVICE_NAME, "POST", "/", headers, new TreeMap<>(), "/");
            apiRequests.setResponseType("application/json");
            apiRequests.setPayload(payload);

            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, DEFAULT_REGION, monitorProps);
            if (apiResponse == null) {
                // Records the failure like the checks call, but with the third argument false.
                errorBuilder.addError(2,
                        "DescribeTrustedAdvisorCheckSummaries", false,
                        "am.aws.trusted.advisor.api.error",
                        new String[]{"DescribeTrustedAdvisorCheckSummaries"});
                return null;
            }
            String responseBody = apiResponse.getProperty("response");
            if (StringUtils.isBlank(responseBody)) {
                String error = AWSUtil.parseErrorMessage(apiResponse);
                if (StringUtils.isNotBlank(error)) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                            + "::callDescribeTrustedAdvisorCheckSummaries()::API error::" + error);
                }
                return null;
            }
            JSONObject responseJson = new JSONObject(responseBody);
            // Returns null when the body has no "summaries" array, which callMain treats as no
            // data.
            return responseJson.optJSONArray("summaries");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                    + "::callDescribeTrustedAdvisorCheckSummaries()::Exception::" + e.getMessage());
            return null;
        }
    }

    // ===== Summary Processing =====

    /**
     * Processes check summaries into configMetrics and tabularMetrics.
     */
    private void processSummaries(JSONArray summaries) {
        int redChecks = 0;
        int yellowChecks = 0;
        int greenChecks = 0;
        int unknownChecks = 0;
        // Taken from the array length, so an entry that throws before the switch still counts.
        // With five summaries, one of them not an object, the four status counts add up to 4 while
        // TotalChecks is 5.
        int totalChecks = summaries.length();
        // Sums are long because they add resource counts across every summary.
        long totalFlagged = 0;
        long totalProcessed = 0;
        long totalSuppressed = 0;
        long totalIgnored = 0;

        Map<String, Map<String, String>> checkDetailsRows = new LinkedHashMap<>();
        int rowIndex = 0;

        for (int i = 0; i < summaries.length(); i++) {
            try {
                JSONObject summary = summaries.getJSONObject(i);
                // A missing checkId becomes an empty string, and a missing status becomes
                // "not_available", which the switch counts as unknown.
                String checkId = summary.optString("checkId", "");
                String status = summary.optString("status", STATUS_NOT_AVAILABLE);

                // Count checks by status
                switch (status) {
                    case STATUS_ERROR:
                        redChecks++;
                        break;
                    case STATUS_WARNING:
                        yellowChecks++;
                        break;
                    case STATUS_OK:
                        greenChecks++;
                        break;
                    default:
                        unknownChecks++;
                        break;
                }

                // Aggregate resource summary
                JSONObject resourcesSummary = summary.optJSONObject("resourcesSummary");
                // A summary without resourcesSummary adds nothing; optLong turns a missing field
                // into 0.
                if (resourcesSummary != null) {
                    totalFlagged += resourcesSummary.optLong("resourcesFlagged", 0);
                    totalProcessed += resourcesSummary.optLong("resourcesProcessed", 0);
                    totalSuppressed += resourcesSummary.optLong("resourcesSuppressed", 0);
                    totalIgnored += resourcesSummary.optLong("resourcesIgnored", 0);
                }

                // Build detailed row for warnings and errors
                if (STATUS_WARNING.equals(status) || STATUS_ERROR.equals(status)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    // Falls back to the raw id when the check was not recorded in checkNameMap.
                    String checkName = checkNameMap.getOrDefault(checkId, checkId);
                    row.put("CheckName", checkName);
                    row.put("CheckStatus", status);

                    int redResources = 0;
                    int yellowResources = 0;

                    // Fetch check result to get red/yellow resource counts
                    JSONObject checkResult = callDescribeTrustedAdvisorCheckResult(checkId);
                    if (checkResult != null) {
                        JSONArray flaggedResources = checkResult.optJSONArray("flaggedResources");
                        if (flaggedResources != null) {
                            for (int j = 0; j < flaggedResources.length(); j++) {
                                // getJSONObject throws on a non-object entry; the outer catch then
                                // drops the whole row, though this summary's status and resource
                                // totals were already counted.
                                JSONObject resource = flaggedResources.getJSONObject(j);
                                String resourceStatus = resource.optString("status", "");
                                // Only flagged resources whose status is "error" or "warning" are
                                // counted; any other status is ignored.
                                if (STATUS_ERROR.equals(resourceStatus)) {
                                    redResources++;
                                } else if (STATUS_WARNING.equals(resourceStatus)) {
                                    yellowResources++;
                                }
                            }
                        }
                    }

                    row.put("CheckRedResources", String.valueOf(redResources));
                    row.put("CheckYellowResources", String.valueOf(yellowResources));
                    // Without resourcesSummary the four resource columns are "0", so every row has
                    // all eight columns.
                    if (resourcesSummary != null) {
                        row.put("CheckFlaggedResources", String.valueOf(resourcesSummary.optLong("resourcesFlagged", 0)));
                        row.put("CheckProcessedResources", String.valueOf(resourcesSummary.optLong("resourcesProcessed", 0)));
                        row.put("CheckSuppressedResources", String.valueOf(resourcesSummary.optLong("resourcesSuppressed", 0)));
                        row.put("CheckIgnoredResources", String.valueOf(resourcesSummary.optLong("resourcesIgnored", 0)));
                    } else {
                        row.put("CheckFlaggedResources", "0");
                        row.put("CheckProcessedResources", "0");
                        row.put("CheckSuppressedResources", "0");
                        row.put("CheckIgnoredResources", "0");
                    }

                    // rowIndex advances only when a row is stored, so keys stay consecutive over
                    // warning and error checks and do not match the summary index. For [ok,
                    // warning, error] the rows are "0" and "1".
                    checkDetailsRows.put(String.valueOf(rowIndex++), row);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                        + "::processSummaries()::Error processing summary JSON::"
                        + e.getMessage());
            }
        }

        // Set config metrics
        configMetrics.put("RedChecks", String.valueOf(redChecks));
        configMetrics.put("YellowChecks", String.valueOf(yellowChecks));
        configMetrics.put("GreenChecks", String.valueOf(greenChecks));
        configMetrics.put("TotalChecks", String.valueOf(totalChecks));
        // Holds unknownChecks, which counts every status other than ok, warning and error.
        configMetrics.put("NotAvailableChecks", String.valueOf(unknownChecks));
        configMetrics.put("ResourcesFlagged", String.valueOf(totalFlagged));
        configMetrics.put("ResourcesProcessed", String.valueOf(totalProcessed));
        configMetrics.put("ResourcesSuppressed", String.valueOf(totalSuppressed));
        configMetrics.put("ResourcesIgnored", String.valueOf(totalIgnored));

        // Set tabular data (cap at 2500 rows)
        tabularMetrics.put("CheckDetails", checkDetailsRows.entrySet().stream()
                .limit(2500)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new)));
        // The table stored above keeps the first 2500 rows in insertion order; its merge function
        // never runs because row keys are unique. These headers list the same eight columns in the
        // order each row is built.
        Set<String> headers = new LinkedHashSet<>(Arrays.asList(
                "CheckName", "CheckStatus", "CheckRedResources", "CheckYellowResources",
                "CheckFlaggedResources", "CheckProcessedResources", "CheckSuppressedResources", "CheckIgnoredResources"
        ));
        // Headers are written even when no warning or error checks produced rows.
        tableHeaders.put("CheckDetails", headers);
    }

    /**
     * Calls DescribeTrustedAdvisorCheckResult for a single check and returns the result JSON.
     */
    private JSONObject callDescribeTrustedAdvisorCheckResult(String checkId) {
        SortedMap<String, String> headers = buildHeaders("DescribeTrustedAdvisorCheckResult");
        try {
            JSONObject payload = new JSONObject();
            // Asks for one check at a time; processSummaries calls this once for each warning or
            // error summary.
            payload.put("checkId", checkId);

            APIRequests apiRequests = new APIRequests(SERVICE_NAME, "POST", "/", headers, new TreeMap<>(), "/");
            apiRequests.setResponseType("application/json");
            apiRequests.setPayload(payload);

            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, DEFAULT_REGION, monitorProps);
            // Unlike the other two calls, failures here are only logged and never reach
            // errorBuilder, so the row is still built with zero resource counts.
            if (apiResponse == null) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                        + "::callDescribeTrustedAdvisorCheckResult()::No response for checkId::" + checkId);
                return null;
            }
            String responseBody = apiResponse.getProperty("response");
            if (StringUtils.isBlank(responseBody)) {
                String error = AWSUtil.parseErrorMessage(apiResponse);
                if (StringUtils.isNotBlank(error)) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                            + "::callDescribeTrustedAdvisorCheckResult()::API error::" + error);
                }
                return null;
            }
            JSONObject responseJson = new JSONObject(responseBody);
            // Returns only the "result" object, or null when it is missing.
            return responseJson.optJSONObject("result");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID
                    + "::callDescribeTrustedAdvisorCheckResult()::Exception for checkId::" + checkId
                    + "::" + e.getMessage());
            return null;
        }
    }

    // ===== Helper Methods =====

    /**
     * Sets all config metrics to "0" when no data is available.
     */
    private void setZeroMetrics() {
        // Writes the same nine keys that processSummaries fills; tabularMetrics and tableHeaders
        // are left untouched, so they keep whatever they held before.
        configMetrics.put("RedChecks", "0");
        configMetrics.put("YellowChecks", "0");
        configMetrics.put("GreenChecks", "0");
        configMetrics.put("TotalChecks", "0");
        configMetrics.put("NotAvailableChecks", "0");
        configMetrics.put("ResourcesFlagged", "0");
        configMetrics.put("ResourcesProcessed", "0");
        configMetrics.put("ResourcesSuppressed", "0");
        configMetrics.put("ResourcesIgnored", "0");
    }

    /**
     * Builds the header map for AWS Support API calls.
     */
    private static SortedMap<String, String> buildHeaders(String apiName) {
        // A TreeMap keeps the header names sorted by key.
        SortedMap<String, String> headers = new TreeMap<>();
        // Every request uses the JSON 1.1 content type, matching the JSON payload set on each
        // request.
        headers.put("content-type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", API_TARGET_PREFIX + apiName);
        return headers;
    }
}
