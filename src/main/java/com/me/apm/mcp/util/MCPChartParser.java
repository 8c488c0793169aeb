/*
 * Rewrites each fenced zchart block in a markdown reply into a normalized chart spec and leaves
 * any block that fails validation as written. toChartSegments finds the blocks and passes each
 * body to buildChart, which parses it as JSON, checks type, labels and rows, and builds the output
 * object, using toText and toNumber to coerce cells. The result map holds the rewritten text under
 * "out" and sets "canCopy" to true only when no block was converted.
 */
package com.me.apm.mcp.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCPChartParser {

    /**
     * Non-greedy, so two blocks in one reply match separately instead of as one span from the
     * first opening fence to the last closing fence.
     */
    private static final Pattern CHART_BLOCK = Pattern.compile("```zchart\\s*(.*?)```", Pattern.DOTALL);
    private static final Set<String> CHART_TYPES = Collections.unmodifiableSet(
        new HashSet<>(Arrays.asList("bar", "line", "area", "pie", "donut")));
    private static final Set<String> MULTI_SERIES_TYPES = Collections.unmodifiableSet(
        new HashSet<>(Arrays.asList("bar", "line", "area")));
    private static final Set<String> STACKABLE_TYPES = Collections.unmodifiableSet(
        new HashSet<>(Arrays.asList("bar", "area")));

    private MCPChartParser() {
    }

    public static Map<String, Object> toChartSegments(String markdown) {
        Map<String, Object> result = new HashMap<>();
        // Null or empty input, or text with no zchart fence, is returned unchanged and copyable
        // without running the pattern.
        if (!SecurityUtil.isValid(markdown) || !markdown.contains("```zchart")) {
            result.put("out", markdown);
            result.put("canCopy", true);
            return result;
        }
        Matcher block = CHART_BLOCK.matcher(markdown);
        StringBuilder out = new StringBuilder();
        int chartCount = 0;
        while (block.find()) {
            JSONObject chart = buildChart(block.group(1).trim());
            if (chart != null) {
                chartCount ++;
                // quoteReplacement stops $ and backslashes in the JSON or in the original block
                // from being read as group references.
                block.appendReplacement(out, Matcher.quoteReplacement("```zchart\n" + chart.toString() + "\n```"));
            }
            else {
                block.appendReplacement(out, Matcher.quoteReplacement(block.group(0)));
            }
        }
        block.appendTail(out);
        result.put("out", out.toString());
        // canCopy stays absent, not false, once any chart is rendered.
        if (chartCount == 0) {
            result.put("canCopy", true);
        }
        return result;
    }

    private static JSONObject buildChart(String body) {
        JSONObject spec;
        try {
            spec = new JSONObject(body);
        }
        catch ( Exception e) {
            AMLog.logMCPDebug("MCPChartParser :: buildChart() :: zchart block is not a JSON object :: " + e.getMessage());
            return null;
        }
        // A missing type fails the type check below; matching ignores case, and doughnut is
        // accepted as donut.
        String type = spec.optString("type").trim().toLowerCase(Locale.ENGLISH);
        if ("doughnut".equals(type)) {
            type = "donut";
        }
        String title = spec.optString("title").trim();
        String xLabel = spec.optString("xLabel").trim();
        String yLabel = spec.optString("yLabel").trim();
        JSONArray rows = spec.optJSONArray("rows");
        // Checks run in order and only the first failure is kept; every later step tests reason ==
        // null, so nothing more is built once it is set.
        String reason = null;
        if (!CHART_TYPES.contains(type)) {
            reason = "unsupported type '" + type + "'";
        }
        else if (!SecurityUtil.isValid(title) || !SecurityUtil.isValid(xLabel) || !SecurityUtil.isValid(yLabel)) {
            reason = "title, xLabel and yLabel are required";
        }
        else if (rows == null || rows.length() == 0) {
            reason = "rows is missing or empty";
        }
        // Width comes from rows[0]: 2 means [label, value] and 3 means [series, label, value]. A
        // first row that is not an array gives width 0, which fails the next check.
        int width = reason == null && rows.optJSONArray(0) != null ? rows.optJSONArray(0).length() : 0;
        if (reason == null && width != 2 && width != 3) {
            reason = "rows must be [label, number] or [series, label, number]";
        }
        else if (reason == null && width == 3 && !MULTI_SERIES_TYPES.contains(type)) {
            reason = type + " charts take a single series";
        }
        JSONArray jsonData = new JSONArray();
        // Example: rows [["CPU", 80], ["Mem", "65.5"]] give width 2 and jsonData
        // [["CPU",80],["Mem",65.5]]; a row of another length ends the loop with its index in the
        // reason.
        for (int i = 0; reason == null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row == null || row.length() != width) {
                reason = "rows[" + i + "] does not match the form of rows[0]";
                continue;
            }
            JSONArray point = new JSONArray();
            for (int j = 0; reason == null && j < width - 1; j++) {
                String text = toText(row.opt(j));
                if (text == null) {
                    reason = "rows[" + i + "] has an empty " + (width == 3 && j == 0 ? "series" : "label");
                }
                else {
                    point.put(text);
                }
            }
            Number value = toNumber(row.opt(width - 1));
            if (reason == null && value == null) {
                reason = "rows[" + i + "] value is not a number";
            }
            if (reason == null) {
                jsonData.put(point.put(value));
            }
        }
        if (reason != null) {
            AMLog.logMCPDebug("MCPChartParser :: buildChart() :: zchart block left unrendered :: " + reason);
            return null;
        }
        // The x column is ordinal and the y column numeric; a non-empty suffix is added as a
        // format hint.
        JSONObject columns = new JSONObject().put("columnname_1", xLabel).put("datatype_1", "ordinal").put("columnname_2", yLabel).put("datatype_2", "numeric");
        String suffix = spec.optString("suffix").trim();
        if (SecurityUtil.isValid(suffix)) {
            columns.put("format", new JSONObject().put("suffix", suffix));
        }
        JSONObject chart = new JSONObject().put("type", type).put("title", title).put("columns", columns).put("jsonData", jsonData);
        // Multi-series is marked only for three-column rows; stacked is kept only for bar and
        // area, while colorBySeverity passes through whenever it is true.
        if (width == 3) {
            chart.put("series", "multi");
            if (spec.optBoolean("stacked") && STACKABLE_TYPES.contains(type)) {
                chart.put("stacked", true);
            }
        }
        if (spec.optBoolean("colorBySeverity")) {
            chart.put("colorBySeverity", true);
        }
        return chart;
    }

    /**
     * Only strings and numbers become text, so the number 42 becomes "42"; blank or
     * whitespace-only text counts as empty.
     */
    private static String toText(Object value) {
        if (!(value instanceof String) && !(value instanceof Number)) {
            return null;
        }
        String text = String.valueOf(value).trim();
        return SecurityUtil.isValid(text) ? text : null;
    }

    /**
     * NaN and infinities are rejected whether they arrive as numbers or as strings. A string such
     * as " 12.5 " is trimmed and returned as a Double, while a Number keeps its own type.
     */
    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return Double.isFinite(number) ? (Number) value : null;
        }
        if (value instanceof String) {
            try {
                double number = Double.parseDouble(((String) value).trim());
                return Double.isFinite(number) ? number : null;
            }
            catch ( NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
