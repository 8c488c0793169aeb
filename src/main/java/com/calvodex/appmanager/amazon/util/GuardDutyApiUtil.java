/*
 * Wraps GuardDuty REST endpoints: each public method builds an APIRequests for one endpoint and
 * passes it to invoke, which calls AWSUtil.getResponseForAPI and yields the parsed JSON body, or
 * null on any failure. The paginated methods (listDetectors, getFindingsStatisticsGrouped,
 * listFindingIds) rebuild the request each page, carrying the previous page's nextToken, and stop
 * on a blank token, a failed call or the page cap. Results from pages fetched before a failure are
 * kept. Nothing is shared between calls; every request gets fresh header and parameter maps.
 * getFindings expands ids such as those listFindingIds returns into full finding objects, batch by
 * batch.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GuardDuty REST helpers built on {@link AWSUtil#getResponseForAPI(APIRequests, String, Properties)}.
 * This class encapsulates endpoint specifics (service name, HTTP method, URIs, request bodies,
 * pagination tokens) and uniform response parsing.
 */
public final class GuardDutyApiUtil {

    private static final String LOG_PREFIX = "GuardDutyApiUtil";
    /**
     * Passed as the first APIRequests argument on every request this class builds.
     */
    private static final String SERVICE_NAME = "guardduty";

    private static final String DETECTORS_URI      = "/detector";
    /**
     * The {0} in these templates is filled with the detector id through MessageFormat.format.
     */
    private static final String GET_DETECTOR_URI   = "/detector/{0}";
    private static final String STATISTICS_URI     = "/detector/{0}/findings/statistics";
    private static final String LIST_FINDINGS_URI  = "/detector/{0}/findings";
    private static final String GET_FINDINGS_URI   = "/detector/{0}/findings/get";

    /**
     * Sent as maxResults on each page; GET_FINDINGS_BATCH_SIZE instead sets how many ids go into
     * one GetFindings body.
     */
    private static final int LIST_DETECTORS_PAGE_SIZE = 50;
    private static final int STATISTICS_PAGE_SIZE     = 100;
    private static final int LIST_FINDINGS_PAGE_SIZE  = 50;
    private static final int GET_FINDINGS_BATCH_SIZE  = 50;

    /** Hard cap on pages fetched per paginated call. */
    static final int PAGINATION_SAFETY_CAP = 2000;

    /**
     * Used as query parameter keys by the GET ListDetectors call and as JSON body keys by the POST
     * calls.
     */
    private static final String REQ_MAX_RESULTS      = "maxResults";
    private static final String REQ_NEXT_TOKEN       = "nextToken";
    private static final String REQ_GROUP_BY         = "groupBy";
    private static final String REQ_FINDING_CRITERIA = "findingCriteria";
    private static final String REQ_DETECTOR_ID      = "detectorId";
    private static final String REQ_FINDING_IDS      = "findingIds";

    private static final String RESP_DETECTOR_IDS       = "detectorIds";
    private static final String RESP_NEXT_TOKEN         = "nextToken";
    private static final String RESP_FINDING_STATISTICS = "findingStatistics";
    private static final String RESP_FINDING_IDS        = "findingIds";
    private static final String RESP_FINDINGS           = "findings";

    /** Field names checked, in order, for the per-bucket count of a grouped statistics entry. */
    private static final String[] RESP_COUNT_FIELDS = {"totalFindings", "count"};

    public static final String GROUP_BY_FINDING_TYPE = "FINDING_TYPE";
    public static final String GROUP_BY_RESOURCE     = "RESOURCE";
    public static final String GROUP_BY_SEVERITY     = "SEVERITY";

    private GuardDutyApiUtil() {}

    /* ----------------------------------------------------------- Public API */

    /**
     * Lists every GuardDuty detector id in the given region. Returns an empty list when there are no
     * detectors or when an error occurs. See {@link #listDetectors(Properties, String, List)}
     * for a variant that distinguishes "API failed" from "no detectors".
     */
    public static List<String> listDetectors(Properties requestProps, String region) {
        // The success flag is dropped here, so a failed first call and an account with no
        // detectors both give an empty list.
        List<String> detectorIds = new ArrayList<>();
        listDetectors(requestProps, region, detectorIds);
        return detectorIds;
    }

    /**
     * Populates {@code detectorIds} with every GuardDuty detector id in the given region.
     *
     * @return {@code true} if at least one page was answered (even with zero detectors);
     *         {@code false} if the first API call failed.
     */
    public static boolean listDetectors(Properties requestProps, String region, List<String> detectorIds) {
        String nextToken = null;
        // Set true on the first answered page and never reset, so a later page failing still
        // returns true with the ids gathered so far.
        boolean requestSucceeded = false;
        int pageCount = 0;
        // A do-while so the first request is always sent without a token.
        do {
            // A fresh map each page, so only the current token is sent.
            SortedMap<String, String> queryParams = new TreeMap<>();
            queryParams.put(REQ_MAX_RESULTS, String.valueOf(LIST_DETECTORS_PAGE_SIZE));
            if (StringUtils.isNotBlank(nextToken)) {
                queryParams.put(REQ_NEXT_TOKEN, nextToken);
            }

            APIRequests request = new APIRequests(SERVICE_NAME, "GET", DETECTORS_URI, jsonHeaders(), queryParams, DETECTORS_URI);
            request.setResponseType("application/json");
            JSONObject response = invoke(request, region, requestProps, "ListDetectors");
            // Ends paging; ids already added to the caller's list stay there.
            if (response == null) {
                break;
            }
            requestSucceeded = true;
            JSONArray ids = response.optJSONArray(RESP_DETECTOR_IDS);
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    // A missing entry yields "", which the blank check then skips.
                    String id = ids.optString(i, "");
                    if (StringUtils.isNotBlank(id)) {
                        detectorIds.add(id);
                    }
                }
            }
            // A null default for a missing token makes the loop condition false and ends paging.
            nextToken = response.optString(RESP_NEXT_TOKEN, null);
        } while (StringUtils.isNotBlank(nextToken) && ++pageCount < PAGINATION_SAFETY_CAP);
        // pageCount is only incremented while a token is present, so it reaches the cap only when
        // a token was still left after the 2000th page.
        if (pageCount >= PAGINATION_SAFETY_CAP) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::listDetectors():: Hit pagination safety cap in region " + region
                    + "; detector list may be truncated.");
        }
        return requestSucceeded;
    }

    /**
     * Fetches the full detector resource.
     */
    public static JSONObject getDetector(Properties requestProps, String region, String detectorId) {
        String uri = MessageFormat.format(GET_DETECTOR_URI, detectorId);
        // GetDetector has no query parameters; the same uri is given for both path arguments.
        APIRequests request = new APIRequests(SERVICE_NAME, "GET", uri, jsonHeaders(), new TreeMap<>(), uri);
        request.setResponseType("application/json");
        // Null means the call failed; a blank body gives an empty JSONObject instead.
        return invoke(request, region, requestProps, "GetDetector");
    }

    /**
     * Calls GetFindingsStatistics for the given detector, group-by field, and finding criteria.
     * Returns the findingStatistics object's grouped array flattened to a list of JSONObjects.
     *
     * @param findingCriteria optional criteria; may be {@code null}.
     */
    public static List<JSONObject> getFindingsStatisticsGrouped(Properties requestProps, String region,
                                                                String detectorId, String groupBy,
                                                                JSONObject findingCriteria) {
        List<JSONObject> groupedItems = new ArrayList<>();
        String uri = MessageFormat.format(STATISTICS_URI, detectorId);
        String nextToken = null;
        int pageCount = 0;
        do {
            // The body is rebuilt each page so the token from the last response replaces the
            // earlier one.
            JSONObject payload = new JSONObject();
            payload.put(REQ_GROUP_BY, groupBy);
            // Put as a JSON number here, whereas ListDetectors sends it as a query string.
            payload.put(REQ_MAX_RESULTS, STATISTICS_PAGE_SIZE);
            if (findingCriteria != null) {
                payload.put(REQ_FINDING_CRITERIA, findingCriteria);
            }
            if (StringUtils.isNotBlank(nextToken)) {
                payload.put(REQ_NEXT_TOKEN, nextToken);
            }

            APIRequests request = new APIRequests(SERVICE_NAME, "POST", uri, jsonHeaders(), new TreeMap<>(), uri);
            request.setResponseType("application/json");
            request.setPayload(payload);
            // The groupBy value is appended only to label log lines.
            JSONObject response = invoke(request, region, requestProps, "GetFindingsStatistics(" + groupBy + ")");
            // Stops paging but keeps buckets gathered from earlier pages.
            if (response == null) {
                break;
            }
            JSONObject regionStats = response.optJSONObject(RESP_FINDING_STATISTICS);
            // Whichever array is found first under findingStatistics is read as the grouped
            // buckets; if several keys hold arrays, the one chosen follows the object's key
            // iteration order.
            JSONArray grouped = firstArrayValue(regionStats);
            if (grouped != null) {
                for (int i = 0; i < grouped.length(); i++) {
                    JSONObject item = grouped.optJSONObject(i);
                    if (item != null) {
                        groupedItems.add(item);
                    }
                }
            }
            // Paging stops when the response has no nextToken or it is blank.
            nextToken = response.optString(RESP_NEXT_TOKEN, null);
        } while (StringUtils.isNotBlank(nextToken) && ++pageCount < PAGINATION_SAFETY_CAP);
        if (pageCount >= PAGINATION_SAFETY_CAP) {
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::getFindingsStatisticsGrouped():: Hit pagination safety cap for detector "
                    + detectorId + " groupBy=" + groupBy + ".");
        }
        return groupedItems;
    }

    /**
     * Lists finding IDs matching the criteria, capped by {@code cap}. Stops as soon as the cap is reached.
     */
    public static List<String> listFindingIds(Properties requestProps, String region, String detectorId,
                                              JSONObject findingCriteria, int cap) {
        List<String> findingIds = new ArrayList<>();
        String uri = MessageFormat.format(LIST_FINDINGS_URI, detectorId);
        String nextToken = null;
        int pageCount = 0;
        do {
            JSONObject payload = new JSONObject();
            payload.put(REQ_MAX_RESULTS, LIST_FINDINGS_PAGE_SIZE);
            if (findingCriteria != null) {
                payload.put(REQ_FINDING_CRITERIA, findingCriteria);
            }
            if (StringUtils.isNotBlank(nextToken)) {
                payload.put(REQ_NEXT_TOKEN, nextToken);
            }

            APIRequests request = new APIRequests(SERVICE_NAME, "POST", uri, jsonHeaders(), new TreeMap<>(), uri);
            request.setResponseType("application/json");
            request.setPayload(payload);
            JSONObject response = invoke(request, region, requestProps, "ListFindings");
            if (response == null) {
                break;
            }
            JSONArray ids = response.optJSONArray(RESP_FINDING_IDS);
            if (ids != null) {
                // The cap is checked per id, so a page can be cut short: with cap 70, page one
                // adds 50, page two adds 20 and the loop condition then sends no third request.
                // With cap 0 the first request is still sent but nothing is added.
                for (int i = 0; i < ids.length() && findingIds.size() < cap; i++) {
                    String id = ids.optString(i, "");
                    if (StringUtils.isNotBlank(id)) {
                        findingIds.add(id);
                    }
                }
            }
            nextToken = response.optString(RESP_NEXT_TOKEN, null);
        } while (StringUtils.isNotBlank(nextToken) && findingIds.size() < cap && ++pageCount < PAGINATION_SAFETY_CAP);
        return findingIds;
    }

    /**
     * Fetches full finding details for the given IDs in batches of {@link #GET_FINDINGS_BATCH_SIZE}.
     */
    public static List<JSONObject> getFindings(Properties requestProps, String region, String detectorId,
                                               List<String> findingIds) {
        List<JSONObject> findings = new ArrayList<>();
        // No request is made for a null or empty id list.
        if (findingIds == null || findingIds.isEmpty()) {
            return findings;
        }
        String uri = MessageFormat.format(GET_FINDINGS_URI, detectorId);
        // Splits the ids into consecutive slices; 120 ids give slices [0,50), [50,100) and
        // [100,120), three requests.
        for (int start = 0; start < findingIds.size(); start += GET_FINDINGS_BATCH_SIZE) {
            int end = Math.min(start + GET_FINDINGS_BATCH_SIZE, findingIds.size());
            List<String> batch = findingIds.subList(start, end);
            // Each batch has its own try, so an exception in one batch is logged and the remaining
            // batches still run; a failed batch just contributes no findings.
            try {
                JSONObject payload = new JSONObject();
                payload.put(REQ_DETECTOR_ID, detectorId);
                payload.put(REQ_FINDING_IDS, new JSONArray(batch));

                APIRequests request = new APIRequests(SERVICE_NAME, "POST", uri, jsonHeaders(), new TreeMap<>(), uri);
                request.setResponseType("application/json");
                request.setPayload(payload);
                JSONObject response = invoke(request, region, requestProps, "GetFindings");
                // A null response from invoke is treated like a response with no findings array.
                JSONArray items = response != null ? response.optJSONArray(RESP_FINDINGS) : null;
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject finding = items.optJSONObject(i);
                        if (finding != null) {
                            findings.add(finding);
                        }
                    }
                }
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::getFindings():: Error fetching batch for detector "
                        + detectorId + " - " + e.getMessage());
            }
        }
        return findings;
    }

    /* -------------------------------------------------------- Helper utils */

    /**
     * Pulls the per-bucket count out of a grouped statistics entry, trying the known count field names in order.
     *
     * @return the parsed count, or {@code 0L} if no recognised field is present.
     */
    public static long extractCount(JSONObject groupedItem) {
        // A null item counts as zero rather than throwing.
        if (groupedItem == null) {
            return 0L;
        }
        // The first field present wins even if a later one also exists:
        // {"totalFindings":3,"count":5} gives 3.
        for (String field : RESP_COUNT_FIELDS) {
            if (groupedItem.has(field)) {
                return groupedItem.optLong(field, 0L);
            }
        }
        return 0L;
    }

    /**
     * Returns null on failure and a JSONObject otherwise; callers use null to stop paging or to
     * skip a batch.
     */
    private static JSONObject invoke(APIRequests request, String region, Properties props, String operation) {
        try {
            // Success is judged only by the returned properties holding a "response" key;
            // otherwise the error text from AWSUtil.parseErrorMessage is logged.
            Properties apiResponse = AWSUtil.getResponseForAPI(request, region, props);
            if (apiResponse != null && apiResponse.containsKey("response")) {
                String body = apiResponse.getProperty("response");
                // A blank body becomes an empty object, so callers see a success with no data
                // rather than a failure.
                return StringUtils.isNotBlank(body) ? APIRequests.getResponseAsJSONObject(body) : new JSONObject();
            }
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::invoke():: " + operation + " failed in region " + region
                    + ". Error - " + AWSUtil.parseErrorMessage(apiResponse));
        } catch (Exception e) {
            // Exceptions are logged at debug level and fall through to the null return.
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::invoke():: " + operation + " threw in region " + region
                    + " - " + e.getMessage());
        }
        return null;
    }

    /**
     * A new map per call, so one request's headers never leak into another.
     */
    private static SortedMap<String, String> jsonHeaders() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Returns the first nested array found among the container's values, or {@code null} if none exists.
     */
    private static JSONArray firstArrayValue(JSONObject container) {
        // No statistics object means no buckets.
        if (container == null) {
            return null;
        }
        // Non-array values are skipped; the loop returns on the first key whose value is an array.
        for (String key : container.keySet()) {
            JSONArray array = container.optJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        return null;
    }
}
