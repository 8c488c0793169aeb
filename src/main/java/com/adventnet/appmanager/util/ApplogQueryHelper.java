package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless utility class for Applog query string manipulation.
 * Handles Lucene escaping, regex extraction, aggregation stripping,
 * filter parsing, and timeslice computation.
 */
public final class ApplogQueryHelper {

    private ApplogQueryHelper() {}

    /**
     * The pattern is anchored at the end, so only a trailing "limit N" counts. Callers trim first,
     * so trailing whitespace does not block the match.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("(?i)\\blimit\\s+(\\d+)\\s*$");
    /**
     * "[^)]+" stops at the first ")", so nested parentheses are not supported. An optional leading
     * "|" is consumed along with the modifier.
     */
    private static final Pattern INCLUDE_PATTERN = Pattern.compile("(?i)\\|?\\s*include\\(([^)]+)\\)");
    private static final Pattern EXCLUDE_PATTERN = Pattern.compile("(?i)\\|?\\s*exclude\\(([^)]+)\\)");

    /**
     * The first branch matches a function call such as sum(bytes). The second matches a bare
     * "count" that is not part of a longer word and is not followed by "(". The lookbehind stops
     * names like "mycount" or "x_sum(" from matching.
     */
    private static final Pattern SCALAR_AGG_PATTERN = Pattern.compile(
        "(?i)(?<![\\w_])(min|max|sum|avg|sd|count_distinct|count)\\s*\\(([^)]+)\\)" +
        "|(?<![\\w_])count(?![\\w_(])"
    );
    private static final String LUCENE_SPECIAL_CHARS = "+-&|!(){}[]^\"~*?:\\/";

    /**
     * Escape characters with special meaning in Lucene syntax so that a
     * user-derived token can be safely embedded in a query string.
     */
    public static String escapeLuceneValue(String value) {
        // Null and empty input are returned as they are, not turned into "".
        if (value == null || value.isEmpty()) {
            return value;
        }
        // Eight extra slots are reserved for backslashes; the builder grows if more are needed.
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (LUCENE_SPECIAL_CHARS.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replace the logtype value in a query string with a new value.
     * Handles both {@code logtype="..."} and {@code logtype = "..."} forms,
     * rewriting them as {@code logtype:"..."}.
     *
     * @param query    the original query string
     * @param newValue the replacement log type value
     * @return the query string with the logtype value replaced
     */
    public static String replaceLogType(String query, String newValue) {
        // Only the "=" form is rewritten, and the field name must be lowercase here. An existing
        // logtype:"..." is left unchanged. quoteReplacement keeps "$" or "\" in newValue from
        // being read as group references.
        return query.replaceAll("logtype\\s*=\\s*\"([^\"]*)\"",
                Matcher.quoteReplacement("logtype:\"" + newValue + "\""));
    }

    /**
     * Extract the current logtype value from a query string.
     * Supports both {@code logtype=}, {@code logtype =}, and {@code logtype:} field filters.
     * Case-insensitive field name. Always returns lowercase value.
     *
     * @param query the query string to parse
     * @return the lowercase logtype value, or {@code ""} if not found
     */
    public static String extractLogTypeValue(String query) {
        if (query == null) {
            return "";
        }
        // The "=" form is checked first, so when both forms appear it wins even if the ":" form
        // comes earlier in the text.
        Matcher m1 = Pattern.compile("(?i)logtype\\s*=\\s*\"([^\"]+)\"").matcher(query);
        if (m1.find()) {
            return m1.group(1).toLowerCase();
        }
        Matcher m2 = Pattern.compile("(?i)logtype:\\s*\"([^\"]+)\"").matcher(query);
        if (m2.find()) {
            return m2.group(1).toLowerCase();
        }
        return "";
    }

    /**
     * Extract the logtype clause alone (e.g. {@code logtype="apache"}). Case-insensitive.
     *
     * @param query the query string to parse
     * @return the logtype clause, or {@code ""} if not found
     */
    public static String extractLogtypeClause(String query) {
        if (query == null) {
            return "";
        }
        Matcher m = Pattern.compile("(?i)logtype\\s*=\\s*\"[^\"]+\"").matcher(query);
        return m.find() ? m.group() : "";
    }

    /**
     * Fix the case of field names inside function calls to match the spelling
     * in the given column list. E.g. "sum(responsesize)" becomes "sum(responseSize)".
     *
     * @param query      the input query string
     * @param columnList the list of column names for the table
     * @return the corrected query string
     */
    public static String fixAggregationFieldCase(String query, List<String> columnList) {
        if ((query == null) || (query.trim().isEmpty())) {
            return query;
        }
        if ((columnList == null) || (columnList.isEmpty())) {
            return query;
        }

        // This matches any identifier followed by "(...)", not only aggregation functions, so
        // arguments of include(...) or exclude(...) also get their case fixed. Spaces between the
        // name and "(" and around the arguments are dropped in the rewritten call.
        Pattern aggPattern = Pattern.compile("([a-zA-Z_]+)\\s*\\(([^)]+)\\)");
        Matcher matcher = aggPattern.matcher(query);
        // appendReplacement with StringBuffer is used, which is the overload available on all Java
        // versions.
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String function = matcher.group(1);
            String argsStr = matcher.group(2);
            String[] parts = argsStr.split(",");
            StringBuilder correctedArgs = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    correctedArgs.append(",");
                }
                String field = parts[i].trim();
                String correctedField = field;
                for (String column : columnList) {
                    // The first case-insensitive match in column order wins when columns differ
                    // only by case.
                    if (column.equalsIgnoreCase(field)) {
                        correctedField = column;
                        break;
                    }
                }
                correctedArgs.append(correctedField);
            }
            matcher.appendReplacement(sb,
                    java.util.regex.Matcher.quoteReplacement(function + "(" + correctedArgs + ")"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Detect scalar aggregation functions (count, sum, avg, min, max, sd,
     * count_distinct) outside quoted values.
     *
     * @param query the query string to analyse
     * @return list of matching aggregation expressions, e.g. ["count(*)", "sum(bytes)"]
     */
    public static List<String> extractScalarAggregations(String query) {
        List<String> aggregations = new ArrayList<>();
        if ((query == null) || (query.trim().isEmpty())) {
            return aggregations;
        }
        String masked = maskQuotedSpans(query);
        Matcher m = SCALAR_AGG_PATTERN.matcher(masked);
        while (m.find()) {
            // The substring is taken from the original query rather than the masked copy, so the
            // returned text has its real characters.
            aggregations.add(query.substring(m.start(), m.end()).trim());
        }
        return aggregations;
    }

    /**
     * Mask "..."-quoted spans with NUL chars (preserving length) so tokens inside
     * quoted values like {@code user="count(100)"} are not misread as aggregations.
     */
    private static String maskQuotedSpans(String input) {
        Matcher qm = Pattern.compile("\"[^\"]*\"").matcher(input);
        // Masking keeps the string's length, so each match start and end in the masked text also
        // indexes the original query. That lets the original text be copied out. An unmatched
        // trailing quote is left unmasked, because the pattern needs a closing quote.
        StringBuilder sb = new StringBuilder(input);
        while (qm.find()) {
            for (int idx = qm.start(); idx < qm.end(); idx++) {
                sb.setCharAt(idx, '\0');
            }
        }
        return sb.toString();
    }

    /**
     * Check if the query already contains a timeslice operator.
     *
     * @param query the query string to analyse
     * @return true if a timeslice operator pattern is detected
     */
    public static boolean hasTimeslice(String query) {
        if (query == null) {
            return false;
        }
        // The query is lowercased first, so "TIMESLICE 5M" also counts. The unit must be m, h or d
        // directly after the number.
        return query.toLowerCase().matches(".*\\btimeslice\\s+\\d+[mhd]\\b.*");
    }

    /**
     * Check whether the query already contains a groupby or date_groupby clause.
     *
     * @param query the query string to analyse
     * @return true if a groupby or date_groupby clause is present
     */
    public static boolean hasGroupBy(String query) {
        if (query == null) {
            return false;
        }
        return query.toLowerCase().matches(".*\\b(groupby|date_groupby)\\b.*");
    }

    /**
     * Strip scalar aggregation functions, groupby, and timeslice operators from a query.
     *
     * @param query the query string to process
     * @return the query with aggregation blocks removed
     */
    public static String stripAggregationFunctions(String query) {
        if ((query == null) || (query.trim().isEmpty())) {
            return query;
        }
        String result = query;
        // Strip date_groupby before groupby so the latter doesn't leave a "date_" remnant.
        result = replaceOutsideQuotes(result, "(?i)date_groupby\\(\\s*\\w+(?:\\s*,\\s*\\w+(?:\\([^()]*\\))?){0,2}\\s*\\)", "").trim();
        result = replaceOutsideQuotes(result, "(?i)groupby\\(\\s*\\w+(?:\\s*,\\s*\\w+(?:\\([^()]*\\))?){0,2}\\s*\\)", "").trim();
        result = replaceOutsideQuotes(result, "(?i)having\\([^)]+\\)", "").trim();
        result = replaceOutsideQuotes(result,
                "(?i)\\bhaving\\b\\s+(?:(?:min|max|sum|avg|sd|count_distinct|count)\\([^)]+\\)|[\\w]+)\\s*(?:>=|<=|!=|>|<|=)\\s*[\\d.]+",
                "").trim();
        // Function calls are removed before the bare "groupby field ..." form. Otherwise the lazy
        // match up to having, timeslice, limit or the end could swallow an aggregation that
        // follows it.
        result = replaceOutsideQuotes(result, "(?i)(min|max|sum|avg|sd|count_distinct|count)\\([^)]+\\)", "").trim();
        result = replaceOutsideQuotes(result,
                "(?i)\\bgroupby\\b\\s+.+?(?=\\s+\\b(?:having|timeslice|limit)\\b|$)", "").trim();

        result = replaceOutsideQuotes(result, "(?i)\\btimeslice\\s+\\d+[mhd]\\b", "").trim();
        // This catches a bare "count" (or min, sum, etc.) left over with no parentheses. It runs
        // last so it cannot split a call that the earlier steps needed to match whole.
        result = replaceOutsideQuotes(result,
                "(?i)(?<![\\w_])(?:count_distinct|count|min|max|sum|avg|sd)(?![\\w_(])", "").trim();

        // Strip trailing LIMIT clause
        result = stripLimit(result);

        // Strip include(...) modifier
        result = stripInclude(result);

        // Strip exclude(...) modifier
        result = stripExclude(result);

        return result;
    }

    /**
     * Apply a regex replacement only on fragments that sit outside double-quoted strings.
     * Spans wrapped in "..." are preserved byte-for-byte.
     */
    private static String replaceOutsideQuotes(String input, String regex, String replacement) {
        if ((input == null) || (input.isEmpty())) {
            return input;
        }
        Pattern pattern = Pattern.compile(regex);
        Pattern quotePattern = Pattern.compile("\"[^\"]*\"");
        Matcher quoteMatcher = quotePattern.matcher(input);
        StringBuilder out = new StringBuilder();
        int lastEnd = 0;
        // Only the text between quoted spans goes through the pattern, so a match can never cross
        // a quote boundary. For example, a pattern cannot join text before and after "a b".
        while (quoteMatcher.find()) {
            String before = input.substring(lastEnd, quoteMatcher.start());
            out.append(pattern.matcher(before).replaceAll(replacement));
            out.append(quoteMatcher.group());
            lastEnd = quoteMatcher.end();
        }
        // The text after the last closing quote, which is the whole input when there are no
        // quotes, is processed here. An unmatched opening quote is treated as ordinary text.
        out.append(pattern.matcher(input.substring(lastEnd)).replaceAll(replacement));
        return out.toString();
    }

    /**
     * Extract the LIMIT value from a query string.
     *
     * @param query the query string to analyse
     * @return the limit value, or -1 if no limit is found
     */
    public static int extractLimit(String query) {
        if ((query == null) || (query.trim().isEmpty())) {
            return -1;
        }
        Matcher m = LIMIT_PATTERN.matcher(query.trim());
        // A digit run too long for an int makes parseInt throw NumberFormatException.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /**
     * Strip a trailing LIMIT clause from a query string.
     *
     * @param query the query string to process
     * @return the query with the limit clause removed
     */
    public static String stripLimit(String query) {
        if ((query == null) || (query.trim().isEmpty())) {
            return query;
        }
        return LIMIT_PATTERN.matcher(query.trim()).replaceAll("").trim();
    }

    /**
     * Extract the field names (group 1 of include(...)) from the query,
     * resolving each against the column list.
     *
     * @param query      the query string to analyse
     * @param columnList the list of column names for the table
     * @return list of resolved column names, empty if no include modifier is present
     */
    public static List<String> extractIncludeFields(String query, List<String> columnList) {
        List<String> fields = new ArrayList<>();
        if ((query == null) || (query.trim().isEmpty())) {
            return fields;
        }
        Matcher m = INCLUDE_PATTERN.matcher(query);
        // Only the first include(...) is read; later ones are ignored here, while stripInclude
        // removes them all.
        if (m.find()) {
            String argsStr = m.group(1).trim();
            for (String part : argsStr.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    fields.add(resolveFieldName(trimmed, columnList));
                }
            }
        }
        return fields;
    }

    /**
     * Strip the include(...) modifier from the query.
     *
     * @param query the query string to process
     * @return the query with the include modifier removed
     */
    public static String stripInclude(String query) {
        if ((query == null) || (query.trim().isEmpty())) {
            return query;
        }
        return INCLUDE_PATTERN.matcher(query.trim()).replaceAll("").trim();
    }

    /**
     * Extract the field names specified in the {@code exclude(...)} modifier,
     * resolving each against the column list.
     *
     * @param query      the query string to analyse
     * @param columnList the list of column names for the table
     * @return list of resolved column names to exclude, empty if no exclude modifier is present
     */
    public static List<String> extractExcludeFields(String query, List<String> columnList) {
        List<String> fields = new ArrayList<>();
        if ((query == null) || (query.trim().isEmpty())) {
            return fields;
        }
        Matcher m = EXCLUDE_PATTERN.matcher(query);
        if (m.find()) {
            String argsStr = m.group(1).trim();
            for (String part : argsStr.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    fields.add(resolveFieldName(trimmed, columnList));
                }
            }
        }
        return fields;
    }

    /**
     * Strip the exclude(...) modifier from the query.
     *
     * @param query the query string to process
     * @return the query with the exclude modifier removed
     */
    public static String stripExclude(String query) {
        if ((query == null) || (query.trim().isEmpty())) {
            return query;
        }
        return EXCLUDE_PATTERN.matcher(query.trim()).replaceAll("").trim();
    }

    /**
     * Resolve a field name case-insensitively to its spelling in the column list.
     *
     * @param field      the field name to resolve (may be null)
     * @param columnList the list of column names for the table
     * @return the matching column name, lowercased if dotted, or the original value
     */
    public static String resolveFieldName(String field, List<String> columnList) {
        if (field == null) {
            return field;
        }
        if (columnList != null) {
            // Iterating as Object with toString lets the loop run even if the list holds
            // non-String entries at runtime.
            for (Object col : columnList) {
                String colStr = col.toString();
                if (colStr.equalsIgnoreCase(field)) {
                    return colStr;
                }
            }
        }
        // An unmatched dotted name is lowercased, for example "Http.Status" becomes "http.status".
        // An unmatched plain name is returned unchanged.
        return field.contains(".") ? field.toLowerCase() : field;
    }

    /**
     * Split query by OR into its non-empty segments.
     *
     * @param query the query string to split
     * @return list of query parts
     */
    public static List<String> splitQueryByOr(String query) {
        if (query == null) {
            return new ArrayList<>();
        }
        // " or " is matched case-insensitively with whitespace on both sides, and quotes are not
        // taken into account. A value such as "a or b" inside quotes is split too.
        String[] raw = query.split("(?i)\\s+or\\s+");
        List<String> parts = new ArrayList<>();
        for (String p : raw) {
            String t = p.trim();
            if (!t.isEmpty()) {
                parts.add(t);
            }
        }
        return parts;
    }

    /**
     * Build a condition-specific trend query for one OR segment.
     *
     * @param part         the OR segment
     * @param logtypeFilter the logtype clause to carry through
     * @param interval     the timeslice interval
     * @return the constructed trend query
     */
    public static String buildConditionTrendQuery(String part, String logtypeFilter, String interval) {
        // Any mention of "logtype", even inside a value, makes the segment count as already
        // filtered, so logtypeFilter is not prepended. part and logtypeFilter must be non-null.
        boolean hasLogtype = part.toLowerCase().contains("logtype");
        String base;
        if (hasLogtype) {
            base = part.trim();
        } else {
            // A leading "and"/"or" left over from splitting is removed so the join does not
            // produce "... and and ...".
            String stripped = part.trim().replaceAll("(?i)^(and|or)\\s+", "").trim();
            base = logtypeFilter.isEmpty() ? stripped : logtypeFilter + " and " + stripped;
        }
        return base + " count timeslice " + interval;
    }

    /**
     * Extract a human-readable series name from a query segment.
     *
     * @param part          the OR segment
     * @param logtypeFilter the logtype clause to strip out
     * @return the extracted series name (defaults to "Total")
     */
    public static String extractSeriesNameFromPart(String part, String logtypeFilter) {
        String cond = part.trim();
        if (!logtypeFilter.isEmpty()) {
            // replace removes every literal occurrence of the clause, not only the first.
            cond = cond.replace(logtypeFilter, "").trim();
        }
        cond = cond.replaceAll("(?i)^(and|or)\\s+", "").trim();
        if (cond.isEmpty()) {
            return "Total";
        }
        // The first branch takes the value after a word operator (EQUALS, CONTAINS, ...). The
        // second takes the value after a symbolic operator. For example, status = "404" gives 404.
        // If neither matches, the first word of the condition is used.
        Matcher m = Pattern.compile("(?i)\\w+\\s+(?:EQUALS|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|NOTEQUALS)\\s+\"?([^\"\\s]+)\"?|\\w+\\s*[=!<>]{1,2}\\s*\"?([^\"\\s]+)\"?")
                .matcher(cond);
        if (m.find()) {
            String v = (m.group(1) != null) ? m.group(1) : m.group(2);
            return (v != null) ? v.replace("\"", "") : cond.split("\\s+")[0];
        }
        return cond.split("\\s+")[0];
    }

    /**
     * Pick a timeslice interval that matches the requested time range.
     *
     * @param startTime range start (epoch ms)
     * @param endTime   range end (epoch ms)
     * @return the timeslice scale string (e.g. "1h", "5m")
     */
    public static String getTimeSlicePattern(Long startTime, Long endTime) {
        // A null argument throws on unboxing. An end before the start gives a negative diff, which
        // falls through to "1m".
        long diff = endTime - startTime;
        // Thresholds are strict upper bounds in ms, checked from largest down. Exactly 30 days
        // (2,592,000,000 ms) gives "6h", and just over 30 days gives "1d". Exactly one day gives
        // "15m".
        if (diff > (1000L * 60 * 60 * 24 * 30)) {
            return "1d";
        }
        if (diff > (1000L * 60 * 60 * 24 * 20)) {
            return "6h";
        }
        if (diff > (1000L * 60 * 60 * 24 * 10)) {
            return "4h";
        }
        if (diff > (1000L * 60 * 60 * 24 * 5)) {
            return "2h";
        }
        if (diff > (1000L * 60 * 60 * 24 * 3)) {
            return "1h";
        }
        if (diff > (1000L * 60 * 60 * 24)) {
            return "30m";
        }
        if (diff > (1000L * 60 * 60 * 20)) {
            return "15m";
        }
        if (diff > (1000L * 60 * 60 * 10)) {
            return "10m";
        }
        if (diff > (1000L * 60 * 60 * 3)) {
            return "5m";
        }
        if (diff > (1000L * 60 * 60 * 2)) {
            return "2m";
        }
        return "1m";
    }

    /**
     * Parse a comma-separated IN-list, stripping optional quotes around each value
     * and Lucene-escaping it. Rejects empty values and unbalanced quotes.
     *
     * @param raw the raw IN-list string (e.g. {@code "1,2,3"} or {@code "admin,guest"})
     * @return the comma-joined escaped values (e.g. {@code "admin,guest"})
     * @throws IllegalArgumentException if the list is empty or malformed
     */
    public static String parseInListValues(String raw) {
        if ((raw == null) || raw.trim().isEmpty()) {
            throw new IllegalArgumentException("IN-list must contain at least one non-empty value");
        }
        // Quote counts are checked over the whole string before splitting. An odd total is
        // rejected even when each value would strip cleanly on its own.
        long doubleQuoteCount = raw.chars().filter(c -> c == '"').count();
        long singleQuoteCount = raw.chars().filter(c -> c == '\'').count();
        if ((doubleQuoteCount % 2L) != 0L) {
            throw new IllegalArgumentException("IN-list contains an unbalanced double-quote");
        }
        if ((singleQuoteCount % 2L) != 0L) {
            throw new IllegalArgumentException("IN-list contains an unbalanced single-quote");
        }
        // The -1 limit keeps trailing empty parts, so "a,b," is rejected rather than silently read
        // as "a,b".
        String[] parts = raw.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int vi = 0; vi < parts.length; vi++) {
            String value = stripOptionalQuotes(parts[vi].trim());
            if (value.trim().isEmpty()) {
                throw new IllegalArgumentException("IN-list contains an empty value");
            }
            if (vi > 0) {
                sb.append(",");
            }
            // Each value is escaped after the quotes are stripped and it is trimmed, so the commas
            // that join values are never escaped. Commas are not Lucene-special here in any case.
            sb.append(escapeLuceneValue(value.trim()));
        }
        return sb.toString();
    }

    /**
     * Remove one pair of matching single or double quotes around a value;
     * a lone or mismatched quote at either end is rejected.
     */
    private static String stripOptionalQuotes(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if (((first == '\'') && (last == '\'')) || ((first == '"') && (last == '"'))) {
                return value.substring(1, value.length() - 1);
            }
            // A quote at only one end, or mismatched quotes such as 'x", is rejected. An inner
            // quote, as in a"b, passes through unchanged.
            if ((first == '\'') || (first == '"') || (last == '\'') || (last == '"')) {
                throw new IllegalArgumentException("IN-list contains an unbalanced quoted value");
            }
        } else if ("'".equals(value) || "\"".equals(value)) {
            throw new IllegalArgumentException("IN-list contains an unbalanced quoted value");
        }
        return value;
    }
}
