package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Archival of the APM Insight data. Run by the "APMInsightDataArchivalScheduler" of AMDataArchiverProcess: each run
 * closes the raw partitions older than a day, drops the closed ones past the raw data retention period, removes the
 * partition entries whose table is gone, and schedules the next run an hour later (as the other archivers do).
 *
 * ScheduledAttributeUpdater also uses it to read the JVM GC raw data of a time window: constructSelectQuery gives,
 * per instance, minute and GC name, the rows {collectiontime, minute, gcname, instanceid, collection count,
 * collection time}; getGCTotalData gives for the same keys {sample count, samples with collections}.
 */
public class APMInsightDataArchival implements Runnable {

  static final String SCHEDULER_NAME = "APMInsightDataArchivalScheduler"; //NO I18N
  /**
   * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
   */
  static final long ARCHIVAL_INTERVAL = 60L * 60 * 1000;
  /**
   * One minute in milliseconds. (collectiontime/MINUTE)*MINUTE floors a time to its minute by
   * integer division, e.g. 125,000 becomes 120,000.
   */
  private static final long MINUTE = 60L * 1000;

  public APMInsightDataArchival() {
  }

  @Override
  public void run() {
    try {
      // the archiver starts before the monitoring framework initializes APM Insight: the next run archives
      if (SQLQueryAPI.getQueryEnvironment() == null) {
        return;
      }
      AMLog.debug("APMInsightDataArchival : archiving APM Insight raw data"); //NO I18N
      // The swapper runs before the sanity check, so entries of tables it drops are removed in the
      // same run.
      DefaultPartitionHandler.getRawDataTablesSwapperTask().run();
      DefaultPartitionHandler.getAPMSanityCheckTask().run();
    } catch (Throwable t) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsightDataArchival failed", t); //NO I18N
    } finally {
      // Rescheduling sits in finally so that a failure or the early return still leads to a run an
      // hour later. Without the scheduler, no further run is scheduled.
      Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
      if (scheduler != null) {
        scheduler.scheduleTask(this, System.currentTimeMillis() + ARCHIVAL_INTERVAL);
      }
    }
  }

  /** The partition tables of the context for the window, each checked against the table name pattern. */
  private static String[] getTables(PartitionContext context, Long[] timePair) throws Exception {
    String[] tables = new APMInsightQueryConstructor(context, timePair).getTables();
    String[] checked = new String[tables.length];
    for (int i = 0; i < tables.length; i++) {
      // The names are put straight into SQL text, so each must match the table name pattern. A
      // single mismatch aborts the whole query with IllegalArgumentException.
      checked[i] = AMSecurityUtil.matchTableNamePattern(tables[i]);
      if (checked[i] == null) {
        throw new IllegalArgumentException("Unexpected partition table name " + tables[i]); //NO I18N
      }
    }
    return checked;
  }

  /**
   * The JVM GC rows of the window [timePair[0], timePair[1]) summed per instance, minute and GC name, as
   * {MAX(collectiontime), minute, gcname, instanceid, SUM(objcollectioncount), SUM(objcollectiontime)}.
   */
  public String constructSelectQuery(PartitionContext context, Long[] timePair) throws Exception {
    long start = timePair[0].longValue();
    long end = timePair[1].longValue();
    StringBuilder query = new StringBuilder();
    for (String table : getTables(context, timePair)) {
      // UNION ALL keeps rows from every partition. The same instance, minute and GC name can
      // therefore appear once per table and is not merged here.
      if (query.length() > 0) {
        query.append(" UNION ALL "); //NO I18N
      }
      // The window is half-open: a row at exactly end belongs to the next window.
      query.append("SELECT MAX(collectiontime), (collectiontime/").append(MINUTE).append(")*").append(MINUTE) //NO I18N
          .append(" AS MINUTETIME, gcname, instanceid, SUM(objcollectioncount), SUM(objcollectiontime) FROM ").append(table) //NO I18N
          .append(" WHERE collectiontime >= ").append(start).append(" AND collectiontime < ").append(end) //NO I18N
          .append(" GROUP BY instanceid, (collectiontime/").append(MINUTE).append(")*").append(MINUTE).append(", gcname"); //NO I18N
    }
    return query.toString();
  }

  /**
   * For each key "instanceid_minute_gcname" of the window: {number of samples, number of samples with at least one
   * collection}.
   */
  public Map<String, Object[]> getGCTotalData(PartitionContext context, Long[] timePair) throws Exception {
    long start = timePair[0].longValue();
    long end = timePair[1].longValue();
    Map<String, Object[]> totals = new HashMap<>();
    for (String table : getTables(context, timePair)) {
      // Grouped by the same keys as constructSelectQuery, so the totals line up with its rows.
      String sql = "SELECT instanceid, (collectiontime/" + MINUTE + ")*" + MINUTE + " AS MINUTETIME, gcname, COUNT(*)," //NO I18N
          + " SUM(CASE WHEN objcollectioncount > 0 THEN 1 ELSE 0 END) FROM " + table //NO I18N
          + " WHERE collectiontime >= " + start + " AND collectiontime < " + end //NO I18N
          + " GROUP BY instanceid, (collectiontime/" + MINUTE + ")*" + MINUTE + ", gcname"; //NO I18N
      List<Object[]> rows = SQLQueryAPI.getAsListOfArray(sql, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
      for (Object[] row : rows) {
        // Key like "5_120000_gc1"; it is built from the driver's string form of each value.
        String key = row[0] + "_" + row[1] + "_" + row[2];
        Object[] existing = totals.get(key);
        // Read through Number so that any numeric type the driver returns works.
        long samples = ((Number) row[3]).longValue();
        // A null sum counts as zero collections.
        long collected = row[4] == null ? 0 : ((Number) row[4]).longValue();
        // A key found in several partition tables is added up, e.g. 3 samples in one table and 2
        // in another give 5.
        if (existing != null) {
          samples += ((Number) existing[0]).longValue();
          collected += ((Number) existing[1]).longValue();
        }
        totals.put(key, new Object[] {samples, collected});
      }
    }
    return totals;
  }
}
