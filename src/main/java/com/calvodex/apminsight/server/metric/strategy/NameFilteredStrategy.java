package com.calvodex.apminsight.server.metric.strategy;

import com.calvodex.apminsight.server.metric.core.GcGenerations;

/**
 * Metric strategy that aggregates a numeric column but only counts rows where
 * {@code nameColumn} contains any of the given substring values (case-insensitive) and none of
 * the names in {@link GcGenerations#EXCLUDED}.
 */
public class NameFilteredStrategy implements MetricQueryStrategy {

    private final String nameColumn;
    private final String[] matches;
    private final String valueColumn;
    private final String aliasSuffix;

    /**
     * @param nameColumn   the column to match substrings against
     * @param matches      substring values to match (case-insensitive OR)
     * @param valueColumn  the numeric column to SUM
     * @param aliasSuffix  disambiguates the dashboard column alias
     */
    public NameFilteredStrategy(String nameColumn, String[] matches, String valueColumn, String aliasSuffix) {
        this.nameColumn = nameColumn;
        // Cloned so later changes to the caller's array do not alter the SQL; null becomes an
        // empty list.
        this.matches = matches == null ? new String[0] : matches.clone();
        this.valueColumn = valueColumn;
        this.aliasSuffix = aliasSuffix;
    }

    private String namePredicate() {
        if (matches.length == 0) {
            // No match strings means match all rows, and the exclusions are then skipped too.
            return "1 = 1";
        }
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < matches.length; i++) {
            if (i > 0) sb.append(" OR ");
            sb.append("UPPER(").append(nameColumn).append(") LIKE '%")
                    .append(matches[i].toUpperCase()).append("%'");
        }
        sb.append(")");
        // Exclude the names listed in GcGenerations.EXCLUDED.
        for (String excluded : GcGenerations.EXCLUDED) {
            // Excluded names are not uppercased here, so they only match the UPPER column if
            // already upper-case.
            sb.append(" AND UPPER(").append(nameColumn).append(") NOT LIKE '%")
                    .append(excluded).append("%'");
        }
        return "(" + sb.toString() + ")";
    }

    @Override
    public String getWhereClause(String resourceIdColumn, String resourceType) {
        return "WHERE " + namePredicate();
    }

    @Override
    public String getFilterPredicate() {
        return namePredicate();
    }

    @Override
    public String getGroupBy(String resourceIdColumn, String resourceType) {
        // Keeps each name per minute separate in the inner query; the outer group then sums across
        // names.
        return " GROUP BY (COLLECTIONTIME / 60000) * 60000, " + nameColumn + ", " + resourceIdColumn;
    }

    @Override
    public String getValueColumn() {
        return "SUM(" + valueColumn + ")";
    }

    @Override
    public String getInnerValueExpression() {
        // Aliased with the source column name so the outer SUM can refer to it by name.
        return "SUM(" + valueColumn+") AS " + valueColumn;
    }

    @Override
    public String getOuterGroupBy(String resourceId) {
        return " GROUP BY collectiontime, " + resourceId;
    }

    @Override
    public String getInnerTimeColumn() {
        return "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
    }

    @Override
    public String getDashboardColumnExpression() {
        // SUM over a conditional column filtered by namePredicate().
        return "SUM(CASE WHEN " + namePredicate() + " THEN " + valueColumn + " ELSE 0 END) AS " + getDashboardColumnAlias();
    }

    @Override
    public String getDashboardColumnAlias() {
        // The suffix keeps aliases unique when several strategies sum the same column.
        return valueColumn + "_" + aliasSuffix;
    }
}
