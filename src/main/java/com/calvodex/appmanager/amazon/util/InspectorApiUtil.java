package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the Amazon Inspector (inspector2) findings API calls used during discovery:
 * the existence probe ({@code ListFindings} + {@code maxResults=1}), the per-finding-type
 * aggregation ({@code ListFindingAggregations} + {@code findingTypeAggregation}) and a bounded
 * {@code ListFindings} enumeration.
 *
 * <p>API + JSON only; callers decide what to do with the results.
 */
public final class InspectorApiUtil {

    private static final String LOG_PREFIX = "InspectorApiUtil";

    private static final String SERVICE_NAME = "inspector2";
    private static final String LIST_FINDINGS_URI = "/findings/list";
    private static final String AGGREGATION_URI = "/findings/aggregation/list";

    private static final int PAGE_SIZE = 100;
    private static final int EXISTENCE_PAGE_SIZE = 1;
    /** Upper bound on the number of pages fetched by a single enumeration. */
    static final int PAGINATION_SAFETY_CAP = 2000;

    private static final String REQ_MAX_RESULTS = "maxResults";
    private static final String REQ_NEXT_TOKEN = "nextToken";
    private static final String REQ_FILTER_CRITERIA = "filterCriteria";
    private static final String REQ_SORT_CRITERIA = "sortCriteria";
    private static final String REQ_AGGREGATION_TYPE = "aggregationType";
    private static final String REQ_AGGREGATION_REQUEST = "aggregationRequest";
    private static final String REQ_ACCOUNT_IDS = "accountIds";
    private static final String REQ_FINDING_TYPE_AGGREGATION = "findingTypeAggregation";
    private static final String REQ_FINDING_TYPE = "findingType";
    private static final String REQ_FINDING_STATUS = "findingStatus";
    private static final String REQ_RESOURCE_TYPE = "resourceType";
    private static final String REQ_AWS_ACCOUNT_ID = "awsAccountId";
    private static final String REQ_COMPARISON = "comparison";
    private static final String REQ_VALUE = "value";
    private static final String REQ_FIELD = "field";
    private static final String REQ_SORT_ORDER = "sortOrder";

    private static final String COMPARISON_EQUALS = "EQUALS";
    private static final String FINDING_STATUS_ACTIVE = "ACTIVE";
    private static final String AGGREGATION_TYPE_FINDING_TYPE = "FINDING_TYPE";
    private static final String SORT_FIELD_SEVERITY = "SEVERITY";
    private static final String SORT_ORDER_DESC = "DESC";

    private static final String RESP_FINDINGS = "findings";
    private static final String RESP_RESPONSES = "responses";
    private static final String RESP_NEXT_TOKEN = "nextToken";

    /**
     * Outcome of an Inspector request. {@link #EMPTY} is a verified, error-free zero;
     * {@link #ERROR} means the request failed or was skipped, so a zero cannot be proven.
     */
    public enum Existence {
        FOUND,
        EMPTY,
        ERROR
    }

    private InspectorApiUtil() {
    }

    /**
     * Existence probe: returns whether the given finding type currently has at least one ACTIVE finding
     * in the account. {@code maxResults=1} - this never enumerates.
     */
    public static Existence findingsExist(Properties props, String region, String findingType) {
        if (isAccountIdUnavailable(props, region, "findingsExist(" + findingType + ")")) {
            // ERROR rather than EMPTY so discovery keeps the finding type instead of treating a
            // skipped request as proof of no findings.
            return Existence.ERROR; // not verified - no request is sent without an account scope
        }
        JSONObject payload = new JSONObject();
        // No resource-type scope here, so the probe matches any resource of this finding type.
        payload.put(REQ_FILTER_CRITERIA, buildFilterCriteria(props, findingType, null));
        // One result is enough to tell FOUND from EMPTY, so the probe costs a single small page
        // per region.
        payload.put(REQ_MAX_RESULTS, EXISTENCE_PAGE_SIZE);

        JSONObject response = invoke(newRequest(LIST_FINDINGS_URI, payload),
                region, props, "ListFindings(existence," + findingType + ")");
        if (response == null) {
            return Existence.ERROR;
        }
        JSONArray findings = response.optJSONArray(RESP_FINDINGS);
        // A present but empty findings array and an absent array both count as a verified zero,
        // because the request itself succeeded.
        return findings != null && !findings.isEmpty() ? Existence.FOUND : Existence.EMPTY;
    }

    /**
     * Per-finding-type aggregation: appends one {@code findingTypeAggregation} object per aggregated
     * entry to {@code aggregations}, optionally scoped to a resource type.
     *
     * @return {@link Existence#FOUND} if this call appended at least one aggregation, {@link Existence#EMPTY}
     *         if a verified, error-free call appended none, or {@link Existence#ERROR} on a failed call.
     */
    public static Existence getFindingTypeAggregations(Properties props, String region, String findingType,
                                                       String resourceType, List<JSONObject> aggregations) {
        // Taken before the early return so FOUND/EMPTY reflect only what this call appended, not
        // entries a caller passed in from earlier calls on the same list.
        int countBefore = aggregations.size();
        if (isAccountIdUnavailable(props, region, "getFindingTypeAggregations(" + findingType + ")")) {
            return Existence.ERROR; // not verified - no request is sent without an account scope
        }
        JSONObject findingTypeAggregation = new JSONObject();
        findingTypeAggregation.put(REQ_FINDING_TYPE, findingType);
        if (StringUtils.isNotBlank(resourceType)) {
            findingTypeAggregation.put(REQ_RESOURCE_TYPE, resourceType);
        }
        JSONObject aggregationRequest = new JSONObject();
        aggregationRequest.put(REQ_FINDING_TYPE_AGGREGATION, findingTypeAggregation);

        JSONObject payload = new JSONObject();
        payload.put(REQ_AGGREGATION_TYPE, AGGREGATION_TYPE_FINDING_TYPE);
        payload.put(REQ_AGGREGATION_REQUEST, aggregationRequest);
        // Scope the aggregation to the monitored account.
        JSONArray accountIds = accountIdFilter(props);
        if (accountIds != null) {
            payload.put(REQ_ACCOUNT_IDS, accountIds);
        }

        String operation = "ListFindingAggregations(" + findingType
                + (StringUtils.isNotBlank(resourceType) ? "," + resourceType : "") + ")";
        JSONObject response = invoke(newRequest(AGGREGATION_URI, payload), region, props, operation);
        if (response == null) {
            return Existence.ERROR;
        }
        JSONArray responses = response.optJSONArray(RESP_RESPONSES);
        for (int i = 0; responses != null && i < responses.length(); i++) {
            JSONObject entry = responses.optJSONObject(i);
            // Entries without a findingTypeAggregation object are skipped silently and do not
            // count toward FOUND.
            JSONObject aggregation = entry != null ? entry.optJSONObject("findingTypeAggregation") : null;
            if (aggregation != null) {
                aggregations.add(aggregation);
            }
        }
        return aggregations.size() > countBefore ? Existence.FOUND : Existence.EMPTY;
    }

    /**
     * Bounded enumeration of ACTIVE findings of a finding type (optionally scoped to a resource type),
     * sorted by severity descending and collected up to {@code cap} entries.
     */
    public static List<JSONObject> listFindings(Properties props, String region, String findingType,
                                                String resourceType, int cap) {
        List<JSONObject> findings = new ArrayList<>();
        if (isAccountIdUnavailable(props, region, "listFindings(" + findingType + "," + resourceType + ")")) {
            // Returns an empty list, which callers cannot tell apart from a verified zero; only
            // findingsExist and getFindingTypeAggregations report ERROR for this case.
            return findings; // not verified - do not discover on an unscoped request
        }
        String nextToken = null;
        int pages = 0;
        // Built once and reused on every page so the sort order stays the same while paging with
        // nextToken.
        JSONObject sortCriteria = new JSONObject();
        sortCriteria.put(REQ_FIELD, SORT_FIELD_SEVERITY);
        sortCriteria.put(REQ_SORT_ORDER, SORT_ORDER_DESC);
        do {
            JSONObject payload = new JSONObject();
            // Filter criteria are rebuilt each page with identical inputs, so every page asks for
            // the same result set the token refers to.
            payload.put(REQ_FILTER_CRITERIA, buildFilterCriteria(props, findingType, resourceType));
            payload.put(REQ_SORT_CRITERIA, sortCriteria);
            payload.put(REQ_MAX_RESULTS, PAGE_SIZE);
            if (StringUtils.isNotBlank(nextToken)) {
                payload.put(REQ_NEXT_TOKEN, nextToken);
            }
            JSONObject response = invoke(newRequest(LIST_FINDINGS_URI, payload), region, props,
                    "ListFindings(" + findingType + "," + resourceType + ")");
            if (response == null) {
                break;
            }
            JSONArray page = response.optJSONArray(RESP_FINDINGS);
            // The cap is checked per item, so a 100-item page can be cut short; with cap=150 the
            // second page contributes only 50 entries and the loop then stops on the size check.
            for (int i = 0; page != null && i < page.length() && findings.size() < cap; i++) {
                JSONObject finding = page.optJSONObject(i);
                if (finding != null) {
                    findings.add(finding);
                }
            }
            // A missing or blank token ends the loop; the condition below checks blank, so an
            // empty-string token stops paging the same as an absent one.
            nextToken = response.optString(RESP_NEXT_TOKEN, null);
        } while (StringUtils.isNotBlank(nextToken)
                && findings.size() < cap
                && ++pages < PAGINATION_SAFETY_CAP);
        // pages counts completed fetches after the first, so reaching the cap means 2000 requests
        // were made and a further token was still pending; the list may then hold fewer than cap
        // entries.
        if (pages >= PAGINATION_SAFETY_CAP) {
            AMLog.logCloudMonitorInfo("InspectorApiUtil::listFindings():: Hit pagination safety cap in region "
                    + region + " for " + findingType + "/" + resourceType + "; finding list may be truncated.");
        }
        return findings;
    }

    private static JSONObject buildFilterCriteria(Properties props, String findingType, String resourceType) {
        JSONObject filterCriteria = new JSONObject();
        filterCriteria.put(REQ_FINDING_TYPE, equalsFilter(findingType));
        filterCriteria.put(REQ_FINDING_STATUS, equalsFilter(FINDING_STATUS_ACTIVE));
        if (StringUtils.isNotBlank(resourceType)) {
            filterCriteria.put(REQ_RESOURCE_TYPE, equalsFilter(resourceType));
        }
        JSONArray accountIds = accountIdFilter(props);
        if (accountIds != null) {
            filterCriteria.put(REQ_AWS_ACCOUNT_ID, accountIds);
        }
        return filterCriteria;
    }

    /**
     * Account-scope filter built from the AwsAccountId property; null when the property is missing or blank.
     */
    private static JSONArray accountIdFilter(Properties props) {
        String accountId = props != null ? props.getProperty("AwsAccountId") : null;
        if (StringUtils.isBlank(accountId)) {
            return null;
        }
        // Trimmed so surrounding whitespace in the property does not end up in the filter value.
        return equalsFilter(accountId.trim());
    }

    // Shared fail-closed precondition: requests are skipped when no account scope is available.
    private static boolean isAccountIdUnavailable(Properties props, String region, String operation) {
        // Same property read as accountIdFilter; keeping both on the same blank check means a
        // request that passes this guard always carries the account filter.
        String accountId = props != null ? props.getProperty("AwsAccountId") : null;
        if (StringUtils.isBlank(accountId)) {
            AMLog.logCloudMonitorInfo("InspectorApiUtil::" + operation + ":: AwsAccountId unavailable in region "
                    + region + "; skipping Inspector request to avoid unscoped delegated-admin results.");
            return true;
        }
        return false;
    }

    /** Builds an EQUALS filter list ([{comparison="EQUALS", value}]) used by every Inspector field. */
    private static JSONArray equalsFilter(String value) {
        JSONObject filter = new JSONObject();
        filter.put(REQ_COMPARISON, COMPARISON_EQUALS);
        filter.put(REQ_VALUE, value);
        return new JSONArray().put(filter);
    }

    private static APIRequests newRequest(String uri, JSONObject payload) {
        APIRequests request = new APIRequests(SERVICE_NAME,
                "POST",
                uri,
                jsonHeaders(),
                new TreeMap<String, String>(),
                uri);
        request.setResponseType("application/json");
        request.setPayload(payload);
        return request;
    }

    /** Executes the signed request and returns the parsed JSON body, null on failure. */
    private static JSONObject invoke(APIRequests request, String region, Properties props, String operation) {
        try {
            Properties apiResponse = AWSUtil.getResponseForAPI(request, region, props);
            if (apiResponse != null && apiResponse.containsKey("response")) {
                String body = apiResponse.getProperty("response");
                // A successful call with a blank body yields an empty object rather than null, so
                // callers read it as success with no findings (EMPTY), not as a failure.
                return StringUtils.isNotBlank(body) ? APIRequests.getResponseAsJSONObject(body) : new JSONObject();
            }
            AMLog.logCloudMonitorInfo(LOG_PREFIX + "::invoke():: " + operation + " failed in region " + region
                    + ". Error - " + AWSUtil.parseErrorMessage(apiResponse));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::invoke():: " + operation + " threw in region " + region
                    + " - " + e.getMessage());
        }
        // Reached both on a non-success response and on any thrown exception; null is the single
        // failure signal every caller maps to ERROR or to stopping pagination.
        return null;
    }

    private static SortedMap<String, String> jsonHeaders() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
