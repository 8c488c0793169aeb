package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionType;

import java.util.List;
import java.util.logging.Level;

/**
 * Builds the data of a transaction group (HTTP_GROUP or BGT_GROUP key transaction) for a time
 * window: the raw rows of the grouped transactions (apm_txngroup_mapper) are summed per collection
 * time into the group's raw table (apm_wt_group_raw / apm_bgt_group_raw partitions). The
 * statement is the template aggregate.wt.group.data or aggregate.bgt.group.data with
 * {0} target table, {1} source table, {2} group transaction id, {3} grouped transaction ids,
 * {4} start, {5} end.
 */
public class APMTransactionGroupDataAggregator {
  private final long applicationId;
  private final long groupId;
  private final Long[] timeWindow;
  private final TransactionInfo txnInfo;

  public APMTransactionGroupDataAggregator(long applicationId, long groupId, Long[] timeWindow, TransactionInfo txnInfo) {
    this.applicationId = applicationId;
    this.groupId = groupId;
    this.timeWindow = timeWindow;
    this.txnInfo = txnInfo;
  }

  public void handleTxnGroupData() throws Exception {
    List<String> members = APMInsightDBUtil.getTxnsAssociatedWithGroup(groupId);
    if (members.isEmpty()) {
      return;
    }
    boolean http = TransactionType.HTTP_GROUP.name().equals(txnInfo.getType());
    APMDataTableType source = http ? APMDataTableType.WT_APDEX_DATA : APMDataTableType.BGT_TIME_DATA;
    APMDataTableType target = http ? APMDataTableType.WT_GROUP_APDEX_DATA : APMDataTableType.BGT_GROUP_TIME_DATA;
    String queryName = http ? "aggregate.wt.group.data" : "aggregate.bgt.group.data"; //NO I18N
    String targetTable = null;
    for (String table : DefaultPartitionHandler.getTables(target, DataType.RAW, applicationId, timeWindow[0], timeWindow[1])) {
      targetTable = table;
      break;
    }
    if (targetTable == null) {
      targetTable = DefaultPartitionHandler.getCurrentPartitionTable(target, DataType.RAW, applicationId);
    }
    String memberIds = String.join(",", members);
    for (String sourceTable : DefaultPartitionHandler.getTables(source, DataType.RAW, applicationId, timeWindow[0], timeWindow[1])) {
      String sql = SQLQueryAPI.getSQLString(queryName, new Object[] {targetTable, sourceTable, txnInfo.getTransactionId(), memberIds,
          timeWindow[0], timeWindow[1]});
      if (sql == null) {
        APMInsightLogger.getLogger().log(Level.WARNING, "No template {0}: group {1} not aggregated", new Object[] {queryName, groupId}); //NO I18N
        return;
      }
      SQLQueryAPI.executeUpdate(sql, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
    }
  }
}
