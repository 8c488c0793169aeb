/*
 * Turns one attribute filter (attribute id and name, operator, values, optional time period and
 * resource type) either into the set of resource IDs whose stored value matches, or into an SQL
 * EXISTS predicate for a caller's own query. Both paths start with resolveMetadata, which reads
 * the attribute's table and column mapping from AM_ATTRIBUTES_EXT, finds partition tables in
 * apm_partitioninfo, checks every table and column name through AMSecurityUtil and returns a
 * ResolvedMetadata, or null when anything is missing. resolve builds one SELECT per partition and
 * runs it through executeIdQuery; buildCondition builds one correlated subquery per partition and
 * leaves value binding to the caller. resolveForAdvancedSearch picks between the two by server
 * role, and the class keeps no mutable state.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.core.common.util.QueryConditions;
import com.me.apm.metricengine.dto.AttributeFilterCondition;
import com.me.apm.metricengine.dto.AttributeFilterResult;
import com.me.apm.metricengine.probe.AttributeFilterProbeCollector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves APM Insight attribute filters into Metric Engine-friendly ID sets
 * and reusable SQL predicates.
 */
public final class APMInsightAttributeFilterResolver {

    /**
     * Reads the attribute's mapping: the data table, the resource-id column, an optional
     * attribute-id column, the value column and a CONDITIONS flag, where "isDerived" switches to
     * expression handling; only the first returned row is used.
     */
    private static final String ATTRIBUTES_EXT_QUERY =
            "SELECT DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, CONDITIONS"
                    + " FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = ?";

    /**
     * Used when no time window applies, so only partitions whose ENDTIME is -1 are listed.
     */
    private static final String PARTITION_LOOKUP_QUERY =
            "SELECT PARTITIONEDTABLE FROM apm_partitioninfo"
                    + " WHERE PARTITIONEDTABLE LIKE ? AND ENDTIME = -1";

    /**
     * Overlap test against a window bound as (end, start, end): open partitions must start by the
     * window end, closed ones must end at or after its start and start by its end; for a 1000–2000
     * window a closed 500–1500 partition matches, while 2500–3000 fails STARTTIME <= 2000.
     */
    private static final String PARTITION_LOOKUP_TIME_RANGE_QUERY =
            "SELECT PARTITIONEDTABLE FROM apm_partitioninfo"
                    + " WHERE PARTITIONEDTABLE LIKE ?"
                    + " AND ((ENDTIME = -1 AND STARTTIME <= ?)"
                    + " OR (ENDTIME >= ? AND STARTTIME <= ?))";

    /**
     * Lower-case operator codes; isOperatorAllowed lower-cases its input first, so "EQ" also
     * passes.
     */
    private static final Set<String> ALLOWED_OPERATORS;

    static {
        Set<String> operators = new HashSet<String>();
        operators.add("eq");
        operators.add("ne");
        operators.add("gt");
        operators.add("ge");
        operators.add("lt");
        operators.add("le");
        ALLOWED_OPERATORS = operators;
    }

    /**
     * Static helpers only, so the constructor is private.
     */
    private APMInsightAttributeFilterResolver() {
    }

    /**
     * Operator and values are checked before any database access; later only the first value is
     * bound, and missing metadata gives an empty set rather than an exception.
     */
    public static Set<Long> resolve(AttributeFilterCondition condition) throws Exception {
        if (!isOperatorAllowed(condition.getOperator())) {
            throw new IllegalArgumentException("Unsupported attribute filter operator: " + condition.getOperator());
        }
        List<Object> values = condition.getValues();
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Attribute filter values cannot be empty for operator: "
                    + condition.getOperator());
        }

        ResolvedMetadata metadata = resolveMetadata(
                condition.getAttributeId(), condition.getAttributeName(),
                condition.getTimePeriod(), condition.getResourceType());
        if (metadata == null) {
            return new HashSet<Long>();
        }

        QueryConditions queryCondition = QueryConditions.fromOper(condition.getOperator());
        String sqlOp = queryCondition.getSqlCondition();

        StringBuilder query = new StringBuilder();
        // One SELECT DISTINCT per partition joined with UNION, which also removes IDs repeated
        // across partitions; each branch carries exactly one placeholder. With two partitions the
        // query has two branches and two placeholders, and "WHERE 1=1" lets the time and
        // attribute-id fragments, which begin with " AND ", be appended as they are.
        for (int i = 0; i < metadata.validTables.size(); i++) {
            if (i > 0) {
                query.append(" UNION ");
            }
            query.append("SELECT DISTINCT ").append(metadata.correlationCol)
                    .append(" FROM ").append(metadata.validTables.get(i))
                    .append(" WHERE 1=1")
                    .append(metadata.timeCondition)
                    .append(metadata.attIdCondition)
                    .append(" AND ")
                    .append(metadata.valueExpression)
                    .append(" ")
                    .append(sqlOp)
                    .append(" ?");
        }

        return executeIdQuery(query.toString(), condition, metadata);
    }

    /**
     * Same validation as resolve, but returns a predicate with unbound placeholders instead of
     * running a query.
     */
    public static AttributeFilterResult buildCondition(
            AttributeFilterCondition condition, String targetTable, String targetColumn) throws Exception {
        AttributeFilterResult result = new AttributeFilterResult();
        if (!isOperatorAllowed(condition.getOperator())) {
            throw new IllegalArgumentException("Unsupported attribute filter operator: " + condition.getOperator());
        }
        List<Object> values = condition.getValues();
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Attribute filter values cannot be empty for operator: "
                    + condition.getOperator());
        }

        ResolvedMetadata metadata = resolveMetadata(
                condition.getAttributeId(), condition.getAttributeName(),
                condition.getTimePeriod(), condition.getResourceType());
        if (metadata == null) {
            // "1=0" makes the caller's query match nothing, mirroring the empty set from resolve;
            // no multiplier is set on this path.
            result.setCondition("1=0");
            return result;
        }

        // The target table and column are concatenated into SQL, so names failing the pattern
        // check are rejected with an exception.
        String validTargetTable = AMSecurityUtil.matchTableNamePattern(targetTable);
        String validTargetColumn = AMSecurityUtil.matchColumnNamePattern(targetColumn);
        if (validTargetTable == null || validTargetColumn == null) {
            throw new IllegalArgumentException("Invalid target table/column: " + targetTable + "." + targetColumn);
        }

        QueryConditions queryCondition = QueryConditions.fromOper(condition.getOperator());
        String sqlOp = queryCondition.getSqlCondition();
        // Ties each subquery row to the current row of the caller's outer query on the target
        // table.
        String correlationCondition = metadata.correlationCol + " = "
                + validTargetTable + "." + validTargetColumn;

        StringBuilder existsQuery = new StringBuilder();
        existsQuery.append(" EXISTS (");
        // UNION ALL is enough because EXISTS only tests for any row; each partition adds one
        // placeholder, so with three partitions the caller must bind the value three times.
        for (int i = 0; i < metadata.validTables.size(); i++) {
            if (i > 0) {
                existsQuery.append(" UNION ALL ");
            }
            existsQuery.append("SELECT 1 FROM ").append(metadata.validTables.get(i))
                    .append(" WHERE ").append(correlationCondition)
                    .append(metadata.timeCondition)
                    .append(metadata.attIdCondition)
                    .append(" AND ").append(metadata.valueExpression)
                    .append(" ").append(sqlOp).append(" ?");
        }
        existsQuery.append(") ");

        result.setCondition(existsQuery.toString());
        // Tells the caller how many times to bind the filter value, one per partition subquery.
        result.setParameterMultiplier(metadata.validTables.size());
        return result;
    }

    /**
     * Resolves an attribute filter for advanced search.
     *
     * <p>On the Admin Server the matching IDs are collected from the Probes and
     * merged with the locally resolved IDs, returned via
     * {@link AttributeFilterResult#getMatchingIds()}. Otherwise an EXISTS
     * predicate against the target table/column is built.</p>
     *
     * @param condition the attribute filter condition
     * @param targetTable the target table for building the SQL predicate (used in non-admin mode)
     * @param targetColumn the target column for building the SQL predicate (used in non-admin mode)
     * @return AttributeFilterResult with matchingIds (admin mode) or a condition (non-admin mode)
     * @throws Exception on resolution errors
     */
    public static AttributeFilterResult resolveForAdvancedSearch(
            AttributeFilterCondition condition, String targetTable, String targetColumn) throws Exception {
        // The two branches fill different fields: matchingIds on the Admin Server, condition
        // elsewhere.
        if (EnterpriseUtil.isAdminServer()) {
            // Admin Server: Probe results first, then merged with local results.
            return resolveFromProbesAndLocally(condition);
        } else {
            return buildCondition(condition, targetTable, targetColumn);
        }
    }

    /**
     * Hybrid resolution: dispatches to Probes first, then merges with local results.
     * Both results are combined. If Probe and local return disjoint ID sets, both are included.
     *
     * @param condition the attribute filter condition
     * @return AttributeFilterResult with merged matchingIds
     */
    private static AttributeFilterResult resolveFromProbesAndLocally(AttributeFilterCondition condition) {
        AttributeFilterResult result = new AttributeFilterResult();

        // Step 1: Get Probe-collected IDs
        Map<Long, Set<Long>> probeResult = AttributeFilterProbeCollector.dispatchToProbes(
                java.util.Collections.<AttributeFilterCondition>singletonList(condition));

        // Step 2: Also resolve locally
        try {
            // A local failure is only logged at debug level, so the Probe results are still
            // returned.
            Set<Long> localIds = APMInsightAttributeFilterResolver.resolve(condition);
            // Local IDs are added into the Probe set for this attribute id, creating the set when
            // Probes returned none, so the result is the union of both.
            if (!localIds.isEmpty()) {
                // Merge local results with probe results
                Set<Long> probeIds = probeResult.computeIfAbsent(condition.getAttributeId(),
                        k -> new java.util.HashSet<Long>());
                probeIds.addAll(localIds);
            }
        } catch (Exception e) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveFromProbesAndLocally::"
                    + "Error resolving locally for attributeId=" + condition.getAttributeId()
                    + ": " + e.getMessage());
        }

        // With no IDs from either side an empty set is returned.
        Set<Long> ids = probeResult.getOrDefault(condition.getAttributeId(), java.util.Collections.<Long>emptySet());
        result.setMatchingIds(ids);
        return result;
    }

    /**
     * Returns null for a missing mapping row, no partitions, no valid existing table, an invalid
     * column name or a blank derived expression; only a failure of the AM_ATTRIBUTES_EXT query
     * propagates as an exception, since partition lookup errors are swallowed.
     */
    private static ResolvedMetadata resolveMetadata(
            long attributeId, String attributeName, String timePeriod, String resourceType) throws Exception {
        // Read metadata from AM_ATTRIBUTES_EXT
        String dataTable = null;
        String residCol = null;
        String attIdCol = null;
        String valueCol = null;
        String conditions = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(ATTRIBUTES_EXT_QUERY);
            ps.setLong(1, attributeId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dataTable = rs.getString("DATATABLE");
                residCol = rs.getString("RESID_COL");
                attIdCol = rs.getString("ATTID_COL");
                valueCol = rs.getString("VALUE_COL");
                conditions = rs.getString("CONDITIONS");
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        // ATTID_COL may be blank; only the table, resource-id column and value column are
        // required.
        if (isBlank(dataTable) || isBlank(residCol) || isBlank(valueCol)) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                    + "No AM_ATTRIBUTES_EXT mapping for attributeId=" + attributeId);
            return null;
        }

        // Resolve partitions using the parent dataTable prefix
        long[] timeRange = resolveTimeRange(timePeriod);
        // A null time range makes the lookup list only open partitions and leaves the time
        // condition empty.
        List<String> partitionTables = lookupPartitionTables(dataTable, timeRange);

        if (partitionTables.isEmpty()) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                    + "No partition tables found for dataTable=" + dataTable);
            return null;
        }

        // Validate and filter to existing partitions
        List<String> validTables = new ArrayList<String>();
        // Each listed partition must pass the name check and exist in the database; entries that
        // fail are dropped silently.
        for (String table : partitionTables) {
            String validated = AMSecurityUtil.matchTableNamePattern(table);
            if (validated != null && DBUtil.isTableExists(validated)) {
                validTables.add(validated);
            }
        }
        if (validTables.isEmpty()) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                    + "No valid/existing partition tables for dataTable=" + dataTable);
            return null;
        }

        // Build value expression (handles isDerived and regular columns)
        String valueExpression;
        boolean numericExpression = false;

        // For derived values the checked column and the attribute name produce an expression whose
        // trailing alias is removed so it can sit in a WHERE clause, and numericExpression forces
        // numeric binding.
        if ("isDerived".equals(conditions)) {
            String validValueCol = AMSecurityUtil.matchColumnNamePattern(valueCol);
            if (validValueCol == null) {
                AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                        + "Invalid valueCol=" + valueCol);
                return null;
            }
            valueExpression = APMInsightCommonUtil.getInsightExpressionQueryForAttribute(
                    attributeName, validValueCol);
            if (isBlank(valueExpression)) {
                AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                        + "Empty expression for derived column=" + valueCol);
                return null;
            }
            valueExpression = stripColumnAlias(valueExpression);
            numericExpression = true;
        } else {
            // For plain columns the checked column name itself is the compared expression, and the
            // binding type is decided later from the value.
            valueExpression = AMSecurityUtil.matchColumnNamePattern(valueCol);
            if (valueExpression == null) {
                AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                        + "Invalid valueCol=" + valueCol);
                return null;
            }
        }

        // Determine correlation column (RESID_COL or special case)
        String correlationCol = resolveCorrelationColumn(residCol, resourceType);
        // The correlation column is checked after the special-case mapping, so the replacement
        // name is validated too.
        String validCorrelationCol = AMSecurityUtil.matchColumnNamePattern(correlationCol);
        if (validCorrelationCol == null) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                    + "Invalid correlationCol=" + correlationCol);
            return null;
        }

        // Build time and ATTID conditions
        String timeCondition = timeRange != null
                ? " AND COLLECTIONTIME >= " + timeRange[0]
                + " AND COLLECTIONTIME <= " + timeRange[1]
                : "";

        // An ATTID_COL of "-1" or blank adds no attribute-id filter; otherwise rows are limited to
        // this attribute id, which as a long adds only digits to the SQL.
        String attIdCondition = "";
        if (!"-1".equals(attIdCol) && !isBlank(attIdCol)) {
            String validAttIdCol = AMSecurityUtil.matchColumnNamePattern(attIdCol);
            if (validAttIdCol == null) {
                AMLog.debug("APMInsightAttributeFilterResolver::resolveMetadata::"
                        + "Invalid attIdCol=" + attIdCol);
                return null;
            }
            attIdCondition = " AND " + validAttIdCol + " = " + attributeId;
        }

        ResolvedMetadata metadata = new ResolvedMetadata();
        metadata.validTables = validTables;
        metadata.correlationCol = validCorrelationCol;
        metadata.valueExpression = valueExpression;
        metadata.timeCondition = timeCondition;
        metadata.attIdCondition = attIdCondition;
        metadata.numericExpression = numericExpression;
        return metadata;
    }

    /**
     * Binds the same value once per partition placeholder, in table order, and collects the first
     * selected column, the correlation column, as IDs.
     */
    private static Set<Long> executeIdQuery(
            String query, AttributeFilterCondition condition, ResolvedMetadata metadata) throws Exception {
        QueryConditions queryCondition = QueryConditions.fromOper(condition.getOperator());

        Set<Long> ids = new HashSet<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int paramIndex = 1;
            List<Object> values = condition.getValues();
            // Only the first filter value is used, passed through the operator's value-token
            // conversion.
            String valueToken = queryCondition.getValueToken(String.valueOf(values.get(0)));
            for (int i = 0; i < metadata.validTables.size(); i++) {
                // Binds as a double when the expression is derived or the token parses as a
                // number, otherwise as a string; for example "42" binds as 42.0 even on a text
                // column, while a non-numeric token on a derived expression throws
                // NumberFormatException to the caller.
                if (metadata.numericExpression || isNumericValue(valueToken)) {
                    ps.setDouble(paramIndex++, Double.parseDouble(valueToken));
                } else {
                    ps.setString(paramIndex++, valueToken);
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        AMLog.debug("APMInsightAttributeFilterResolver::executeIdQuery::attributeId="
                + condition.getAttributeId() + " resolved " + ids.size() + " IDs");
        return ids;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "1e3" or "NaN".
     */
    private static boolean isNumericValue(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Partitions are matched by name prefix, so "AM_X" matches every table name beginning with
     * "AM_X"; errors are logged and whatever was collected before the failure, possibly nothing,
     * is returned.
     */
    private static List<String> lookupPartitionTables(String dataTable, long[] timeRange) {
        List<String> tables = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Binding order end, start, end follows the placeholder order in the time-range query.
            if (timeRange != null) {
                ps = AMConnectionPool.getPreparedStatement(PARTITION_LOOKUP_TIME_RANGE_QUERY);
                ps.setString(1, dataTable + "%");
                ps.setLong(2, timeRange[1]);
                ps.setLong(3, timeRange[0]);
                ps.setLong(4, timeRange[1]);
            } else {
                ps = AMConnectionPool.getPreparedStatement(PARTITION_LOOKUP_QUERY);
                ps.setString(1, dataTable + "%");
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String tableName = rs.getString("PARTITIONEDTABLE");
                if (!isBlank(tableName)) {
                    tables.add(tableName);
                }
            }
        } catch (Exception e) {
            AMLog.debug("APMInsightAttributeFilterResolver::lookupPartitionTables::"
                    + "Error looking up partitions for " + dataTable + ": " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return tables;
    }

    /**
     * Blank, unparseable or short results all yield null, which means no time filtering; index 0
     * is used as the window start and index 1 as its end.
     */
    private static long[] resolveTimeRange(String timePeriod) {
        if (isBlank(timePeriod)) {
            return null;
        }
        try {
            long[] range = TimePeriod.getTimeRangeInMillis(timePeriod);
            if (range == null || range.length < 2) {
                return null;
            }
            return range;
        } catch (Exception e) {
            AMLog.debug("APMInsightAttributeFilterResolver::resolveTimeRange::"
                    + "Invalid timePeriod=" + timePeriod + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * An INSTANCEID mapping is replaced by APPLICATIONID only for the "APM-Insight-Application"
     * resource type; every other case keeps RESID_COL.
     */
    private static String resolveCorrelationColumn(String residCol, String resourceType) {
        // Special case: INSTANCEID with APM-Insight-Application type maps to APPLICATIONID
        if ("INSTANCEID".equalsIgnoreCase(residCol)
                && "APM-Insight-Application".equals(resourceType)) {
            return "APPLICATIONID";
        }
        return residCol;
    }

    /**
     * Cuts at the last lower-case " as ", so "(A/B) as avg" becomes "(A/B)"; a match at index 0 or
     * an upper-case " AS " leaves the expression unchanged.
     */
    private static String stripColumnAlias(String expression) {
        int lastAs = expression.lastIndexOf(" as ");
        if (lastAs > 0) {
            return expression.substring(0, lastAs);
        }
        return expression;
    }

    /**
     * Case-insensitive; null is rejected.
     */
    private static boolean isOperatorAllowed(String operator) {
        return operator != null && ALLOWED_OPERATORS.contains(operator.toLowerCase());
    }

    /**
     * Whitespace-only strings count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * timeCondition and attIdCondition are either empty or begin with " AND ", so they can be
     * appended after any WHERE clause.
     */
    private static class ResolvedMetadata {
        List<String> validTables;
        String correlationCol;
        String valueExpression;
        String timeCondition;
        String attIdCondition;
        boolean numericExpression;
    }
}
