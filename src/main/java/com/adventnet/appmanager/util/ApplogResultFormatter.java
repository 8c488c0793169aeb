package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.search.DateGroupByAggregation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Post-processing layer for applog JSON responses.
 *
 * <p>After the raw search result is parsed into a HashMap, this class reshapes its
 * aggregation part into the rows + {@code tableHeader} layout used by the tabbed
 * visualization:</p>
 * <ul>
 *   <li>Classify the query into one of five predetermined widget types.</li>
 *   <li>
 *     <b>Timeslice / groupby:</b> the nested aggregation structure is turned into rows
 *     plus a {@code tableHeader}; inner levels are nested under {@code "values"} meta
 *     columns and a {@code chartType} is chosen.
 *   </li>
 *   <li><b>Scalar:</b> when there is no GROUPBY or TIMESLICE, only a {@code tableHeader}
 *   is built for the top-level scalar aggregations.</li>
 * </ul>
 *
 * <p>A private constructor prevents instantiation and all methods are static entry points.</p>
 *
 * @see ApplogQueryHelper
 */
public final class ApplogResultFormatter {

    private ApplogResultFormatter() {
        // utility class — not instantiable
    }

    // =========================================================================
    // Public entry point
    // =========================================================================

    /**
     * Classifies the executed query, stores the widget type in {@code resultMap} and
     * reshapes the {@code "aggregation"} entry in-place:
     * <ul>
     *   <li>a {@code TIMESLICE_} list → timeslice rows (or stacked-bar rows when the
     *       slices contain a groupby child),</li>
     *   <li>a {@code GROUPBY_} / {@code DATE_GROUPBY_} map → nested groupby rows,</li>
     *   <li>otherwise → a {@code tableHeader} for the top-level scalar values.</li>
     * </ul>
     * When there is no aggregation map, only {@code widgetType} is added.
     *
     * <pre>
     * resultMap = {
     *     "aggregation" : [{...}, {...}, ...],
     *     "tableHeader" : [{FieldName, Field, FieldType}, ...],
     *     "widgetType"  : "timeslice",   // classifier output
     *     "chartType"   : "table"        // "pie" | "table" | "bar" | "stackedbar"
     * }
     * </pre>
     *
     * @param query     the applog query string
     * @param resultMap the parsed search result (a new map is used when null)
     * @return the same (mutated) HashMap
     */
    public static HashMap getSearchResultDetails(String query, HashMap resultMap) {
        if (resultMap == null) {
            resultMap = new HashMap();
        }
        String widgetType = detectWidgetType(query);
        resultMap.put("widgetType", widgetType);

        String logType = ApplogQueryHelper.extractLogTypeValue(query);

        // Find the TIMESLICE_ or GROUPBY_ key in the agg map; iteration stops on the
        // first match.
        Object aggObj = resultMap.get("aggregation");
        // A null or non-map aggregation returns with only widgetType set. No tableHeader or
        // chartType is added.
        if (!(aggObj instanceof Map)) {
            return resultMap;   // no agg — pure search, pass through
        }
        Map aggMap = (Map) aggObj;

        String timesliceKey = null;
        List timesliceList = null;
        for (Object entryObj : aggMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            // The cast to String throws ClassCastException if the aggregation map has a non-String
            // key. Nothing here catches it.
            if (((String) entry.getKey()).startsWith("TIMESLICE_") && entry.getValue() instanceof List) {
                timesliceKey  = (String) entry.getKey();
                timesliceList = (List) entry.getValue();
                break;
            }
        }

        // TIMESLICE_ takes precedence over GROUPBY_. When both keys sit at the top level, only the
        // timeslice branch is reframed.
        if (timesliceKey != null && timesliceList != null) {
            // Detect stacked bar: when any slice bucket itself contains a GROUPBY_ or
            // DATE_GROUPBY_ child, each time period needs nested rows.
            // Route to reframeStackedBar so the table populates the meta "values" column and
            // chartType is "stackedbar" for the chart renderer.
            if (containsGroupByChild(timesliceList)) {
                // The stacked-bar reframe also overwrites widgetType with "timeslice", regardless
                // of what the classifier returned.
                reframeStackedBar(resultMap, timesliceList, logType);
            } else {
                reframeTimeslice(resultMap, timesliceList, timesliceKey, logType);
            }
            return resultMap;
        }

        // Both GROUPBY_ and DATE_GROUPBY_ keys are accepted; the first matching map wins.
        String groupKey = null;
        Map groupVal    = null;
        for (Object entryObj : aggMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            // Only map values qualify. A GROUPBY_ key holding a list or scalar is ignored and the
            // query falls to the scalar reframe.
            if ((((String) entry.getKey()).startsWith("GROUPBY_")
                    || ((String) entry.getKey()).startsWith("DATE_GROUPBY_"))
                    && entry.getValue() instanceof Map) {
                groupKey = (String) entry.getKey();
                groupVal = (Map) entry.getValue();
                break;
            }
        }

        if (groupKey != null && groupVal != null) {
            reframeGroupBy(resultMap, groupKey, groupVal, logType);
            return resultMap;
        }

        // Neither TIMESLICE_ nor GROUPBY_ was present — reframe top-level scalars
        // (MIN/MAX/SUM/COUNT etc.) into a tableHeader.
        reframeScalar(resultMap, aggMap, logType);
        return resultMap;
    }

    // =========================================================================
    // Timeslice reframe
    // =========================================================================

    /**
     * Reshapes a timeslice aggregation result map in-place.
     *
     * <ul>
     *   <li>{@code aggregation} — one row per slice, containing
     *       {@code startFormatted} (formatted datetime string for chart X-axis),
     *       {@code count}, and all sub-metrics extracted flat from each slice.</li>
     *   <li>{@code tableHeader} — {@code Time | Count | <one column per sub-metric>}.</li>
     *   <li>{@code chartType}      — {@code "bar"}.</li>
     * </ul>
     *
     * <p>Each entry in {@code timesliceList} looks like:</p>
     * <pre>
     * {
     *     "start"          : 1744893900000,           // ms-since-epoch (not used for row data)
     *     "startFormatted" : "10-04-2026 10:05:21",   // human-readable date string (used as chart X value)
     *     "end"            : 1744894200000,
     *     "endFormatted"   : "10-04-2026 10:10:21",
     *     "count"          : 47,
     *     "AVG_datacduuration" : 312.5,                // sub-metric when aggs present
     *     "count_distinct_source" : 6
     * }
     * </pre>
     *
     * <p>{@code startFormatted} is used directly as the bar chart X-axis value;
     * {@code start}, {@code end} and {@code endFormatted} are not copied into the rows.</p>
     *
     * @param resultMap      the HashMap to mutate in-place
     * @param timesliceList  the List of slice maps extracted from the aggregation
     * @param timesliceKey   e.g. {@code "TIMESLICE_10m"} — the key the list was found under
     * @param logType        the log type used to resolve column types
     */
    private static void reframeTimeslice(HashMap resultMap, List timesliceList,
                                         String timesliceKey, String logType) {
        // Discover sub-metric keys — union across ALL slices, insertion-ordered, so no
        // column disappears from tableHeader when some slices lack a sub-metric.
        // Slices that are missing a particular sub-metric get null cells, since
        // Map.get() returns null for missing keys.
        Set<String> metricKeys = new LinkedHashSet<>();
        for (Object sliceObj : timesliceList) {
            if (!(sliceObj instanceof Map)) continue;
            Map<String, Object> slice = (Map<String, Object>) sliceObj;
            for (String k : slice.keySet()) {
                // The time bounds and count are reserved columns. Everything else in a slice is
                // treated as a sub-metric, including any nested map.
                if (!"startFormatted".equals(k) && !"start".equals(k)
                        && !"end".equals(k) && !"endFormatted".equals(k)
                        && !"count".equals(k)) {
                    metricKeys.add(k);
                }
            }
        }

        // ── data ──────────────────────────────────────────────────────────────
        // Each row: {startFormatted, count, m1, m2, ...}
        // startFormatted comes first so it serves as the date label for bar charts.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object sliceObj : timesliceList) {
            if (!(sliceObj instanceof Map)) continue;
            try {
                Map<String, Object> slice = (Map<String, Object>) sliceObj;
                Map<String, Object> row   = new LinkedHashMap<>();
                row.put("startFormatted", slice.get("startFormatted"));   // index 0 — chart X-axis label
                row.put("count",          slice.get("count"));            // index 1
                // Every row carries every discovered metric key. A slice missing one gets a null
                // cell, so all rows have the same key set and order.
                for (String m : metricKeys) row.put(m, slice.get(m));    // index 2+
                rows.add(row);
            } catch (Exception skip) {
                AMLog.logApplogAgentInfo("ApplogResultFormatter:: reframeTimeslice: skipping corrupt slice — " + skip.getMessage());
            }
        }

        // ── tableHeader ───────────────────────────────────────────────────────
        List<Map<String, Object>> tableHeader = new ArrayList<>();
        tableHeader.add(headerEntry("Time",  "startFormatted",  "date"));
        tableHeader.add(headerEntry("Count", "count",           "numeric"));
        for (String m : metricKeys) {
            tableHeader.add(headerEntry(formatAggFieldName(m), m, resolveHeaderFieldType(m, logType)));
        }

        resultMap.put("aggregation", rows);
        resultMap.put("tableHeader", tableHeader);
        resultMap.put("widgetType",  "timeslice");
        resultMap.put("chartType",   "bar");
    }

    // =========================================================================
    // Stacked-bar reframe
    // =========================================================================

    /**
     * Returns {@code true} when any slice bucket in {@code timesliceList} contains
     * a {@code GROUPBY_} or {@code DATE_GROUPBY_} child key.
     *
     * <p>This indicates the query was
     * {@code "… TIMESLICE &lt;gap&gt; GROUPBY(…)"}: each time period has its own
     * group-by breakdown nested inside the slice bucket, producing a stacked bar chart
     * rather than a plain single-axis bar chart.</p>
     */
    private static boolean containsGroupByChild(List<Object> timesliceList) {
        for (Object sliceObj : timesliceList) {
            if (!(sliceObj instanceof Map)) continue;
            Map<String, Object> slice = (Map<String, Object>) sliceObj;
            for (Map.Entry<String, Object> entry : slice.entrySet()) {
                if ((entry.getKey().startsWith("GROUPBY_")
                        || entry.getKey().startsWith("DATE_GROUPBY_"))
                        && entry.getValue() instanceof Map) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reshapes a timeslice+groupby aggregation result map into the stacked-bar format.
     *
     * <p>Unlike {@link #reframeTimeslice} (which reads sub-metrics flat from
     * each slice), here the sub-metrics for each time period live inside a nested
     * {@code GROUPBY_} key within the slice bucket.  This method:</p>
     * <ol>
     *   <li>Adds {@code startFormatted} (first data column — used as the stacked-bar X-axis
     *       category) and {@code count} to each data row, then embeds the nested group-by
     *       bucket rows under a {@code "values"} key.</li>
     *   <li>Builds a meta tableHeader column ({@code FieldName="meta"}) whose inner
     *       {@code tableHeader} carries the group-by columns, consumed by the generic table
     *       template for inline sub-row expansion.</li>
     *   <li>Exposes {@code chartType="stackedbar"} so the framework selects a stacked-bar
     *       renderer.</li>
     * </ol>
     */
    private static void reframeStackedBar(HashMap resultMap, List<Object> timesliceList, String logType) {
        // The per-level header and measure lists are shared across ALL slices, so a level
        // that only appears in a later slice is still registered.
        List<List<Map<String, Object>>> groupHeadersPerLevel = new ArrayList<>();
        List<Set<String>>               groupMeasuresPerLevel = new ArrayList<>();

        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object sliceObj : timesliceList) {
            if (!(sliceObj instanceof Map)) continue;
            try {
                Map<String, Object> slice = (Map<String, Object>) sliceObj;
                Map<String, Object> row   = new LinkedHashMap<>();

                // startFormatted becomes the first column so it serves as the date label
                // for each stacked-bar series, followed by count.
                row.put("startFormatted", slice.get("startFormatted"));   // index 0 — chart X-axis category
                row.put("count",          slice.get("count"));            // index 1

                // Find the nested GROUPBY_ key inside this slice bucket.
                for (Map.Entry<String, Object> entry : slice.entrySet()) {
                    if ((entry.getKey().startsWith("GROUPBY_")
                            || entry.getKey().startsWith("DATE_GROUPBY_"))
                            && entry.getValue() instanceof Map) {
                        // Build nested rows AND populate groupHeadersPerLevel[0] (direct
                        // children level) in one call — consistent with the main groupby path.
                        List<Map<String, Object>> childRows = buildNestedGroupByRows(
                                entry.getKey(), (Map<String, Object>) entry.getValue(), 0,
                                groupHeadersPerLevel, groupMeasuresPerLevel, logType);
                        row.put("values", childRows);
                        // Only the first groupby child per slice is expanded. A slice without one
                        // keeps just Time and Count and has no "values" entry.
                        break; // one groupby child per slice
                    }
                }

                // Slices without any group-by child still produce a row so the x-axis
                // timeline remains continuous.
                rows.add(row);
            } catch (Exception skip) {
                AMLog.logApplogAgentInfo("ApplogResultFormatter:: reframeStackedBar: skipping corrupt slice — " + skip.getMessage());
            }
        }

        // Append leaf-measure columns to ALL depths after the full scan is complete, so
        // measures found in any slice get a header at their level.
        appendLeafMeasureHeaders(groupHeadersPerLevel, groupMeasuresPerLevel, logType);
        // Wrap inner levels under meta columns so the frontend template recurses correctly.
        wrapNestedHeaders(groupHeadersPerLevel);

        // groupHeadersPerLevel[0] now has the direct-children group columns, the
        // depth-0 leaf-measure columns and the meta column wrapping deeper levels.
        List<Map<String, Object>> childHeader = groupHeadersPerLevel.isEmpty()
                ? new ArrayList<>() : groupHeadersPerLevel.get(0);

        // Top-level tableHeader: Time | Count | meta("values" → child groupby columns).
        // The "values" meta column causes the generic table template to expand child rows
        // inline under each time-period summary row.
        List<Map<String, Object>> tableHeader = new ArrayList<>();
        tableHeader.add(headerEntry("Time",  "startFormatted", "date"));
        tableHeader.add(headerEntry("Count", "count",          "numeric"));
        Map<String, Object> metaHeader = new LinkedHashMap<>();
        metaHeader.put("FieldName",   "meta");
        metaHeader.put("Field",       "values");
        metaHeader.put("FieldType",   "string");
        metaHeader.put("tableHeader", childHeader);
        tableHeader.add(metaHeader);

        resultMap.put("aggregation",  rows);
        resultMap.put("tableHeader",  tableHeader);
        resultMap.put("widgetType",   "timeslice");
        resultMap.put("chartType",    "stackedbar");
    }

    private static void reframeGroupBy(HashMap resultMap, String groupKey,
                                        Map groupVal, String logType) {
        // Depth-aware: wrapper levelMaps are walked down by buildNestedGroupByRows until
        // it reaches a leaf (timeslice sub-rows, leaf measures, or bare leaf buckets).
        // Each GROUPBY_ / DATE_GROUPBY_ boundary appends one columns-array to
        // headersPerLevel[depth], which is the layout the frontend tableHeader template
        // expects (nested {Field:"values", tableHeader:[...]} meta columns).
        List<List<Map<String, Object>>> headersPerLevel = new ArrayList<>();
        List<Set<String>>               measuresPerLevel = new ArrayList<>();

        List<Map<String, Object>> rows = buildNestedGroupByRows(
                groupKey, groupVal, 0, headersPerLevel, measuresPerLevel, logType);

        // Append leaf-measure columns (MIN_x, MAX_y, …) to the header row of the
        // depth they were found at.
        int maxDepth = headersPerLevel.size();
        for (int d = 0; d < maxDepth; d++) {
            Set<String> mks = measuresPerLevel.get(d);
            if (mks == null) continue;
            for (String mk : mks) {
                headersPerLevel.get(d).add(
                        headerEntry(formatAggFieldName(mk), mk, resolveHeaderFieldType(mk, logType)));
            }
        }

        // Wrap inner levels as nested {meta: values, tableHeader: [...]} columns, attaching
        // them to the PARENT level's columns list.
        for (int d = maxDepth - 1; d >= 1; d--) {
            Map<String, Object> metaHeader = new LinkedHashMap<>();
            metaHeader.put("FieldName",   "meta");
            metaHeader.put("Field",       "values");
            metaHeader.put("FieldType",   "string");
            metaHeader.put("tableHeader", headersPerLevel.get(d));
            headersPerLevel.get(d - 1).add(metaHeader);
        }

        List<Map<String, Object>> tableHeader = headersPerLevel.isEmpty()
                ? new ArrayList<>() : headersPerLevel.get(0);

        // hasTimesliceChild — consult the DEEPEST level's columns because timeslice
        // child rows are seeded one level below their groupby parent.
        boolean hasTimesliceChild = false;
        if (!headersPerLevel.isEmpty()) {
            for (Map<String, Object> h : headersPerLevel.get(headersPerLevel.size() - 1)) {
                if ("startFormatted".equals(h.get("Field"))) {
                    hasTimesliceChild = true; break;
                }
            }
        }

        // chart type:
        //   timeslice-per-slice children     → "table"
        //   maxDepth > 1 (multi-level merge) → "table"  (one-level-down meta rows)
        //   measures present (single level)  → "bar"
        //   everything else                  → "pie"
        boolean isMultiLevel = maxDepth > 1;
        boolean hasMeasures  = false;
        for (Set<String> mks : measuresPerLevel) {
            if (mks != null && !mks.isEmpty()) { hasMeasures = true; break; }
        }
        String chartType;
        // Precedence: a timeslice child, then multiple levels, then measures, then pie. A
        // single-level groupby with only counts gives "pie".
        if (hasTimesliceChild) {
            chartType = "table";
        } else if (isMultiLevel) {
            chartType = "table";
        } else if (hasMeasures) {
            chartType = "bar";
        } else {
            chartType = "pie";
        }

        resultMap.put("aggregation", rows);
        resultMap.put("tableHeader", tableHeader);
        resultMap.put("chartType",   chartType);
    }

    // =========================================================================
    // Scalar reframe
    // =========================================================================

    /**
     * Converts top-level scalar agg values to a tableHeader.
     * The {@code aggregation} entry itself is left as-is and no chartType is assigned.
     */
    private static void reframeScalar(HashMap resultMap, Map aggMap, String logType) {
        List<Map<String, Object>> reframed = new ArrayList<>();
        for (Object entryObj : aggMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            String rawKey = (String) entry.getKey();
            Object value  = entry.getValue();

            // Skip nested structures (GROUPBY_, TIMESLICE_) — they aren't scalars.
            if (value instanceof Map || value instanceof List) {
                continue;
            }

            reframed.add(headerEntry(formatAggFieldName(rawKey), rawKey,
                    resolveHeaderFieldType(rawKey, logType)));
        }

        // The "aggregation" key is intentionally NOT overwritten here; only the
        // tableHeader is populated so the frontend can render column names.
        if (!reframed.isEmpty()) {
            resultMap.put("tableHeader", reframed);
        }
    }

    // =========================================================================
    // Header built from the query alone
    // =========================================================================

    /**
     * Builds the tableHeader for an aggregation query from the query text only, so a
     * header exists even when there is no result data.
     *
     * <ul>
     *   <li>timeslice without groupby → {@code Time | Count | <measures>}</li>
     *   <li>no groupby → one column per scalar aggregation (or a single {@code Count}
     *       column for count queries)</li>
     *   <li>groupby → one level per groupby field, nested under {@code "values"} meta
     *       columns, with measures on the innermost level; wrapped under
     *       {@code Time | Count} when the query also has a timeslice</li>
     * </ul>
     */
    public static List<Map<String, Object>> buildTableHeaderForAggregationQuery(String query, String logType) {
        List<Map<String, Object>> tableHeader = new ArrayList<>();
        String widgetType = detectWidgetType(query);
        boolean hasTimeslice = ApplogQueryHelper.hasTimeslice(query);
        boolean hasGroupBy   = ApplogQueryHelper.hasGroupBy(query);

        // This must stay in step with the rows of reframeTimeslice: Time, Count, then measures.
        // COUNT is dropped because the Count column already shows it.
        if ("timeslice".equals(widgetType) && !hasGroupBy) {
            tableHeader.add(headerEntry("Time",  "startFormatted", "date"));
            tableHeader.add(headerEntry("Count", "count",          "numeric"));
            for (String rawKey : extractAggregationResultKeys(query)) {
                if ("COUNT".equals(rawKey)) continue;   // already covered by the Count column
                tableHeader.add(headerEntry(formatAggFieldName(rawKey), rawKey,
                        resolveHeaderFieldType(rawKey, logType)));
            }
            return tableHeader;
        }

        // A timeslice query with a groupby is shaped like a groupby, with Time and Count wrapped
        // around it below.
        boolean isGroupByShape = "groupby".equals(widgetType)
                || ("timeslice".equals(widgetType) && hasGroupBy);
        if (!isGroupByShape) {
            for (String rawKey : extractAggregationResultKeys(query)) {
                tableHeader.add(headerEntry(formatAggFieldName(rawKey), rawKey,
                        resolveHeaderFieldType(rawKey, logType)));
            }
            // A plain "count" query with no parseable aggregation still gets a single Count
            // column, keyed "COUNT" to match the scalar result key.
            if (tableHeader.isEmpty() && "count".equals(widgetType)) {
                tableHeader.add(headerEntry("Count", "COUNT", "numeric"));
            }
            return tableHeader;
        }

        List<String> groupFields = extractGroupByFields(query);
        List<String> measureKeys = extractAggregationResultKeys(query);
        // This is the fallback when groupby is detected but no field can be parsed. The Field
        // "GROUPBY_" has an empty field name.
        if (groupFields.isEmpty()) {
            tableHeader.add(headerEntry("Group", "GROUPBY_", "string"));
            tableHeader.add(headerEntry("Count", "count",    "numeric"));
            return tableHeader;
        }

        Matcher groupWord = Pattern.compile("(?i)\\b(date_)?groupby\\b").matcher(query);
        String groupPrefix = (groupWord.find() && groupWord.group(1) != null) ? "DATE_GROUPBY_" : "GROUPBY_";
        String firstField = groupFields.get(0);
        String firstKey = groupPrefix + firstField;
        if ("DATE_GROUPBY_".equals(groupPrefix)) {
            // date_groupby(field, interval) has one level, keyed like DateGroupByAggregation.getName().
            firstKey += "_" + DateGroupByAggregation.DateInterval.parse(groupFields.size() > 1 ? groupFields.get(1) : null).name();
            groupFields = groupFields.subList(0, 1);
        }
        // Display names here are the raw field names, while the data path uses
        // extractAggFieldName. For GROUPBY_ keys the two give the same text.
        tableHeader.add(headerEntry(firstField, firstKey,
                resolveHeaderFieldType(firstKey, logType)));
        tableHeader.add(headerEntry("Count", "count", "numeric"));

        // Each further groupby field becomes a nested level under a "values" meta column,
        // with the same depth-specific count keys as buildNestedGroupByRows.
        List<Map<String, Object>> currentLevel = tableHeader;
        for (int depth = 1; depth < groupFields.size(); depth++) {
            List<Map<String, Object>> childHeader = new ArrayList<>();
            String field = groupFields.get(depth);
            childHeader.add(headerEntry(field, "GROUPBY_" + field,
                    resolveHeaderFieldType("GROUPBY_" + field, logType)));
            // Example: the second groupby field gets "count2" and the third gets "count3",
            // matching buildNestedGroupByRows.
            childHeader.add(headerEntry("Count", "count" + (depth + 1), "numeric"));
            Map<String, Object> metaHeader = new LinkedHashMap<>();
            metaHeader.put("FieldName",   "meta");
            metaHeader.put("Field",       "values");
            metaHeader.put("FieldType",   "string");
            metaHeader.put("tableHeader", childHeader);
            currentLevel.add(metaHeader);
            currentLevel = childHeader;
        }

        // With a timeslice, the groupby levels go under a meta column after Time and Count,
        // mirroring reframeStackedBar. Measures go on the innermost groupby level.
        if (hasTimeslice) {
            // Stacked-bar layout: Time | Count | meta("values" → groupby columns).
            List<Map<String, Object>> stackedHeader = new ArrayList<>();
            stackedHeader.add(headerEntry("Time",  "startFormatted", "date"));
            stackedHeader.add(headerEntry("Count", "count",          "numeric"));
            appendLeafMeasureHeadersForNoData(currentLevel, measureKeys, logType);
            Map<String, Object> metaHeader = new LinkedHashMap<>();
            metaHeader.put("FieldName",   "meta");
            metaHeader.put("Field",       "values");
            metaHeader.put("FieldType",   "string");
            metaHeader.put("tableHeader", tableHeader);
            stackedHeader.add(metaHeader);
            return stackedHeader;
        }

        // Without a timeslice, measures go only on the innermost level, where the data path places
        // leaf measures.
        for (String rawKey : measureKeys) {
            currentLevel.add(headerEntry(formatAggFieldName(rawKey), rawKey,
                    resolveHeaderFieldType(rawKey, logType)));
        }
        return tableHeader;
    }

    /** Result keys (e.g. {@code MIN_x}, {@code COUNT}) for the query's scalar aggregations, without duplicates. */
    private static List<String> extractAggregationResultKeys(String query) {
        List<String> keys = new ArrayList<>();
        for (String agg : ApplogQueryHelper.extractScalarAggregations(query)) {
            String key = toAggregationResultKey(agg);
            // A null key means an unsupported expression. Duplicates are dropped while first-seen
            // order is kept.
            if (key != null && !keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Maps an aggregation expression to its result key:
     * {@code "count"} / {@code "count(*)"} → {@code COUNT}, {@code "min(x)"} → {@code MIN_x},
     * {@code "count_distinct(x)"} → {@code COUNT_DISTINCT_x}. Returns null for anything else.
     */
    private static String toAggregationResultKey(String agg) {
        if (agg == null) return null;
        String trimmed = agg.trim();
        if (trimmed.equalsIgnoreCase("count")) return "COUNT";

        // The field part cannot contain ")", so "sum(a(b))" fails to match and yields null. The
        // pattern is compiled on every call.
        Matcher m = Pattern.compile("(?i)^(min|max|sum|avg|sd|count_distinct|count)\\s*\\(([^)]*)\\)$").matcher(trimmed);
        if (!m.matches()) return null;

        String fn    = m.group(1).toLowerCase();
        String field = m.group(2).trim();
        // count() and count(*) both map to plain COUNT, as do empty arguments of other functions,
        // such as min().
        if ("*".equals(field) || field.isEmpty()) return "COUNT";
        if ("count_distinct".equals(fn)) return "COUNT_DISTINCT_" + field;
        // count(x) on a specific field gives COUNT_x. Its header type is then always numeric.
        if ("count".equals(fn)) return "COUNT_" + field;
        return fn.toUpperCase() + "_" + field;
    }

    // =========================================================================
    // Query widget-type detection
    // =========================================================================

    /**
     * Classifies the query into one of the fixed agent widget types:
     * {@code "aggregation"} | {@code "timeslice"} | {@code "count"}
     * | {@code "groupby"} | {@code "vTable"}.
     *
     * <p>The result is stored in {@code resultMap["widgetType"]} by
     * {@link #getSearchResultDetails}.</p>
     */
    public static String detectWidgetType(String query) {
        // The checks are ordered, and the first match wins. Timeslice beats groupby, and groupby
        // beats any aggregation function.
        if (query == null || query.trim().isEmpty()) return "vTable";
        String q = query.toLowerCase();
        // This requires a number and an m, h or d unit, so "timeslice" without a gap does not
        // classify as timeslice.
        if (q.matches(".*\\btimeslice\\s+\\d+[mhd]\\b.*")) return "timeslice";
        if (q.matches(".*\\b(date_groupby|groupby)\\b.*")) return "groupby";
        // count_distinct is tested before count, because "count_distinct(" would otherwise match
        // the broader count pattern.
        if (q.matches(".*\\bcount_distinct\\s*\\(.*")) return "aggregation";
        if (q.matches(".*\\bcount\\s*\\(.*") ||
                q.matches(".*(?<![\\w_])count(?![\\w_(]).*")) return "count";
        if (q.matches(".*\\b(min|max|sum|avg|sd)\\s*\\(.*") ||
                q.matches(".*(?<![\\w_])(min|max|sum|avg|sd)(?![\\w_(]).*")) return "aggregation";
        return "vTable";
    }

    // =========================================================================
    // Helpers — reused elsewhere in the class
    // =========================================================================

    /**
     * Attaches leaf-measure columns (MIN_x, MAX_y, …) to each level's headers
     * AFTER the walk finishes.
     */
    private static void appendLeafMeasureHeaders(List<List<Map<String, Object>>> headersPerLevel,
                                                  List<Set<String>>               measuresPerLevel,
                                                  String logType) {
        for (int d = 0; d < headersPerLevel.size(); d++) {
            // The bounds check lets measuresPerLevel be shorter than headersPerLevel. In that case
            // the missing levels are skipped.
            Set<String> mks = d < measuresPerLevel.size() ? measuresPerLevel.get(d) : null;
            if (mks == null) continue;
            for (String mk : mks) {
                headersPerLevel.get(d).add(
                        headerEntry(formatAggFieldName(mk), mk, resolveHeaderFieldType(mk, logType)));
            }
        }
    }

    /**
     * Wraps inner levels as nested {@code {meta: values, tableHeader: […}} columns, attaching
     * them to the PARENT level's columns list.
     */
    private static void wrapNestedHeaders(List<List<Map<String, Object>>> headersPerLevel) {
        // This is the same bottom-up wrapping as in reframeGroupBy. Level d is attached to level d
        // - 1, and level 0 is left unwrapped.
        for (int d = headersPerLevel.size() - 1; d >= 1; d--) {
            Map<String, Object> metaHeader = new LinkedHashMap<>();
            metaHeader.put("FieldName",   "meta");
            metaHeader.put("Field",       "values");
            metaHeader.put("FieldType",   "string");
            metaHeader.put("tableHeader", headersPerLevel.get(d));
            headersPerLevel.get(d - 1).add(metaHeader);
        }
    }

    private static void appendLeafMeasureHeadersForNoData(List<Map<String, Object>> currentLevel, List<String> measureKeys, String logType) {
        for (String rawKey : measureKeys) {
            currentLevel.add(headerEntry(formatAggFieldName(rawKey),
                    rawKey, resolveHeaderFieldType(rawKey, logType)));
        }
    }

    /**
     * Extracts up to three groupby field names from either {@code groupby(a, b)} or
     * {@code groupby a b}; fields containing {@code "("} are skipped.
     */
    private static List<String> extractGroupByFields(String query) {
        List<String> fields = new ArrayList<>();
        if (query == null) {
            return fields;
        }

        // The parenthesised form is tried first. Its field list ends at the first ")", so it is
        // cut short by any nested call.
        Matcher paren = Pattern.compile("(?i)\\b(?:date_)?groupby\\s*\\(([^)]*)\\)").matcher(query);
        String fieldPart = null;
        if (paren.find()) {
            fieldPart = paren.group(1);
        } else {
            // In the space form, the field list runs until having, timeslice or limit, or the end
            // of the text. The words are then joined with commas so that one split handles both
            // forms.
            Matcher space = Pattern.compile("(?i)\\b(?:date_)?groupby\\b\\s+(.+?)(?=\\s+\\b(?:having|timeslice|limit)\\b|$)").matcher(query);
            if (space.find()) {
                fieldPart = space.group(1).trim().replaceAll("\\s+", ",");
            }
        }
        if (fieldPart == null) {
            return fields;
        }

        for (String part : fieldPart.split(",")) {
            String field = part.trim();
            if (!field.isEmpty() && !field.contains("(")) {
                fields.add(field);
                // At most three fields are kept, matching the deepest nesting the header builder
                // produces.
                if (fields.size() == 3) {
                    return fields;
                }
            }
        }
        return fields;
    }

    /**
     * Depth-aware GROUPBY walker. Descends the wrapper chain of the aggregation
     * response:
     *
     * <pre>
     *   GROUPBY_a → {keyA → {"count": N, "GROUPBY_b" → {keyB → {...}}}}
     *   GROUPBY_a → {keyA → {"count": N, "TIMESLICE_5m" → [slices…]}}
     *   GROUPBY_a → {keyA → {"count": N, "AVG_x": 12.5}}
     *   GROUPBY_a → {keyA → N}
     * </pre>
     *
     * Row assembly at each level:
     * <ul>
     *   <li>Each row starts with {@code currentGroupKey → keyA}.</li>
     *   <li>Extracts {@code "count"} from the bucket into a column keyed
     *       {@code "count"} (depth 0) or {@code "count" + (depth+1)} (depth 1+, e.g.
     *       {@code count2}) so the frontend's tableHeader-driven rendering picks it up.</li>
     *   <li>If the bucket has a nested GROUPBY_, RECURSES one level deeper —
     *       produces {@code row.put("values", childRows)}.</li>
     *   <li>If the bucket has a TIMESLICE_, puts one child row per slice under
     *       {@code "values"}.</li>
     *   <li>Otherwise emits the remaining bucket entries (MIN_x, MAX_y, …) directly
     *       on this row.</li>
     * </ul>
     *
     * @param currentGroupKey {@code "GROUPBY_&lt;field&gt;"} or
     *                        {@code "DATE_GROUPBY_&lt;field&gt;"}
     * @param levelMap        this level's wrapper — keys are group-value strings,
     *                        values are either Numbers (counts) or Maps
     *                        ({@code {"count": N, "GROUPBY_…": {…}, "AVG_x": …}})
     * @param depth           0 for direct groupby children, 1 for grandchildren, etc.
     * @param headersPerLevel LIST indexed by depth (grown on demand). Each entry
     *                        is the growing {@code List<Map>} for THAT level's
     *                        tableHeader.
     * @param measuresPerLevel Companion per-depth set that tracks leaf measure keys;
     *                         the caller turns them into headers after the walk.
     * @return              rows for this level of the tree; each row contains the
     *                      groupby value, the depth-specific count, and children
     *                      / measures / slice rows as appropriate.
     */
    public static List<Map<String, Object>> buildNestedGroupByRows(
            String                  currentGroupKey,
            Map<String, Object>         levelMap,
            int                     depth,
            List<List<Map<String, Object>>> headersPerLevel,
            List<Set<String>>               measuresPerLevel,
            String                  logType) {

        while (headersPerLevel.size() <= depth) headersPerLevel.add(new ArrayList<>());
        while (measuresPerLevel.size() <= depth) measuresPerLevel.add(new LinkedHashSet<>());

        // Each depth gets its OWN count-column key so columns at different depths
        // don't collide on row.put. Field="count" for depth 0, Field="count2" for
        // depth 1, "count3" for depth 2.
        String countKey = (depth == 0) ? "count" : ("count" + (depth + 1));

        // Seed THIS depth's headers once with the groupBy-value column followed by
        // the "count" column. ORDER matters for Field-order-driven rendering
        // downstream.
        List<Map<String, Object>> headersAtDepth = headersPerLevel.get(depth);
        // Only the first bucket to reach a depth seeds its header. Later buckets at the same depth
        // reuse it, so a different group key found deeper in another branch does not get its own
        // column.
        if (headersAtDepth.isEmpty()) {
            String fieldName = extractAggFieldName(currentGroupKey);   // strips GROUPBY_
            headersAtDepth.add(headerEntry(
                    fieldName, currentGroupKey, resolveHeaderFieldType(currentGroupKey, logType)));
            headersAtDepth.add(headerEntry("Count", countKey, "numeric"));
        }
        // Measure keys discovered at THIS depth from non-nested siblings (AVG_…, bare keys, …).
        Set<String> measureKeysAtDepth = measuresPerLevel.get(depth);

        List<Map<String, Object>> rows = new ArrayList<>();

        for (Map.Entry<String, Object> entry : levelMap.entrySet()) {
            try {
                String groupValue = entry.getKey();
                Object payload    = entry.getValue();

                Map<String, Object> row = new LinkedHashMap<>();
                row.put(currentGroupKey, groupValue);

                // Non-map payload — a bare bucket count (e.g. "… GROUPBY(uri, method)"
                // where the inner-most groupby has no nested agg). Emit the count and stop.
                if (!(payload instanceof Map)) {
                    row.put(countKey, payload);
                    rows.add(row);
                    continue;
                }
                Map<String, Object> bucket = (Map<String, Object>) payload;

                // Extract bucket count into the depth-specific column.
                Object cnt = bucket.get("count");
                // When a bucket has no "count" entry, the row has no count cell at all, not a null
                // one.
                if (cnt != null) row.put(countKey, cnt);

                // Split bucket into: nested-groupby child (recurse),
                // timeslice children, or leaf measures (placed on this row).
                String nestedKey = null; Map<String, Object> nestedVal = null;
                // Only the first nested GROUPBY_/DATE_GROUPBY_ map in the bucket is followed. Any
                // other entries in that bucket, such as measures, are not copied onto the row in
                // this branch.
                for (Map.Entry<String, Object> b : bucket.entrySet()) {
                    if ((b.getKey().startsWith("GROUPBY_") || b.getKey().startsWith("DATE_GROUPBY_"))
                            && b.getValue() instanceof Map) {
                        nestedKey = b.getKey();
                        nestedVal = (Map<String, Object>) b.getValue();
                        break;
                    }
                }

                if (nestedKey == null) {
                    // No deeper groupby — handle timeslice or leaf measures.
                    String tsKey = null; List<Object> tsList = null;
                    // A TIMESLICE_ list is looked for only when there is no nested groupby. A
                    // nested groupby takes precedence over slices in the same bucket.
                    for (Map.Entry<String, Object> b : bucket.entrySet()) {
                        if (b.getKey().startsWith("TIMESLICE_") && b.getValue() instanceof List) {
                            tsKey  = b.getKey();
                            tsList = (List<Object>) b.getValue();
                            break;
                        }
                    }
                    if (tsKey != null) {
                        // Timeslice leaf at THIS depth: the slices become nested
                        // child rows underneath this level's groupby row. Table-only
                        // (reframeGroupBy picks chartType="table" when a timeslice
                        // child is detected).
                        List<Map<String, Object>> childRows = buildTimesliceChildRows(
                                tsList, depth + 1, headersPerLevel, measuresPerLevel, logType);
                        row.put("values", childRows);
                    } else {
                        // True leaf measure — sub-measure columns placed directly on
                        // this row.
                        for (Map.Entry<String, Object> m : bucket.entrySet()) {
                            if ("count".equals(m.getKey())) continue;
                            row.put(m.getKey(), m.getValue());
                            measureKeysAtDepth.add(m.getKey());
                        }
                    }
                } else {
                    // Deeper groupby — recurse and NEST under a "values" meta key
                    // so the frontend template knows this column has sub-rows.
                    List<Map<String, Object>> children = buildNestedGroupByRows(
                            nestedKey, nestedVal, depth + 1, headersPerLevel, measuresPerLevel, logType);
                    row.put("values", children);
                }
                rows.add(row);
            } catch (Exception skip) {
                AMLog.logApplogAgentInfo("ApplogResultFormatter:: buildNestedGroupByRows: skipping corrupt bucket at depth=" + depth + " key=" + entry.getKey() + " — " + skip.getMessage());
            }
        }

        // Measure headers are NOT appended here — the caller appends them once after
        // the entire walk completes, from measuresPerLevel[depth].
        return rows;
    }

    /**
     * Builds child rows for a TIMESLICE_ leaf that lives inside a groupby parent.
     * Seeds the headers at {@code childDepth} (Time, Count and one column per
     * sub-metric) if empty, and returns one row per slice.
     */
    private static List<Map<String, Object>> buildTimesliceChildRows(
            List<Object>            tsList,
            int                     childDepth,
            List<List<Map<String, Object>>> headersPerLevel,
            List<Set<String>>               measuresPerLevel,
            String                  logType) {

        while (headersPerLevel.size() <= childDepth) headersPerLevel.add(new ArrayList<>());
        while (measuresPerLevel.size() <= childDepth) measuresPerLevel.add(new LinkedHashSet<>());

        // childDepth is always at least 1 from the current caller, so this yields "count2" or
        // higher and never "count".
        String countKey = (childDepth == 0) ? "count" : ("count" + (childDepth + 1));

        // Discover timeslice sub-metric keys across all slices.
        Set<String> tsMeasureKeys = new LinkedHashSet<>();
        for (Object o : tsList) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> slice = (Map<String, Object>) o;
            for (String k : slice.keySet()) {
                // This list of reserved slice keys must stay in step with the exclusions in
                // reframeTimeslice.
                if ("startFormatted".equals(k) || "start".equals(k) || "end".equals(k)
                        || "endFormatted".equals(k) || "count".equals(k)) continue;
                tsMeasureKeys.add(k);
            }
        }

        // Seed child headers if empty.
        List<Map<String, Object>> childHeaders = headersPerLevel.get(childDepth);
        // The first slice list to reach this depth fixes the child columns. Measure keys that
        // appear only in later lists get row cells but no header column.
        if (childHeaders.isEmpty()) {
            childHeaders.add(headerEntry("Time",  "startFormatted", "date"));
            childHeaders.add(headerEntry("Count", countKey,          "numeric"));
            for (String mk : tsMeasureKeys) {
                childHeaders.add(headerEntry(formatAggFieldName(mk), mk,
                        resolveHeaderFieldType(mk, logType)));
            }
        }

        List<Map<String, Object>> childRows = new ArrayList<>();
        for (Object o : tsList) {
            if (!(o instanceof Map)) continue;
            try {
                Map<String, Object> slice = (Map<String, Object>) o;
                Map<String, Object> childRow = new LinkedHashMap<>();
                childRow.put("startFormatted", slice.get("startFormatted"));
                childRow.put(countKey,         slice.get("count"));
                for (String mk : tsMeasureKeys) childRow.put(mk, slice.get(mk));
                childRows.add(childRow);
            } catch (Exception skip) {
                AMLog.logApplogAgentInfo("ApplogResultFormatter:: buildTimesliceChildRows: skipping corrupt slice — " + skip.getMessage());
            }
        }
        return childRows;
    }

    // =========================================================================
    // Custom (include / exclude) column projection
    // =========================================================================

    /**
     * Keeps only the specified fields (plus the always-included {@code DateTime} column)
     * in the {@code data} rows and {@code header} array.
     *
     * @param resultMap       formatted result map (mutated in-place)
     * @param includeFields   list of field names to show (not including DateTime)
     * @param allColumns      ordered list of ALL column names from the header
     */
    public static void applyIncludeProjection(HashMap resultMap,
                                               List<String> includeFields,
                                               List<String> allColumns) {
        if (resultMap == null || includeFields == null || includeFields.isEmpty()
                || allColumns == null || allColumns.isEmpty()) return;

        Set<String> includeSet = new HashSet<>();
        for (String f : includeFields) includeSet.add(f.toLowerCase());
        // DateTime is added to the set before the indices are computed, so its column survives in
        // both data and header.
        includeSet.add("DateTime".toLowerCase()); // always keep DateTime

        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < allColumns.size(); i++) {
            if (includeSet.contains(allColumns.get(i).toLowerCase())) {
                indices.add(i);
            }
        }
        // If no column matched, the projection is abandoned and the data is left untouched.
        if (indices.isEmpty()) return; // nothing matched

        filterDataRows(resultMap, indices);
        filterHeader(resultMap, includeSet, false);
    }

    /**
     * Removes the specified fields from the {@code data} rows and {@code header} array
     * and records {@code excludeFields} in the resultMap.
     *
     * @param resultMap       formatted result map (mutated in-place)
     * @param excludeFields   list of field names to remove
     * @param allColumns      ordered list of ALL column names from the header
     */
    public static void applyExcludeProjection(HashMap resultMap,
                                               List<String> excludeFields,
                                               List<String> allColumns) {
        if (resultMap == null || excludeFields == null || excludeFields.isEmpty()
                || allColumns == null || allColumns.isEmpty()) return;

        Set<String> excludeSet = new HashSet<>();
        for (String f : excludeFields) excludeSet.add(f.toLowerCase());

        List<Integer> keepIndices = new ArrayList<>();
        for (int i = 0; i < allColumns.size(); i++) {
            if (!excludeSet.contains(allColumns.get(i).toLowerCase())) {
                keepIndices.add(i);
            }
        }
        // Only when at least one column is removed are the data and header rewritten and
        // excludeFields recorded.
        if (keepIndices.size() == allColumns.size()) return; // nothing to remove

        filterDataRows(resultMap, keepIndices);
        filterHeader(resultMap, excludeSet, true);
        resultMap.put("excludeFields", excludeFields);
    }

    /** Projects the {@code data} rows to only the given column indices. */
    private static void filterDataRows(HashMap resultMap, List<Integer> indices) {
        Object dataObj = resultMap.get("data");
        if (!(dataObj instanceof List)) return;
        // Rows are assumed to be ArrayLists. A row of another type fails with ClassCastException.
        List<ArrayList<String>> data = (List<ArrayList<String>>) dataObj;
        List<ArrayList<String>> filtered = new ArrayList<>(data.size());
        for (ArrayList<String> row : data) {
            ArrayList<String> newRow = new ArrayList<>(indices.size());
            for (int idx : indices) {
                // Short rows are padded with "" so every projected row has exactly indices.size()
                // cells.
                newRow.add(idx < row.size() ? row.get(idx) : "");
            }
            filtered.add(newRow);
        }
        resultMap.put("data", filtered);
    }

    /**
     * Removes entries from the {@code header} list.
     *
     * @param fieldSet    lowercase field names for matching
     * @param isExclude   if true, remove fields IN the set; if false, keep ONLY fields in the set
     */
    private static void filterHeader(HashMap resultMap, Set<String> fieldSet, boolean isExclude) {
        Object headerObj = resultMap.get("header");
        if (!(headerObj instanceof List)) return;
        List<Map> headerList = (List<Map>) headerObj;
        List<Map> filtered = new ArrayList<>();
        for (Map entry : headerList) {
            Object label = entry.get("label");
            // Entries without a label are dropped in both modes.
            if (label == null) continue;
            boolean inSet = fieldSet.contains(label.toString().trim().toLowerCase());
            if (isExclude ? !inSet : inSet) {
                filtered.add(entry);
            }
        }
        // In include mode an empty result leaves the original header in place. In exclude mode an
        // empty header is written.
        if (!filtered.isEmpty() || isExclude) {
            resultMap.put("header", filtered);
        }
    }

    // =========================================================================
    // Key and type helpers
    // =========================================================================

    /** Extracts the field name from a raw agg key (strips GROUPBY_, etc.). */
    public static String extractAggFieldName(String rawKey) {
        if (rawKey == null) return "";
        // Order matters: COUNT_DISTINCT_ is tested before COUNT_, otherwise "COUNT_DISTINCT_x"
        // would strip to "DISTINCT_x". DATE_GROUPBY_ can sit after GROUPBY_ because a key starting
        // with DATE_ never starts with GROUPBY_.
        String[] prefixes = {"COUNT_DISTINCT_", "COUNT_", "MIN_", "MAX_", "SUM_", "AVG_",
                "SD_", "GROUPBY_", "DATE_GROUPBY_"};
        for (String p : prefixes) {
            if (rawKey.startsWith(p)) return rawKey.substring(p.length());
        }
        // Bare "COUNT" has no field, so it maps to "*" to match count(*); any other unprefixed key
        // is returned unchanged.
        return "COUNT".equals(rawKey) ? "*" : rawKey;
    }

    /** Display name for an agg key — "COUNT_x" → "count(x)", "COUNT" → "Count", etc. */
    public static String formatAggFieldName(String rawKey) {
        if (rawKey == null) return "";
        if ("COUNT".equals(rawKey)) return "Count";
        // Map internal prefixes back to the user-facing lowercase function name.
        String[][] prefixMap = {
                {"COUNT_DISTINCT_", "count_distinct"},
                {"COUNT_",          "count"},
                {"MIN_",            "min"},
                {"MAX_",            "max"},
                {"SUM_",            "sum"},
                {"AVG_",            "avg"},
                {"SD_",             "sd"},
                {"DATE_GROUPBY_",   "date_groupby"},
                {"GROUPBY_",        "groupby"}
        };
        for (String[] pm : prefixMap) {
            if (rawKey.startsWith(pm[0])) {
                return pm[1] + "(" + rawKey.substring(pm[0].length()) + ")";
            }
        }
        // Keys with no known prefix, such as "count2" or "startFormatted", come back as they are.
        return rawKey;
    }

    /**
     * Resolves the header FieldType for an aggregation result key, delegating to
     * {@link LogIndexingAPI#isNumericField(String, String)} for field-dependent keys.
     * <ul>
     *   <li>{@code COUNT_DISTINCT_x} → {@code "numeric"} if x is a numeric field, else {@code "string"}</li>
     *   <li>Numeric agg keys ({@code MIN_}, {@code MAX_}, {@code SUM_}, {@code AVG_},
     *       {@code SD_}, {@code COUNT_}, bare {@code COUNT}, {@code countN}) → {@code "numeric"}</li>
     *   <li>{@code startFormatted}, {@code endFormatted} → {@code "date"}</li>
     *   <li>{@code GROUPBY_x} where x is an indexed numeric field → {@code "numeric"}</li>
     *   <li>everything else → {@code "string"}</li>
     * </ul>
     */
    public static String resolveHeaderFieldType(String rawKey, String logType) {
        if (rawKey == null) return "string";

        // count_distinct(x) follows the type of the underlying field — checked before
        // the generic COUNT_ prefix so it isn't always treated as numeric.
        if (rawKey.startsWith("COUNT_DISTINCT_")) {
            String fieldName = rawKey.substring("COUNT_DISTINCT_".length());
            // isNumericField is not wrapped in a try here, unlike resolvePlainFieldType, so an
            // exception from it propagates to the caller.
            boolean isNumeric = LogIndexingAPI.isNumericField(logType, fieldName);
            return isNumeric ? "numeric" : "string";
        }
        // Numeric aggregation prefixes — column always holds a number.
        for (String p : new String[]{"MIN_", "MAX_", "SUM_", "AVG_", "SD_", "COUNT_"}) {
            if (rawKey.startsWith(p)) return "numeric";
        }
        if ("COUNT".equals(rawKey)) return "numeric";
        // Bucket-count header generated by buildNestedGroupByRows ("count", "count2", "count3", …).
        if (rawKey.matches("count\\d*")) return "numeric";
        // Timeslice time-axis columns.
        if ("startFormatted".equals(rawKey) || "endFormatted".equals(rawKey)) return "date";

        // Resolve the raw field name (strip prefix) then consult the indexed fields API.
        String groupPrefix = null;
        // Only GROUPBY_ keys consult the field index. DATE_GROUPBY_ keys fall through and resolve
        // to "string".
        if (rawKey.startsWith("GROUPBY_"))       groupPrefix = "GROUPBY_";
        if (groupPrefix != null) {
            String fieldName = rawKey.substring(groupPrefix.length());
            boolean isNumeric = LogIndexingAPI.isNumericField(logType, fieldName);
            return isNumeric ? "numeric" : "string";
        }
        return "string";
    }

    /** Small factory for a tableHeader entry. */
    private static Map<String, Object> headerEntry(String fieldName, String field, String fieldType) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("FieldName", fieldName);
        h.put("Field",     field);
        h.put("FieldType", fieldType);
        return h;
    }

    /**
     * Builds a tableHeader for a vTable query from the specified column names.
     *
     * <p>Unlike {@link #buildTableHeaderForAggregationQuery}, there is no implicit
     * {@code Time} / {@code DateTime} prefix — only columns explicitly listed in
     * {@code vTable <col1, col2, …>} are included, in the order they were specified.</p>
     *
     * <p>FieldType resolution:</p>
     * <ul>
     *   <li>{@code DateTime}, {@code parsedTime}, {@code logDate} → {@code "date"}</li>
     *   <li>Numeric indexed fields → {@code "numeric"}</li>
     *   <li>Everything else → {@code "string"}</li>
     * </ul>
     *
     * @param columns list of column names extracted from the {@code vTable <…>} clause
     * @param logType the log type used to look up numeric field metadata
     */
    public static List<Map<String, Object>> buildTableHeaderForColumns(List<String> columns, String logType) {
        List<Map<String, Object>> tableHeader = new ArrayList<>();
        if (columns == null || columns.isEmpty()) return tableHeader;

        for (String colName : columns) {
            // Blank or null names are skipped. Columns keep their given order, trimmed.
            if (colName == null || colName.trim().isEmpty()) continue;
            String trimmed = colName.trim();
            tableHeader.add(headerEntry(trimmed, trimmed, resolvePlainFieldType(trimmed, logType)));
        }
        return tableHeader;
    }

    /**
     * Resolves {@code FieldType} for a plain (non-aggregation) column name.
     * Used exclusively by {@link #buildTableHeaderForColumns}.
     */
    private static String resolvePlainFieldType(String fieldName, String logType) {
        if (fieldName == null) return "string";
        // Time columns are always date fields
        if (fieldName.equalsIgnoreCase("DateTime") || fieldName.equalsIgnoreCase("parsedTime")
                || fieldName.equalsIgnoreCase("logDate")) {
            return "date";
        }
        try {
            boolean isNumeric = LogIndexingAPI.isNumericField(logType, fieldName);
            return isNumeric ? "numeric" : "string";
        } catch (Exception e) {
            return "string";
        }
    }
}
