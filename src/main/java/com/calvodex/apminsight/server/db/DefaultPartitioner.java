package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Partitions kept in apm_partitioninfo (LOOKUPINFO, PARTITIONEDTABLE, STARTTIME, ENDTIME, DATATYPE,
 * PROPERTIES, APPLICATIONID). A partition table is a copy of the data type's base table
 * (e.g. apm_wt_raw) named lookup_starttime.
 */
public class DefaultPartitioner implements Partitioner {
  protected final PartitionParams params;

  public DefaultPartitioner(PartitionParams params) {
    this.params = params;
  }

  static String quote(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  @Override
  public String[] getTables() throws Exception {
    String lookup = params.getLookupInfo();
    Long[] window = params.getTimeWindow();
    StringBuilder sql = new StringBuilder("select PARTITIONEDTABLE from apm_partitioninfo where LOOKUPINFO=").append(quote(lookup)); //NO I18N
    if (window != null && window.length == 2 && window[0] != null && window[1] != null) {
      sql.append(" and STARTTIME<=").append(window[1]).append(" and (ENDTIME=-1 or ENDTIME>=").append(window[0]).append(')'); //NO I18N
    }
    sql.append(" order by STARTTIME"); //NO I18N
    List<String> tables = SQLQueryAPI.getAsListOfString(sql.toString(), 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    return tables.toArray(new String[0]);
  }

  @Override
  public String getCurrentPartitionTable() throws Exception {
    synchronized (DefaultPartitioner.class) {
      String lookup = params.getLookupInfo();
      Object table = SQLQueryAPI.getFirstValue("select PARTITIONEDTABLE from apm_partitioninfo where LOOKUPINFO=" + quote(lookup) //NO I18N
          + " and ENDTIME=-1 order by STARTTIME desc", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()); //NO I18N
      if (table != null) {
        return table.toString();
      }
      return createPartition(System.currentTimeMillis());
    }
  }

  /** Creates the partition table of the lookup starting at startTime and records it as open. */
  public String createPartition(long startTime) throws Exception {
    DataTableType tableType = params.getDataTableType();
    DataType dataType = params.getDataType();
    if (tableType == null) {
      throw new IllegalStateException("No table type to create a partition of " + params.getLookupInfo()); //NO I18N
    }
    String baseTable = tableType.getTableName(dataType);
    String table = params.getLookupInfo() + "_" + startTime;
    SQLQueryAPI.executeUpdate(getCreateTableSQL(baseTable, table), SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    PartitionInfo info = new PartitionInfo(params.getLookupInfo(), params.getOwnerId());
    info.setPartitionTable(table);
    info.setStartTime(startTime);
    addPartitionEntry(info);
    APMInsightLogger.getLogger().log(Level.INFO, "Created partition {0} of {1}", new Object[] {table, baseTable}); //NO I18N
    return table;
  }

  static String getCreateTableSQL(String baseTable, String table) {
    QueryEnvironment env = SQLQueryAPI.getQueryEnvironment();
    QueryEnvironment.DBType dbType = env.getDBType();
    if (dbType == QueryEnvironment.DBType.PGSQL) {
      return "CREATE TABLE IF NOT EXISTS " + table + " (LIKE " + baseTable + " INCLUDING ALL)"; //NO I18N
    } else if (dbType == QueryEnvironment.DBType.MSSQL) {
      return "SELECT * INTO " + table + " FROM " + baseTable + " WHERE 1=0"; //NO I18N
    }
    return "CREATE TABLE IF NOT EXISTS " + table + " LIKE " + baseTable; //NO I18N
  }

  @Override
  public Map<String, PartitionInfo> getAllAvailableUserPartitions() {
    Map<String, PartitionInfo> partitions = new HashMap<String, PartitionInfo>();
    try {
      List<Object[]> rows = SQLQueryAPI.getAsListOfArray("select LOOKUPINFO, PARTITIONEDTABLE, STARTTIME, APPLICATIONID from apm_partitioninfo where ENDTIME=-1", //NO I18N
          SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
      for (Object[] row : rows) {
        PartitionInfo info = new PartitionInfo((String) row[0], row[3] == null ? 0 : ((Number) row[3]).longValue());
        info.setPartitionTable((String) row[1]);
        info.setStartTime(((Number) row[2]).longValue());
        partitions.put(info.getLookupInfo(), info);
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the open partitions", e); //NO I18N
    }
    return partitions;
  }

  @Override
  public Map<Long, List<String>> getPartitionTablesForAllApps(List<PartitionInfo> partInfos, List<Long> applicationIds) {
    Map<Long, List<String>> result = new HashMap<Long, List<String>>();
    if (partInfos == null || partInfos.isEmpty()) {
      return result;
    }
    for (Long appId : applicationIds) {
      result.put(appId, new ArrayList<String>());
    }
    PartitionInfo window = partInfos.get(0);
    StringBuilder lookups = new StringBuilder();
    for (PartitionInfo info : partInfos) {
      lookups.append(lookups.length() == 0 ? "" : ",").append(quote(info.getLookupInfo()));
    }
    try {
      List<Object[]> rows = SQLQueryAPI.getAsListOfArray("select APPLICATIONID, PARTITIONEDTABLE from apm_partitioninfo where LOOKUPINFO in (" + lookups //NO I18N
          + ") and STARTTIME<=" + window.getEndTime() + " and (ENDTIME=-1 or ENDTIME>=" + window.getStartTime() + ") order by STARTTIME", //NO I18N
          SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
      for (Object[] row : rows) {
        List<String> tables = row[0] == null ? null : result.get(((Number) row[0]).longValue());
        if (tables != null) {
          tables.add((String) row[1]);
        }
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the partitions of the applications", e); //NO I18N
    }
    return result;
  }

  @Override
  public void addPartitionEntry(PartitionInfo info) throws Exception {
    DataType dataType = params.getDataType() != null ? params.getDataType() : DataType.RAW;
    SQLQueryAPI.executeUpdate("insert into apm_partitioninfo (LOOKUPINFO, PARTITIONEDTABLE, STARTTIME, ENDTIME, DATATYPE, PROPERTIES, APPLICATIONID) values (" //NO I18N
        + quote(info.getLookupInfo()) + ", " + quote(info.getPartitionTable()) + ", " + info.getStartTime() + ", -1, " + dataType.getType() + ", '', " //NO I18N
        + info.getApplicationId() + ")", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
  }
}
