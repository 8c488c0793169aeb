package com.calvodex.apminsight.server.metric.strategy;

/**
 * Metric strategy that filters to rows where ISERRORCODE = 1, scoped to transaction or
 * non-transaction rows and optionally filtered by an exception-id range
 * ({@code [minCode, maxCode)}, e.g. 4xx = [400,500), 5xx = [500,600)).
 */
public class FilteredCountStrategy implements MetricQueryStrategy {

    private final Integer minCode;
    private final Integer maxCode;
    /**
     * False keeps only rows without a transaction (id 0); true keeps rows of any transaction.
     */
    private final boolean transactionScope; // TRANSACTIONID > 0  vs  TRANSACTIONID = 0

    public FilteredCountStrategy(Integer minCode, Integer maxCode) {
        this(minCode, maxCode, false);
    }

    public FilteredCountStrategy(Integer minCode, Integer maxCode, boolean transactionScope) {
        this.minCode = minCode;
        this.maxCode = maxCode;
        this.transactionScope = transactionScope;
    }

    private String transactionPredicate() {
        return transactionScope ? "TRANSACTIONID > 0" : "TRANSACTIONID = 0";
    }

    @Override
    public String getWhereClause(String resourceIdColumn, String resourceType) {
        StringBuilder sb = new StringBuilder();
        sb.append("WHERE ").append(getFilterPredicate());
        if (transactionScope) {
            // Only transaction-scoped rows are further limited to resources listed in
            // apm_instances; getFilterPredicate omits this.
            sb.append(" AND RESOURCEID IN (SELECT i.RESOURCEID FROM apm_instances i)");
        }
        return sb.toString();
    }

    @Override
    public String getFilterPredicate() {
        // The filter conditions without the instance subquery that getWhereClause adds.
        StringBuilder sb = new StringBuilder();
        sb.append("ISERRORCODE = 1 AND ").append(transactionPredicate());
        // The range is added only when minCode is set; maxCode is then assumed non-null, since a
        // null renders as "< null".
        if (minCode != null) {
            sb.append(" AND exceptionid >= ").append(minCode).append(" AND exceptionid < ").append(maxCode);
        }
        return sb.toString();
    }

    @Override
    public String getGroupBy(String resourceIdColumn, String resourceType) {
        // Per-minute buckets, keeping the exception id.
        return " GROUP BY (COLLECTIONTIME / 60000) * 60000, EXCEPTIONID, ISERRORCODE, TRANSACTIONID, " + resourceIdColumn;
    }

    @Override
    public String getValueColumn() {
        return "SUM(COUNT)";
    }

    @Override
    public String getInnerValueExpression() {
        return "SUM(COUNT) AS COUNT";
    }

    @Override
    public String getOuterGroupBy(String resourceIdColumn) {
        // Outer query re-groups the per-minute, per-exception inner rows into one row per minute
        // and resource.
        return " GROUP BY collectiontime, " + resourceIdColumn;
    }

    @Override
    public String getInnerTimeColumn() {
        return "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
    }

    @Override
    public String getDashboardColumnExpression() {
        // The scope and range predicate sits inside the CASE, so the SUM counts only matching rows.
        String range = minCode != null
                ? " AND EXCEPTIONID >= " + minCode + " AND EXCEPTIONID < " + maxCode : "";
        return "SUM(CASE WHEN " + transactionPredicate() + range
                + " THEN COUNT ELSE 0 END) AS " + getDashboardColumnAlias();
    }

    @Override
    public String getDashboardColumnAlias() {
        // Transaction scope is part of the alias so a txn and non-txn column with the same range
        // do not collide, e.g. errorRange_txn_400_500.
        return "errorRange_" + (transactionScope ? "txn_" : "") + minCode + "_" + maxCode;
    }
}
