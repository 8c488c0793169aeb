package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Entry to the partitioned data tables: the partition tables of an application's data for a time
 * window, the open (current) partition, and the periodic tasks that roll raw partitions over
 * daily, drop those older than the raw data retention period and remove entries whose tables are
 * gone.
 */
public class DefaultPartitionHandler {
  /** A raw partition holds one day of data. */
  public static final long PARTITION_PERIOD = 24L * 60 * 60 * 1000;

  private DefaultPartitionHandler() {
  }

  /**
   * A partitioner from the utility is preferred. DefaultPartitioner is used when there is no
   * utility or it returns none.
   */
  static Partitioner getPartitioner(PartitionParams params) {
    Partitioner partitioner = null;
    if (InsightUtilApi.getInsightUtil() != null) {
      partitioner = InsightUtilApi.getInsightUtil().getPartitioner(params);
    }
    return partitioner != null ? partitioner : new DefaultPartitioner(params);
  }

  public static String[] getTables(DataTableType type, DataType dataType, long applicationId, long startTime, long endTime) throws Exception {
    return getPartitioner(new PartitionParams(type, dataType, applicationId, new Long[] {startTime, endTime})).getTables();
  }

  /** All partition tables of the application's data. */
  public static String[] getTables(DataTableType type, DataType dataType, long applicationId) throws Exception {
    return getPartitioner(new PartitionParams(type, dataType, applicationId, null)).getTables();
  }

  public static String[] getTables(PartitionContext context) throws Exception {
    return getTables(context.getDataTableType(), context.getDataType(), context.getApplicationId());
  }

  public static String[] getTables(String lookupInfo, Long[] timeWindow) throws Exception {
    // Always uses DefaultPartitioner, even when a utility partitioner is available.
    return new DefaultPartitioner(new PartitionParams(lookupInfo, timeWindow)).getTables();
  }

  public static String getCurrentPartitionTable(DataTableType type, DataType dataType, long applicationId) throws Exception {
    return getPartitioner(new PartitionParams(type, dataType, applicationId, null)).getCurrentPartitionTable();
  }

  /**
   * Closes each open raw partition older than a day and opens its successor, then drops the
   * closed raw partitions that ended before the retention period.
   */
  public static Runnable getRawDataTablesSwapperTask() {
    return DefaultPartitionHandler::swapRawDataTables;
  }

  static void swapRawDataTables() {
    Adapter adapter = SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();
    long now = System.currentTimeMillis();
    try {
      // Selects open raw partitions (ENDTIME=-1) that started more than a day ago. One started 25
      // hours ago qualifies; one started 23 hours ago waits for a later run.
      List<Object[]> open = SQLQueryAPI.getAsListOfArray("select LOOKUPINFO, PARTITIONEDTABLE, STARTTIME, APPLICATIONID from apm_partitioninfo where ENDTIME=-1 and DATATYPE=" //NO I18N
          + DataType.RAW.getType() + " and STARTTIME<" + (now - PARTITION_PERIOD), adapter);
      for (Object[] row : open) {
        String lookup = (String) row[0];
        int idx = lookup.lastIndexOf('_');
        // Without an underscore no base table can be derived, so that partition stays open.
        if (idx <= 0) {
          continue;
        }
        String baseTable = lookup.substring(0, idx);
        // All partitions swapped in one run share the same now, both as their new table suffix and
        // as the old ENDTIME.
        String table = lookup + "_" + now;
        try {
          // The new table is created first, so if creation fails the old partition is neither
          // closed nor replaced.
          SQLQueryAPI.executeUpdate(DefaultPartitioner.getCreateTableSQL(baseTable, table), adapter);
          SQLQueryAPI.executeUpdate("update apm_partitioninfo set ENDTIME=" + now + " where PARTITIONEDTABLE=" + DefaultPartitioner.quote((String) row[1]), adapter); //NO I18N
          SQLQueryAPI.executeUpdate("insert into apm_partitioninfo (LOOKUPINFO, PARTITIONEDTABLE, STARTTIME, ENDTIME, DATATYPE, PROPERTIES, APPLICATIONID) values (" //NO I18N
              + DefaultPartitioner.quote(lookup) + ", " + DefaultPartitioner.quote(table) + ", " + now + ", -1, " + DataType.RAW.getType() + ", '', " //NO I18N
              + (row[3] == null ? 0 : ((Number) row[3]).longValue()) + ")", adapter);
        } catch (Exception e) {
          APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to swap partition " + row[1], e); //NO I18N
        }
      }
      // Defaults to 30 days without a utility. In that case, closed partitions with ENDTIME before
      // now − 2,592,000,000 ms are dropped. The product is computed in long.
      int retentionDays = InsightUtilApi.getInsightUtil() != null ? InsightUtilApi.getRawDataRetentionPeriod() : 30;
      List<String> expired = SQLQueryAPI.getAsListOfString("select PARTITIONEDTABLE from apm_partitioninfo where ENDTIME<>-1 and DATATYPE=" //NO I18N
          + DataType.RAW.getType() + " and ENDTIME<" + (now - retentionDays * PARTITION_PERIOD), 1, adapter);
      for (String table : expired) {
        try {
          SQLQueryAPI.executeUpdate("DROP TABLE " + table, adapter); //NO I18N
        } catch (Exception e) {
          APMInsightLogger.getLogger().log(Level.WARNING, "Unable to drop partition " + table, e); //NO I18N
        }
        // The entry is removed whether or not the drop succeeded. An exception here ends the rest
        // of this run.
        SQLQueryAPI.executeUpdate("delete from apm_partitioninfo where PARTITIONEDTABLE=" + DefaultPartitioner.quote(table), adapter); //NO I18N
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Raw data tables swapper failed", e); //NO I18N
    }
  }

  /** Removes the apm_partitioninfo entries whose partition table no longer exists. */
  public static Runnable getAPMSanityCheckTask() {
    return DefaultPartitionHandler::removeStrayPartitionEntries;
  }

  static void removeStrayPartitionEntries() {
    Adapter adapter = SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();
    try {
      List<String> tables = SQLQueryAPI.getAsListOfString("select PARTITIONEDTABLE from apm_partitioninfo", 1, adapter); //NO I18N
      Connection con = adapter.getNewConnection();
      try {
        DatabaseMetaData md = con.getMetaData();
        for (String table : tables) {
          boolean exists;
          // The name is checked as stored and then in upper case, since databases differ in the
          // case they keep unquoted names in.
          try (ResultSet rs = md.getTables(null, null, table, null)) {
            exists = rs.next();
          }
          if (!exists) {
            try (ResultSet rs = md.getTables(null, null, table.toUpperCase(), null)) {
              exists = rs.next();
            }
          }
          if (!exists) {
            SQLQueryAPI.executeUpdate("delete from apm_partitioninfo where PARTITIONEDTABLE=" + DefaultPartitioner.quote(table), adapter); //NO I18N
            APMInsightLogger.getLogger().log(Level.INFO, "Removed stray partition entry {0}", table); //NO I18N
          }
        }
      } finally {
        // Only the metadata look-ups use this connection; the deletes go through the adapter.
        con.close();
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "APM sanity check failed", e); //NO I18N
    }
  }
}
