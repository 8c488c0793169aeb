package com.calvodex.apminsight.server.metric.archiver;

import com.calvodex.apminsight.server.metric.core.SecondaryScope;

/**
 * Shared JOIN, resource-id SELECT, and GROUP BY fragments used by the
 * secondary-MO branches of archivers.
 */
public final class SecondaryScopeJoin {
  private SecondaryScopeJoin() {
  }

  private static final String INSTANCE_TABLE = "apm_instances";
  private static final String INSTANCE_RESID = "RESOURCEID";

  /**
   * Table-name prefixes whose rows also carry an APM instance column, paired
   * with that column's name.
   */
  private static final String[][] DUAL_KEYED = {{"apm_errors_raw", INSTANCE_RESID}};

  /**
   * Builds a table-qualified resource-id projection
   * ({@code AS RESOURCEID}) for the SELECT list of a secondary-MO
   * aggregation query. The mapping table comes from {@code scope}; the
   * column is qualified so the projection stays unambiguous once the secondary
   * JOIN attaches additional columns.
   */
  public static String selectResourceCol(final SecondaryScope scope) {
    // The alias RESOURCEID is the column name the archivers read back from the result set, so it
    // has to stay as it is.
    return scope.getMappingTable() + "." + scope.getResourceIdColumn() + " AS " + INSTANCE_RESID;
  }

  /**
   * Builds the secondary-MO {@code GROUP BY} column for the scope, mirror of
   * {@link #selectResourceCol(SecondaryScope)}.
   */
  public static String groupByCol(final SecondaryScope scope) {
    // This must name the same qualified column that selectResourceCol projects, or the projected
    // column would not match the grouping.
    return scope.getMappingTable() + "." + scope.getResourceIdColumn();
  }

  /**
   * Returns a predicate - to be appended to an existing WHERE clause - that
   * keeps only {@code srcTable} rows whose instance column matches a row in
   * {@code apm_instances}. Empty when the table has no registered instance column.
   */
  public static String instanceOnlyPredicate(final String srcTable) {
    String col = instanceColumn(srcTable);
    if (col == null) {
      return "";
    }
    // The caller's WHERE clause must already exist, because the fragment starts with AND. It names
    // the source table in full, so srcTable has to be the table name used in the FROM clause.
    return " AND EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = "
        + srcTable + "." + col + ")";
  }

  /**
   * Builds a {@code JOIN mappingTable ON srcTable.srcCol =
   * mappingTable.mappedIdColumn} fragment, with a second
   * {@code apm_instances} join when {@code srcTable} has a registered instance column.
   */
  public static String joinClause(final String srcTable, final String srcCol,
      final SecondaryScope scope) {
    final StringBuilder sb = new StringBuilder();
    // This is an inner join, so raw rows whose id has no mapping-table row are dropped from the
    // aggregate.
    sb.append(" JOIN ").append(scope.getMappingTable())
        .append(" ON ").append(srcTable).append('.').append(srcCol)
        .append(" = ").append(scope.getMappingTable()).append('.').append(scope.getMappedIdColumn());
    // Tables keyed by an APM instance are also joined to apm_instances.
    String instCol = instanceColumn(srcTable);
    if (instCol != null) {
      // The second inner join also drops rows whose instance column matches no apm_instances row.
      sb.append(" JOIN ").append(INSTANCE_TABLE).append(" ON ").append(srcTable).append('.').append(instCol)
          .append(" = ").append(INSTANCE_TABLE).append('.').append(INSTANCE_RESID);
    }
    return sb.toString();
  }

  /**
   * Returns the column carrying the APM instance id for a given table, or
   * {@code null} if none is registered. Linear scan over {@link #DUAL_KEYED}.
   */
  public static String instanceColumn(final String table) {
    if (table == null) {
      return null;
    }
    // Matching is a case-insensitive prefix test, so every table whose name starts with a
    // registered prefix, such as a suffixed partition, uses the same instance column.
    final String aLower = table.toLowerCase();
    for (final String[] mapping : DUAL_KEYED) {
      if (aLower.startsWith(mapping[0])) {
        return mapping[1];
      }
    }
    return null;
  }
}
