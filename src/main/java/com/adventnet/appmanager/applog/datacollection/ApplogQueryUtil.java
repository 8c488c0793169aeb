/*
 * Sets up and maintains the per-monitor state for monitors that poll saved log searches. On add or
 * edit, insertQueryAttributes reads the chosen saved searches in one batch and injects a monitor
 * filter into each query. It then runs a short schema-discovery fetch and registers a tabular
 * table for each group-by aggregation result. The AM_APPLOGQM_MAPPER table links a monitor and
 * saved search to its "Query Summary" row MO and to the scalar MOs and group-by tables created for
 * it. handleScalarMoCreation and tryCreateGroupByTableMapperEntry fill those links in as the
 * objects appear, and an edit that drops searches hands the removed IDs to one background thread
 * that deletes their rows, MOs, tables and cache entries. Tunables come from global config with
 * range checks and fallbacks, and most database helpers log a failure and return empty, null or
 * false instead of throwing.
 */
package com.adventnet.appmanager.applog.datacollection;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOGraphCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMLuceneSearchUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.site24x7.applog.wrapper.handler.LogTypeHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Holds only static members; the only shared mutable resource is the single-thread cleanup
 * executor below.
 */
public class ApplogQueryUtil {

    private static final String LOG_PREFIX = "ApplogQueryUtil :: ";
    private static final String RESOURCE_TYPE = "ApplogQueryMonitor";
    /**
     * Serves two roles: the fallback for getMaxQueries, and the fixed count of saved-search
     * entries that insertQueryAttributes reads from the CSV, whatever the configured maximum is.
     */
    private static final int MAX_QUERIES = 5;
    /**
     * Smallest poll interval, in minutes, that validateAddOrUpdateParams accepts; "4" is rejected
     * and "5" passes.
     */
    private static final int MIN_POLLINTERVAL_MINS = 5;
    private static final int DEFAULT_MAX_TABULAR_ROWS = 50;
    private static final int DEFAULT_POLL_INTERVAL_MINS = 5;

    private static final String CONFIG_KEY_BUFFER_MINS = "am.applogqm.buffer.duration";
    private static final String CONFIG_KEY_MAX_QUERIES = "am.applogqm.max.queries";
    private static final String CONFIG_KEY_MAX_TABULAR_ROWS = "am.applogqm.max.tabular.rows";
    private static final String CONFIG_KEY_DEBUG_LOGGING = "am.applogqm.enable.debug.logging";

    /**
     * Used when the buffer setting is blank, not a number, zero or negative.
     */
    static final int DEFAULT_BUFFER_MINS = 5;

    static final int MIN_INDEXING_DELAY_MINS = 3;

    /**
     * Matches logtype="value" or logtype=value in the query text.
     * Group 1 = quoted form, Group 2 = unquoted form.
     */
    private static final Pattern LOGTYPE_PATTERN = Pattern.compile(
            "logtype=\"([^\"]+)\"|logtype=(\\S+)", Pattern.CASE_INSENSITIVE);

    /** Single daemon thread that runs stale mapping cleanup after an edit. */
    private static final ExecutorService STALE_CLEANUP_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The fixed thread name makes cleanup work easy to pick out in thread dumps and logs.
            Thread t = new Thread(r, "ApplogQM-StaleCleanup");
            // As a daemon, this thread does not keep the JVM alive, so cleanup tasks still queued
            // at shutdown may never run. Because the pool has one thread, cleanups for different
            // monitors run one at a time, in the order they were submitted.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Reads the buffer length from global config, trims it and parses it. For example, "10" gives
     * 10, while "0", "-3", blank or "abc" all give DEFAULT_BUFFER_MINS. A parse failure is caught
     * by the catch block and logged.
     */
    public static int getBufferMins() {
        try {
            String val = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                    CONFIG_KEY_BUFFER_MINS, String.valueOf(DEFAULT_BUFFER_MINS));
            if (val == null || val.trim().isEmpty()) {
                return DEFAULT_BUFFER_MINS;
            }
            int parsed = Integer.parseInt(val.trim());
            // A non-positive buffer would put the fetch window at or after the current time, so it
            // is replaced with the default.
            return parsed <= 0 ? DEFAULT_BUFFER_MINS : parsed;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "getBufferMins :: failed, using default", e);
            return DEFAULT_BUFFER_MINS;
        }
    }

    /**
     * Accepts only values from 1 to 10. For example, "7" gives 7, while "12", "0" or text that
     * fails to parse all fall back to MAX_QUERIES.
     */
    public static int getMaxQueries() {
        try {
            String val = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(CONFIG_KEY_MAX_QUERIES, String.valueOf(MAX_QUERIES));
            if (val == null || val.trim().isEmpty()) return MAX_QUERIES;
            int parsed = Integer.parseInt(val.trim());
            return (parsed <= 0 || parsed > 10) ? MAX_QUERIES : parsed;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "getMaxQueries :: failed, using default", e);
            return MAX_QUERIES;
        }
    }

    /**
     * Returns a resource-bundle message key describing the first problem found, or null when the
     * input is valid. The poll interval is checked before the search list.
     */
    public static String validateAddOrUpdateParams(String pollIntervalStr, String savedSearchIds) {
        try {
            // The null check short-circuits before parseInt runs. Surrounding spaces are trimmed,
            // so " 5 " passes and "4" fails.
            if (pollIntervalStr == null || Integer.parseInt(pollIntervalStr.trim()) < MIN_POLLINTERVAL_MINS) {
                return "am.webclient.applogquerymonitor.pollinterval.minvalue";
            }
        } catch (NumberFormatException e) {
            return "am.webclient.applogquerymonitor.pollinterval.minvalue";
        }
        // Counts non-blank entries only, without checking that they are numeric. "12, ,34" counts
        // 2 and "a,b" also counts 2.
        int count = 0;
        if (savedSearchIds != null && !savedSearchIds.trim().isEmpty()) {
            for (String id : savedSearchIds.split(",")) {
                if (!id.trim().isEmpty()) count++;
            }
        }
        if (count == 0) return "am.webclient.applogquerymonitor.search.queries.required";
        // The limit is the configured maximum, which can be as high as 10.
        if (count > getMaxQueries()) return "am.webclient.applogquerymonitor.maximum.queries";
        return null;
    }

    /**
     * Returns the maximum number of tabular rows to query per poll.
     * Driven by am.applogqm.max.tabular.rows DB config (default 50).
     */
    public static int getMaxTabularRows() {
        try {
            String val = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                    CONFIG_KEY_MAX_TABULAR_ROWS, String.valueOf(DEFAULT_MAX_TABULAR_ROWS));
            if (val == null || val.trim().isEmpty()) {
                return DEFAULT_MAX_TABULAR_ROWS;
            }
            int parsed = Integer.parseInt(val.trim());
            // Values outside 1..500 fall back to 50; for example, "1000" gives 50 and "200" gives
            // 200.
            return (parsed <= 0 || parsed > 500) ? DEFAULT_MAX_TABULAR_ROWS : parsed;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "getMaxTabularRows :: failed, using default", e);
            return DEFAULT_MAX_TABULAR_ROWS;
        }
    }

    /**
     * Returns true if extra debug logging is enabled via am.applogqm.enable.debug.logging.
     */
    public static boolean isDebugLoggingEnabled() {
        try {
            String val = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                    CONFIG_KEY_DEBUG_LOGGING, "false");
            // Any value other than "true" (compared ignoring case), including null, gives false. A
            // lookup failure is also treated as false.
            return "true".equalsIgnoreCase(val);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean insertQueryAttributes(Properties argsprops, int resourceId) {
        // In add mode, no existing mappings are loaded and no stale cleanup is scheduled.
        return insertQueryAttributes(argsprops, resourceId, false);
    }

    /**
     * Returns true once every saved search has been processed, even when some were skipped. Steps:
     * compute a fetch window; in edit mode, find search IDs that were dropped; batch-load the
     * searches; filter each query; run discovery on aggregation queries; create a tabular table
     * for group-by results. Mapper rows for these tables are not written here;
     * tryCreateGroupByTableMapperEntry adds them once the Query Summary MO exists. Any uncaught
     * exception returns false before cleanup is submitted.
     */
    public static boolean insertQueryAttributes(Properties argsprops, int resourceId, boolean isEdit) {
        try {
            AMLuceneSearchUtil lu = AMLuceneSearchUtil.getInstance();
            int bufferMins = getBufferMins();
            // The window ends bufferMins before now and is always five minutes long. With
            // bufferMins=5 and now=T ms, the end is T-300000 and the start is T-600000.
            long fetchEndTime   = System.currentTimeMillis() - ((long) bufferMins * 60L * 1000L);
            long fetchStartTime = fetchEndTime - 5L * 60L * 1000L;

            String savedSearchIdsCsv = getArgValue(argsprops, "savedSearchIds", "");
            // The isEmpty check yields zero entries for a blank CSV instead of splitting it into
            // one empty token.
            String[] savedSearchIdArr = savedSearchIdsCsv.isEmpty() ? new String[0] : savedSearchIdsCsv.split(",");
            
            // Detect removed searches for cleanup (edit mode only)
            Set<Long> removedSearchIds;
            // Collects every parseable ID, with no count cap and no positivity check. It is used
            // only to work out which IDs were removed.
            Set<Long> currentSearchIds = new LinkedHashSet<>();
            for (String idStr : savedSearchIdArr) {
                String t = idStr.trim();
                if (!t.isEmpty()) {
                    try {
                        currentSearchIds.add(Long.parseLong(t));
                    } catch (NumberFormatException ignored) {}
                }
            }
            
            if (isEdit) {
                // Edit mode: find IDs that were removed
                Set<Long> existingSearchIds = loadExistingSearchIds(resourceId);
                // removed = existing minus current. For example, existing {11,12,13} and current
                // {11,13,14} give {12}. The new ID 14 needs no special handling; it is processed
                // with the others below.
                removedSearchIds = new HashSet<>(existingSearchIds);
                removedSearchIds.removeAll(currentSearchIds);
                AMLog.logApplogQMDC(LOG_PREFIX + "insertQueryAttributes: resourceId=" + resourceId +
                        " current=" + currentSearchIds + " existing=" + existingSearchIds +
                        " removed=" + removedSearchIds);
            } else {
                // Add mode: no cleanup needed
                removedSearchIds = Collections.emptySet();
                AMLog.logApplogQMDC(LOG_PREFIX + "insertQueryAttributes (Add): resourceId=" + resourceId +
                        " current=" + currentSearchIds);
            }

            String filterType       = getArgValue(argsprops, "filterType", "NONE");
            String filterMonitorIds = getArgValue(argsprops, "filterMonitorIds", "");
            String filterGroupIds   = getArgValue(argsprops, "filterGroupIds", "");

            // Batch lookup all saved searches in one query
            List<Long> validSearchIds = new ArrayList<>();
            // Only the first MAX_QUERIES array slots are read, and blank or invalid slots still
            // use up a slot. For example, "0,abc,7" yields [7], because 0 is not positive and
            // "abc" fails to parse.
            for (int i = 0; i < Math.min(savedSearchIdArr.length, MAX_QUERIES); i++) {
                String s = savedSearchIdArr[i].trim();
                if (s.isEmpty()) continue;
                try {
                    long id = Long.parseLong(s);
                    if (id > 0) validSearchIds.add(id);
                } catch (NumberFormatException ignored) {}
            }
            // One IN query serves every search. IDs with no row are simply absent from the map and
            // are logged as not found below.
            Map<Long, String[]> savedSearchMap = batchLookupSavedSearches(validSearchIds);

            // Track the GROUPBY tables expected for the current state (logged at the end)
            Set<String> currentGroupByTableNames = new LinkedHashSet<>();

            for (Long savedSearchId : validSearchIds) {
                String[] searchData = savedSearchMap.get(savedSearchId);
                if (searchData == null) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "savedSearchId=" + savedSearchId + " not found");
                    continue;
                }
                String queryName = searchData[0];
                String queryText = searchData[1];
                if (queryName.isEmpty() || queryText.isEmpty()) continue;

                // The filter is injected first, so the discovery fetch below runs on the same
                // filtered text.
                queryText = applyMonitorFilter(queryText, filterType, filterMonitorIds, filterGroupIds);

                // Replaces '|' with a space; '|' is the delimiter string later passed to
                // insertTableAttributes for the table name.
                String safeName = queryName.replace("|", " ");

                // Only aggregation queries go through schema discovery.
                if (AMLuceneSearchUtil.stripAggregationFunctions(queryText).equals(queryText)) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "plain query [" + safeName + "], skipping schema-discovery");
                    continue;
                }

                // Extract logtype from query
                Properties logtypeProp = extractLogtypeProps(queryText);
                HashMap resultMap = null;
                if (logtypeProp != null) {
                    // Fetch one page of data for the last window to discover the result headers
                    try {
                        // All queries reaching this call already contain an aggregation, so
                        // appendCountIfNeeded returns them unchanged.
                        resultMap = lu.getRawAppData(appendCountIfNeeded(queryText), 1, 50, false, new JSONObject(), fetchStartTime, fetchEndTime, logtypeProp);
                        AMLog.logApplogQMDC(LOG_PREFIX + "schema-discovery searchId=" + savedSearchId + " keys=" + (resultMap != null ? resultMap.keySet() : "null"));
                    } catch (Exception ex) {
                        // A discovery failure is treated like "no data", so one bad search does
                        // not stop the remaining ones.
                        AMLog.logApplogAgentErr(LOG_PREFIX + "schema-discovery failed for [" + queryName + "]", ex);
                    }
                } else {
                    AMLog.logApplogQMDC(LOG_PREFIX + "logtype not found in [" + queryName + "], skipping schema-discovery");
                }
                String widgetType     = (resultMap != null) ? (String) resultMap.get("widgetType") : null;
                // tableHeader is used only when the value really is a List; any other type is
                // treated as absent.
                List<Map<String, Object>> tableHeader = (resultMap != null && resultMap.get("tableHeader") instanceof List) ? (List<Map<String, Object>>) resultMap.get("tableHeader") : null;

                AMLog.logApplogQMDC(LOG_PREFIX + "searchId=" + savedSearchId + " [" + safeName + "] widgetType=" + widgetType + " tableHeaderCols=" + (tableHeader != null ? tableHeader.size() : 0));

                if (widgetType == null || tableHeader == null || tableHeader.isEmpty()) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "no data at add-time, DC will create table if needed [" + safeName + "]");
                    continue;
                }
                // Aggregation queries are guaranteed by the guard above.
                // Only tabular/groupby path creates a dedicated Tabular table.
                if (!"groupby".equals(widgetType)) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "aggregation/count [" + safeName + "]");
                    continue;
                }

                // Collect GROUPBY_* and date-grouped columns
                ArrayList<String> gbHeaders = new ArrayList<>();
                // Top-level columns other than "values" become headers. Group-by columns use their
                // display FieldName when present, and others use the raw Field; for example, Field
                // "GROUPBY_host" with FieldName "host" gives "host", and Field "avg_time" gives
                // "avg_time".
                for (Map<String, Object> h : tableHeader) {
                    String field     = (String) h.get("Field");
                    String fieldName = (String) h.get("FieldName");
                    if (field == null || "values".equals(field)) continue;
                    if (field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_")) {
                        gbHeaders.add(fieldName != null ? fieldName : field);
                    } else {
                        gbHeaders.add(field);
                    }
                }
                // Only the first "values" column holding a nested header list is expanded. Nested
                // group-by fields use their display name, and any nested field starting with
                // "count", such as "count" or "count_1", is dropped.
                for (Map<String, Object> h : tableHeader) {
                    String field = (String) h.get("Field");
                    if (!"values".equals(field) || !(h.get("tableHeader") instanceof List)) continue;
                    for (Map<String, Object> nh : (List<Map<String, Object>>) h.get("tableHeader")) {
                        String nField = (String) nh.get("Field");
                        String nFieldName = (String) nh.get("FieldName");
                        if (nField != null && (nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_"))) {
                            gbHeaders.add(nFieldName != null ? nFieldName : nField);
                        } else if (nField != null && !nField.equals("count") && !nField.startsWith("count")) {
                            gbHeaders.add(nField);
                        }
                    }
                    break;
                }
                // A table is created only when at least one header was collected.
                if (!gbHeaders.isEmpty()) {
                    String tableNameWithPrefix = "Tabular - " + safeName;
                    createTabularAttributes(resourceId, RESOURCE_TYPE, tableNameWithPrefix, gbHeaders, tableHeader);
                    AMLog.logApplogQMDC(LOG_PREFIX + "created groupby table [" + tableNameWithPrefix + "] cols=" + gbHeaders);
                }
                // The name is recorded even when no columns were found. The set is used only in
                // the summary log below.
                currentGroupByTableNames.add("Tabular - " + safeName);
            }

            AMLog.logApplogQMDC(LOG_PREFIX + "insertQueryAttributes done: resourceId=" + resourceId + " currentGroupByTables=" + currentGroupByTableNames);
            
            // Delete stale mapper + data (edit mode only, async)
            if (isEdit && !removedSearchIds.isEmpty()) {
                STALE_CLEANUP_EXECUTOR.submit(() -> {
                    try {
                        deleteStaleSearchMappings(resourceId, removedSearchIds);
                    } catch (Exception e) {
                        AMLog.logApplogAgentErr(LOG_PREFIX + "Async stale cleanup failed for resourceId=" + resourceId, e);
                    }
                });
                AMLog.logApplogQMDC(LOG_PREFIX + "Async stale cleanup submitted: resourceId=" + resourceId + " removedSearchIds=" + removedSearchIds);
            }
            
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "insertQueryAttributes :: resourceId=" + resourceId, e);
            return false;
        }
    }

    /**
     * Batch-loads all saved searches in a single DB query.
     *
     * @param searchIds list of saved search IDs to look up
     * @return map of searchId -> [searchName, searchQueryText]; missing entries are absent from the map
     */
    static Map<Long, String[]> batchLookupSavedSearches(List<Long> searchIds) {
        // A LinkedHashMap keeps rows in the order the database returned them, not the order of
        // searchIds. Returning an empty map early also avoids building an empty "IN ()" clause.
        Map<Long, String[]> result = new LinkedHashMap<>();
        if (searchIds == null || searchIds.isEmpty()) {
            return result;
        }

        // Builds one placeholder per ID; three IDs give "?,?,?". The values are bound as
        // parameters, not concatenated into the SQL.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < searchIds.size(); i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT SEARCH_ID, SEARCH_NAME, SEARCH_QUERY FROM WM_AL_SAVED_SEARCH WHERE SEARCH_ID IN (" + placeholders + ")";
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < searchIds.size(); i++) {
                // JDBC parameter indexes start at 1, so list element i binds to parameter i+1.
                ps.setLong(i + 1, searchIds.get(i));
            }
            rs = ps.executeQuery();

            while (rs.next()) {
                long id = rs.getLong("SEARCH_ID");
                // Callers index the array as [0] = search name and [1] = query text.
                result.put(id, new String[]{
                        rs.getString("SEARCH_NAME"),
                        rs.getString("SEARCH_QUERY")
                });
            }
        } catch (Exception e) {
            // On failure, the map holds whatever rows were read before the error, possibly none.
            // Callers treat missing IDs as not found.
            AMLog.logApplogAgentErr(LOG_PREFIX + "batchLookupSavedSearches failed", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Logtype extraction
    // -------------------------------------------------------------------------

    /**
     * Extracts the logtype name value from a Lucene query string.
     * Handles both {@code logtype="value"} and {@code logtype=value} (unquoted).
     *
     * @param queryText raw Lucene query from WM_AL_SAVED_SEARCH.SEARCH_QUERY
     * @return logtype name (e.g. {@code "accesslog"}), or {@code null} if not found
     */
    public static String extractLogtypeName(String queryText) {
        // Null or empty text returns null, so extractLogtypeProps can chain this call safely.
        if (queryText == null || queryText.isEmpty()) {
            return null;
        }
        // LOGTYPE_PATTERN needs '=' directly after "logtype", with no spaces, and only the first
        // match is used. Example: logtype="access log" gives "access log", and logtype=accesslog
        // status=500 gives "accesslog".
        Matcher m = LOGTYPE_PATTERN.matcher(queryText);
        if (!m.find()) {
            return null;
        }
        // Group 1 = quoted form, Group 2 = unquoted form
        String name = (m.group(1) != null) ? m.group(1) : m.group(2);
        if (name == null || name.isEmpty()) {
            AMLog.logApplogQMDC(LOG_PREFIX + "extractLogtypeName: logtype token not found in query [" + queryText + "]");
            return null;
        }
        return name;
    }

    /**
     * Resolves a logtype display name to the Properties object from the LogTypeHandler cache.
     *
     * @param logtypeName display name (e.g. {@code "accesslog"})
     * @return Properties from {@code LogTypeHandler.getLogType(id)}, or {@code null}
     */
    public static Properties resolveLogtypeProps(String logtypeName) {
        if (logtypeName == null || logtypeName.isEmpty()) {
            return null;
        }
        try {
            // A null or negative ID means the display name is unknown, so no Properties are looked
            // up.
            Long logtypeId = ApplogDBUtil.getLogTypeIdFromDisplayName(logtypeName);
            if (logtypeId == null || logtypeId < 0) {
                AMLog.logApplogQMDC(LOG_PREFIX + "resolveLogtypeProps: logtype '" + logtypeName + "' not found in cache");
                return null;
            }
            // These Properties are the logtype argument that insertQueryAttributes passes to
            // getRawAppData.
            return LogTypeHandler.getLogType(logtypeId);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "resolveLogtypeProps :: " + logtypeName, e);
            return null;
        }
    }

    /**
     * Convenience method: extract logtype name from query then resolve to Properties.
     * Combines {@link #extractLogtypeName(String)} and {@link #resolveLogtypeProps(String)}.
     *
     * @param queryText raw Lucene query from WM_AL_SAVED_SEARCH.SEARCH_QUERY
     * @return Properties or {@code null}
     */
    public static Properties extractLogtypeProps(String queryText) {
        // If no logtype name is found, resolveLogtypeProps receives null and returns null.
        return resolveLogtypeProps(extractLogtypeName(queryText));
    }

    // -------------------------------------------------------------------------
    // Monitor filter injection
    // -------------------------------------------------------------------------

    public static String applyMonitorFilter(String queryText, String filterType, String filterMonitorIds, String filterGroupIds) {
        // Returns the text unchanged when there is nothing to filter. A filter type of NONE (any
        // case), null or empty also leaves it unchanged.
        if (queryText == null || queryText.isEmpty()) return queryText;
        if (filterType == null || "NONE".equalsIgnoreCase(filterType) || filterType.isEmpty()) return queryText;

        List<String> monitorIds = new ArrayList<>();

        // Each monitor ID must parse as a long, but the trimmed original string is kept. Invalid
        // entries are logged and skipped.
        if ("MONITOR".equalsIgnoreCase(filterType)) {
            if (filterMonitorIds != null && !filterMonitorIds.trim().isEmpty()) {
                for (String id : filterMonitorIds.split(",")) {
                    String t = id.trim();
                    if (!t.isEmpty()) {
                        try {
                            Long.parseLong(t);
                            monitorIds.add(t);
                        } catch (NumberFormatException nfe) {
                            AMLog.logApplogAgentErr(LOG_PREFIX + "applyMonitorFilter: invalid monitorId=[" + t + "]", nfe);
                        }
                    }
                }
            }
        } else if ("MONITORGROUP".equalsIgnoreCase(filterType)) {
            // Each group ID is expanded through MOGraphCache into the monitor IDs under it that
            // belong to Constants.serverTypesArray. Monitors shared by two groups are added twice,
            // because no deduplication is done.
            if (filterGroupIds != null && !filterGroupIds.trim().isEmpty()) {
                MOGraphCache cache = MOGraphCache.getInstance();
                long groupId = 0L;
                for (String gidStr : filterGroupIds.split(",")) {
                    String t = gidStr.trim();
                    if (t.isEmpty()) continue;
                    try {
                        groupId = Long.parseLong(t);
                        Set<Long> childIds = cache.getAllMonitorIdsInGroupForResourceTypes(groupId, Constants.serverTypesArray);
                        for (Long mid : childIds) {
                            monitorIds.add(String.valueOf(mid));
                        }
                    } catch (NumberFormatException nfe) {
                        AMLog.logApplogAgentErr(LOG_PREFIX + "applyMonitorFilter: invalid groupId=[" + t + "]", nfe);
                    }
                }
                if (monitorIds.isEmpty()) {
                    AMLog.logApplogQMDC(LOG_PREFIX + "applyMonitorFilter: no monitors found in groups [" + filterGroupIds + "]");
                    monitorIds.add(String.valueOf(groupId));
                }
            }
        }

        // Build: and s247agentuid in ("id1","id2")
        StringBuilder inClause = new StringBuilder(" and s247agentuid in (");
        // An empty list, which happens for an unrecognised filter type, blank ID lists or
        // all-invalid monitor IDs, gives in (''), so the parentheses are never empty.
        if (monitorIds.isEmpty()) {
            inClause.append("''");
        } else {
            for (int i = 0; i < monitorIds.size(); i++) {
                if (i > 0) inClause.append(",");
                // Each ID is wrapped in double quotes. IDs 101 and 102 give  and s247agentuid in
                // ("101","102").
                inClause.append("\"").append(monitorIds.get(i)).append("\"");
            }
        }
        inClause.append(")");

        // Insert right after logtype="value" or logtype=value token
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("(logtype\\s*=\\s*(?:\"[^\"]*\"|\\S+))",
                java.util.regex.Pattern.CASE_INSENSITIVE);
        // Unlike LOGTYPE_PATTERN, this pattern allows spaces around '='. The clause goes right
        // after the first logtype token, so logtype = "access" status=500 becomes logtype =
        // "access" and s247agentuid in ("101") status=500.
        Matcher m = p.matcher(queryText);
        String result;
        if (m.find()) {
            result = queryText.substring(0, m.end()) + inClause + queryText.substring(m.end());
        } else {
            // With no logtype token, the clause is appended to the end of the trimmed query.
            result = queryText.trim() + inClause.toString();
        }
        AMLog.logApplogQMDC(LOG_PREFIX + "applyMonitorFilter: injected s247agentuid for " + monitorIds.size() + " monitors");
        return result;
    }

    /** Returns queryText with COUNT appended if it has no aggregation function. */
    private static String appendCountIfNeeded(String queryText) {
        // Uses the same aggregation test as insertQueryAttributes. A plain query such as logtype=x
        // becomes logtype=x COUNT.
        boolean isAggregation = !AMLuceneSearchUtil.stripAggregationFunctions(queryText).equals(queryText);
        return isAggregation ? queryText : queryText.trim() + " COUNT";
    }

    // -------------------------------------------------------------------------
    // Normalization layer — CRUD + MO discovery
    // -------------------------------------------------------------------------

    /**
     * Finds the "Query Summary" row MO and matching savedSearchId for a given monitor+query name.
     *
     * @param parentMonitorId the ApplogQueryMonitor resource ID
     * @param queryName       the saved-search name (e.g. "api_calls")
     * @return Long[]{queryRowMoId, savedSearchId} or null if not found
     */
    public static Long[] findQueryRowMoAndSearchId(int parentMonitorId, String queryName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // "Query Summary_apigw count_123"
            String resourceName = "Query Summary_" + queryName + "_" + parentMonitorId;
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?");
            ps.setString(1, resourceName);
            rs = ps.executeQuery();
            // Returning here still runs the finally block, which closes the open statement.
            if (!rs.next()) return null;
            long queryRowMoId = rs.getLong("RESOURCEID");
            // The first statement is closed before the next lookups, so two statements are never
            // open at once. Nulling the references makes the finally block a no-op for them.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null; ps = null;

            // The search IDs come from the monitor's argument row, not from the mapper table.
            String savedSearchIdsCsv = getMonitorArg(parentMonitorId, "savedSearchIds");
            if (savedSearchIdsCsv.isEmpty()) return null;

            List<Long> validIds = new ArrayList<>();
            for (String idStr : savedSearchIdsCsv.split(",")) {
                String t = idStr.trim();
                if (!t.isEmpty()) {
                    try { validIds.add(Long.parseLong(t)); } catch (NumberFormatException ignored) {}
                }
            }
            Map<Long, String[]> savedSearchMap = batchLookupSavedSearches(validIds);

            // Find matching queryName from retrieved saved searches
            for (Map.Entry<Long, String[]> entry : savedSearchMap.entrySet()) {
                // SEARCH_NAME is compared exactly, case included. If several configured searches
                // share a name, the first one in map order wins.
                if (queryName.equals(entry.getValue()[0])) {
                    return new Long[]{queryRowMoId, entry.getKey()};
                }
            }
            return null;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "findQueryRowMoAndSearchId failed", e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The column is named by argKey after DBQueryUtil.escapeDBColumn, in the AM_ARGS_ table for
     * the ApplogQueryMonitor type ID. No row or any error gives "".
     */
    private static String getMonitorArg(int resourceId, String argKey) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String typeId = String.valueOf(Constants.getTypeId(RESOURCE_TYPE));
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT " + DBQueryUtil.escapeDBColumn(argKey) + " FROM AM_ARGS_" + typeId + " WHERE RESOURCEID=?");
            ps.setInt(1, resourceId);
            rs = ps.executeQuery();
            if (rs.next()) return rs.getString(1);
            return "";
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "getMonitorArg failed argKey=" + argKey + " resourceId=" + resourceId, e);
            return "";
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Inserts a row into AM_APPLOGQM_MAPPER.
     *
     * @param resourceId    parent ApplogQueryMonitor resourceId
     * @param savedSearchId WM_AL_SAVED_SEARCH.SEARCH_ID
     * @param queryRowMoId  RESOURCEID of the "Query Summary" row MO
     * @param dependencyId  resourceId of SCALAR_MO or tableId of GROUPBY_TABLE
     * @param dependencyType "SCALAR_MO" or "GROUPBY_TABLE"
     */
    public static void insertMapping(int resourceId, long savedSearchId, long queryRowMoId, long dependencyId, String dependencyType) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_APPLOGQM_MAPPER (ID, RESOURCEID, SAVED_SEARCH_ID, QUERY_ROWID, DEPENDENCY_ID, DEPENDENCY_TYPE) VALUES (?, ?, ?, ?, ?, ?)");
            // The next ID comes from getIncrementedID. A value of 1 or less is replaced by the
            // distributed start ID plus one; a start of 10000000 would give 10000001.
            Long maxId = Long.valueOf(DBQueryUtil.getIncrementedID("ID", "AM_APPLOGQM_MAPPER"));
            maxId = maxId > 1 ? maxId : Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1;
            ps.setLong(1, maxId);
            ps.setLong(2, resourceId);
            ps.setLong(3, savedSearchId);
            ps.setLong(4, queryRowMoId);
            ps.setLong(5, dependencyId);
            ps.setString(6, dependencyType);
            ps.executeUpdate();
            AMLog.logApplogQMDC(LOG_PREFIX + "insertMapping: resourceId=" + resourceId + " searchId=" + savedSearchId +
                    " queryRowId=" + queryRowMoId + " depId=" + dependencyId + " depType=" + dependencyType);
        } catch (Exception e) {
            // Failures are only logged; callers get no signal that the row was not written.
            AMLog.logApplogAgentErr(LOG_PREFIX + "insertMapping failed", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static boolean mapperEntryExists(int resourceId, long dependencyId, String dependencyType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // getTopNValues limits the probe to one row. Only existence matters, so the query
            // selects the constant 1.
            ps = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(
                    "SELECT 1 FROM AM_APPLOGQM_MAPPER WHERE RESOURCEID=? AND DEPENDENCY_ID=? AND DEPENDENCY_TYPE=?", 1));
            ps.setLong(1, resourceId);
            ps.setLong(2, dependencyId);
            ps.setString(3, dependencyType);
            rs = ps.executeQuery();
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "mapperEntryExists failed", e);
            // A failed query reports false, the same as "no entry".
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Inserts a mapping from the "Query Summary" row MO to a newly created scalar MO.
     *
     * @param parentMonitorId ApplogQueryMonitor resourceId
     * @param moContainer     e.g. "apigw count#300000" — name part used as queryName
     * @param scalarMoId      resourceId of the newly created Summary MO
     */
    public static void handleScalarMoCreation(int parentMonitorId, String moContainer, long scalarMoId) {
        // The query name is the text before the first '#', so "apigw count#300000" gives "apigw
        // count". Input without '#' is ignored.
        if (moContainer == null || !moContainer.contains("#")) return;
        String queryName = moContainer.substring(0, moContainer.indexOf("#"));
        Long[] queryInfo = findQueryRowMoAndSearchId(parentMonitorId, queryName);
        if (queryInfo == null) {
            AMLog.logApplogQMDC(LOG_PREFIX + "handleScalarMoCreation: Query Summary row not found for query=" + queryName + " parentMonitorId=" + parentMonitorId);
            return;
        }
        // findQueryRowMoAndSearchId returns {queryRowMoId, savedSearchId}, so index 1 is the
        // search ID and index 0 is the row ID.
        insertMapping(parentMonitorId, queryInfo[1], queryInfo[0], scalarMoId, "SCALAR_MO");
        AMLog.logApplogQMDC(LOG_PREFIX + "handleScalarMoCreation: inserted mapping parentMonitorId=" + parentMonitorId + " queryRowMoId=" + queryInfo[0] + " scalarMoId=" + scalarMoId);
    }

    public static void deleteMapperEntriesForMonitor(int resourceId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_APPLOGQM_MAPPER WHERE RESOURCEID=?");
            ps.setLong(1, resourceId);
            int deletedRows = ps.executeUpdate();
            // The collector's table cache is cleared even when no rows were deleted, but not when
            // the DELETE throws, because the catch skips this line.
            ApplogQueryDataCollector.clearTableCacheForResource(resourceId);
            AMLog.logApplogQMDC(LOG_PREFIX + "deleteMapperEntriesForMonitor: resourceId=" + resourceId + " deletedRows=" + deletedRows);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "deleteMapperEntriesForMonitor failed resourceId=" + resourceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Gathers the mapper rows for the removed searches and deletes their Query Summary rows and
     * scalar MOs. It then deletes each group-by table and its cached attributes, and only then
     * removes the mapper rows themselves.
     */
    public static void deleteStaleSearchMappings(int resourceId, Set<Long> removedSearchIds) {
        if (removedSearchIds == null || removedSearchIds.isEmpty()) return;
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Set<Integer> queryRowIds = new HashSet<>();
            Set<Integer> scalarMoIds = new HashSet<>();
            Set<Integer> groupByTableIds = new HashSet<>();
            
            // Get all mapper entries for removed searches
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT QUERY_ROWID, DEPENDENCY_ID, DEPENDENCY_TYPE FROM AM_APPLOGQM_MAPPER" +
                    " WHERE RESOURCEID=? AND SAVED_SEARCH_ID " + DBQueryUtil.getInPreparedStmt(removedSearchIds.size()));
            ps.setInt(1, resourceId);
            int idx = 2;
            for (Long searchId : removedSearchIds) {
                ps.setLong(idx++, searchId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            
            while (rs.next()) {
                // Sets remove duplicates, because every dependency row of a search repeats the
                // same QUERY_ROWID.
                queryRowIds.add(rs.getInt("QUERY_ROWID"));
                int depId = rs.getInt("DEPENDENCY_ID");
                String depType = rs.getString("DEPENDENCY_TYPE");
                if ("SCALAR_MO".equals(depType)) scalarMoIds.add(depId);
                else if ("GROUPBY_TABLE".equals(depType)) groupByTableIds.add(depId);
            }
            // Closed and nulled before the deletes below, so the outer finally does not close them
            // again.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            
            // Delete the Query Summary rows of the removed searches
            if (!queryRowIds.isEmpty()) {
                String rowIdsStr = queryRowIds.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(","));
                // deleteScriptRow takes a comma-separated ID list, for example "501,502". The same
                // call is used for the scalar MOs below.
                ScheduleScriptDataCollection.deleteScriptRow(rowIdsStr, true, "-1", RESOURCE_TYPE, "");
            }

            if (!scalarMoIds.isEmpty()) {
                String moIdsStr = scalarMoIds.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(","));
                ScheduleScriptDataCollection.deleteScriptRow(moIdsStr, true, "-1", RESOURCE_TYPE, "");
            }
            
            for (Integer tableId : groupByTableIds) {
                String tableName = getTableNameFromId(resourceId, tableId);
                // A table whose name is no longer in AM_SCRIPT_TABLES is skipped, but its mapper
                // row is still removed below.
                if (tableName != null) {
                    deleteStaleTable(resourceId, tableId, tableName);
                }
            }

            // The mapper rows are deleted last. If any earlier step throws, they stay, so
            // loadExistingSearchIds still reports these IDs on a later edit.
            PreparedStatement psDelete = null;
            try {
                psDelete = AMConnectionPool.getPreparedStatement(
                        "DELETE FROM AM_APPLOGQM_MAPPER" +
                        " WHERE RESOURCEID=? AND SAVED_SEARCH_ID " + DBQueryUtil.getInPreparedStmt(removedSearchIds.size()));
                psDelete.setInt(1, resourceId);
                idx = 2;
                for (Long searchId : removedSearchIds) {
                    psDelete.setLong(idx++, searchId);
                }
                AMConnectionPool.executeUpdateStmt(psDelete);
            } finally {
                AMConnectionPool.closePreparedStatement(psDelete);
            }

            AMLog.logApplogQMDC(LOG_PREFIX + "deleteStaleSearchMappings: resourceId=" + resourceId +
                    " removedSearchIds=" + removedSearchIds +
                    " deletedScalarMOs=" + scalarMoIds.size() + " deletedGroupByTables=" + groupByTableIds.size());
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "deleteStaleSearchMappings failed", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    /**
     * DISTINCT returns each search once. Only searches with at least one mapper row appear, so a
     * search that was never mapped cannot show up as removed. A failure returns an empty set,
     * which skips cleanup.
     */
    private static Set<Long> loadExistingSearchIds(int resourceId) {
        Set<Long> searchIds = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT DISTINCT SAVED_SEARCH_ID FROM AM_APPLOGQM_MAPPER WHERE RESOURCEID=?");
            ps.setInt(1, resourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                searchIds.add(rs.getLong("SAVED_SEARCH_ID"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "loadExistingSearchIds failed", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return searchIds;
    }
    
    /**
     * Reads the table's attribute IDs first, deletes the table, drops those attributes from
     * AttributesGlobalCache and then clears the collector's cache entry. Errors are logged, not
     * rethrown, so the caller goes on to the next table and to the mapper delete.
     */
    private static void deleteStaleTable(int resourceId, int tableId, String tableName) {
        PreparedStatement psAttrs = null;
        ResultSet rsAttrs = null;

        try {
            StringBuilder attributeIdsBuf = new StringBuilder();
            try {
                psAttrs = AMConnectionPool.getPreparedStatement(
                        "SELECT ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=?");
                psAttrs.setInt(1, tableId);
                rsAttrs = psAttrs.executeQuery();
                // Builds a CSV such as "9001,9002" for removeAttributesFromCache. When no rows are
                // found, the cache call below is skipped.
                while (rsAttrs != null && rsAttrs.next()) {
                    if (attributeIdsBuf.length() > 0) attributeIdsBuf.append(",");
                    attributeIdsBuf.append(rsAttrs.getLong("ATTRIBUTEID"));
                }
            } finally {
                AMConnectionPool.closeResultSet(rsAttrs);
                AMConnectionPool.closePreparedStatement(psAttrs);
            }
            
            ScheduleScriptDataCollection.deleteTable(resourceId, String.valueOf(tableId), RESOURCE_TYPE, String.valueOf(resourceId), true);
            
            if (attributeIdsBuf.length() > 0) {
                AttributesGlobalCache.removeAttributesFromCache(attributeIdsBuf.toString());
                AMLog.logApplogQMDC(LOG_PREFIX + "deleteStaleTable: removed cache attributeIds=" + attributeIdsBuf);
            }

            // The key joins the resource ID and table name, for example "123#Tabular - errors".
            String cacheKey = resourceId + "#" + tableName;
            ApplogQueryDataCollector.clearTableCache(cacheKey);
            AMLog.logApplogQMDC(LOG_PREFIX + "deleteStaleTable: cleared cache key=" + cacheKey);
            AMLog.logApplogQMDC(LOG_PREFIX + "deleteStaleTable: done resourceId=" + resourceId +
                    " tableId=" + tableId + " tableName=[" + tableName + "]");
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "deleteStaleTable failed: tableName=" + tableName, e);
        }
    }
    
    private static String getTableNameFromId(int resourceId, int tableId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // SCRIPTID holds the monitor's resource ID here. No matching row returns null.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLEID=?");
            ps.setInt(1, resourceId);
            ps.setInt(2, tableId);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("TABLENAME");
            }
            return null;
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "getTableNameFromId failed", e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Splits headers into string and numeric attributes, finds the monitor's health attribute and
     * picks primary-key columns. It then passes all three lists to insertTableAttributes.
     * Exceptions from that last call are not caught here and reach insertQueryAttributes.
     */
    private static void createTabularAttributes(int resourceId, String resourceType, String tableName, ArrayList<String> headers, List<Map<String, Object>> tableHeader) {
        boolean hasNestedGroupBy = false;
        if (tableHeader != null) {
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                    hasNestedGroupBy = true;
                    break;
                }
            }
        }

        ArrayList<String> stringAttrs = new ArrayList<>();
        ArrayList<String> numericAttrs = new ArrayList<>();

        // Keys use the same naming as the headers list, with FieldName for group-by fields. A
        // missing FieldType defaults to "string".
        Map<String, String> fieldTypeMap = new HashMap<>();
        if (tableHeader != null) {
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                String fieldName = (String) h.get("FieldName");
                String fieldType = (String) h.get("FieldType");
                if (field != null && !"values".equals(field)) {
                    String headerName = (field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_"))
                        ? (fieldName != null ? fieldName : field) : field;
                    fieldTypeMap.put(headerName, fieldType != null ? fieldType : "string");
                }
                if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                    List<Map<String, Object>> nestedHeader = (List<Map<String, Object>>) h.get("tableHeader");
                    for (Map<String, Object> nh : nestedHeader) {
                        String nField = (String) nh.get("Field");
                        String nFieldName = (String) nh.get("FieldName");
                        String nFieldType = (String) nh.get("FieldType");
                        if (nField != null) {
                            String nHeaderName = (nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_"))
                                ? (nFieldName != null ? nFieldName : nField) : nField;
                            fieldTypeMap.put(nHeaderName, nFieldType != null ? nFieldType : "string");
                        }
                    }
                }
            }
        }

        // A header is numeric only when its FieldType is "numeric", ignoring case, and its name
        // lacks a GROUPBY_ prefix. For example, "avg_time" typed NUMERIC is numeric, and "host"
        // typed string is a string attribute.
        for (String header : headers) {
            boolean isGroupByColumn = header.startsWith("GROUPBY_") || header.startsWith("DATE_GROUPBY_");
            String fieldType = fieldTypeMap.get(header);
            if (!isGroupByColumn && "numeric".equalsIgnoreCase(fieldType)) {
                numericAttrs.add(header);
            } else {
                stringAttrs.add(header);
            }
        }

        // Stays -1 when no TYPE=2 attribute exists for the resource type or the lookup fails;
        // insertTableAttributes receives -1 in that case.
        int monitorHealthId = -1;
        PreparedStatement psMonHealth = null;
        ResultSet rsMonHealth = null;
        try {
            psMonHealth = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(
                    "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2", 1));
            psMonHealth.setString(1, resourceType);
            rsMonHealth = AMConnectionPool.executeQuery(psMonHealth);
            if (rsMonHealth != null && rsMonHealth.next()) monitorHealthId = rsMonHealth.getInt(1);
        } catch (Exception exMH) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "createTabularAttributes: health lookup failed", exMH);
        } finally {
            AMConnectionPool.closeResultSet(rsMonHealth);
            AMConnectionPool.closePreparedStatement(psMonHealth);
        }

        // Collect GROUPBY headers by field name so we know which columns are keys
        Set<String> groupByHeaderNames = new HashSet<>();
        if (tableHeader != null) {
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                String fieldName = (String) h.get("FieldName");
                if (field != null && (field.startsWith("GROUPBY_") || field.startsWith("DATE_GROUPBY_"))) {
                    groupByHeaderNames.add(fieldName != null ? fieldName : field);
                }
            }
            for (Map<String, Object> h : tableHeader) {
                String field = (String) h.get("Field");
                if ("values".equals(field) && h.get("tableHeader") instanceof List) {
                    for (Map<String, Object> nh : (List<Map<String, Object>>) h.get("tableHeader")) {
                        String nField = (String) nh.get("Field");
                        String nFieldName = (String) nh.get("FieldName");
                        if (nField != null && (nField.startsWith("GROUPBY_") || nField.startsWith("DATE_GROUPBY_"))) {
                            groupByHeaderNames.add(nFieldName != null ? nFieldName : nField);
                        }
                    }
                }
            }
        }

        // Build composite primary key attrs: all GROUPBY headers (preserving header order for
        // deterministic uniqueness). Falls back to first header if at most one GROUPBY found.
        ArrayList<String> primaryAttrs = new ArrayList<>();
        // With two or more group-by columns, all of them form the key, in headers order. For
        // headers [host, uri, avg_time] with host and uri grouped, the key is [host, uri]; with
        // only host grouped, the key is the first header, host.
        if (groupByHeaderNames.size() > 1) {
            for (String header : headers) {
                if (groupByHeaderNames.contains(header)) {
                    primaryAttrs.add(header);
                }
            }
            AMLog.logApplogQMDC(LOG_PREFIX + "composite primary key for " + tableName + ": " + primaryAttrs);
        } else {
            if (!headers.isEmpty()) primaryAttrs.add(headers.get(0));
        }

        ArrayList<ArrayList<String>> tableAttributes = new ArrayList<>();
        // The list is positional: strings, then numerics, then primary keys.
        tableAttributes.add(stringAttrs);
        tableAttributes.add(numericAttrs);
        tableAttributes.add(primaryAttrs);

        Properties props = new Properties();
        // For resource 123 this gives "AM_123_MinMaxAvgData".
        String archTname = "AM_" + resourceId + "_" + "MinMaxAvgData";
        NewMonitorUtil.insertTableAttributes(tableAttributes, tableName, resourceId, "|", monitorHealthId, "_" + resourceId, props, null, null, resourceType, archTname);
        AMLog.logApplogQMDC(LOG_PREFIX + "createTabularAttributes: resourceId=" + resourceId + " tableName=" + tableName + " headers=" + headers);
    }

    public static String getArgValue(Properties props, String key, String defaultValue) {
        // Tries the exact key, then the upper-cased key, then a case-insensitive scan. For
        // example, "savedSearchIds" finds a property stored as "SAVEDSEARCHIDS" or
        // "SavedSearchIDs".
        String val = props.getProperty(key);
        if (val == null || val.trim().isEmpty()) {
            val = props.getProperty(key.toUpperCase());
        }
        if (val == null || val.trim().isEmpty()) {
            // The scan stops at the first key that matches ignoring case, in key-set order.
            for (Object k : props.keySet()) {
                if (k.toString().equalsIgnoreCase(key)) {
                    val = props.getProperty(k.toString());
                    break;
                }
            }
        }
        // Blank values count as missing. A found value is returned trimmed, so " 1,2 " gives
        // "1,2".
        return (val != null && !val.trim().isEmpty()) ? val.trim() : defaultValue;
    }

    /**
     * Ensures a mapper entry exists for a GROUPBY_TABLE dependency of the given table,
     * so tables created after insertQueryAttributes() returned are also mapped.
     */
    public static void tryCreateGroupByTableMapperEntry(int scriptId, String tableName, String type) {
        try {
            // Table IDs are looked up by table name within the given type's map. A null map means
            // nothing is known for that type yet.
            HashMap<String, String> tableIDMap = ConfMonitorConfiguration.getInstance().getTableidMap(type);
            if (tableIDMap == null) {
                AMLog.logApplogQMDC(LOG_PREFIX + "tryCreateGroupByTableMapperEntry :: table not found: " + tableName);
                return;
            }
            // A name missing from the map gives -1. A non-numeric entry throws
            // NumberFormatException, which the catch below logs.
            int tableId = tableIDMap.get(tableName) != null ? Integer.parseInt(tableIDMap.get(tableName)) : -1;
            if (tableId <= 0) {
                AMLog.logApplogQMDC(LOG_PREFIX + "tryCreateGroupByTableMapperEntry :: invalid tableId=" + tableId + " tableName=" + tableName);
                return;
            }

            // Check if entry already exists
            if (mapperEntryExists(scriptId, tableId, "GROUPBY_TABLE")) {
                return;
            }

            // Derive queryName from tableName: "Tabular - apigw timeBucket count"
            // Strip "Tabular - " prefix if present
            String queryName = tableName.startsWith("Tabular - ") ? tableName.substring(10) : tableName;

            // Find Query Summary row MO
            Long[] queryInfo = findQueryRowMoAndSearchId(scriptId, queryName);

            // If not found, try again without a trailing number, e.g. "apigw 1" -> "apigw"
            if (queryInfo == null && queryName.matches(".* \\d+$")) {
                String baseName = queryName.replaceAll(" \\d+$", "");
                queryInfo = findQueryRowMoAndSearchId(scriptId, baseName);
            }

            // Returns without mapping so that a later call can try again once the Query Summary MO
            // exists.
            if (queryInfo == null) {
                AMLog.logApplogQMDC(LOG_PREFIX + "tryCreateGroupByTableMapperEntry :: Query Summary MO not found yet for table=" + tableName + ", will retry");
                return;
            }

            // Records the table ID as the dependency, with type GROUPBY_TABLE;
            // deleteStaleSearchMappings reads it back under that type.
            insertMapping(scriptId, queryInfo[1], queryInfo[0], tableId, "GROUPBY_TABLE");
            AMLog.logApplogQMDC(LOG_PREFIX + "tryCreateGroupByTableMapperEntry :: created entry table=" + tableName + " tableId=" + tableId + " queryRowMoId=" + queryInfo[0]);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(LOG_PREFIX + "tryCreateGroupByTableMapperEntry :: table=" + tableName, e);
        }
    }
}
