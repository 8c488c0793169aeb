package com.calvodex.apminsight.server.metric.strategy;

/**
 * Strategy encapsulating the DB column/WHERE details for different dashboard metric types:
 * which value column to select, how to filter rows, which GROUP BY expressions to use and what
 * time column to expose.
 */
public interface MetricQueryStrategy {

    /**
     * Returns the WHERE clause fragment for this metric.
     *
     * @param resourceIdColumn the resource id column
     * @param resourceType     the resource type string (unused by most strategies)
     * @return a WHERE clause string (e.g. {@code "WHERE ISERRORCODE = 1 AND ..."}), or
     *         {@code ""} if no filter is needed
     */
    String getWhereClause(String resourceIdColumn, String resourceType);

    /**
     * Returns the GROUP BY expression to use when aggregating rows for this metric.
     *
     * @param resourceIdColumn the resource id column
     * @param resourceType     the resource type string (unused by most strategies)
     * @return the GROUP BY clause fragment, or {@code ""} when no GROUP BY is needed
     */
    String getGroupBy(String resourceIdColumn, String resourceType);

    /**
     * Returns the aggregate SQL expression for this metric's value column (e.g. {@code "SUM(COUNT)"}),
     * or null for scalar strategies.
     */
    String getValueColumn();

    /**
     * Returns an outer-query GROUP BY fragment (e.g. {@code " GROUP BY collectiontime, resourceid"}),
     * or null when the strategy has none.
     */
    String getOuterGroupBy(String resourceId);

    /**
     * Returns the inner-query time expression, or null when the strategy has none.
     */
    String getInnerTimeColumn();

    /**
     * Returns the per-column SQL expression for the dashboard row query, or {@code null} when the
     * strategy has none.
     */
    String getDashboardColumnExpression();

    /**
     * Returns the SQL column alias of this strategy's dashboard expression.
     */
    String getDashboardColumnAlias();

    /**
     * Returns the bare, un-aliased value column, or {@code null} (the default) when the strategy
     * has none.
     */
    default String getRawValueColumn() {
        // Scalar strategies override this so callers can read the column without the alias.
        return null;
    }

    /**
     * Returns this strategy's filter as a bare boolean condition (no {@code WHERE} keyword), or
     * null (the default) when the strategy carries no filter predicate.
     */
    default String getFilterPredicate() {
        // Lets the predicate be combined with other conditions without stripping a WHERE.
        return null;
    }

    /**
     * Returns an aggregated inner SELECT value (e.g. {@code SUM(COUNT) AS COUNT}), or null (the
     * default) when this strategy has none.
     */
    default String getInnerValueExpression() {
        // Strategies with an outer query alias this so the outer aggregate can refer to it by
        // name.
        return null;
    }
}
