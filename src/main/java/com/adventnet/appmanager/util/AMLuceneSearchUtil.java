/*
 * Runs application-log searches over a Lucene index and shapes the results into maps for the web
 * client. A request enters through getRawAppData, which opens a fresh request context, builds the
 * column list from the log-type properties and strips include, exclude and limit clauses from the
 * query. It then returns a column header (page 0 of a plain search), runs an aggregation through
 * AggregationDemo, or pages a plain search through getSearchResultList and getSearchResults.
 * Parsing, query rewriting and result formatting go to ApplogQueryParser, ApplogQueryHelper and
 * ApplogResultFormatter, and many public methods here simply pass through to them. Per-request
 * state (column list, the caller's paging userdata, the Lucene constraint array) lives in the
 * ApplogSearchContext held by REQUEST_CTX, and most failures come back as maps carrying error
 * codes 1501 to 1505.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.AggregationDemo;
import com.adventnet.logsearch.search.AggregationQueryParser;
import com.adventnet.logsearch.search.CombinedCriteria;
import com.adventnet.logsearch.search.CombinedResult;
import com.adventnet.logsearch.search.CombinedSearchHandler;
import com.adventnet.logsearch.search.Constraint;
import com.adventnet.logsearch.search.LongConstraint;
import com.adventnet.logsearch.search.LuceneCriteria;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AMLuceneSearchUtil {

    /**
     * Shared index API handle; setAPMAppLogType is called on it before each aggregation and each
     * plain search to point it at the requested log type.
     */
    private LogIndexingAPI indexingAPI = LogIndexingAPI.getInstance();

    /**
     * Lazily created single instance, assigned only inside the synchronized getInstance.
     */
    private static AMLuceneSearchUtil searchUtil = null;

    /**
     * Shortcut to the current request's context; the column list, userdata map and constraint
     * array read through it are whatever was placed in the context installed by one of the public
     * entry points.
     */
    private static ApplogSearchContext ctx() {
        return ApplogSearchContext.ctx();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AMLuceneSearchUtil getInstance() {
        if (searchUtil == null) {
            searchUtil = new AMLuceneSearchUtil();
        }
        return searchUtil;
    }

    /**
     * Main entry point: it always installs a brand-new context, replacing any one already present,
     * so column lists and userdata from another request are not seen; the finally block removes it
     * even when the search throws.
     */
    public HashMap getRawAppData(String srchStr, int page, int rows, Boolean needColNames, JSONObject userdata, long startTime, long endTime, Properties prop) throws IOException {
        ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        try {
            return getRawAppDataInternal(srchStr, page, rows, needColNames, userdata, startTime, endTime, prop);
        } finally {
            ApplogSearchContext.REQUEST_CTX.remove();
        }
    }

    /**
     * Delegates trend computation to ApplogTrendService, passing this instance along, and logs the
     * elapsed time whether the call returns or throws.
     */
    public Map getAppTrendData(String srchStr, long startTime, long endTime, Properties prop) throws IOException {
        long start = System.currentTimeMillis();
        try {
            return ApplogTrendService.getInstance().getAppTrendData(srchStr, startTime, endTime, prop, this);
        } finally {
            AMLog.logApplogAgentInfo("getAppTrendData: elapsed=" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Pages a plain, non-aggregation search: converts the user query to Lucene syntax, turns the
     * 1-based page into a row offset, runs the search and adds page, record and page-count
     * entries. It reuses a caller's context when one exists, because the column list and paging
     * userdata that getSearchResultsInternal reads were placed there by getRawAppDataInternal.
     */
    public HashMap getSearchResultList(String input, int page, int rows, String logType, long startTime, long endTime) throws IOException {
        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) {
            ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        }
        long methodStart = System.currentTimeMillis();
        try {
            long convertStart = System.currentTimeMillis();
            String searchQuery;
            try {
                // Conversion runs inside the same context as the search below, so the constraint
                // array that getSearchResultsInternal requires is looked up in that context; a
                // rejected query becomes error 1502 instead of an exception.
                searchQuery = convertQuery(input, logType);
            } catch (IllegalArgumentException invalidQuery) {
                AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: invalid query rejected: " + invalidQuery.getMessage() + " | query=" + input);
                return buildErrorResponse(page, 1502, invalidQuery.getMessage());
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: convertQuery time taken: " + (System.currentTimeMillis() - convertStart) + " ms");
            int range = rows;
            // Example: page 3 with 25 rows gives frmIndex 50; page 1 gives 0, which
            // getSearchResultsInternal treats as the first page and starts from fresh cursors.
            int frmIndex = (page - 1) * range;
            long searchStart = System.currentTimeMillis();
            HashMap resultMap = getSearchResults(searchQuery, range, logType, frmIndex, startTime, endTime);
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: getSearchResults time taken: " + (System.currentTimeMillis() - searchStart) + " ms");
            if (resultMap == null) {
                AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: Search result map null for: " + searchQuery);
                return null;
            }
            Long totalRecords = (Long) resultMap.get("TotalRecords");
            resultMap.put("page", String.valueOf(page));
            resultMap.put("records", String.valueOf(totalRecords));
            // Ceiling division: 101 records at 25 per page gives 4 full pages plus 1 partial, so
            // 5; zero rows or a missing count yields 0 instead of dividing by zero.
            long totalPages = range > 0 && totalRecords != null ?
                    (totalRecords / range) + (totalRecords % range > 0 ? 1 : 0) : 0;
            resultMap.put("total", totalPages);
            return resultMap;
        } finally {
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: Total time taken: " + (System.currentTimeMillis() - methodStart) + " ms | query=" + input);
            // Only the call that created the context removes it, so a nested call from
            // getRawAppDataInternal leaves the outer request's context in place.
            if (ownCtx) {
                ApplogSearchContext.REQUEST_CTX.remove();
            }
        }
    }

    /**
     * Same create-if-absent context rule as getSearchResultList; the timing log in finally runs
     * even when the internal search fails.
     */
    public HashMap getSearchResults(String searchQuery, int range, String type, int fromIndex, long startTime, long endTime) {
        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) {
            ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        }
        long start = System.currentTimeMillis();
        try {
            return getSearchResultsInternal(searchQuery, range, type, fromIndex, startTime, endTime);
        } finally {
            long timeTaken = System.currentTimeMillis() - start;
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResults: Time taken: " + timeTaken + " ms | type=" + type + " | query=" + searchQuery);
            if (ownCtx) {
                ApplogSearchContext.REQUEST_CTX.remove();
            }
        }
    }

    public static HashMap getSearchResultDetails(String query, HashMap resultMap) {
        return ApplogResultFormatter.getSearchResultDetails(query, resultMap);
    }

    /**
     * Gives callers outside a request a context during conversion; when the context is created
     * here it is removed on return, so anything conversion stored in it is discarded.
     */
    public String convertQuery(String input, String logType) throws IOException {
        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) {
            ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        }
        try {
            return ApplogQueryParser.getInstance().convertQuery(input, logType);
        } finally {
            if (ownCtx) {
                ApplogSearchContext.REQUEST_CTX.remove();
            }
        }
    }

    public static String replaceLogType(String query, String newValue) {
        return ApplogQueryHelper.replaceLogType(query, newValue);
    }

    public static String fixAggregationFieldCase(String query, List<String> columnList) {
        return ApplogQueryHelper.fixAggregationFieldCase(query, columnList);
    }

    public static List<String> extractScalarAggregations(String query) {
        return ApplogQueryHelper.extractScalarAggregations(query);
    }

    public static boolean hasTimeslice(String query) {
        return ApplogQueryHelper.hasTimeslice(query);
    }

    public static boolean hasGroupBy(String query) {
        return ApplogQueryHelper.hasGroupBy(query);
    }

    public static String stripAggregationFunctions(String query) {
        return ApplogQueryHelper.stripAggregationFunctions(query);
    }

    public static int extractLimit(String query) {
        return ApplogQueryHelper.extractLimit(query);
    }

    public static String stripLimit(String query) {
        return ApplogQueryHelper.stripLimit(query);
    }

    public static String stripInclude(String query) {
        return ApplogQueryHelper.stripInclude(query);
    }

    public static String stripExclude(String query) {
        return ApplogQueryHelper.stripExclude(query);
    }

    public static String getTimeSlicePattern(Long startTime, Long endTime) {
        return ApplogQueryHelper.getTimeSlicePattern(startTime, endTime);
    }

    public static String detectWidgetType(String query) {
        return ApplogResultFormatter.detectWidgetType(query);
    }

    public static void applyIncludeProjection(HashMap resultMap, List<String> includeFields, List<String> allColumns) {
        ApplogResultFormatter.applyIncludeProjection(resultMap, includeFields, allColumns);
    }

    public static void applyExcludeProjection(HashMap resultMap, List<String> excludeFields, List<String> allColumns) {
        ApplogResultFormatter.applyExcludeProjection(resultMap, excludeFields, allColumns);
    }

    /**
     * Resolves include fields against the current context's column list, so it gives meaningful
     * results only after setFieldColumnList has run in the same context; the same holds for
     * extractExcludeFields and getFieldName.
     */
    public List<String> extractIncludeFields(String query) {
        return ApplogQueryHelper.extractIncludeFields(query, ctx().columnList);
    }

    public List<String> extractExcludeFields(String query) {
        return ApplogQueryHelper.extractExcludeFields(query, ctx().columnList);
    }

    public List<String> tokenize(String input) {
        return ApplogQueryParser.getInstance().tokenize(input);
    }

    public Constraint parseTokens(List<String> tokens, String logType) throws IOException {
        return ApplogQueryParser.getInstance().parseTokens(tokens, logType);
    }

    public Constraint parseCondition(String token, int i) throws IOException {
        return ApplogQueryParser.getInstance().parseCondition(token, i);
    }

    public String getFieldName(String field) {
        return ApplogQueryHelper.resolveFieldName(field, ctx().columnList);
    }

    /**
     * Core of getRawAppData. Order matters: the column list is built first because field
     * resolution, include/exclude extraction and header building all read it, and each later
     * rewrite of srchStr works on the output of the step before it.
     */
    private HashMap getRawAppDataInternal(String srchStr, int page, int rows, Boolean needColNames, JSONObject userdata, long startTime, long endTime, Properties prop) throws IOException {
        AMLog.logApplogAgent("AMLuceneSearchUtil:: getRawAppData srchStr=" + srchStr);
        setFieldColumnList(prop);
        // A missing or blank logtype cannot select an index, so the request ends with error 1504
        // before any query rewriting.
        String logType = (String) prop.get("logtype");
        if (logType == null || logType.trim().isEmpty()) {
            AMLog.logApplogAgentErr("AMLuceneSearchUtil:: getRawAppDataInternal: logtype missing from prop", null);
            return buildErrorResponse(page, 1504, null);
        }
        AMLog.logApplogAgent("AMLuceneSearchUtil:: logType=" + logType + " columnList.size=" + (ctx().columnList != null ? ctx().columnList.size() : 0));
        // The request's log type is substituted into the query before field-case fixing, so every
        // later step sees the final text.
        srchStr = ApplogQueryHelper.replaceLogType(srchStr, logType);
        srchStr = ApplogQueryHelper.fixAggregationFieldCase(srchStr, ctx().columnList);
        // Include fields are extracted before the include clause is stripped, then exclude
        // likewise; stripping first would lose the field lists.
        List<String> includeFields = ApplogQueryHelper.extractIncludeFields(srchStr, ctx().columnList);
        srchStr = ApplogQueryHelper.stripInclude(srchStr);
        List<String> excludeFields = ApplogQueryHelper.extractExcludeFields(srchStr, ctx().columnList);
        srchStr = ApplogQueryHelper.stripExclude(srchStr);
        if (!includeFields.isEmpty()) {
            AMLog.logApplogAgent("AMLuceneSearchUtil:: include: " + includeFields);
        }
        if (!excludeFields.isEmpty()) {
            AMLog.logApplogAgent("AMLuceneSearchUtil:: exclude: " + excludeFields);
        }
        // The limit is read and then removed from the filter text, while srchStrWithLimit keeps it
        // because the aggregation engine and the aggregation error responses are given the query
        // with the limit still present.
        int limitValue = ApplogQueryHelper.extractLimit(srchStr);
        String srchStrWithLimit = srchStr;
        srchStr = ApplogQueryHelper.stripLimit(srchStr);
        String strippedCheck = ApplogQueryHelper.stripAggregationFunctions(srchStr);
        // A query is treated as an aggregation exactly when stripping aggregation functions
        // changes its text.
        boolean hasAggregation = !strippedCheck.equals(srchStr);
        HashMap resultMap = new HashMap();
        // Page 0 of a plain search returns only column headers and runs no search; aggregations
        // run on every page, including page 0.
        if (page == 0 && !hasAggregation) {
            resultMap = buildHeaderResponse(includeFields, excludeFields, resultMap);
        } else {
            long queryStartTime = System.currentTimeMillis();
            int originalRows = rows;
            boolean limitExhaustedForThisPage = false;
            // Caps rows so the pages together never pass the limit. Example: limit 60 with 25
            // rows: page 3 has already fetched 50 and asks for 10; page 4 has fetched 75,
            // remaining is -15, so it asks for none and is marked exhausted. Aggregations skip
            // this because their limit travels inside the query.
            if (limitValue > 0 && !hasAggregation) {
                // Pages below 1 are counted as page 1 so alreadyFetched is never negative.
                int effectivePage = Math.max(page, 1);
                int alreadyFetched = (effectivePage - 1) * originalRows;
                int remaining = limitValue - alreadyFetched;
                if (remaining <= 0) {
                    rows = 0;
                    limitExhaustedForThisPage = true;
                } else {
                    rows = Math.min(originalRows, remaining);
                }
                AMLog.logApplogAgent("AMLuceneSearchUtil:: limit=" + limitValue + " page=" + effectivePage + " originalRows=" + originalRows + " alreadyFetched=" + alreadyFetched + " -> effectiveRows(this page)=" + rows);
            }
            if (hasAggregation) {
                try {
                    indexingAPI.setAPMAppLogType(logType, "search");
                    // The filter is the query without its aggregation functions, converted to
                    // Lucene syntax; a parse failure throws IllegalArgumentException, which the
                    // catch below turns into error 1502.
                    String aggFilterQuery = ApplogQueryHelper.stripAggregationFunctions(srchStr);
                    long aggStartTime = System.currentTimeMillis();
                    String luceneFilter = convertQuery(aggFilterQuery, logType);
                    // Both bounds must be positive to add a time range; either one at zero leaves
                    // the filter without a time bound.
                    if (startTime > 0 && endTime > 0) {
                        // Zero-padding to 13 digits makes both range terms the same length, so
                        // text comparison agrees with numeric order; 999 becomes 0000000000999.
                        String tStart = String.format("%013d", startTime);
                        String tEnd = String.format("%013d", endTime);
                        String timeFilter = "TIME:[" + tStart + " TO " + tEnd + "]";
                        // Parentheses keep an OR inside the converted filter from binding looser
                        // than the AND with the time range; an empty filter becomes the time range
                        // alone.
                        luceneFilter = (luceneFilter != null && !luceneFilter.trim().isEmpty()) ? "(" + luceneFilter + ") AND " + timeFilter : timeFilter;
                    }
                    // Counting matches first lets an oversized aggregation be refused with error
                    // 1505 before the aggregation itself runs.
                    long aggregationLimit = 20000000L;
                    if (aggregationLimit > 0) {
                        long countStart = System.currentTimeMillis();
                        long matchedDocs = AggregationDemo.countAggregationMatches(luceneFilter, logType, startTime, endTime, aggregationLimit);
                        AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] pre-count=" + matchedDocs + " limit=" + aggregationLimit + " time=" + (System.currentTimeMillis() - countStart) + " ms | " + srchStr);
                        if (matchedDocs > aggregationLimit) {
                            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: aggregation skipped because matched docs exceeded limit " + aggregationLimit + " | query=" + srchStr);
                            return buildAggregationErrorResponse(page, 1505, "matchedDocs>" + aggregationLimit, srchStrWithLimit, logType);
                        }
                    }
                    // Both aggregation classes take the time range through static setters, so
                    // these calls must come before getAggDemoResults.
                    AggregationDemo.setTimeRange(startTime, endTime);
                    AggregationQueryParser.setTimeRange(startTime, endTime);
                    long luceneAggStart = System.currentTimeMillis();
                    Map aggResults = AggregationDemo.getAggDemoResults(srchStrWithLimit, luceneFilter, logType);
                    long luceneAggElapsed = System.currentTimeMillis() - luceneAggStart;
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] Lucene search time alone: " + luceneAggElapsed + " ms | " + srchStr);
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] Agg time (filter-build + lucene): " + (System.currentTimeMillis() - aggStartTime) + " ms | " + srchStr);
                    if (aggResults != null && !aggResults.isEmpty()) {
                        // Bookkeeping keys are removed so the map stored under aggregation holds
                        // only result entries; _totalHits wins over _rowCount when both are
                        // present, and a zero or missing count is treated as no data (1501).
                        aggResults.remove("_isNumeric");
                        Object rowCountObj = aggResults.remove("_rowCount");
                        Object totalHitsObj = aggResults.remove("_totalHits");
                        long totalRecords = 0;
                        if (totalHitsObj != null) {
                            totalRecords = Long.parseLong(totalHitsObj.toString());
                        } else if (rowCountObj != null) {
                            totalRecords = Long.parseLong(rowCountObj.toString());
                        }
                        if (totalRecords <= 0) {
                            AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation filter returned no data | " + srchStr);
                            return buildAggregationErrorResponse(page, 1501, null, srchStrWithLimit, logType);
                        }
                        resultMap.put("TotalRecords", totalRecords);
                        resultMap.put("records", String.valueOf(totalRecords));
                        resultMap.put("cdCount", String.valueOf(totalRecords));
                        resultMap.put("aggregation", aggResults);
                        resultMap.put("message", "success");
                        // Success returns here, so the include/exclude projection at the end of
                        // the method is never applied to aggregation results.
                        resultMap = ApplogResultFormatter.getSearchResultDetails(srchStr, resultMap);
                        return resultMap;
                    }
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation returned empty result | " + srchStr);
                    return buildAggregationErrorResponse(page, 1501, null, srchStrWithLimit, logType);
                } catch (IllegalArgumentException invalidQuery) {
                    AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: invalid aggregation query rejected: " + invalidQuery.getMessage() + " | query=" + srchStr);
                    return buildAggregationErrorResponse(page, 1502, invalidQuery.getMessage(), srchStrWithLimit, logType);
                } catch (Exception t) {
                    if (isIndexCorruptionException(t)) {
                        AMLog.logApplogAgentErr("AMLuceneSearchUtil:: [AGGREGATION] index corruption detected |  query=" + srchStr, t);
                        return buildAggregationErrorResponse(page, 1503, t.getMessage(), srchStrWithLimit, logType);
                    }
                    AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: Agg failed: " + t.getClass().getName() + ": " + t.getMessage() + " | query=" + srchStr);
                    return buildAggregationErrorResponse(page, 1501, t.getMessage(), srchStrWithLimit, logType);
                }
            } else {
                // Copies the client's paging userdata into the context, where
                // getSearchResultsInternal reads the cursors for pages after the first; a key that
                // fails to copy is logged and skipped.
                if (userdata != null && !userdata.isEmpty()) {
                    for (String key : userdata.keySet()) {
                        try {
                            ctx().userDataMap.put(key, userdata.get(key));
                        } catch (Exception ex) {
                            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: getRawAppData: failed to copy userdata key=" + key + " * " + ex.getMessage());
                        }
                    }
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: userdata keys copied: " + userdata.keySet());
                }
                long searchStart = System.currentTimeMillis();
                // An exhausted limit returns an empty page without touching the index, yet still
                // reports the limit as TotalRecords, so the capping step below keeps the count at
                // the limit and no no-data error is added.
                if (limitExhaustedForThisPage) {
                    resultMap = new HashMap();
                    resultMap.put("data", new ArrayList());
                    resultMap.put("TotalRecords", (long) limitValue);
                    resultMap.put("page", String.valueOf(page));
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: limit=" + limitValue + " already exhausted by page=" + page + " * returning empty page");
                } else {
                    resultMap = getSearchResultList(srchStr, page, rows, logType, startTime, endTime);
                }
                AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] Search time (getSearchResultList): " + (System.currentTimeMillis() - searchStart) + " ms | " + srchStr);
                AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] TOTAL RESPONSE TIME (this branch): " + (System.currentTimeMillis() - queryStartTime) + " ms | " + srchStr);
                // The internal corruption flag is removed so it never reaches the client, and its
                // presence turns the whole response into error 1503.
                Object corruptedFlag = (resultMap != null) ? resultMap.remove("_indexCorrupted") : null;
                if (Boolean.TRUE.equals(corruptedFlag)) {
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] index corruption detected | " + srchStr);
                    return buildErrorResponse(page, 1503, null);
                }
                // Totals are capped at the limit, and the page count is derived from the limit
                // using the original page size. Example: limit 60, 25 rows, 500 actual hits:
                // TotalRecords becomes 60 and total becomes 2 full pages plus 1 partial, so 3. A
                // page size of 0 falls back to 25 to avoid dividing by zero.
                if (limitValue > 0 && resultMap != null) {
                    Object rawTotal = resultMap.get("TotalRecords");
                    long actualTotal = rawTotal != null ? Long.parseLong(rawTotal.toString()) : 0;
                    long cappedTotal = Math.min(actualTotal, (long) limitValue);
                    resultMap.put("TotalRecords", cappedTotal);
                    resultMap.put("records", String.valueOf(cappedTotal));
                    resultMap.put("cdCount", String.valueOf(cappedTotal));
                    int pageSizeForCount = originalRows > 0 ? originalRows : 25;
                    long totalPageCount = (limitValue / pageSizeForCount) + (limitValue % pageSizeForCount > 0 ? 1 : 0);
                    resultMap.put("total", totalPageCount);
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: limit applied * capped TotalRecords/records/cdCount from " + actualTotal + " to " + cappedTotal + " | total(pages)=" + totalPageCount + " | pageSize=" + pageSizeForCount);
                }
                if (resultMap != null) {
                    Object dataObj = resultMap.get("data");
                    // Anything that is not a non-empty list counts as empty, including a missing
                    // data entry.
                    boolean isEmptyData = !(dataObj instanceof List) || ((List) dataObj).isEmpty();
                    if (isEmptyData) {
                        // An existing error is kept; otherwise a no-data error (1501) is added
                        // only when the total is zero, so an empty page past the end of real
                        // results carries no error.
                        if (!resultMap.containsKey("error")) {
                            Object rawTotal = resultMap.get("TotalRecords");
                            long totalRecords = rawTotal != null ? Long.parseLong(rawTotal.toString()) : 0;
                            if (totalRecords <= 0) {
                                resultMap.put("error", buildErrorMap(1501, null));
                            }
                        }
                        // A header built from the column list is still sent so the client can draw
                        // an empty table with the right columns.
                        List<String> columnsForHeader = getColumnList();
                        List<Map<String, Object>> noDataTableHeader = ApplogResultFormatter.buildTableHeaderForColumns(columnsForHeader, logType);
                        if (!noDataTableHeader.isEmpty()) {
                            resultMap.put("tableHeader", noDataTableHeader);
                            AMLog.logApplogAgent("AMLuceneSearchUtil:: no data for normal search * sent tableHeader with " + noDataTableHeader.size() + " columns");
                        }
                    }
                }
            }
        }
        if (resultMap != null) {
            List<String> allColumns = getColumnList();
            // Include takes precedence: when both lists are present only the include projection is
            // applied.
            if (!includeFields.isEmpty()) {
                ApplogResultFormatter.applyIncludeProjection(resultMap, includeFields, allColumns);
            } else if (!excludeFields.isEmpty()) {
                ApplogResultFormatter.applyExcludeProjection(resultMap, excludeFields, allColumns);
            }
        }
        // Reached by header responses and plain searches; the aggregation branch and the early
        // error paths return before this point.
        resultMap = ApplogResultFormatter.getSearchResultDetails(srchStr, resultMap);
        return resultMap;
    }

    /**
     * Builds a complete empty response so clients can read data, counts, page and total without
     * null checks; the internal detail is only logged, since the error map carries just the code,
     * title and message keys.
     */
    private HashMap buildErrorResponse(int page, int ErrorCode, String internalDetail) {
        if (internalDetail != null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: buildErrorResponse code=" + ErrorCode + " page=" + page + " detail=" + internalDetail);
        }
        HashMap resultMap = new HashMap();
        resultMap.put("data", new ArrayList());
        resultMap.put("TotalRecords", 0L);
        resultMap.put("records", "0");
        resultMap.put("cdCount", "0");
        resultMap.put("page", String.valueOf(page));
        resultMap.put("total", 0L);
        resultMap.put("error", buildErrorMap(ErrorCode, internalDetail));
        return resultMap;
    }

    /**
     * Extends the error response with what the client needs to render an aggregation panel: a
     * header derived from the query, or from the column list when the query yields none, plus
     * widget and chart types.
     */
    private HashMap buildAggregationErrorResponse(int page, int errorCode, String internalDetail, String query, String logType) {
        HashMap resultMap = buildErrorResponse(page, errorCode, internalDetail);
        List<Map<String, Object>> tableHeader = ApplogResultFormatter.buildTableHeaderForAggregationQuery(query, logType);
        if (tableHeader.isEmpty()) {
            tableHeader = ApplogResultFormatter.buildTableHeaderForColumns(getColumnList(), logType);
        }
        if (!tableHeader.isEmpty()) {
            resultMap.put("tableHeader", tableHeader);
        }
        String widgetType = ApplogResultFormatter.detectWidgetType(query);
        resultMap.put("widgetType", widgetType);
        // A query with both timeslice and group-by is charted as a stacked bar whatever its widget
        // type; otherwise the widget type picks the chart, and an unrecognised widget type leaves
        // chartType unset.
        if (ApplogQueryHelper.hasTimeslice(query) && ApplogQueryHelper.hasGroupBy(query)) {
            resultMap.put("chartType", "stackedbar");
        } else if ("timeslice".equals(widgetType)) {
            resultMap.put("chartType", "bar");
        } else if ("groupby".equals(widgetType)) {
            resultMap.put("chartType", "table");
        } else if ("count".equals(widgetType)
                || "aggregation".equals(widgetType)) {
            resultMap.put("chartType", "table");
        }
        AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation error response sent with tableHeader size=" + tableHeader.size() + " | code=" + errorCode + " | query=" + query);
        return resultMap;
    }

    /**
     * Maps each error code to message-bundle keys for title and message; 1504 shares the no-data
     * title but has its own message, and any code outside 1502 to 1505, such as 1501, gets the
     * no-data texts.
     */
    private HashMap buildErrorMap(int ErrorCode, String internalDetail) {
        HashMap errorMap = new HashMap();
        errorMap.put("code", ErrorCode);
        switch (ErrorCode) {
            case 1502:
                errorMap.put("title", "am.webclient.api.applog.error.invalid_query_title");
                errorMap.put("message", "am.webclient.api.applog.error.invalid_query_message");
                break;
            case 1503:
                errorMap.put("title", "am.webclient.api.applog.error.index_corrupt_title");
                errorMap.put("message", "am.webclient.api.applog.error.index_corrupt_message");
                break;
            case 1505:
                errorMap.put("title", "am.webclient.api.applog.error.aggregation_limit_title");
                errorMap.put("message", "am.webclient.api.applog.error.aggregation_limit_message");
                break;
            case 1504:
                errorMap.put("title", "am.webclient.api.applog.error.no_data_title");
                errorMap.put("message", "am.webclient.api.applog.error.null_logtype_message");
                break;
            default:
                errorMap.put("title", "am.webclient.api.applog.error.no_data_title");
                errorMap.put("message", "am.webclient.api.applog.error.no_data_message");
                break;
        }
        return errorMap;
    }

    /**
     * Runs one page of a plain search through CombinedSearchHandler and returns an empty map when
     * the context holds no constraints. Paging is cursor based: the handler returns index ids and
     * document pointers, these are sent to the client under userdata, and they return through
     * getRawAppData's userdata argument to resume the next page.
     */
    private HashMap getSearchResultsInternal(String searchQuery, int range, String type, int fromIndex, long startTime, long endTime) {
        int matchCondition = 0;
        HashMap resultMap = new HashMap();
        if (ctx().luceneConstraintArr == null || ctx().luceneConstraintArr.length == 0) {
            AMLog.logApplogAgentErr("AMLuceneSearchUtil:: luceneConstraintArr null/empty for type=" + type, null);
            return resultMap;
        }
        // Works on a copy so the context's list is untouched, and renames the first DateTime
        // column to _zl_timestamp, the field the start-time constraint below is built on.
        List<String> storedColumns = new ArrayList<String>(getColumnList());
        if (storedColumns != null) {
            for (int i = 0; i < storedColumns.size(); i++) {
                if ("DateTime".equalsIgnoreCase(storedColumns.get(i))) {
                    storedColumns.set(i, "_zl_timestamp");
                    break;
                }
            }
        }
        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: storedColumns for " + type + ": " + storedColumns);
        // Points the index API at this log type and switches it to searching the APM index before
        // any criteria are built.
        indexingAPI.setAPMAppLogType(type, "search");
        indexingAPI.searchInAPMIndex(true);
        try {
            // Several constraints are combined with matchCondition 0; a single one is used
            // directly.
            Constraint luceneConstraint = ctx().luceneConstraintArr.length > 1
                    ? new Constraint(ctx().luceneConstraintArr, matchCondition)
                    : ctx().luceneConstraintArr[0];
            LongConstraint[] timeConstraint = new LongConstraint[]{
                    new LongConstraint("_zl_timestamp", startTime, 5, storedColumns),
                    new LongConstraint("TIME", endTime, 6, storedColumns)
            };
            LuceneCriteria luceneCrit = new LuceneCriteria(timeConstraint, luceneConstraint, searchQuery, false);
            String prevStartIndexId = "-1", prevEndIndexId = "-1";
            long[] timeArr = new long[]{startTime, endTime};
            int[] start_doc_row_ids;
            int[] end_doc_row_ids;
            int[] stored_index_doc_ids;
            int[] prevDoc_current_approx_total;
            int[] basicPrevDocIdArr;
            long basicCount;
            long partialExactCount = 0;
            int partialCountIndexPtr = Integer.MAX_VALUE;
            int maxDirsForPartialCount = ApplogSearchConstants.MAX_PARTIAL_COUNT_DIRS;
            int[] initDocRowIds = new int[]{Integer.MAX_VALUE, 0};
            // Offset 0 starts from fresh cursors; any other offset resumes from the cursor strings
            // the previous page returned, read from userDataMap, with a default value for each
            // missing entry.
            if (fromIndex == 0) {
                start_doc_row_ids = initDocRowIds;
                end_doc_row_ids = initDocRowIds;
                stored_index_doc_ids = new int[]{-1, -1};
                prevDoc_current_approx_total = new int[]{0, 0, 0};
                basicPrevDocIdArr = new int[]{-1, Integer.MAX_VALUE};
                basicCount = 0;
            } else {
                prevStartIndexId = nvl((String) ctx().userDataMap.get("startIndex"), "-1");
                prevEndIndexId = nvl((String) ctx().userDataMap.get("endIndex"), "-1");
                // Cursor strings are split on underscores by splitPointer into fixed-size int
                // arrays; a malformed number throws and is caught below.
                start_doc_row_ids = splitPointer((String) ctx().userDataMap.get("startPoint"), 2, 0);
                end_doc_row_ids = splitPointer((String) ctx().userDataMap.get("endPoint"), 2, 0);
                stored_index_doc_ids = splitPointer((String) ctx().userDataMap.get("storedPoint"), 2, -1);
                prevDoc_current_approx_total = splitPointer((String) ctx().userDataMap.get("totalPoint"), 3, 0);
                basicPrevDocIdArr = ctx().userDataMap.get("basicDocIdArr") != null ? splitPointer((String) ctx().userDataMap.get("basicDocIdArr"), 2, 0) : new int[]{-1, Integer.MAX_VALUE};
                basicCount = ctx().userDataMap.get("basicCount") != null ? Long.parseLong("" + ctx().userDataMap.get("basicCount")) : 0L;
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: basicPrevDocIdArr: " + basicPrevDocIdArr[0] + " / " + basicPrevDocIdArr[1]);
            // The previous index ids and the number of rows to return go in here; the set calls
            // after it supply batch cursors, basic-search cursors with approximate counting and
            // the partial-count settings, and all must happen before getSearchResults.
            CombinedCriteria combCrit = new CombinedCriteria(searchQuery, new String[0], "EVENTID", Integer.parseInt(prevStartIndexId), Integer.parseInt(prevEndIndexId), timeArr, storedColumns, LuceneConstants.ResultFormat.LIST_OF_LIST, range, true, false);
            combCrit.setBatchSearchInputs(luceneCrit, start_doc_row_ids, end_doc_row_ids, stored_index_doc_ids, prevDoc_current_approx_total);
            combCrit.setBasicSearchInputs(basicPrevDocIdArr, basicCount, LuceneConstants.SearchCount.APPROX);
            combCrit.setBasicPartialCountDetails(partialExactCount, partialCountIndexPtr, maxDirsForPartialCount);
            combCrit.setHighLightResults(false);
            long luceneCallStart = System.currentTimeMillis();
            CombinedResult combResults = new CombinedSearchHandler().getSearchResults(combCrit);
            long luceneCallElapsed = System.currentTimeMillis() - luceneCallStart;
            List<ArrayList<String>> resultList = combResults.getSearchResultList();
            // Double quotes are removed from every cell of every row before the rows go to the
            // client.
            List<ArrayList<String>> cleanedList = resultList.stream().map(innerList -> innerList.stream().map(s -> s.replace("\"", "")).collect(Collectors.toCollection(ArrayList::new))).collect(Collectors.toList());
            AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] Lucene search time alone: " + luceneCallElapsed + " ms | " + searchQuery);
            // Every cursor the handler returned is stored under userdata so the next page can
            // resume where this one stopped.
            long totalRecords = combResults.getTotalCount();
            Map luceneCrt = new HashMap();
            luceneCrt.put("startIndex", "" + combResults.getPrevStartIndexId());
            luceneCrt.put("endIndex", "" + combResults.getPrevEndIndexId());
            luceneCrt.put("startPoint", combResults.getStartDoc_Row_Ids());
            luceneCrt.put("endPoint", combResults.getEndDoc_Row_Ids());
            luceneCrt.put("totalPoint", combResults.getRealDoc_Current_Approx_total());
            luceneCrt.put("storedPoint", combResults.getStored_Index_Doc_Ids());
            luceneCrt.put("basicDocIdArr", combResults.getPrevDocIdArrForBasicSearch());
            luceneCrt.put("basicCount", "" + combResults.getBasicSearchCount());
            luceneCrt.put("partialCountDetails", combResults.getBasicPartialCountDetails());
            resultMap.put("userdata", luceneCrt);
            resultMap.put("data", cleanedList);
            resultMap.put("TotalRecords", totalRecords);
            resultMap.put("cdCount", String.valueOf(totalRecords));
        } catch (Exception ex) {
            if (isIndexCorruptionException(ex)) {
                resultMap.put("_indexCorrupted", Boolean.TRUE);
                AMLog.logApplogAgentErr("AMLuceneSearchUtil:: index corruption detected during search: " + ex.getMessage(), ex);
            } else {
                AMLog.logApplogAgentErr("AMLuceneSearchUtil:: Exception in getSearchResults: " + ex.getMessage(), ex);
            }
        }
        return resultMap;
    }

    /**
     * Walks at most six throwables of the cause chain (the exception itself plus five causes)
     * matching class names by substring, so wrapped Lucene corruption, index-format and
     * missing-index exceptions are recognised without depending on their types.
     */
    private static boolean isIndexCorruptionException(Throwable t) {
        int depth = 0;
        while (t != null && depth < 6) {
            String className = t.getClass().getName();
            if (className.contains("CorruptIndexException")
                    || className.contains("IndexFormatTooOldException")
                    || className.contains("IndexFormatTooNewException")
                    || className.contains("IndexNotFoundException")) {
                return true;
            }
            t = t.getCause();
            depth++;
        }
        return false;
    }

    /**
     * Builds the per-request column list from the fields entries in prop. Names containing .key or
     * .value are dropped, as are fields marked ignore in field_config, then three fixed columns
     * are appended. Example: fields a, b and b.key with b ignored gives [a, logDate, s247agentuid,
     * parsedTime]. With a null prop or no fields entry the context's list is left as it was.
     */
    private void setFieldColumnList(Properties prop) {
        if (prop == null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: setFieldColumnList: prop is null");
            return;
        }
        List<Map<String, Object>> fields = (List<Map<String, Object>>) prop.get("fields");
        if (fields == null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: setFieldColumnList: no 'fields' key");
            return;
        }
        List<String> fieldNames = fields.stream()
                .map(m -> m.get("fieldName"))
                .filter(Objects::nonNull)
                .map(Object::toString)
                .filter(name -> !name.contains(".key") && !name.contains(".value")) // exclude .key/.value derived columns
                .collect(Collectors.toList());
        Map<String, Object> fieldConfig = (Map<String, Object>) prop.get("field_config");
        if (fieldConfig != null) {
            List<String> ignoredFields = fieldConfig.entrySet().stream().filter(entry -> {
                Object cfgObj = entry.getValue();
                if (!(cfgObj instanceof Map)) {
                    return false;
                }
                // Only a Boolean TRUE counts; a string such as "true" does not mark the field as
                // ignored.
                return Boolean.TRUE.equals(((Map) cfgObj).get("ignore"));
            }).map(Map.Entry::getKey).filter(fieldNames::contains).collect(Collectors.toList());
            fieldNames.removeIf(ignoredFields::contains);
        }
        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: fieldNames: " + fieldNames);
        ctx().columnList = new ArrayList<>(fieldNames);
        ctx().columnList.add("logDate");
        ctx().columnList.add("s247agentuid");
        ctx().columnList.add("parsedTime");
        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: columnList: " + ctx().columnList);
    }

    /**
     * Never returns null, so callers can iterate without checks; the empty fallback is a new list
     * on each call and is not stored in the context.
     */
    private List getColumnList() {
        List col = ctx().columnList;
        return col != null ? col : new ArrayList<String>();
    }

    /**
     * Builds the column header for page 0. Column names are trimmed and compared
     * case-insensitively; include keeps only listed columns plus DateTime, and exclude then drops
     * listed ones. logDate, s247agentuid and parsedTime are marked hidden, DateTime and parsedTime
     * are flagged as dates, and the server's default time zone is sent so the client can interpret
     * times.
     */
    private HashMap buildHeaderResponse(List<String> includeFields, List<String> excludeFields, HashMap resultMap) {
        List<String> storedColumnList = getColumnList();
        Set<String> includeSet = new HashSet<>();
        for (String f : includeFields) {
            includeSet.add(f.toLowerCase());
        }
        if (!includeSet.isEmpty()) {
            includeSet.add("DateTime".toLowerCase());
        } // always keep DateTime when include is used
        Set<String> excludeSet = new HashSet<>();
        for (String f : excludeFields) {
            excludeSet.add(f.toLowerCase());
        }
        List<Map> resultHeaderList = new ArrayList<Map>();
        for (String colName : storedColumnList) {
            String colLower = colName.trim().toLowerCase();
            if (!includeSet.isEmpty() && !includeSet.contains(colLower)) {
                continue;
            }
            if (!excludeSet.isEmpty() && excludeSet.contains(colLower)) {
                continue;
            }
            Map tempMap = new HashMap();
            tempMap.put("label", colName.trim());
            boolean hidden = colName.equalsIgnoreCase("parsedTime") || colName.equalsIgnoreCase("s247agentuid") || colName.equalsIgnoreCase("logDate");
            tempMap.put("hidden", hidden);
            if (colName.equalsIgnoreCase("DateTime") || colName.equalsIgnoreCase("parsedTime")) {
                tempMap.put("isDateTime", true);
            }
            resultHeaderList.add(tempMap);
        }
        resultMap.put("header", resultHeaderList);
        resultMap.put("message", "success");
        resultMap.put("timeZone", ZoneId.systemDefault().toString());
        return resultMap;
    }

    private static String nvl(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Parses an underscore-separated pointer into exactly size ints. Example: "7_42" with size 2
     * gives [7, 42]; "5" with size 3 and default 0 gives [5, 0, 0]; null gives all defaults. Extra
     * tokens are ignored, and a non-numeric token throws NumberFormatException.
     */
    private static int[] splitPointer(String pointer, int size, int defaultValue) {
        int[] result = new int[size];
        if (pointer == null) {
            Arrays.fill(result, defaultValue);
            return result;
        }
        StringTokenizer token = new StringTokenizer(pointer, "_");
        for (int i = 0; i < size; i++) {
            result[i] = token.hasMoreTokens() ? Integer.parseInt(token.nextToken()) : defaultValue;
        }
        return result;
    }
}
