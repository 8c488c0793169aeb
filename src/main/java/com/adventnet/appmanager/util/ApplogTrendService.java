package com.adventnet.appmanager.util;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Executes trend queries and formats raw results into the trend response contract.
 */
public final class ApplogTrendService {

    private static final ApplogTrendService INSTANCE = new ApplogTrendService();

    private ApplogTrendService() {
    }

    public static ApplogTrendService getInstance() {
        return INSTANCE;
    }

    public Map getAppTrendData(String srchStr, long startTime, long endTime,
            java.util.Properties prop, AMLuceneSearchUtil search) throws IOException {
        long trendStart = System.currentTimeMillis();
        try {
            // A null or blank query returns an empty map without running any search.
            if (srchStr == null || srchStr.trim().isEmpty()) {
                return new java.util.LinkedHashMap();
            }

            // A query that already carries its own timeslice or group-by is run unchanged, with no
            // interval added, and its result is only reshaped.
            if (ApplogQueryHelper.hasTimeslice(srchStr)
                    || ApplogQueryHelper.hasGroupBy(srchStr)) {
                java.util.HashMap result = search.getRawAppData(
                        srchStr, 1, 25, false, new org.json.JSONObject(),
                        startTime, endTime, prop);
                return applyTrendFormat(result);
            }

            // The bucket interval comes from the requested time range and is shared by every path
            // below that adds a timeslice.
            String timesliceInterval = ApplogQueryHelper.getTimeSlicePattern(startTime, endTime);
            java.util.List<String> aggFunctions = ApplogQueryHelper.extractScalarAggregations(srchStr);

            if (aggFunctions.isEmpty()) {
                return executeConditionTrend(srchStr, timesliceInterval, startTime, endTime, prop, search);
            }

            // With exactly one aggregation, appending the timeslice to the whole query is enough,
            // because the single measure comes back in each bucket.
            if (aggFunctions.size() == 1) {
                String trendQuery = srchStr.trim() + " timeslice " + timesliceInterval;
                java.util.HashMap result = search.getRawAppData(
                        trendQuery, 1, 25, false, new org.json.JSONObject(),
                        startTime, endTime, prop);
                return applyTrendFormat(result);
            }

            // Multi-aggregation path: two or more aggregation functions
            String filterPart = ApplogQueryHelper.stripAggregationFunctions(srchStr).trim();
            return executeMultiAggTrend(filterPart, aggFunctions, timesliceInterval, startTime, endTime, prop, search);
        } finally {
            com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                    "ApplogTrendService.getAppTrendData() took "
                    + (System.currentTimeMillis() - trendStart) + " ms");
        }
    }

    /**
     * Formats a raw aggregation result into per-aggregation-field series.
     *
     * This method iterates every field key present in the first bucket, skipping only structural
     * fields ({@code startFormatted}, {@code start}, {@code end}, {@code endFormatted}),
     * and for each produces a separate {@code [[startFormatted, value], ...]} series.
     *
     * Return shape:
     *   single agg  → {@code { "count": [[ts, val], ...] }}
     *   multi agg   → one entry per measure key
     *   no data     → empty {@code LinkedHashMap}
     *
     * The {@code count} series is suppressed when explicit aggregations exist.
     */
    static java.util.Map applyTrendFormat(java.util.HashMap resultMap) {
        if (resultMap == null) return new java.util.LinkedHashMap();
        Object aggObj = resultMap.get("aggregation");
        if (!(aggObj instanceof java.util.List)) return new java.util.LinkedHashMap();

        java.util.List<?> aggList = (java.util.List<?>) aggObj;

        // Collect all aggregation-value field keys from the first bucket
        java.util.Set<String> measureKeys = new java.util.LinkedHashSet<String>();
        // Only the first Map bucket is read for keys, so a measure that first shows up in a later
        // bucket gets no series. Non-Map entries ahead of it are skipped.
        for (Object item : aggList) {
            if (!(item instanceof java.util.Map)) continue;
            java.util.Map<String, Object> bucket = (java.util.Map<String, Object>) item;
            for (String k : bucket.keySet()) {
                if (!"startFormatted".equals(k)
                        && !"start".equals(k)
                        && !"end".equals(k)
                        && !"endFormatted".equals(k)) {
                    measureKeys.add(k);
                }
            }
            break; // only need the first bucket to learn the schema
        }

        // Suppress the implicit "count" key when explicit aggregation fields are present
        final boolean hasExplicitMeasures = measureKeys.stream().anyMatch(key -> !"count".equals(key));

        // For each measure key, extract a parallel [[startFormatted, value], ...] series
        java.util.Map<String, List<List<Object>>> seriesMap = new java.util.LinkedHashMap();
        for (String mk : measureKeys) {
            if ("count".equals(mk) && hasExplicitMeasures) continue;
            java.util.List<java.util.List<Object>> series = new java.util.ArrayList();
            // Every Map bucket adds a point, even when it lacks this key, so all series stay the
            // same length and line up by time; a missing value comes out as null.
            for (Object item : aggList) {
                if (!(item instanceof java.util.Map)) continue;
                java.util.Map<String, Object> bucket = (java.util.Map<String, Object>) item;
                java.util.List<Object> point = new java.util.ArrayList();
                point.add(bucket.get("startFormatted"));
                point.add(bucket.get(mk));
                series.add(point);
            }
            seriesMap.put(mk, series);
        }

        return seriesMap;
    }

    /**
     * Executes one sub-query per aggregation function extracted from the query.
     * Each result is a separate series in the returned map.
     */
    private java.util.Map executeMultiAggTrend(String filterPart,
            java.util.List<String> aggFunctions,
            String timesliceInterval,
            long startTime, long endTime,
            java.util.Properties prop,
            AMLuceneSearchUtil search) throws IOException {
        java.util.Map<String, java.util.List<java.util.List<Object>>> seriesMap = new java.util.LinkedHashMap();
        for (String aggFunc : aggFunctions) {
            // An empty filter leaves no leading space, so the sub-query starts with the
            // aggregation itself, e.g. "avg(x) timeslice <interval>".
            String trendQuery = (filterPart.isEmpty() ? "" : filterPart + " ")
                    + aggFunc + " timeslice " + timesliceInterval;
            com.adventnet.appmanager.logging.AMLog.logApplogAgent(
                    "ApplogTrendService:: multiAgg sub-query: " + trendQuery);
            try {
                java.util.HashMap subResult = search.getRawAppData(
                        trendQuery, 1, 25, false, new org.json.JSONObject(),
                        startTime, endTime, prop);
                if (subResult == null) {
                    com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                            "ApplogTrendService:: multiAgg: null result for aggFunc=" + aggFunc);
                    continue;
                }
                Object aggObj = subResult.get("aggregation");
                if (!(aggObj instanceof java.util.List)) {
                    com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                            "ApplogTrendService:: multiAgg: no aggregation list for aggFunc=" + aggFunc);
                    continue;
                }
                java.util.List<java.util.Map<String, Object>> buckets =
                        (java.util.List<java.util.Map<String, Object>>) (java.util.List<?>) aggObj;
                // Discover measure key for this sub-query
                String measureKey = null;
                if (!buckets.isEmpty()) {
                    for (String k : buckets.get(0).keySet()) {
                        if (!"startFormatted".equals(k) && !"start".equals(k)
                                && !"end".equals(k) && !"endFormatted".equals(k)
                                && !"count".equals(k)) {
                            measureKey = k; break;
                        }
                    }
                }
                java.util.List<java.util.List<Object>> series = new java.util.ArrayList();
                for (java.util.Map<String, Object> bucket : buckets) {
                    try {
                        java.util.List<Object> point = new java.util.ArrayList();
                        point.add(bucket.get("startFormatted"));
                        point.add(measureKey != null ? bucket.get(measureKey) : bucket.get("count"));
                        series.add(point);
                    } catch (Exception bex) {
                        com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                                "ApplogTrendService:: multiAgg: skipping corrupt bucket for aggFunc="
                                + aggFunc + " — " + bex.getMessage());
                    }
                }
                // When no measure key was found, for example because the buckets were empty, the
                // key is built from the function text instead. Two aggregations that map to the
                // same key overwrite each other, and the later one wins.
                String seriesKey = (measureKey != null) ? measureKey : aggFuncToInternalKey(aggFunc);
                com.adventnet.appmanager.logging.AMLog.logApplogAgent(
                        "ApplogTrendService:: multiAgg: seriesKey=" + seriesKey
                        + " points=" + series.size());
                seriesMap.put(seriesKey, series);
            } catch (Exception ex) {
                com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                        "ApplogTrendService:: multiAgg sub-query failed for aggFunc="
                        + aggFunc + " — " + ex.getMessage());
                // continue — one failing sub-query must not abort the entire response
            }
        }
        return seriesMap;
    }

    /**
     * Handles condition-only trend queries (no explicit aggregation function).
     * Splits on OR, builds a timeslice count query for each part, and returns
     * the xAxis/yAxis/data bar-series map.
     *
     * One sub-query is issued per series part, so the result buckets contain only
     * events matching that specific condition.
     */
    private java.util.Map executeConditionTrend(String srchStr,
            String timesliceInterval,
            long startTime, long endTime,
            java.util.Properties prop,
            AMLuceneSearchUtil search) throws IOException {
        String logtypeFilter = ApplogQueryHelper.extractLogtypeClause(srchStr);
        java.util.List<String> parts = ApplogQueryHelper.splitQueryByOr(srchStr);
        // When the OR split gives nothing, the whole trimmed query is used as one part, so at
        // least one series is always returned.
        if (parts.isEmpty()) {
            parts.add(srchStr.trim());
        }

        java.util.List<java.util.Map<String, Object>> seriesList = new java.util.ArrayList();

        // Series follow the order of the OR parts, and each part costs one search call.
        for (String part : parts) {
            String trendQuery = ApplogQueryHelper.buildConditionTrendQuery(part, logtypeFilter, timesliceInterval);
            String seriesName = ApplogQueryHelper.extractSeriesNameFromPart(part, logtypeFilter);

            java.util.List<java.util.List<Object>> data =
                    fetchCountTimesliceSeries(trendQuery, startTime, endTime, prop, search);

            java.util.Map<String, Object> series = new java.util.LinkedHashMap();
            series.put("type", "bar");
            series.put("seriesname", seriesName);
            series.put("data", data);
            seriesList.add(series);
        }

        java.util.Map<String, Object> result = new java.util.LinkedHashMap();
        result.put("xAxis", "Time");
        result.put("yAxis", "Event Count");
        result.put("data", seriesList);
        return result;
    }

    /**
     * Executes a count()-timeslice sub-query and returns the raw [[timestamp, count], ...] series.
     * Returns an empty list on null result, missing aggregation or failure (does not abort the caller).
     */
    private java.util.List<java.util.List<Object>> fetchCountTimesliceSeries(
            String trendQuery,
            long startTime, long endTime,
            java.util.Properties prop,
            AMLuceneSearchUtil search) {
        // Every failure gives an empty list instead of an exception, so one bad part still leaves
        // a series entry for it.
        try {
            java.util.HashMap subResult = search.getRawAppData(
                    trendQuery, 1, 25, false, new org.json.JSONObject(),
                    startTime, endTime, prop);
            if (subResult == null) {
                com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                        "ApplogTrendService:: fetchCountTimeslice: null result for query="
                        + trendQuery);
                return new java.util.ArrayList();
            }
            Object aggObj = subResult.get("aggregation");
            if (!(aggObj instanceof java.util.List)) {
                com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                        "ApplogTrendService:: fetchCountTimeslice: no aggregation list for query="
                        + trendQuery);
                return new java.util.ArrayList();
            }
            java.util.List<java.util.Map<String, Object>> buckets =
                    (java.util.List<java.util.Map<String, Object>>) (java.util.List<?>) aggObj;
            java.util.List<java.util.List<Object>> series = new java.util.ArrayList();
            // Values are read from count only, which matches the count query the caller builds.
            for (java.util.Map<String, Object> bucket : buckets) {
                try {
                    java.util.List<Object> point = new java.util.ArrayList();
                    point.add(bucket.get("startFormatted"));
                    point.add(bucket.get("count"));
                    series.add(point);
                } catch (Exception bex) {
                    com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                            "ApplogTrendService:: fetchCountTimeslice: skipping corrupt bucket — "
                            + bex.getMessage());
                }
            }
            com.adventnet.appmanager.logging.AMLog.logApplogAgent(
                    "ApplogTrendService:: fetchCountTimeslice: " + series.size()
                    + " points for query=" + trendQuery);
            return series;
        } catch (Exception e) {
            com.adventnet.appmanager.logging.AMLog.logApplogAgentInfo(
                    "ApplogTrendService:: fetchCountTimesliceSeries failed: " + e.getMessage());
            return new java.util.ArrayList();
        }
    }

    /**
     * Converts an aggregation function string (e.g. {@code avg(Status)}) to a series key
     * (e.g. {@code AVG_Status}).
     * Used as fallback key when no measure key is found in the sub-query buckets.
     */
    static String aggFuncToInternalKey(String aggFunc) {
        if (aggFunc == null) return null;
        // Examples: "avg(Status)" gives AVG_Status, "count(*)" and "count()" give COUNT, and "sum"
        // gives SUM. A ')' that comes before '(' leaves the field empty.
        int paren = aggFunc.indexOf('(');
        if (paren < 0) return aggFunc.toUpperCase();
        String func = aggFunc.substring(0, paren).trim().toUpperCase();
        int closeParen = aggFunc.lastIndexOf(')');
        String field = (closeParen > paren) ? aggFunc.substring(paren + 1, closeParen).trim() : "";
        if (field.isEmpty() || "*".equals(field)) return func;
        return func + "_" + field;
    }

}
