package com.calvodex.apminsight.server.metric.strategy;

/**
 * Metric strategy that reads a value directly from a column, without any WHERE filter or
 * value aggregation.
 *
 * <p>When configured with a value column and alias it also supplies a dashboard SELECT
 * expression: {@code <col> AS <alias>}.
 */
public class DirectColumnStrategy implements MetricQueryStrategy {

    private final String valueColumn;
    private final String alias;

    /**
     * No column or alias: a pure scalar read with no dashboard column.
     */
    public DirectColumnStrategy() {
        this(null, null);
    }

    public DirectColumnStrategy(String valueColumn, String alias) {
        this.valueColumn = valueColumn;
        this.alias = alias;
    }

    @Override
    public String getWhereClause(String resourceIdColumn, String resourceType) {
        // Empty rather than null, so callers can concatenate it directly.
        return "";
    }

    @Override
    public String getGroupBy(String resourceIdColumn, String resourceType) {
        return "";
    }

    @Override
    public String getValueColumn() {
        // Scalar read: no aggregate value column.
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
        // Emitted only when an alias is given.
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
