/*
 * Builds SQL fragments for one equality-filtered column read: the predicate "filterColumn =
 * filterValue" is shared by getWhereClause and getFilterPredicate, no grouping or aggregate is
 * produced, and the dashboard expression appears only when an alias is set.
 */
package com.calvodex.apminsight.server.metric.strategy;

/**
 * Scalar strategy that filters rows by an equality predicate on a column and returns
 * another column's value, labelled with an optional dashboard alias.
 */
public class ColumnValueFilteredStrategy implements MetricQueryStrategy {

    private final String filterColumn;
    private final long filterValue;
    private final String valueColumn;
    private final String alias; // null => no dashboard column

    /**
     * Leaves valueColumn and alias null, so the dashboard expression, its alias and the raw value
     * column all come back null.
     */
    public ColumnValueFilteredStrategy(String filterColumn, long filterValue) {
        this(filterColumn, filterValue, null, null);
    }

    public ColumnValueFilteredStrategy(String filterColumn, long filterValue, String valueColumn, String alias) {
        this.filterColumn = filterColumn;
        this.filterValue = filterValue;
        this.valueColumn = valueColumn;
        this.alias = alias;
    }

    /**
     * filterValue is a long, so it goes in unquoted; for filterColumn TYPE and value 3 this gives
     * TYPE = 3.
     */
    private String predicate() {
        return filterColumn + " = " + filterValue;
    }

    @Override
    public String getWhereClause(String resourceIdColumn, String resourceType) {
        return "WHERE " + predicate();
    }

    @Override
    public String getFilterPredicate() {
        return predicate();
    }

    @Override
    public String getGroupBy(String resourceIdColumn, String resourceType) {
        // Empty rather than null, matching what the interface documents for no GROUP BY;
        // getOuterGroupBy uses null instead.
        return "";
    }

    @Override
    public String getValueColumn() {
        // Scalar: no aggregate value column.
        return null;
    }

    @Override
    public String getOuterGroupBy(String resourceIdColumn) {
        return null;
    }

    @Override
    public String getInnerTimeColumn() {
        return null;
    }

    @Override
    public String getDashboardColumnExpression() {
        return alias == null ? null : valueColumn + " AS " + alias;
    }

    @Override
    public String getDashboardColumnAlias() {
        return alias;
    }

    @Override
    public String getRawValueColumn() {
        return valueColumn;
    }
}
