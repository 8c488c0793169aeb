/*
 * Runs a set of saved log searches once per poll and turns their results into pipe-delimited text
 * tables for the monitor framework. callMain computes a time window, and processAllQueries
 * resolves the saved-search ids from the poll properties in one batch lookup. It sends each query
 * through executeAndCollectQuery, which searches, parses the response once and routes it to scalar
 * rows, a group-by table or error placeholders. All rows for one call accumulate in a
 * QueryCollectionResult that callMain joins into the final text. Group-by tables get their
 * attribute definitions found or created in the database on first sight, and the static
 * TABULAR_TABLE_CACHE, keyed "scriptId#tableName", skips that work on later polls until a clear
 * method removes the key.
 */
package com.adventnet.appmanager.applog.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMLuceneSearchUtil;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * ApplogQueryDataCollector - Custom Data Collector for ApplogQueryMonitor poll cycle.
 *
 * Lifecycle:
 *   1. CheckAuthentication() - returns {authentication=passed}
 *   2. callMain(dbData) - called every poll interval, returns NameString data + metadata
 *
 * Steps per poll cycle:
 *   STEP 1: Compute the time window from the poll interval and the indexing delay
 *   STEP 2: Execute queries via AMLuceneSearchUtil
 *   STEP 3: Parse results (single pass, NO second Lucene call)
 *   STEP 4: Build Query Summary, Scalar Query Results and tabular tables
 *   STEP 5: Return NameString data
 *
 * Args read from dbData:
 *   filterType (default NONE)
 *   filterMonitorIds (comma-separated)
 *   filterGroupIds (comma-separated)
 *   savedSearchIds (comma-separated)
 *   indexingDelayMins (integer, at least 3)
 *
 * Also read from dbData:
 *   pollInterval: seconds (default 300)
 */
public class ApplogQueryDataCollector implements CustomDCInf {

    private static final String LOG_PREFIX = "ApplogQueryDataCollector :: ";
    private static final int DEFAULT_POLL_INTERVAL_MINS = 5;

    // Cache for avoiding redundant DB calls for Tabular table attributes
    // Key: scriptId#tableName, Value: tableId
    private static final ConcurrentHashMap<String, Integer> TABULAR_TABLE_CACHE = new ConcurrentHashMap<>();

    /**
     * Clear cached state for a specific ScriptID#TableName.
     */
    static void clearTableCache(String cacheKey) {
        // Only this exact key is removed; the next poll that emits the table repeats the database
        // existence check, attribute creation if needed, and cache registration in
        // ensureTabularTableAttributes.
        TABULAR_TABLE_CACHE.remove(cacheKey);
    }

    /**
     * Clear all cached state for a resource (prefix-based).
     * Pattern: "scriptId#TableName", delete all with prefix "scriptId#"
     */
    static void clearTableCacheForResource(int resourceId) {
        // The trailing "#" keeps the prefix match exact: clearing resource 12 removes "12#Tabular
        // - Errors" but not "123#Tabular - Errors". removeIf on the ConcurrentHashMap key set
        // removes entries in place while other polls may be reading or adding.
        String resourcePrefix = resourceId + "#";
        TABULAR_TABLE_CACHE.keySet().removeIf(key ->
            key != null && key.startsWith(resourcePrefix)
        );
    }

    /**
     * Performs no check and ignores its argument: every call returns a fresh Properties holding
     * authentication=passed.
     */
    @Override
    public Properties CheckAuthentication(Properties argsprops) {
        Properties result = new Properties();
        result.setProperty("authentication", "passed");
        return result;
    }

    @Override
    public String callMain(Properties dbData) {
        // Start time used only for the duration reported in the DC_END or DC_FAILED log line.
        long dcStart = System.currentTimeMillis();
        String resourceId = dbData.getProperty("resourceid");
        String resourceType = dbData.getProperty("RESOURCETYPE");
        boolean debug = ApplogQueryUtil.isDebugLoggingEnabled();
        AMLog.logApplogQMDC(LOG_PREFIX + "callMain :: DC_START resourceId=" + resourceId + " type=" + resourceType);
        try {
            int maxTabularRows = ApplogQueryUtil.getMaxTabularRows();
            // pollInterval is in seconds; a missing, blank or non-numeric value falls back to 300
            // through toInt.
            int pollIntervalSecs = toInt(dbData.getProperty("pollInterval"), 300);
            // Integer division drops leftover seconds: 300 gives 5, 90 gives 1, and anything under
            // 60 gives 0, which makes startTime equal endTime below.
            int pollIntervalMins = pollIntervalSecs / 60;

            // Dynamic time window calculation
            // Lucene commits are not instantaneous, so the query window is shifted into the past
            // by at least 3 minutes to query already indexed data.
            int bufferMins = Math.max(3, toInt(ApplogQueryUtil.getArgValue(dbData, "indexingDelayMins", null), 3));
            // bufferMins is never below 3: a missing or unparseable indexingDelayMins gives 3, "1"
            // gives 3, "10" gives 10.
            long endTime = System.currentTimeMillis() - (bufferMins * 60L * 1000L);        // shift window to the past
            // Worked example: with the default 3-minute delay and a 300-second poll, a call at
            // time T searches from T-8 minutes to T-3 minutes.
            long startTime = endTime - (pollIntervalMins * 60L * 1000L);

            AMLog.logApplogQMDC(LOG_PREFIX + "DC_CONFIG :: pollIntervalSecs=" + pollIntervalSecs
                    + " pollIntervalMins=" + pollIntervalMins
                    + " bufferMins=" + bufferMins
                    + " maxTabularRows=" + maxTabularRows);
            // The formatted window bounds are built and logged only when debug logging is on, so
            // the formatter is not created otherwise.
            if (debug) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: TimeWindow[start=" + sdf.format(startTime)
                        + " (" + startTime + "), end=" + sdf.format(endTime) + " (" + endTime + ")]");
            }
            // Process queries from the args in memory — monitorIds, groupIds and savedSearchIds
            // arrive as comma-separated CSV values.
            int resourceIdInt = Integer.parseInt(resourceId);
            // resourceId is parsed just above; a null or non-numeric value throws
            // NumberFormatException, which the outer catch turns into errorOutput. The parsed
            // number travels on as scriptId and becomes the prefix of every table cache key.
            QueryCollectionResult collectionResult = processAllQueries(
                    dbData, resourceIdInt, resourceType,
                    startTime, endTime,
                    maxTabularRows, debug
            );
            // Sections are joined in a fixed order: Query Summary (always present, even with no
            // queries), then Scalar Query Results (only when a scalar row exists), then one block
            // per group-by table, then the availability and message lines.
            StringBuilder output = new StringBuilder();
            output.append(collectionResult.querySummaryOutput);
            output.append(buildScalarTableOutput(collectionResult));
            output.append(collectionResult.tabularOutput);
            // These status lines are written whenever processing returns normally, including when
            // individual queries failed, since those failures are already folded into placeholder
            // rows.
            output.append("\nscript_availability=0\n");
            output.append("script_message=Queries executed successfully\n");
            long duration = System.currentTimeMillis() - dcStart;
            AMLog.logApplogQMDC(LOG_PREFIX + "callMain :: DC_END (" + duration + " ms) resourceId=" + resourceId);
            if (debug) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: DC_END outputLength=" + output.length()
                        + " scalarRows=" + collectionResult.scalarRowKeys.size()
                        + " tabularTables=" + collectionResult.usedTableNames.size());
            }
            return output.toString();
        } catch (Exception e) {
            long duration = System.currentTimeMillis() - dcStart;
            AMLog.logApplogAgentErr(LOG_PREFIX + "callMain :: DC_FAILED (" + duration + " ms) resourceId=" + resourceId, e);
            // Any exception that escapes processing, such as an unparseable resourceid, replaces
            // all table output with the error key/value text; a null exception message is
            // concatenated as the text "null".
            return errorOutput(e.getMessage());
        }
    }

    // ===== In-Memory Query Processing =====

    private QueryCollectionResult processAllQueries(Properties dbData,
            int scriptId, String resourceType,
            long startTime, long endTime,
            int maxTabularRows, boolean debug) {

        // Created fresh per call, so rows and table-name counters never carry over between polls;
        // only TABULAR_TABLE_CACHE persists.
        QueryCollectionResult result = new QueryCollectionResult();
        AMLuceneSearchUtil lu = AMLuceneSearchUtil.getInstance();

        // Cache Properties per logtype — avoids re-querying for every query
        Map<String, java.util.Properties> logtypePropCache = new HashMap<>();

        // The header row fixes four columns: name, query text with pipes escaped, scan count and
        // query type.
        result.querySummaryOutput.append("<--table Query Summary starts-->\n");
        result.querySummaryOutput.append("Query Name|Search Query|Scan Count|Query Type\n");

        // ===== Read arg values from dbData =====
        String filterType      = ApplogQueryUtil.getArgValue(dbData, "filterType", "NONE");
        String filterMonitorIds = ApplogQueryUtil.getArgValue(dbData, "filterMonitorIds", "");
        String filterGroupIds  = ApplogQueryUtil.getArgValue(dbData, "filterGroupIds", "");
        if (debug) {
            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: FILTER_CONFIG filterType=" + filterType
                    + " filterMonitorIds=[" + filterMonitorIds + "] filterGroupIds=[" + filterGroupIds + "]");
        }

        // ===== Step A: parse savedSearchIds (CSV) =====
        String savedSearchIdsCsv = ApplogQueryUtil.getArgValue(dbData, "savedSearchIds", "");
        // An empty value gives no ids at all. String.split drops trailing empty strings, so "4,7,"
        // yields two entries while "4,,7" yields three, the middle one blank.
        String[] savedSearchIdArr = savedSearchIdsCsv.isEmpty() ? new String[0] : savedSearchIdsCsv.split(",");

        // ===== Step B: parse each id in memory =====
        List<Long> validIds = new java.util.ArrayList<>();
        int maxQueries = ApplogQueryUtil.getMaxQueries();
        // The cap applies to raw CSV positions, so blanks and invalid entries still use up slots:
        // with getMaxQueries() returning 3, "5,,abc,7" examines "5", "" and "abc", keeps only 5
        // and never reaches 7.
        for (int i = 0; i < Math.min(savedSearchIdArr.length, maxQueries); i++) {
            String s = savedSearchIdArr[i].trim();
            if (s.isEmpty()) continue;
            try {
                long id = Long.parseLong(s);
                // Zero and negative ids are rejected like unparseable ones; both are logged and
                // skipped without affecting the other ids.
                if (id > 0) validIds.add(id);
                else AMLog.logApplogQMDC(LOG_PREFIX + "invalid savedSearchId=[" + s + "], skipping");
            } catch (NumberFormatException e) {
                AMLog.logApplogQMDC(LOG_PREFIX + "invalid savedSearchId=[" + s + "], skipping");
            }
        }

        // ===== Step C: single batch DB call on validIds to fetch name + query text =====
        Map<Long, String[]> savedSearchMap = ApplogQueryUtil.batchLookupSavedSearches(validIds);

        // ===== Step D: DB rows are master — execute queries from DB results =====
        boolean anyQuery = false;
        // Iterates validIds rather than the lookup map, so execution follows the configured CSV
        // order, and a repeated id runs its query again and adds a second set of rows.
        for (long savedSearchId : validIds) {
            String[] searchData = savedSearchMap.get(savedSearchId);
            // An id with no entry in the batch lookup result is skipped with a log line and leaves
            // no summary or scalar row.
            if (searchData == null) {
                AMLog.logApplogQMDC(LOG_PREFIX + "savedSearchId=" + savedSearchId + " not found, skipping");
                continue;
            }

            String queryName = searchData[0];
            String queryText = searchData[1];
            // A saved search missing either its name or its query text produces no output rows at
            // all.
            if (queryName.isEmpty() || queryText.isEmpty()) {
                AMLog.logApplogQMDC(LOG_PREFIX + "savedSearchId=" + savedSearchId + " skipped: name or query is empty");
                continue;
            }

            String originalQueryText = queryText;
            // The filtered text is what gets searched, while the unfiltered originalQueryText is
            // what appears in the summary row, so the summary shows the query as it was saved.
            String modifiedQueryText = ApplogQueryUtil.applyMonitorFilter(
                    queryText, filterType, filterMonitorIds, filterGroupIds);
            anyQuery = true;
            // Pipes in the name become spaces, unlike query text which confEscape turns into the
            // placeholder token; the name is also the prefix of scalar row keys such as
            // "name#COUNT".
            String safeName = queryName.replace("|", " ");

            if (debug) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: EXECUTE searchId=" + savedSearchId + " framedQuery=[" + modifiedQueryText + "]");
            }
            try {
                executeAndCollectQuery(lu, queryName, originalQueryText, modifiedQueryText,
                        safeName, scriptId, resourceType, startTime, endTime,
                        maxTabularRows, result, debug, logtypePropCache);
            } catch (Exception e) {
                // Any failure for this query, including a search failure rethrown by
                // executeLuceneSearch, leaves a summary row with "-" as scan count and Aggregation
                // as type plus one scalar row "name#error" with value "-"; the loop then carries
                // on with the next id.
                result.querySummaryOutput.append(safeName).append("|")
                    .append(confEscape(originalQueryText))
                    .append("|-|Aggregation\n");
                result.scalarRowKeys.add(safeName + "#error");
                result.scalarRowValues.add("-");
                AMLog.logApplogAgentErr(LOG_PREFIX + "query error: " + queryName, e);
            }
        }
        // Only a log line; with no query run, the summary section still consists of its start
        // marker, header row and end marker.
        if (!anyQuery) {
            AMLog.logApplogQMDC(LOG_PREFIX + "no valid queries configured, emitting default summary row");
        }
        result.querySummaryOutput.append("<--table Query Summary ends-->\n");
        AMLog.logApplogQMDC(LOG_PREFIX + "scalarRows=" + result.scalarRowKeys.size()
                + " tabularOutputLen=" + result.tabularOutput.length());
        return result;
    }

    private void executeAndCollectQuery(AMLuceneSearchUtil lu, String queryName,
            String originalQueryText, String modifiedQueryText,
            String safeName, int scriptId, String resourceType,
            long startTime, long endTime,
            int maxTabularRows, QueryCollectionResult result, boolean debug,
            Map<String, java.util.Properties> logtypePropCache) throws Exception {

        // Resolve Properties for this query's logtype — cached per logtype name
        String logtypeName = ApplogQueryUtil.extractLogtypeName(modifiedQueryText);
        java.util.Properties logtypeProp = null;
        if (logtypeName != null) {
            // The cache lives only for this call. HashMap.computeIfAbsent stores nothing when the
            // function returns null, so a logtype that fails to resolve is resolved again for
            // every query that names it.
            logtypeProp = logtypePropCache.computeIfAbsent(logtypeName, name -> ApplogQueryUtil.resolveLogtypeProps(name));
        }
        // A null logtype, from no extractable name or an unresolved one, is only logged here;
        // executeLuceneSearch then skips the search, so the query ends with an empty result rather
        // than an error.
        if (logtypeProp == null) {
            AMLog.logApplogQMDC(LOG_PREFIX + "WARN: logtype not found for query=[" + queryName + "]");
        }

        // Auto-append COUNT for non-aggregation queries to ensure Lucene returns TotalRecords.
        String effectiveQuery = autoAppendCount(modifiedQueryText);
        if (debug) {
            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: EXECUTE_QUERY effectiveQuery=[" + effectiveQuery + "] startTime=" + startTime + " endTime=" + endTime);
        }

        // rawResult is null when logtypeProp is null; a failed search throws instead and unwinds
        // to the catch in processAllQueries.
        HashMap rawResult = executeLuceneSearch(lu, effectiveQuery, logtypeProp, startTime, endTime, maxTabularRows, debug);
        // parseLuceneResult accepts null and then reports a vTable result with no error, no
        // aggregation and rowCount 0.
        ParsedQueryResult parsed = parseLuceneResult(rawResult, debug);

        // Log key parse information
        AMLog.logApplogQMDC(LOG_PREFIX + "PARSE_RESULT :: name=[" + queryName + "] widgetType=" + parsed.widgetType
            + " rowCount=" + parsed.rowCount + " hasError=" + parsed.hasError);
        if (debug) {
            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: PARSE_RESULT tableHeaderCols=" + (parsed.tableHeader != null ? parsed.tableHeader.size() : 0)
                    + " isGroupBy=" + parsed.isGroupBy);
        }

        // Output handling based on result type
        if (parsed.hasError) {
            // Error results return before the group-by and scalar branches, so a query with an
            // error payload never creates or fills a tabular table.
            collectErrorScalarResults(safeName, parsed, result, debug);
            // The error summary row uses "-" for both scan count and query type, unlike the
            // exception row in processAllQueries which records Aggregation.
            result.querySummaryOutput.append(safeName).append("|").append(confEscape(originalQueryText)).append("|-")
                  .append("|-").append("\n");
            return;
        }
        if (parsed.isGroupBy) {
            AMLog.logApplogQMDC(LOG_PREFIX + "OUTPUT_GROUPBY :: query=[" + queryName + "]"
                    + " rowCount=" + parsed.rowCount);
            // A group-by result with no buckets or no header writes no table and leaves the name
            // counter unchanged, but still gets its summary row below.
            if (parsed.aggRows != null && !parsed.aggRows.isEmpty() && parsed.tableHeader != null) {
                // The counter is keyed by the unsanitised queryName and only advances for tables
                // actually attempted: the first "Errors" table is "Tabular - Errors", the second
                // "Tabular - Errors 2", the third "Tabular - Errors 3".
                int nameCount = result.usedTableNames.getOrDefault(queryName, 0) + 1;
                result.usedTableNames.put(queryName, nameCount);
                // Repeated query names get a numeric suffix so table names stay unique
                String tableName = (nameCount == 1) ? "Tabular - " + queryName : "Tabular - " + queryName + " " + nameCount;
                buildGroupByTabularTable(result.tabularOutput, scriptId, resourceType, tableName,
                        parsed.tableHeader, parsed.aggRows, maxTabularRows, debug);
            }
        } else {
            // Non-group-by results, including the empty result of a skipped search, go to the
            // shared scalar list.
            collectScalarResults(safeName, parsed, result, debug);
        }

        // The scan count is parsed.rowCount: TotalRecords for group-by, or the COUNT aggregate
        // when the scalar parse found one.
        String queryType = parsed.isGroupBy ? "Tabular" : "Aggregation";
        result.querySummaryOutput.append(safeName).append("|").append(confEscape(originalQueryText)).append("|")
              .append(parsed.rowCount).append("|").append(queryType).append("\n");
    }

    /**
     * Returns the raw response map from getRawAppData, or null when no logtype properties were
     * resolved; any exception from the search is logged and rethrown as an unchecked
     * RuntimeException so the per-query catch records the error rows.
     */
    private HashMap executeLuceneSearch(AMLuceneSearchUtil lu, String query, java.util.Properties logtypeProp,
            long startTime, long endTime, int maxRows, boolean debug) {
        // A null return here comes out of the parser as an empty, error-free result; a failed
        // search is thrown instead, so the caller writes its error row.
        if (logtypeProp == null) {
            return null;
        }
        try {
            if (debug) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: LUCENE_CALL getRawAppData query=["
                    + query + "] maxRows=" + maxRows);
            }
            long luceneStart = System.currentTimeMillis();
            // Each search passes a new empty JSONObject, the computed window bounds and the
            // logtype properties resolved for this query.
            HashMap result = lu.getRawAppData(
                query, 1, maxRows, false, new JSONObject(),
                startTime, endTime, logtypeProp
            );
            long luceneDuration = System.currentTimeMillis() - luceneStart;

            AMLog.logApplogQMDC(LOG_PREFIX + "LUCENE_RESULT :: duration=" + luceneDuration + "ms");
            if (debug) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: LUCENE_RESULT keys=" + (result != null ? result.keySet() : "null"));
                if (result != null) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: LUCENE_DATA widgetType=" + result.get("widgetType")
                        + " rowCount=" + result.get("rowCount")
                        + " hasAggregation=" + (result.get("aggregation") != null)
                        + " hasTableHeader=" + (result.get("tableHeader") != null));
                }
            }
            return result;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "LUCENE_SEARCH_FAILED :: " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Auto-append COUNT to non-aggregation queries so Lucene always returns TotalRecords in the result.
     * Queries that already contain an aggregation function are returned unchanged.
     */
    private String autoAppendCount(String queryText) {
        // Check by stripping aggregation functions — if query is unchanged after stripping, no aggregation was present
        boolean isAggregation = !AMLuceneSearchUtil.stripAggregationFunctions(queryText).equals(queryText);
        // The check compares the query with its stripped form: any aggregation function makes them
        // differ and the query runs unchanged. Otherwise " COUNT" is appended after trimming, so
        // "status:500 " becomes "status:500 COUNT".
        if (isAggregation) {
            return queryText;
        }
        String effectiveQuery = queryText.trim() + " COUNT";
        AMLog.logApplogQMDC(LOG_PREFIX + "auto-appended COUNT: " + effectiveQuery);
        return effectiveQuery;
    }

    /**
     * SINGLE-PASS parser: extract all data directly from Lucene result map.
     * NO second Lucene call. All information extracted from first response.
     */
    private ParsedQueryResult parseLuceneResult(HashMap resultMap, boolean debug) {
        // A null map or a missing widgetType both default to "vTable", which sends the result down
        // the scalar path.
        String widgetType = resultMap != null ? (String) resultMap.get("widgetType") : "vTable";
        if (widgetType == null) widgetType = "vTable";

        String errorCode = null;
        Object errorObj = resultMap != null ? resultMap.get("error") : null;
        // An error is recognised only when "error" holds a Map whose "code" is non-null and
        // non-blank after trimming; an error given in any other shape leaves hasError false.
        if (errorObj instanceof Map) {
            Object code = ((Map<?, ?>) errorObj).get("code");
            if (code != null) {
                String codeStr = String.valueOf(code).trim();
                if (!codeStr.isEmpty()) {
                    errorCode = codeStr;
                    AMLog.logApplogQMDC(LOG_PREFIX + "LUCENE_ERROR_PAYLOAD :: code=" + errorCode);
                }
            }
        }

        boolean hasError = errorCode != null;

        List<Map<String, Object>> tableHeader = null;
        // tableHeader is kept only when it is a List; any other value is treated as absent.
        if (resultMap != null && resultMap.get("tableHeader") instanceof List) {
            tableHeader = (List<Map<String, Object>>) resultMap.get("tableHeader");
        }

        // Only the exact widget type "groupby" produces a group-by result; its buckets come from
        // "aggregation" as a List and its row count from TotalRecords.
        if ("groupby".equals(widgetType)) {
            List<Map<String, Object>> aggRows = null;
            if (resultMap != null && resultMap.get("aggregation") instanceof List) {
                aggRows = (List<Map<String, Object>>) resultMap.get("aggregation");
            }
            int rowCount = extractRowCount(resultMap);

            if (debug && aggRows != null && !aggRows.isEmpty()) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: PARSE_GROUPBY firstRow=" + aggRows.get(0)
                    + " rowCount=" + rowCount + " buckets=" + aggRows.size());
            }
            return new ParsedQueryResult(widgetType, tableHeader, aggRows, null, rowCount, true, hasError, errorCode);
        }

        Map<String, Object> aggMap = null;
        Object aggObj = resultMap != null ? resultMap.get("aggregation") : null;
        // For scalar widgets "aggregation" is expected to be a Map; a List or other value leaves
        // aggMap null.
        if (aggObj instanceof Map) {
            aggMap = (Map<String, Object>) aggObj;
        }
        int rowCount = extractRowCount(resultMap);
        // For count and vTable widgets the COUNT aggregate (upper case tried first, then lower
        // case) replaces TotalRecords as the scan count; e.g. TotalRecords 1200 and aggregation
        // {COUNT=57} give rowCount 57.
        if (aggMap != null && ("count".equals(widgetType) || "vTable".equals(widgetType))) {
            Object countObj = aggMap.get("COUNT");
            if (countObj == null) countObj = aggMap.get("count");
            if (countObj != null) {
                rowCount = (int) toDouble(countObj);
            }
        }

        if (debug && aggMap != null) {
            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: PARSE_SCALAR aggMap=" + aggMap);
        }
        // Scalar results carry aggMap and a null aggRows; the group-by return above carries
        // aggRows and a null aggMap.
        return new ParsedQueryResult(widgetType, tableHeader, null, aggMap, rowCount, false, hasError, errorCode);
    }

    /**
     * Writes one "-" value per field named in a non-group-by header, so an error poll still yields
     * rows under the keys a good poll would use; with no header nothing is written.
     */
    private void collectErrorScalarResults(String safeName, ParsedQueryResult parsed, QueryCollectionResult result, boolean debug) {
        Set<String> fields = new LinkedHashSet<>();

        // The header is walked in order and the LinkedHashSet keeps first occurrences only, so a
        // field listed both at top level and inside "values" gets one placeholder row.
        if (parsed.tableHeader != null && !parsed.isGroupBy) {
            for (Map<String, Object> h : parsed.tableHeader) {
                String field = (String) h.get("Field");
                if (field != null && !field.trim().isEmpty() && !"values".equals(field)) {
                    fields.add(field);
                }
                // A "values" column is not itself a field: its nested header entries are added
                // instead, and only non-blank names count.
                if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                    List<Map<String, Object>> nestedHeader = (List<Map<String, Object>>) h.get("tableHeader");
                    for (Map<String, Object> nh : nestedHeader) {
                        String nestedField = (String) nh.get("Field");
                        if (nestedField != null && !nestedField.trim().isEmpty()) {
                            fields.add(nestedField);
                        }
                    }
                }
            }
        }

        for (String field : fields) {
            result.scalarRowKeys.add(safeName + "#" + field);
            result.scalarRowValues.add("-");
        }

        if (debug) {
            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: OUTPUT_ERROR_SCALAR_PLACEHOLDER query=["
                    + safeName + "] fields=" + fields);
        }
    }

    /**
     * Extract row count from Lucene response by reading TotalRecords directly as a Number.
     */
    private int extractRowCount(HashMap resultMap) {
        // A null map gives 0, as does a TotalRecords value that is missing or not a Number,
        // including a numeric string.
        if (resultMap == null) return 0;
        try {
            Object rc = resultMap.get("TotalRecords");
            if (rc instanceof Number) {
                return ((Number) rc).intValue();
            }
            return 0;
        } catch (Exception e) {
            AMLog.logApplogQMDC(LOG_PREFIX + "failed to extract rowCount: " + e.getMessage());
            return 0;
        }
    }

    private StringBuilder buildScalarTableOutput(QueryCollectionResult collectionResult) {
        StringBuilder scalarOutput = new StringBuilder();
        // With no scalar rows the whole section, markers included, is left out, unlike the Query
        // Summary which is always written.
        if (collectionResult.scalarRowKeys.isEmpty()) {
            return scalarOutput;
        }

        AMLog.logApplogQMDC(LOG_PREFIX + "buildScalarTableOutput rows=" + collectionResult.scalarRowKeys.size());
        scalarOutput.append("<--table Scalar Query Results starts-->\n");
        scalarOutput.append("Metric Name|Result Value\n");
        for (int idx = 0; idx < collectionResult.scalarRowKeys.size(); idx++) {
            // Replace | with placeholder since DC output uses | as delimiter
            String key = collectionResult.scalarRowKeys.get(idx).replace("|", "$!##pIpESymbol##$");
            // Keys and values are parallel lists, so idx pairs each key with the value added in
            // the same step; values need no escaping because they come from String.valueOf on a
            // double or are "-".
            scalarOutput.append(key).append("|").append(collectionResult.scalarRowValues.get(idx)).append("\n");
        }
        scalarOutput.append("<--table Scalar Query Results ends-->\n");
        return scalarOutput;
    }

    private void collectScalarResults(String safeName, ParsedQueryResult parsed, QueryCollectionResult result, boolean debug) {
    // A result without an aggregation map, such as the empty result of a skipped search, adds no
    // rows and is only logged.
    if (parsed.aggMap == null) {
        AMLog.logApplogQMDC(LOG_PREFIX + "OUTPUT_SCALAR :: query=[" + safeName
                + "] type=VTABLE rowCount=" + parsed.rowCount);
        return;
    }
    // For count and vTable widgets a row is written for each header field that is also a key in
    // aggMap; fields missing from aggMap are skipped. Example: header [COUNT] and aggMap
    // {COUNT=57} for name "Errors" give key "Errors#COUNT" with value "57.0".
    if ("count".equals(parsed.widgetType) || "vTable".equals(parsed.widgetType)) {
        int attrCount = 0;
        if (parsed.tableHeader != null) {
            for (Map<String, Object> h : parsed.tableHeader) {
                // The try sits inside the loop, so a header entry whose Field is not a String, or
                // a value that throws, drops only that field.
                try {
                    String field = (String) h.get("Field");
                    if (field != null && parsed.aggMap.containsKey(field)) {
                        result.scalarRowKeys.add(safeName + "#" + field);
                        result.scalarRowValues.add(String.valueOf(toDouble(parsed.aggMap.get(field))));
                        attrCount++;
                        if (debug) {
                            AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: OUTPUT_SCALAR_ATTR field=["
                                    + field + "] value=" + parsed.aggMap.get(field) + " attribute count "+ attrCount);
                        }
                    }
                } catch (Exception e) {
                    AMLog.logApplogAgentErr(LOG_PREFIX + "failed to collect scalar attribute for query=[" + safeName + "]", e);
                }
            }
        }
        return;
    }
    
    // Other widget types follow the same header-against-aggMap rule; this path additionally logs
    // how many attributes were written.
    int attrCount = 0;
    if (parsed.tableHeader != null && !parsed.tableHeader.isEmpty()) {
        for (Map<String, Object> h : parsed.tableHeader) {
            try {
                String field = (String) h.get("Field");
                if (field != null && parsed.aggMap.containsKey(field)) {
                    result.scalarRowKeys.add(safeName + "#" + field);
                    result.scalarRowValues.add(String.valueOf(toDouble(parsed.aggMap.get(field))));
                    attrCount++;
                    if (debug) {
                        AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: OUTPUT_SCALAR_ATTR field=["
                                + field + "] value=" + parsed.aggMap.get(field));
                    }
                }
            } catch (Exception e) {
                AMLog.logApplogAgentErr(LOG_PREFIX + "failed to collect scalar attribute for query=[" + safeName + "]", e);
            }
        }
    }
    AMLog.logApplogQMDC(LOG_PREFIX + "OUTPUT_SCALAR :: query=[" + safeName
            + "] type=AGGREGATION attributes=" + attrCount);
    }

    /**
     * queryName here receives the full table name ("Tabular - ..."), which becomes both the marker
     * text and part of the cache key. Rows go straight into the shared tabularOutput buffer, and
     * any exception is logged and not rethrown.
     */
    private void buildGroupByTabularTable(StringBuilder tabularOutput, int scriptId, String resourceType, String queryName,
            List<Map<String, Object>> tableHeader, List<Map<String, Object>> aggRows,
            int maxRows, boolean debug) {
        try {
            // Repeats the caller's guards because an empty table would have no columns to
            // register.
            if (tableHeader == null || tableHeader.isEmpty() || aggRows == null || aggRows.isEmpty()) return;

            boolean hasNestedGroupBy = false;
            List<Map<String, Object>> nestedTableHeader = null;

            // Only the first "values" column that carries a List header is used as the nested
            // level; later ones are ignored.
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                    hasNestedGroupBy = true;
                    nestedTableHeader = (List<Map<String, Object>>) h.get("tableHeader");
                    break;
                }
            }

            java.util.ArrayList<String> headers = new java.util.ArrayList<>();
            java.util.ArrayList<String> fieldKeys = new java.util.ArrayList<>();
            // headers and fieldKeys stay index-aligned for top-level columns: headers holds
            // display names, fieldKeys the raw keys used to read each bucket. Group-by columns
            // show their FieldName, falling back to Field; e.g. {Field=GROUPBY_host,
            // FieldName=host} shows as "host" but is read as GROUPBY_host.
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                String fieldName = (String) h.get("FieldName");
                // "values" is skipped since it holds the nested buckets, not a cell.
                if (field == null || "values".equals(field)) continue;
                headers.add((field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_"))
                        ? (fieldName != null ? fieldName : field) : field);
                fieldKeys.add(field);
            }

            java.util.ArrayList<String> nestedGroupByFields = new java.util.ArrayList<>();
            if (hasNestedGroupBy && nestedTableHeader != null) {
                for (Map<String, Object> nh : nestedTableHeader) {
                    String nField = (String) nh.get("Field");
                    String nFieldName = (String) nh.get("FieldName");
                    if (nField != null && (nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_"))) {
                        headers.add(nFieldName != null ? nFieldName : nField);
                        nestedGroupByFields.add(nField);
                    } else if (nField != null && !nField.equals("count") && !nField.startsWith("count")) {
                        headers.add(nField);
                        nestedGroupByFields.add(nField);
                    }
                }
                AMLog.logApplogQMDC(LOG_PREFIX + "detected nested groupby for " + queryName + ", composite key columns: " + nestedGroupByFields);
            }

            // With no displayable column at all, nothing is registered or written.
            if (headers.isEmpty()) return;

            if (debug) {
                AMLog.logApplogQMDC(LOG_PREFIX + "DEBUG: BUILD_TABULAR table=[" + queryName + "]"
                    + " columns=" + headers + " totalRows=" + aggRows.size()
                    + " maxRows=" + maxRows + " hasNestedGroupBy=" + hasNestedGroupBy);
            }

            // Registration runs before any text is written and handles its own failures, so the
            // table block is still emitted if attribute creation failed.
            ensureTabularTableAttributes(scriptId, resourceType, queryName, headers, tableHeader, hasNestedGroupBy);

            // Wrap tabular output in table start/end markers
            tabularOutput.append("<--table ").append(queryName).append(" starts-->\n");

            // The header line joins display names with "|" and no trailing delimiter.
            for (int i = 0; i < headers.size(); i++) {
                tabularOutput.append(headers.get(i));
                if (i < headers.size() - 1) tabularOutput.append("|");
            }
            tabularOutput.append("\n");

            int rowNum = 0;
            // Nested mode flattens two levels: each nested bucket becomes one row made of its
            // parent's top-level cells followed by its own. Example: parent {GROUPBY_host=a,
            // values=[{GROUPBY_level=ERROR}, {GROUPBY_level=WARN}]} yields rows "a|ERROR" and
            // "a|WARN".
            if (hasNestedGroupBy && !nestedGroupByFields.isEmpty()) {
                for (Map<String, Object> row : aggRows) {
                    // maxRows limits written rows in total, counted across nested buckets rather
                    // than parents; with maxRows 3 and two parents of two nested buckets each, the
                    // second parent contributes only one row.
                    if (rowNum >= maxRows) break;
                    Object valuesObj = row.get("values");
                    // A parent whose "values" is not a List contributes no rows in nested mode.
                    if (valuesObj instanceof List) {
                        List<Map<String, Object>> nestedRows = (List<Map<String, Object>>) valuesObj;
                        for (Map<String, Object> nestedRow : nestedRows) {
                            if (rowNum >= maxRows) break;
                            // Every top-level cell is followed by "|" here since nested cells
                            // always follow; the nested loop omits the delimiter after its last
                            // cell.
                            for (int i = 0; i < fieldKeys.size(); i++) {
                                Object val = row.get(fieldKeys.get(i));
                                // Missing cells print "(empty)", and any "|" inside a value
                                // becomes the placeholder token so column counts stay aligned with
                                // the header.
                                String cell = val != null ? String.valueOf(val) : "(empty)";
                                tabularOutput.append(cell.replace("|", "$!##pIpESymbol##$"));
                                tabularOutput.append("|");
                            }
                            for (int i = 0; i < nestedGroupByFields.size(); i++) {
                                Object val = nestedRow.get(nestedGroupByFields.get(i));
                                String cell = val != null ? String.valueOf(val) : "(empty)";
                                tabularOutput.append(cell.replace("|", "$!##pIpESymbol##$"));
                                if (i < nestedGroupByFields.size() - 1) tabularOutput.append("|");
                            }
                            tabularOutput.append("\n");
                            rowNum++;
                        }
                    }
                }
            } else {
                // Flat mode: one row per bucket, cells in fieldKeys order, capped at maxRows.
                for (Map<String, Object> row : aggRows) {
                    if (rowNum >= maxRows) break;
                    for (int i = 0; i < fieldKeys.size(); i++) {
                        Object val = row.get(fieldKeys.get(i));
                        String cell = val != null ? String.valueOf(val) : "(empty)";
                        tabularOutput.append(cell.replace("|", "$!##pIpESymbol##$"));
                        if (i < fieldKeys.size() - 1) tabularOutput.append("|");
                    }
                    tabularOutput.append("\n");
                    rowNum++;
                }
            }
            // The end marker repeats the table name used in the start marker.
            tabularOutput.append("<--table ").append(queryName).append(" ends-->\n");
            AMLog.logApplogQMDC(LOG_PREFIX + "buildGroupByTabularTable :: " + queryName + " rows=" + rowNum + " headers=" + headers);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "buildGroupByTabularTable :: " + queryName, e);
        }
    }

    /**
     * Makes sure the framework knows the table's columns before its rows are sent. A cache hit
     * returns at once; otherwise it adopts a table already in the database or creates the
     * attribute group, in both cases registering the row resource type, its thresholds and the
     * secondary table, then caching the table id. Failures are logged and not rethrown.
     */
    private void ensureTabularTableAttributes(int scriptId, String resourceType, String tableName,
            java.util.ArrayList<String> headers, List<Map<String, Object>> tableHeader, boolean hasNestedGroupBy) {

        String cacheKey = scriptId + "#" + tableName;
        // The same key format is what clearTableCache and clearTableCacheForResource remove.
        if (TABULAR_TABLE_CACHE.containsKey(cacheKey)) return;

        try {
            // Before creating new attributes, check if they already exist in DB
            if (tableAttributesExist(scriptId, tableName)) {
                // Existing table: the id lookup also writes the table name into the in-memory
                // table-id map before availability and health attributes are registered against
                // that id.
                int existingTableId = ensureTableIdMapCache(scriptId, resourceType, tableName);
                // The row resource type is the monitor type, the table name and "_ROW" joined with
                // underscores, e.g. type T and table "Tabular - Errors" give "T_Tabular -
                // Errors_ROW".
                String rowResourceType = resourceType + "_" + tableName + "_ROW";
                ensureSecondaryLevelCacheForTable(existingTableId, rowResourceType);
                Constants.addNewTypeinSet(rowResourceType);
                Constants.setThresholdsForCMon(rowResourceType);
                if (!ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, tableName)) {
                    ConfMonitorConfiguration.getInstance().setSecondaryMOTables(resourceType, Arrays.asList(tableName));
                }
                // Cached only after registration, so an exception part-way skips the put and the
                // next poll tries again.
                TABULAR_TABLE_CACHE.put(cacheKey, existingTableId);
                return;
            }

            // New table: columns are split into string and numeric attribute lists that
            // insertTableAttributes receives as separate groups.
            java.util.ArrayList<String> stringAttrs = new java.util.ArrayList<>();
            java.util.ArrayList<String> numericAttrs = new java.util.ArrayList<>();
            // Categorize attributes based on the FieldType given in tableHeader:
            // numeric FieldType → numeric attribute, anything else (or missing) → string attribute
            if (tableHeader != null) {
                // Build a map of field names to their FieldType from tableHeader
                Map<String, String> fieldTypeMap = new HashMap<>();
                // Types are gathered for top-level columns and, through "values", for nested ones,
                // so each name in headers can find its type.
                for (Map<String, Object> h : tableHeader) {
                    String field = (String) h.get("Field");
                    String fieldName = (String) h.get("FieldName");
                    String fieldType = (String) h.get("FieldType");
                    if (field != null && !"values".equals(field)) {
                        boolean groupByField = field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_");
                        String headerName = groupByField
                                ? (fieldName != null ? fieldName : field) : field;
                        // Types are keyed by the display header name, so they match the entries in
                        // headers. A missing FieldType, or a group-by column, maps to "string".
                        fieldTypeMap.put(headerName, (fieldType != null && !groupByField) ? fieldType : "string");
                    }
                    // Handle nested values
                    if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                        // Nested entries are typed even when they were left out of headers (names
                        // starting with "count"); those extra map entries are never read.
                        List<Map<String, Object>> nestedHeader = (List<Map<String, Object>>) h.get("tableHeader");
                        for (Map<String, Object> nh : nestedHeader) {
                            String nField = (String) nh.get("Field");
                            String nFieldName = (String) nh.get("FieldName");
                            String nFieldType = (String) nh.get("FieldType");
                            if (nField != null) {
                                boolean nGroupByField = nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_");
                                String nHeaderName = nGroupByField
                                        ? (nFieldName != null ? nFieldName : nField) : nField;
                                fieldTypeMap.put(nHeaderName, (nFieldType != null && !nGroupByField) ? nFieldType : "string");
                            }
                        }
                    }
                }

                // Separate headers into string and numeric categories using the fieldTypeMap
                for (String header : headers) {
                    // A header can still start with GROUPBY_ when its FieldName was missing and
                    // the raw field was shown; such columns stay strings.
                    boolean isGroupByColumn = header.startsWith("GROUPBY_") || header.startsWith("DATE_GROUPBY_");
                    // Only a FieldType equal to "numeric", ignoring case, makes a numeric
                    // attribute. Example: headers [host, avg_time] with avg_time typed numeric
                    // give string [host] and numeric [avg_time]; a header missing from the map
                    // gets null and becomes a string.
                    String fieldType = fieldTypeMap.get(header);

                    // Add as numeric if: NOT a GROUPBY column AND fieldType is numeric
                    // Otherwise add as string
                    if (!isGroupByColumn && "numeric".equalsIgnoreCase(fieldType)) {
                        numericAttrs.add(header);                        
                    } else {
                        stringAttrs.add(header);
                    }
                }
            } else {
                // No tableHeader info, use headers as numeric
                for (int c = 0; c < headers.size(); c++) {
                    // Called from buildGroupByTabularTable the header is never null, since that
                    // method returns early without one; with null every column would be numeric.
                    numericAttrs.add(headers.get(c));
                }
            }

            // Look up the health attribute ID for this resource type
            int monitorHealthId = -1;
            {
                // Looks up one TYPE=2 attribute of the monitor's resource type; no row or a failed
                // query leaves -1, which is passed on unchanged.
                PreparedStatement psMonHealth = null;
                ResultSet rsMonHealth = null;
                try {
                    psMonHealth = AMConnectionPool.getPreparedStatement(
                            DBQueryUtil.getTopNValues("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2", 1));
                    psMonHealth.setString(1, resourceType);
                    rsMonHealth = psMonHealth.executeQuery();
                    if (rsMonHealth != null && rsMonHealth.next()) {
                        monitorHealthId = rsMonHealth.getInt(1);
                    }
                } catch (Exception exMH) {
                    AMLog.logApplogAgentErr(LOG_PREFIX + "health lookup failed for table=" + tableName
                            + " resourceType=" + resourceType, exMH);
                } finally {
                    AMConnectionPool.closeResultSet(rsMonHealth);
                    AMConnectionPool.closePreparedStatement(psMonHealth);
                }
            }

            // Build composite primary key: collect all GROUPBY columns (headerNames) from tableHeader
            // Single GROUPBY → first header is the key
            // Composite GROUPBY (2+ fields) → collect all GROUPBY value columns as composite key
            Set<String> groupByHeaderNames = new HashSet<>();
            // Collects group-by display names from both header levels with the same
            // FieldName-or-Field rule as the headers list, so they can be matched against headers.
            if (tableHeader != null) {
                for (Map<String, Object> h : tableHeader) {
                    String field = (String) h.get("Field");
                    String fieldName = (String) h.get("FieldName");
                    if (field != null && (field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_"))) {
                        groupByHeaderNames.add(fieldName != null ? fieldName : field);
                    }
                }
                // Also scan nested tableHeader for GROUPBY fields
                for (Map<String, Object> h : tableHeader) {
                    String field = (String) h.get("Field");
                    if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                        List<Map<String, Object>> nestedHeader = (List<Map<String, Object>>) h.get("tableHeader");
                        for (Map<String, Object> nh : nestedHeader) {
                            String nField = (String) nh.get("Field");
                            String nFieldName = (String) nh.get("FieldName");
                            if (nField != null && (nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_"))) {
                                groupByHeaderNames.add(nFieldName != null ? nFieldName : nField);
                            }
                        }
                    }
                }
            }
            java.util.ArrayList primaryAttrs = new java.util.ArrayList<>();
            // Two or more group-by names make a composite key in column order; e.g. headers [host,
            // level, total] with host and level grouped give [host, level]. With one or no
            // group-by name the first column alone is the key.
            if (groupByHeaderNames.size() > 1) {
                // Composite GROUPBY: use all GROUPBY columns in column order as composite primary key
                for (String header : headers) {
                    if (groupByHeaderNames.contains(header)) {
                        primaryAttrs.add(header);
                    }
                }
                AMLog.logApplogQMDC(LOG_PREFIX + "composite primary key for " + tableName + ": " + primaryAttrs);
            } else if (!headers.isEmpty()) {
                // Single GROUPBY: first attribute is the key
                primaryAttrs.add(headers.get(0));
            }

            // Insert the attribute group for this table
            java.util.ArrayList tableAttributes = new java.util.ArrayList<>();
            // insertTableAttributes takes the three lists by position: string attributes, numeric
            // attributes, then primary key columns.
            tableAttributes.add(stringAttrs);
            tableAttributes.add(numericAttrs);
            tableAttributes.add(primaryAttrs);

            Properties props = new Properties();
            String archTname = "AM_" + scriptId + "_MinMaxAvgData";
            // "|" is the same column delimiter used when writing rows, and the archive table name
            // is built from the script id, e.g. scriptId 42 gives "AM_42_MinMaxAvgData".
            NewMonitorUtil.insertTableAttributes(tableAttributes, tableName, scriptId, "|", monitorHealthId, "_" + scriptId, props, null, null, "ApplogQueryMonitor", archTname);

            // Add to TABULAR_TABLE_CACHE after creating attributes
            int newTableId = ensureTableIdMapCache(scriptId, resourceType, tableName);
            // A new table id is cached only when the lookup found a positive id; otherwise the key
            // stays absent and the next poll checks the database again.
            if (newTableId > 0) {
                TABULAR_TABLE_CACHE.put(cacheKey, newTableId);
            }

            // Register the row resource type and its thresholds, and mark the table as secondary MO table
            {
                // Mirrors the existing-table branch, without the availability and health attribute
                // cache step.
                String rowResourceType = resourceType + "_" + tableName + "_ROW";
                Constants.addNewTypeinSet(rowResourceType);
                Constants.setThresholdsForCMon(rowResourceType);
                // The secondary table is only added when the configuration does not already list
                // it for this resource type.
                if (!ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, tableName)) {
                    ConfMonitorConfiguration.getInstance().setSecondaryMOTables(resourceType, Arrays.asList(tableName));
                }
            }

            AMLog.logApplogQMDC(LOG_PREFIX + "created tabular attributes: " + tableName + " tableId=" + newTableId + " str=" + stringAttrs + " num=" + numericAttrs);

        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "ensureTabularTableAttributes :: " + tableName, e);
        }
    }

    /**
     * Check if attributes already exist in AM_CAM_DC_ATTRIBUTES for this table.
     * Uses PreparedStatement to prevent SQL injection.
     */
    private boolean tableAttributesExist(int scriptId, String tableName) {
        // True when at least one attribute row is linked through AM_SCRIPT_TABLES to this script
        // id and table name and also present in AM_ATTRIBUTES; a query failure is logged and
        // reported as false, which sends the caller down the creation path.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                DBQueryUtil.getTopNValues(
                    // GROUPID should be the TABLEID not the SCRIPTID so join with AM_SCRIPT_TABLES to get that  
                    "SELECT a.ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES a " +
                    "JOIN AM_SCRIPT_TABLES t ON a.GROUPID = t.TABLEID " +
                    "JOIN AM_ATTRIBUTES att ON a.ATTRIBUTEID = att.ATTRIBUTEID " +
                    "WHERE t.SCRIPTID=? AND t.TABLENAME=?", 1));
            ps.setInt(1, scriptId);
            ps.setString(2, tableName);
            rs = ps.executeQuery();
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "tableAttributesExist :: scriptId=" + scriptId + " table=" + tableName, e);
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Look up the tableId from AM_SCRIPT_TABLES and update the in-memory tableIDMap cache.
     * Returns the tableId (TABLEID from AM_SCRIPT_TABLES), or -1 if lookup fails.
     */
    private int ensureTableIdMapCache(int scriptId, String resourceType, String tableName) {
        // Both branches of ensureTabularTableAttributes call this once the database holds the
        // table, so the in-memory table-id map is updated whenever a row is found.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
            ps.setInt(1, scriptId);
            ps.setString(2, tableName);
            rs = ps.executeQuery();
            if (rs != null && rs.next()) {
                int tableId = rs.getInt("TABLEID");

                // Reload in-memory tableIDMap cache with (table name → tableId)
                reloadTableCache(tableName, tableId, resourceType);

                return tableId;
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "ensureTableIdMapCache :: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Reached on no matching row and after a logged failure alike.
        return -1;
    }

    /**
     * Reload in-memory tableIDMap cache for a single table.
     * Reads the current tableidMap for resourceType, adds the new mapping, and writes back.
     */
    private void reloadTableCache(String tableName, int tableId, String resourceType) {
        try {
            // Read-modify-write: adds or replaces one entry in the map for this resource type,
            // starting a new map when none exists, and stores it back.
            HashMap<String, String> tableIDMap = ConfMonitorConfiguration.getInstance().getTableidMap(resourceType);
            if (tableIDMap == null) {
                tableIDMap = new HashMap<>();
            }
            // Table ids are stored as strings in this map.
            tableIDMap.put(tableName, String.valueOf(tableId));
            ConfMonitorConfiguration.getInstance().setTableidMap(resourceType, tableIDMap);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "reloadTableCache :: " + e.getMessage(), e);
        }
    }


    /**
     * Register the availability (type=1) and health (type=2) attribute IDs of the given table
     * in AMAttributesCache against the row resource type, unless already registered.
     */
    private void ensureSecondaryLevelCacheForTable(int tableId, String rowResourceType) {
        // Each attribute id is registered once; ids already in the availability or health cache
        // are skipped, so repeat calls add nothing new.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT ATTRIBUTEID, TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=? AND TYPE IN (1,2)");
            ps.setInt(1, tableId);
            rs = ps.executeQuery();
            // The query already limits rows to types 1 and 2; an id already cached falls through
            // both branches.
            while (rs != null && rs.next()) {
                int attrId = rs.getInt(1);
                int type = rs.getInt(2);
                if (type == 1 && !AMAttributesCache.isSecondaryLevelAvailAttribute(attrId)) {
                    // availability attribute
                    AMAttributesCache.addToSecondaryLevelAvailAttrCache(attrId, rowResourceType);
                    AMLog.logApplogQMDC(LOG_PREFIX + "registered avail attrId=" + attrId + " rowType=" + rowResourceType);
                } else if (type == 2 && !AMAttributesCache.isSecondaryLevelHealthAttribute(attrId)) {
                    // health attribute
                    AMAttributesCache.addToSecondaryLevelHealthAttrCache(attrId, rowResourceType);
                    AMLog.logApplogQMDC(LOG_PREFIX + "registered health attrId=" + attrId + " rowType=" + rowResourceType);
                }
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "ensureSecondaryLevelCacheForTable :: tableId=" + tableId, e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * null and unparseable input give 0.0; strings are trimmed first, so " 12.5 " gives 12.5 and
     * "n/a" gives 0.0.
     */
    private double toDouble(Object val) {
        if (val == null) return 0.0;
        if (val instanceof Number) return ((Number) val).doubleValue();
        try {
            return Double.parseDouble(val.toString().trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * null, blank or non-integer text gives the default; " 10 " gives 10, while "5m" and "2.5"
     * give the default.
     */
    private int toInt(String str, int defaultValue) {
        if (str == null || str.trim().isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Escape | characters in query text. DC output uses | as column delimiter.
     */
    private static String confEscape(String v) {
        // null becomes an empty string; each "|" is replaced with the placeholder token so query
        // text cannot add columns to a row.
        if (v == null) return "";
        return v.replace("|", "$!##pIpESymbol##$");
    }

    /**
     * Four key=value lines, each ending in a newline; the message appears in both the
     * error-message and script-message lines.
     */
    private String errorOutput(String message) {
        return "custom_dc_error_code=error\n"
            + "custom_dc_error_message=" + message + "\n"
            + "script_health=1\n"
            + "script_message=" + message + "\n";
    }

    // ===== Inner Data Holders =====

    private static class QueryCollectionResult {
        /**
         * Summary rows are appended here as each query finishes, between the markers written by
         * processAllQueries.
         */
        final StringBuilder querySummaryOutput = new StringBuilder();
        /**
         * All group-by table blocks, in query order.
         */
        final StringBuilder tabularOutput = new StringBuilder();
        /**
         * scalarRowKeys and scalarRowValues are parallel: each add to one is paired with an add to
         * the other, which buildScalarTableOutput relies on when it reads both by the same index.
         */
        final List<String> scalarRowKeys = new ArrayList<>();
        final List<String> scalarRowValues = new ArrayList<>();
        /**
         * Per-call count of group-by tables written per query name, used for the numeric suffix;
         * its size is the distinct-name count logged at the end of callMain.
         */
        final HashMap<String, Integer> usedTableNames = new HashMap<>();
    }

    /**
     * Immutable outcome of one parse; aggRows is filled only for group-by results and aggMap only
     * for scalar ones.
     */
    private static class ParsedQueryResult {
        final String widgetType;
        final List<Map<String, Object>> tableHeader;
        final List<Map<String, Object>> aggRows;
        final Map<String, Object> aggMap;
        final int rowCount;
        final boolean isGroupBy;
        final boolean hasError;
        /**
         * Taken from the error payload code; hasError is true exactly when this is non-null.
         */
        final String errorCode;

        ParsedQueryResult(String widgetType, List<Map<String, Object>> tableHeader,
                          List<Map<String, Object>> aggRows, Map<String, Object> aggMap, int rowCount,
                          boolean isGroupBy, boolean hasError, String errorCode) {
            this.widgetType = widgetType;
            this.tableHeader = tableHeader;
            this.aggRows = aggRows;
            this.aggMap = aggMap;
            this.rowCount = rowCount;
            this.isGroupBy = isGroupBy;
            this.hasError = hasError;
            this.errorCode = errorCode;
        }
    }
}
