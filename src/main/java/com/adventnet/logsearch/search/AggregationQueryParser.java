package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses aggregation syntax from user queries into LogSearch AggregationProcessors.
 *
 * <h3>Supported Syntax</h3>
 * <pre>
 * Simple aggregations:
 *   min(field)              → MinAggregation
 *   max(field)              → MaxAggregation
 *   sum(field)              → SumAggregation
 *   avg(field)              → AvgAggregation
 *   sd(field)               → StdDevAggregation
 *   count(*)                → CountAggregation
 *   count(field)            → CountAggregation
 *   count_distinct(field)   → CountDistinct{Numeric|String}Aggregation
 *
 * Group by:
 *   groupby(field1, field2) → GroupByAggregation
 *   groupby(field1, field2, avg(numfield), count(*)) → GroupByAggregation with measures
 *   Their similar simple aggregations and groupby → building underlying aggregation at the time of groupby
 *   having(field >= value)  → HavingClause on GroupByAggregation
 *   groupby(event_type, host) having(count >= 1000) → filtered GroupBy
 *
 * Timeslice:
 *   timeslice 5m            → TimesliceAggregation (time-bucketed count)
 *   timeslice 1h            → TimesliceAggregation (hourly buckets)
 *
 * Limit (caps the number of groups returned):
 *   groupby(field) limit 20           → cap to 20 groups
 *   limit values above 1000 are capped to 1000
 * </pre>
 *
 */
public class AggregationQueryParser {

    private static final Logger LOGGER = Logger.getLogger(AggregationQueryParser.class.getName());

    // Pattern: min(field), max(field), sum(field), avg(field), sd(field), count(*), count(field), count_distinct(field)
    private static final Pattern SIMPLE_AGG_PATTERN = Pattern.compile(
            "(?<![\\w_])(min|max|sum|avg|sd|count_distinct|count)\\(([^)]+)\\)",
            Pattern.CASE_INSENSITIVE
    );

    // Pattern: groupby(field1, field2) — content may include one level of parenthesized measures
    private static final Pattern GROUPBY_PATTERN = Pattern.compile(
            "(?i)groupby\\(((?:[^()]|\\([^()]*\\))+)\\)"
    );

    // Space-separated groupby: groupby field1 field2 avg(numeric_field) having(...) timeslice 5m limit 1000000
    // Terminators: having, timeslice, limit, or end of string
    // If no having/timeslice/limit follows and string ends, consume rest of the line
    private static final Pattern GROUPBY_SPACE_PATTERN = Pattern.compile(
            "(?i)\\bgroupby\\b\\s+(.+?)(?=\\s+\\b(?:having|timeslice|limit)\\b|$)"
    );

    // Pattern: date_groupby(field, interval) — e.g. date_groupby(time, '30m')
    // Allows nested parenthesized groups inside the arguments
    private static final Pattern DATE_GROUPBY_PATTERN = Pattern.compile(
            "(?i)date_groupby\\(((?:[^()]|\\([^()]*\\))+)\\)"
    );

    // Space-separated date_groupby: date_groupby time '30m' having(...) timeslice 5m limit 1000000
    // Same terminators as GROUPBY_SPACE_PATTERN
    private static final Pattern DATE_GROUPBY_SPACE_PATTERN = Pattern.compile(
            "(?i)\\bdate_groupby\\b\\s+(.+?)(?=\\s+\\b(?:having|timeslice|limit)\\b|$)"
    );

    // Pattern: having(min_field >= value), having(max_field > value), having(count >= value)
    private static final Pattern HAVING_PATTERN = Pattern.compile(
            "(?i)having\\(\\s*([\\w]+)\\s*(>=|<=|!=|>|<|=)\\s*([\\d.]+)\\s*\\)"
    );

    // Space-separated having: having avg(numeric_field) >= 1000
    // Supports both function-call measures (avg(field)) and simple names (count)
    // Groups: 1=funcType, 2=funcField, 3=simpleName, 4=op, 5=value
    private static final Pattern HAVING_SPACE_PATTERN = Pattern.compile(
            "(?i)\\bhaving\\b\\s+(?:(min|max|sum|avg|sd|count_distinct|count)\\(([^)]+)\\)|([\\w]+))\\s*(>=|<=|!=|>|<|=)\\s*([\\d.]+)"
    );

    // Pattern for measure definitions inside groupby: min(field), max(field), sum(field), avg(field), count(*), count(field)
    private static final Pattern MEASURE_PATTERN = Pattern.compile(
            "(min|max|sum|avg|sd|count_distinct|count)\\(([^)]+)\\)",
            Pattern.CASE_INSENSITIVE
    );

    // Pattern: timeslice 5m, timeslice 1h, timeslice 1d
    // Must be a standalone keyword followed by a single interval token (Nm/Nh/Nd)
    private static final Pattern TIMESLICE_PATTERN = Pattern.compile(
            "(?i)\\btimeslice\\s+(\\d+[mhd])\\b"
    );

    // Pattern: bare aggregation names without parentheses: count, count_distinct, min, max, sum, avg, sd
    // These are treated as aggregations over all fields ("*")
    // Constraint: not preceded by word chars/underscore (avoids matching max_price, log_count, etc.), not followed by ( (avoids double-matching min(cpu)), not followed by \w (avoids partial field names)
    private static final Pattern BARE_AGG_PATTERN = Pattern.compile(
            "(?<![\\w_])(count_distinct|count|min|max|sum|avg|sd)(?![\\w_(])",
            Pattern.CASE_INSENSITIVE
    );

    // Pattern: limit N (at end of query)
    // Supports limit N (e.g. limit 20, limit 1000000)
    private static final Pattern LIMIT_PATTERN = Pattern.compile(
            "(?i)\\blimit\\s+(\\d+)\\s*$"
    );

    /**
     * Holds the query window per thread so concurrent parses on different threads do not see each
     * other's range; it stays set on the thread until overwritten.
     */
    private static final ThreadLocal<long[]> TIME_RANGE = new ThreadLocal<>();

    /**
     * Must be called on the same thread before build for a timeslice to use this window instead of
     * the default from 0 to the current time.
     */
    public static void setTimeRange(long startTime, long endTime) {
        TIME_RANGE.set(new long[]{ startTime, endTime });
    }

    /**
     * Returns null when setTimeRange was never called on this thread.
     */
    public static long[] getTimeRange() {
        return TIME_RANGE.get();
    }

    /**
     * Result of parsing a query with aggregations.
     */
    public static class AggregationParseResult {
        private final String filterQuery;
        private final Map<String, AggregationProcessor> aggregations;

        public AggregationParseResult(String filterQuery, Map<String, AggregationProcessor> aggregations) {
            this.filterQuery = filterQuery;
            this.aggregations = aggregations;
        }

        public String getFilterQuery() {
            return filterQuery;
        }

        public Map<String, AggregationProcessor> getAggregations() {
            return aggregations;
        }
    }

    /**
     * Parse user input and extract aggregations.
     *
     * @param userInput The full user query (may contain aggregation syntax)
     * @param fieldTypes Map of field names to NumericFieldType for MIN/MAX/SUM numeric fields
     * @return AggregationParseResult with clean filter query and aggregation processors
     */
    public static AggregationParseResult build(String userInput, Map<String, NumericFieldType> fieldTypes) {
        // Insertion order is kept so the first groupby or timeslice found by the scans below is
        // the one added earliest.
        Map<String, AggregationProcessor> map = new LinkedHashMap<>();

        // Null or blank input yields an empty filter query and no aggregations.
        if (userInput == null || userInput.trim().isEmpty()) {
            return new AggregationParseResult("", map);
        }

        String remaining = userInput;

        // 0. Parse limit N at the end (before other pattern matching)
        //    limit N → extract the limit value and remove from query
        //    Default: no limit (no truncation)
        //    Values above 1000 are capped to 1000
        int limitValue = -1;
        // Limit runs first because LIMIT_PATTERN is anchored at the end of the string; removing it
        // keeps "limit N" from ending up in the space-separated groupby arguments or the filter
        // query.
        Matcher limitMatcher = LIMIT_PATTERN.matcher(remaining);
        if (limitMatcher.find()) {
            // A digit run too long for an int makes parseInt throw NumberFormatException, which
            // escapes build.
            int parsedLimit = Integer.parseInt(limitMatcher.group(1));
            // For example "limit 5000" becomes 1000 and "limit 20" stays 20; -1 means no limit was
            // given.
            limitValue = Math.min(parsedLimit, 1000);
            remaining = limitMatcher.replaceFirst("").trim();
        }

        // 1. Parse having — can be having(...) or having min_field >= value
        //    HavingClause operates on the measure alias (e.g., max_cpu_usage)
        GroupByAggregation.HavingClause havingClause = null;
        List<GroupByAggregation.MeasureDefinition> havingMeasures = new ArrayList<>();
        // Having is parsed before groupby so the clause and any measures it names can be handed to
        // parseGroupBy; only the first having in the query is used.
        Matcher havingMatcher = HAVING_PATTERN.matcher(remaining);
        if (havingMatcher.find()) {
            String measure = havingMatcher.group(1).trim();
            String operator = havingMatcher.group(2).trim();
            // The value group only admits digits and dots, so a token like "1.2.3" matches yet
            // makes parseDouble throw.
            double threshold = Double.parseDouble(havingMatcher.group(3).trim());
            // Normalize "_count" → "count" (user writes "having(_count > 10)" but output field is "count")
            measure = normalizeHavingMeasureName(measure);
            havingClause = new GroupByAggregation.HavingClause(measure, operator, threshold);
            remaining = havingMatcher.replaceFirst("").trim();
        } else {
            // Try space-separated having: having avg(numeric_field) >= 1000
            Matcher havingSpaceMatcher = HAVING_SPACE_PATTERN.matcher(remaining);
            // Only reached when the parenthesized form did not match; the two forms are never both
            // applied.
            if (havingSpaceMatcher.find()) {
                String aggFunc = havingSpaceMatcher.group(1);
                String aggField = havingSpaceMatcher.group(2);
                String plainMeasure = havingSpaceMatcher.group(3);
                String operator = havingSpaceMatcher.group(4).trim();
                double threshold = Double.parseDouble(havingSpaceMatcher.group(5).trim());

                String measureName;
                // Groups 1 and 2 are set together for a function-call measure, otherwise only
                // group 3 is set.
                if (aggFunc != null && aggField != null) {
                    // Function-call measure: having avg(numeric_field) >= 1000 → alias AVG_numeric_field
                    measureName = aggFunc.toUpperCase() + "_" + aggField;
                    // The measure is recorded so the groupby computes it even when the groupby
                    // itself does not list it.
                    havingMeasures.add(new GroupByAggregation.MeasureDefinition(aggFunc, aggField));
                } else {
                    // Simple name: having count >= 1000, having _count >= 1000
                    measureName = normalizeHavingMeasureName(plainMeasure);
                }
                havingClause = new GroupByAggregation.HavingClause(measureName, operator, threshold);
                remaining = havingSpaceMatcher.replaceFirst("").trim();
            }
        }

        // 1b. Parse timeslice 5m — timeslice with single interval token
        Matcher timesliceMatcher = TIMESLICE_PATTERN.matcher(remaining);
        if (timesliceMatcher.find()) {
            String intervalStr = timesliceMatcher.group(1).trim();
            long intervalMillis = TimesliceAggregation.parseIntervalMillis(intervalStr);
            // A non-positive interval skips creating the timeslice, but the token is still
            // stripped from the query below.
            if (intervalMillis > 0) {
                long rangeStart = 0L;
                // Without a per-thread range the buckets span from epoch 0 up to now.
                long rangeEnd = System.currentTimeMillis();
                long[] range = TIME_RANGE.get();
                if (range != null) {
                    rangeStart = range[0];
                    rangeEnd = range[1];
                }
                TimesliceAggregation timeslice = new TimesliceAggregation(
                        intervalMillis, intervalStr, rangeStart, rangeEnd
                );
                map.put(timeslice.getName(), timeslice);
            }
            remaining = timesliceMatcher.replaceFirst("").trim();
        }

        // 1c. Parse date_groupby(field, interval) before groupby so the plain pattern cannot take it
        Matcher dateGroupByMatcher = DATE_GROUPBY_PATTERN.matcher(remaining);
        if (dateGroupByMatcher.find()) {
            AggregationProcessor dateGroupBy = parseDateGroupBy(dateGroupByMatcher.group(1).trim(), fieldTypes);
            if (dateGroupBy != null) {
                map.put(dateGroupBy.getName(), dateGroupBy);
            }
            remaining = dateGroupByMatcher.replaceFirst("").trim();
        }

        // 2. Parse groupby — annotation style groupby(field1, field2)
        Matcher groupByMatcher = GROUPBY_PATTERN.matcher(remaining);
        // GROUPBY_PATTERN has no word boundary, so "date_groupby(...)" is removed above before it
        // runs; only the first groupby in the query is used.
        if (groupByMatcher.find()) {
            String argsStr = groupByMatcher.group(1).trim();
            AggregationProcessor groupBy = parseGroupBy(argsStr, havingClause, havingMeasures, fieldTypes, limitValue);
            if (groupBy != null) {
                map.put(groupBy.getName(), groupBy);
            }
            remaining = groupByMatcher.replaceFirst("").trim();
        } else {
            // Try space-separated groupby: groupby field1 field2 field3
            Matcher spaceMatcher = GROUPBY_SPACE_PATTERN.matcher(remaining);
            if (spaceMatcher.find()) {
                String argsStr = spaceMatcher.group(1).trim();
                // Convert spaces to commas for parseGroupBy: "field1 field2" → "field1,field2"
                String asCommaSeparated = argsStr.replaceAll("\\s+", ",");
                // The having clause and its measures are passed whether or not a groupby is found;
                // with no groupby they are dropped.
                AggregationProcessor groupBy = parseGroupBy(asCommaSeparated, havingClause, havingMeasures, fieldTypes, limitValue);
                if (groupBy != null) {
                    map.put(groupBy.getName(), groupBy);
                }
                remaining = spaceMatcher.replaceFirst("").trim();
            }
        }

        // 3. Parse simple aggregations and remove them from remaining string
        Matcher m = SIMPLE_AGG_PATTERN.matcher(remaining);
        // appendReplacement with an empty replacement removes each match and keeps the text
        // between matches as the filter query.
        StringBuffer filterBuffer = new StringBuffer();
        while (m.find()) {
            String type = m.group(1).toLowerCase();
            String field = m.group(2).trim();
            AggregationProcessor agg = createSimpleAggregation(type, field, fieldTypes);
            if (agg != null) {
                // Two aggregations with the same name share a key, so a later one replaces the
                // earlier one.
                map.put(agg.getName(), agg);
            }
            // Remove the matched aggregation pattern from remaining
            m.appendReplacement(filterBuffer, "");
        }
        m.appendTail(filterBuffer);
        String filterQuery = filterBuffer.toString().trim();

        // 3b. Parse bare aggregation names (count, min, max, sum, avg, sd, count_distinct without parentheses)
        //     — treated as aggregations over "*" and removed from the filter query.
        Matcher bareM = BARE_AGG_PATTERN.matcher(filterQuery);
        StringBuffer bareBuffer = new StringBuffer();
        while (bareM.find()) {
            String type = bareM.group(1).toLowerCase();
            // Bare names always aggregate over "*"; "count" alone becomes CountAggregation(null).
            String field = "*";
            AggregationProcessor agg = createSimpleAggregation(type, field, fieldTypes);
            if (agg != null) {
                map.put(agg.getName(), agg);
            }
            bareM.appendReplacement(bareBuffer, "");
        }
        bareM.appendTail(bareBuffer);
        filterQuery = bareBuffer.toString().trim();

        // 4. Pull extra simple aggregations into groupby/timeslice as measures
        //    groupby(field) min(cpu) → groupby(field, min(cpu))
        //    timeslice 5m sum(cpu)   → timeslice with measure sum(cpu)

        // Detect groupby aggregation
        GroupByAggregation groupByAgg = null;
        String groupByKey = null;
        // Only the first GroupByAggregation in insertion order is taken.
        for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
            if (entry.getValue() instanceof GroupByAggregation) {
                groupByAgg = (GroupByAggregation) entry.getValue();
                groupByKey = entry.getKey();
                break;
            }
        }

        // Fold simple aggregations into the groupby's measures
        if (groupByAgg != null) {
            List<String> toRemove = new ArrayList<>();
            List<GroupByAggregation.MeasureDefinition> extraMeasures = new ArrayList<>();
            for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
                if (entry.getValue() == groupByAgg) continue;
                // The measure type and field are recovered from the processor name, so this
                // depends on those names starting with the upper-case prefixes tested below.
                String name = entry.getValue().getName();
                // Simple aggregation processors (e.g., "MIN_CPU", "COUNT") become groupby measures
                if (entry.getValue() instanceof MinAggregation || entry.getValue() instanceof MaxAggregation
                        || entry.getValue() instanceof SumAggregation || entry.getValue() instanceof AvgAggregation
                        || entry.getValue() instanceof StdDevAggregation
                        || entry.getValue() instanceof CountAggregation
                        || entry.getValue() instanceof CountDistinctNumericAggregation
                        || entry.getValue() instanceof CountDistinctStringAggregation) {
                    // Determine type and field from the name
                    String aggType = null;
                    String aggField = "*";
                    if (name.startsWith("MIN_")) { aggType = "min"; aggField = name.substring(4); }
                    else if (name.startsWith("MAX_")) { aggType = "max"; aggField = name.substring(4); }
                    else if (name.startsWith("SUM_")) { aggType = "sum"; aggField = name.substring(4); }
                    else if (name.startsWith("AVG_")) { aggType = "avg"; aggField = name.substring(4); }
                    else if (name.startsWith("SD_")) { aggType = "sd"; aggField = name.substring(3); }
                    else if (name.startsWith("COUNT_DISTINCT_")) { aggType = "count_distinct"; aggField = name.substring(15); }
                    else if (name.startsWith("COUNT_")) { aggType = "count"; aggField = name.substring(6); }
                    else if ("COUNT".equals(name)) { aggType = "count"; aggField = "*"; }
                    // Processors whose names match no prefix stay in the map as standalone
                    // aggregations.
                    if (aggType != null) {
                        extraMeasures.add(new GroupByAggregation.MeasureDefinition(aggType, aggField));
                        toRemove.add(entry.getKey());
                    }
                }
            }
            if (!extraMeasures.isEmpty()) {
                // Build new GroupByAggregation with all measures, remove the folded aggregations
                for (String key : toRemove) map.remove(key);
                // The groupby is rebuilt rather than changed, with the existing measures first and
                // the pulled-in ones after.
                List<GroupByAggregation.MeasureDefinition> allMeasures = new ArrayList<>(groupByAgg.measureDefs);
                allMeasures.addAll(extraMeasures);
                GroupByAggregation newGroupBy = new GroupByAggregation(
                        groupByAgg.groupFields, allMeasures, groupByAgg.havingClause, groupByAgg.fieldTypes,
                        groupByAgg.getLimit());
                map.put(groupByKey, newGroupBy);
            }
        }

        // Fold remaining simple aggregations into the timeslice's measures
        TimesliceAggregation timesliceAgg = null;
        String timesliceKey = null;
        for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
            if (entry.getValue() instanceof TimesliceAggregation) {
                timesliceAgg = (TimesliceAggregation) entry.getValue();
                timesliceKey = entry.getKey();
                break;
            }
        }

        // Only aggregations not already folded into a groupby reach here, since those were removed
        // from the map above.
        if (timesliceAgg != null) {
            // Check if any simple aggregations are still in the map
            List<String> tsToRemove = new ArrayList<>();
            List<GroupByAggregation.MeasureDefinition> tsExtraMeasures = new ArrayList<>();
            for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
                if (entry.getValue() == timesliceAgg) continue;
                String name = entry.getValue().getName();
                if (entry.getValue() instanceof MinAggregation || entry.getValue() instanceof MaxAggregation
                        || entry.getValue() instanceof SumAggregation || entry.getValue() instanceof AvgAggregation
                        || entry.getValue() instanceof StdDevAggregation
                        || entry.getValue() instanceof CountAggregation
                        || entry.getValue() instanceof CountDistinctNumericAggregation
                        || entry.getValue() instanceof CountDistinctStringAggregation) {
                    String aggType = null;
                    String aggField = "*";
                    if (name.startsWith("MIN_")) { aggType = "min"; aggField = name.substring(4); }
                    else if (name.startsWith("MAX_")) { aggType = "max"; aggField = name.substring(4); }
                    else if (name.startsWith("SUM_")) { aggType = "sum"; aggField = name.substring(4); }
                    else if (name.startsWith("AVG_")) { aggType = "avg"; aggField = name.substring(4); }
                    else if (name.startsWith("SD_")) { aggType = "sd"; aggField = name.substring(3); }
                    else if (name.startsWith("COUNT_DISTINCT_")) { aggType = "count_distinct"; aggField = name.substring(15); }
                    else if (name.startsWith("COUNT_")) { aggType = "count"; aggField = name.substring(6); }
                    else if ("COUNT".equals(name)) { aggType = "count"; aggField = "*"; }
                    if (aggType != null) {
                        tsExtraMeasures.add(new GroupByAggregation.MeasureDefinition(aggType, aggField));
                        tsToRemove.add(entry.getKey());
                    }
                }
            }
            if (!tsExtraMeasures.isEmpty()) {
                // Build new TimesliceAggregation with measure defs, remove consumed exprs
                for (String key : tsToRemove) map.remove(key);
                List<GroupByAggregation.MeasureDefinition> allMeasures = new ArrayList<>(timesliceAgg.getMeasureDefs());
                allMeasures.addAll(tsExtraMeasures);
                TimesliceAggregation newTimeslice = new TimesliceAggregation(
                        timesliceAgg.getIntervalMillis(), timesliceAgg.getIntervalLabel(),
                        timesliceAgg.getRangeStart(), timesliceAgg.getRangeEnd(),
                        allMeasures, timesliceAgg.getFieldTypes().isEmpty() ? fieldTypes : timesliceAgg.getFieldTypes()
                );
                map.put(timesliceKey, newTimeslice);
            }
        }

        // groupby + timeslice nesting
        // Case: timeslice 5m groupby(field) min(cpu) → timeslice(groupby(field, min(cpu)))
        if (groupByAgg != null) {
            // The groupby is looked up again because the folding step may have put a rebuilt
            // instance under the same key.
            GroupByAggregation gba = null;
            String gbKey = null;
            for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
                if (entry.getValue() instanceof GroupByAggregation) {
                    gba = (GroupByAggregation) entry.getValue();
                    gbKey = entry.getKey();
                    break;
                }
            }

            TimesliceAggregation tsa = null;
            String tsKey = null;
            for (Map.Entry<String, AggregationProcessor> entry : map.entrySet()) {
                if (entry.getValue() instanceof TimesliceAggregation) {
                    tsa = (TimesliceAggregation) entry.getValue();
                    tsKey = entry.getKey();
                    break;
                }
            }

            if (gba != null && tsa != null) {
                // Merge: the timeslice uses the group factory to build a per-bucket groupby processor
                final List<String> groupFields = new ArrayList<>(gba.groupFields);
                final List<GroupByAggregation.MeasureDefinition> measures = new ArrayList<>(gba.measureDefs);
                final GroupByAggregation.HavingClause having = gba.havingClause;
                final Map<String, NumericFieldType> groupFieldTypes = gba.fieldTypes;
                final int groupLimit = gba.getLimit();
                // Each call returns a fresh groupby, so every time bucket counts its own groups.
                Supplier<AggregationProcessor> groupFactory = () -> new GroupByAggregation(
                        groupFields, measures, having, groupFieldTypes, groupLimit
                );
                TimesliceAggregation merged = new TimesliceAggregation(
                        tsa.getIntervalMillis(), tsa.getIntervalLabel(),
                        tsa.getRangeStart(), tsa.getRangeEnd(),
                        Collections.<GroupByAggregation.MeasureDefinition>emptyList(),
                        tsa.getFieldTypes().isEmpty() ? fieldTypes : tsa.getFieldTypes(), groupFactory
                );
                // Replace timeslice with the merged timeslice; remove the groupby entry
                map.put(tsKey, merged);
                // After merging, the map holds the timeslice alone, not a separate groupby.
                map.remove(gbKey);
            }
        }

        return new AggregationParseResult(filterQuery, map);
    }

    private static AggregationProcessor parseGroupBy(String argsStr, GroupByAggregation.HavingClause havingClause,
                                                      List<GroupByAggregation.MeasureDefinition> havingMeasures,
                                                      Map<String, NumericFieldType> fieldTypes,
                                                      int limitValue) {
        List<GroupByAggregation.MeasureDefinition> measures = new ArrayList<>();

        // Separate measure functions (min/max/sum/count) from group fields
        Matcher measureMatcher = MEASURE_PATTERN.matcher(argsStr);
        // The argument string is matched twice: first to strip measures and leave the group
        // fields, then again to collect the measures, because replaceAll consumes the matcher.
        String fieldsOnly = measureMatcher.replaceAll("").trim();
        measureMatcher = MEASURE_PATTERN.matcher(argsStr);
        while (measureMatcher.find()) {
            String type = measureMatcher.group(1).trim();
            String field = measureMatcher.group(2).trim();
            measures.add(new GroupByAggregation.MeasureDefinition(type, field));
        }

        // Add measures referenced by having clause (e.g., having avg(cpu_usage) > 100)
        // These are needed so the HavingClause can evaluate against them.
        if (havingMeasures != null) {
            // Having measures are appended even when the groupby already lists the same measure,
            // so duplicates can appear.
            measures.addAll(havingMeasures);
        }

        // Extract group fields (comma-separated, all non-function tokens)
        List<String> groupFields = new ArrayList<>();
        for (String part : fieldsOnly.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                groupFields.add(trimmed);
            }
        }

        // Measures alone with no group field produce no groupby; the caller then adds nothing.
        if (groupFields.isEmpty()) {
            return null;
        }

        return new GroupByAggregation(groupFields, measures, havingClause, fieldTypes, limitValue);
    }

    /**
     * Parse date_groupby(field, interval) — e.g. date_groupby(time, '30m') → DateGroupByAggregation.
     *
     * @param argsStr The content inside date_groupby( ... )
     * @param fieldTypes Field type map passed to the DateGroupByAggregation
     * @return DateGroupByAggregation instance, or null if fewer than two arguments are given
     */
    private static AggregationProcessor parseDateGroupBy(String argsStr, Map<String, NumericFieldType> fieldTypes) {
        List<GroupByAggregation.MeasureDefinition> measures = new ArrayList<>();

        // Separate measure functions from the remaining comma-separated parts
        Matcher measureMatcher = MEASURE_PATTERN.matcher(argsStr);
        String fieldsOnly = measureMatcher.replaceAll("").trim();
        measureMatcher = MEASURE_PATTERN.matcher(argsStr);
        while (measureMatcher.find()) {
            String type = measureMatcher.group(1).trim();
            String field = measureMatcher.group(2).trim();
            measures.add(new GroupByAggregation.MeasureDefinition(type, field));
        }

        // For "time, '30m'" the parts are "time" and " '30m'"; any parts after the second are
        // ignored.
        String[] parts = fieldsOnly.split(",");

        // Expected: first part = dateField, second part = interval
        if (parts.length < 2) {
            return null;
        }

        String dateField = parts[0].trim();
        String intervalStr = parts[1].trim();

        // The interval text is handed over with any quotes still around it.
        DateGroupByAggregation.DateInterval interval = DateGroupByAggregation.DateInterval.parse(intervalStr);
        return new DateGroupByAggregation(dateField, interval, measures, fieldTypes);
    }

    private static AggregationProcessor createSimpleAggregation(String type, String field, Map<String, NumericFieldType> fieldTypes) {
        switch (type) {
            case "min":
                return new MinAggregation(field, resolveFieldType(field, fieldTypes));
            case "max":
                return new MaxAggregation(field, resolveFieldType(field, fieldTypes));
            case "sum":
                return new SumAggregation(field, resolveFieldType(field, fieldTypes));
            case "avg":
                return new AvgAggregation(field, resolveFieldType(field, fieldTypes));
            case "sd":
                return new StdDevAggregation(field, resolveFieldType(field, fieldTypes));
            case "count":
                // "*" maps to a null field, which the count treats as counting every record.
                if ("*".equals(field)) {
                    return new CountAggregation(null);
                }
                return new CountAggregation(field);
            case "count_distinct":
                // Use numeric-aware count_distinct for numeric fields, string for text fields
                if (fieldTypes.containsKey(field)) {
                    return new CountDistinctNumericAggregation(field);
                }
                return new CountDistinctStringAggregation(field);
            default:
                LOGGER.log(Level.WARNING, "Unsupported aggregation type: {0}", type);
                return null;
        }
    }

    private static NumericFieldType resolveFieldType(String field, Map<String, NumericFieldType> fieldTypes) {
        NumericFieldType type;
        // A null map is allowed here and acts the same as a map that has no entry for the field.
        if (fieldTypes != null) {
            type = fieldTypes.get(field);
        } else {
            type = null;
        }
        if (type == null) {
            LOGGER.log(Level.FINE, "No NumericFieldType defined for field ''{0}'', defaulting to LONG", field);
            // Fields without a known type are always read as LONG.
            return NumericFieldType.LONG; // safe default
        }
        return type;
    }

    /**
     * Normalize having-measure names for lookup in the groupby result map.
     * The output map keys don't have a leading "_" (e.g., "count", not "_count").
     *
     * Examples:
     *   "_count" → "count"
     *   "count"   → "count" (unchanged)
     *   "max_cpu_usage" → "max_cpu_usage" (unchanged)
     */
    private static String normalizeHavingMeasureName(String rawName) {
        if (rawName == null) return null;
        // Strip leading underscore for "count" (output field drops the underscore)
        String stripped = rawName.startsWith("_") ? rawName.substring(1) : rawName;
        if ("count".equalsIgnoreCase(stripped)) {
            return "count";
        }
        return rawName;
    }
}
