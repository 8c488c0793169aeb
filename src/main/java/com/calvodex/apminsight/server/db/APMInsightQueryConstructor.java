package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.framework.db.SQLQueryAPI;

/**
 * Builds a query over the partition tables of one lookup for a time window: the named template is
 * filled once per partition table (the table goes into the parameter slot tableNameIndex, 0 by
 * default) and the selects are joined with UNION ALL (other statements with ";"). Without any
 * partition the lookup's base table (e.g. apm_wt_raw) is used.
 */
public class APMInsightQueryConstructor {
  private final String lookupInfo;
  private final Long[] timePair;

  public APMInsightQueryConstructor(String lookupInfo, Long[] timePair) {
    this.lookupInfo = lookupInfo;
    this.timePair = timePair;
  }

  public APMInsightQueryConstructor(PartitionContext context, Long[] timePair) {
    this(context.getLookupInfo(), timePair);
  }

  public String getLookupInfo() {
    return lookupInfo;
  }

  public String[] getTables() throws Exception {
    String[] tables = DefaultPartitionHandler.getTables(lookupInfo, timePair);
    if (tables.length == 0) {
      // With no partition for the window, the text after the last underscore of lookupInfo is
      // dropped to get the base table. A lookup without an underscore is used as it is.
      int idx = lookupInfo.lastIndexOf('_');
      tables = new String[] {idx > 0 ? lookupInfo.substring(0, idx) : lookupInfo};
    }
    return tables;
  }

  public String constructQuery(String queryName, PartitionContext context, Object[] params) throws Exception {
    return constructQuery(queryName, context, params, 0);
  }

  public String constructQuery(String queryName, PartitionContext context, Object[] params, int tableNameIndex) throws Exception {
    String[] tables = getTables();
    StringBuilder query = new StringBuilder();
    for (String table : tables) {
      // Cloned so the caller's array is not changed. params must have a slot at tableNameIndex.
      Object[] filled = params.clone();
      filled[tableNameIndex] = table;
      String sql = SQLQueryAPI.getSQLString(queryName, filled);
      if (sql == null) {
        throw new IllegalArgumentException("No SQL template named " + queryName); //NO I18N
      }
      if (query.length() > 0) {
        // Chosen per appended statement. Only a template starting with select, in any case and
        // after trimming, is joined by UNION ALL.
        query.append(sql.trim().regionMatches(true, 0, "select", 0, 6) ? " UNION ALL " : "; "); //NO I18N
      }
      query.append(sql);
    }
    return query.toString();
  }
}
