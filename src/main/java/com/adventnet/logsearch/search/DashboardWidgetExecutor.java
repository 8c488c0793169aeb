package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes dashboard widget aggregation queries for the two customized log types:
 * apacheaccesslog and windowseventlog.
 *
 * Each log type has a predefined set of widget queries. This executor runs all widget
 * queries of a log type and returns a label→result map.
 *
 * Query format examples:
 *   count(*)                          → aggregation-only, no-group → single value
 *   avg(ResponseSize)                → aggregation-only, no-group → single value
 *   and Status>=400 count(*)         → filter + aggregation-only, no-group → single value
 *   and Status>=400 groupby RequestURI → filter + group → map of groups
 */
public class DashboardWidgetExecutor {

    private static final Logger LOGGER = Logger.getLogger(DashboardWidgetExecutor.class.getName());

    /**
     * Widget definitions per log type. LinkedHashMap keeps insertion order, so
     * getSupportedLogTypes and the widget order in results stay stable.
     */
    private static final Map<String, List<DashboardQuery>> DASHBOARD_QUERIES = new LinkedHashMap<String, List<DashboardQuery>>();

    static {
        List<DashboardQuery> apacheQueries = new ArrayList<DashboardQuery>();
        apacheQueries.add(new DashboardQuery("Total Request", "count(*)", "numerical"));
        apacheQueries.add(new DashboardQuery("Bytes Sent", "avg(ResponseSize)", "numerical"));
        apacheQueries.add(new DashboardQuery("Average Response Time", "avg(TimeTaken)", "numerical"));
        apacheQueries.add(new DashboardQuery("Failed Request", "and Status>=400 count(*)", "numerical"));
        apacheQueries.add(new DashboardQuery("Top Failed Request", "and Status>=400 groupby RequestURI", "graphical"));
        apacheQueries.add(new DashboardQuery("User Agent Stats", "groupby UserAgent", "graphical"));
        apacheQueries.add(new DashboardQuery("Status code stats", "groupby Status", "graphical"));
        apacheQueries.add(new DashboardQuery("Top Request", "and Status<400 groupby RequestURI", "graphical"));
        DASHBOARD_QUERIES.put("apacheaccesslog", apacheQueries);

        List<DashboardQuery> windowsQueries = new ArrayList<DashboardQuery>();
        windowsQueries.add(new DashboardQuery("Successful application installed", "and Source=\"MsiInstaller\" and EventId=\"11707\" count(*)", "numerical"));
        windowsQueries.add(new DashboardQuery("Failed application installed", "and Source=\"MsiInstaller\" and EventId=\"11708\" count(*)", "numerical"));
        // The and/or grouping is handed to the query parser as written; this class does not
        // interpret it.
        windowsQueries.add(new DashboardQuery("Application crashes/ hangs", "and (Source=\"Application Error\" and EventId=\"1000\") or (Source=\"Application Hang\" and EventId=\"1002\") count(*)", "numerical"));
        windowsQueries.add(new DashboardQuery("Bad disk sector", "and Source=\"Disk\" and EventId=\"7\" count(*)", "numerical"));
        windowsQueries.add(new DashboardQuery("Unexpected shutdown", "and EventId=\"6008\" count(*)", "numerical"));
        windowsQueries.add(new DashboardQuery("Event Type Stats", "groupby Type", "graphical"));
        windowsQueries.add(new DashboardQuery("Top Application by host", "groupby ComputerName,Source", "graphical"));
        // Some clauses, such as the Message CONTAINS condition, are passed through unchanged; the
        // converter or the aggregation engine has to handle them.
        windowsQueries.add(new DashboardQuery("Machine restart required", "and Source=\"Microsoft-Windows-RestartManager\" and Message CONTAINS \"Machine restart is required\" groupby ComputerName", "graphical"));
        DASHBOARD_QUERIES.put("windowseventlog", windowsQueries);
    }

    /**
     * Execute all dashboard widget queries for the given log type.
     *
     * @param logType      the log type (e.g., "apacheaccesslog")
     * @param selectedDirs the selected Lucene index directories
     * @param fieldTypes   field type map for numeric field detection
     * @param converter    optional FilterQueryConverter for the filter part of the query
     * @return Map of widget label → result (single value for no-group, Map for group-by)
     */
    public static Map<String, Object> execute(String logType, List<String> selectedDirs,
                                               Map<String, NumericFieldType> fieldTypes,
                                               FilterQueryConverter converter) {
        Map<String, Object> dashboardResults = new LinkedHashMap<String, Object>();

        List<DashboardQuery> queries = DASHBOARD_QUERIES.get(logType);
        if (queries == null || queries.isEmpty()) {
            return dashboardResults;
        }

        if (selectedDirs == null || selectedDirs.isEmpty()) {
            return dashboardResults;
        }

        // Base filter restricts results to the log type
        String baseFilter = "logtype:\"" + logType + "\"";

        for (DashboardQuery dq : queries) {
            // Unsupported widgets are skipped silently and get no entry in the result map.
            if (!isSupportedQuery(dq.query)) {
                continue;
            }

            long queryStart = System.currentTimeMillis();
            try {
                // Build the full query: logtype filter, widget filter and widget agg
                // e.g. "logtype:\"apacheaccesslog\" and Status>=400 count(*)"
                String fullQuery = buildFullQuery(baseFilter, dq.query);

                // Extract the filter part only (aggregations and group-by removed)
                String filterPart = stripAggFunctions(fullQuery);
                // Without a converter the DSL filter text is passed on as the Lucene filter
                // unchanged.
                String luceneFilter;
                if (converter != null) {
                    luceneFilter = converter.convert(filterPart, logType);
                } else {
                    luceneFilter = filterPart;
                }

                // Execute through the shared aggregation path
                Map<String, Object> result = AggregatorResult.executeQuery(
                        selectedDirs, fullQuery, luceneFilter, fieldTypes, "logtype");

                long queryTime = System.currentTimeMillis() - queryStart;
                // Widgets with null or empty results are left out of the map rather than stored as
                // empty.
                if (result != null && !result.isEmpty()) {
                    // Single-entry results are unwrapped to their value;
                    // multi-entry (group-by) results are kept as a map.
                    if (result.size() == 1) {
                        // For example, count(*) returning a single entry becomes a bare number
                        // under its label. A group-by that yields only one group is also unwrapped
                        // this way, so callers cannot tell it apart from a scalar by type.
                        dashboardResults.put(dq.label, result.values().iterator().next());
                    } else {
                        dashboardResults.put(dq.label, result);
                    }
                }
            } catch (Throwable t) {
                long queryTime = System.currentTimeMillis() - queryStart;
                LOGGER.log(Level.WARNING, "Dashboard query failed for [{0}]: {1}",
                        new Object[]{dq.label, t.getMessage()});
            }
        }

        return dashboardResults;
    }

    /**
     * Build the full query string by prepending the logtype filter to the widget query string:
     *   - "and Status>=400 count(*)"  → "logtype:\"apacheaccesslog\" and Status>=400 count(*)"
     *   - "count(*)"                   → "logtype:\"apacheaccesslog\" count(*)"
     */
    private static String buildFullQuery(String baseFilter, String widgetQuery) {
        if (widgetQuery == null || widgetQuery.trim().isEmpty()) {
            return baseFilter;
        }
        String trimmed = widgetQuery.trim();
        // Both branches build the same string: the leading "and" is kept as written, and queries
        // without it are joined with a single space.
        if (trimmed.toLowerCase().startsWith("and ")) {
            return baseFilter + " " + trimmed;
        }
        return baseFilter + " " + trimmed;
    }

    /**
     * Strip aggregation function calls, group-by clauses, and bare 'count' keyword
     * from a DSL query, returning only the filter conditions part.
     * e.g. "logtype:"x" and Status>=400 groupby RequestURI"  → "logtype:"x" and Status>=400"
     * e.g. "logtype:"x" and Method="GET" count(*)"         → "logtype:"x" and Method="GET""
     * e.g. "logtype:"x" and Status<400 groupby RequestURI" → "logtype:"x" and Status<400"
     */
    private static String stripAggFunctions(String query) {
        if (query == null) return query;
        String result = query;
        // Remove "groupby ..." clause and everything after it
        result = result.replaceAll("(?i)\\bgroupby\\b.*$", "").trim();
        // Remove known aggregation function calls: func(...)
        result = result.replaceAll("(?i)(?<![\\w_])(min|max|sum|avg|sd|count_distinct|count)\\([^)]+\\)", "").trim();
        // Remove bare 'count' keywords (without parentheses)
        result = result.replaceAll("(?i)\\bcount\\b(?!\\()", "").trim();
        return result;
    }

    /**
     * Returns true if the search string contains only logtype filters and
     * no other query terms.
     */
    public static boolean isLogTypeOnly(String srchStr) {
        if (srchStr == null || srchStr.trim().isEmpty()) {
            return false;
        }
        String stripped = srchStr.trim();
        // Only quoted values are removed; an unquoted logtype:x leaves text behind and so returns
        // false.
        stripped = stripped.replaceAll("(?i)logtype\\s*[:=]\\s*\"[^\"]+\"", "").trim();
        return stripped.isEmpty();
    }

    /**
     * Returns the log types that have dashboard widgets configured.
     */
    public static Set<String> getSupportedLogTypes() {
        // Returns the live key set of the static map, not a copy.
        return DASHBOARD_QUERIES.keySet();
    }

    /**
     * Returns true if the dashboard query is supported by the Lucene aggregation engine.
     * Queries with histo, time slice or performance field placeholders, or limit are skipped.
     */
    private static boolean isSupportedQuery(String query) {
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        String lower = query.toLowerCase();
        if (lower.contains("histo")) {
            return false;
        }
        if (lower.contains("$time_slice$")) {
            return false;
        }
        if (lower.contains("$performance_fields$")) {
            return false;
        }
        // This is a plain substring test, so any query containing the letters "limit", for example
        // inside a field name, is also skipped.
        if (lower.contains("limit")) {
            return false;
        }
        return true;
    }

    /**
     * Represents a single dashboard widget query definition.
     */
    static class DashboardQuery {
        final String label;
        final String query;
        final String type; // "numerical" or "graphical"

        DashboardQuery(String label, String query, String type) {
            this.label = label;
            this.query = query;
            this.type = type;
        }
    }

    /**
     * Converts the filter-only part of the DSL query to a Lucene query string.
     */
    public interface FilterQueryConverter {
        String convert(String dslFilterPart, String logType) throws IOException;
    }
}
