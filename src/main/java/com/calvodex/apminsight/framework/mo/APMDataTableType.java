package com.calvodex.apminsight.framework.mo;

import com.calvodex.apminsight.framework.datamgmt.DataTableType;

/**
 * The partitioned data tables of APM Insight (apdex, time, error, JVM and trace data). The raw
 * table names (apm_wt_raw, apm_bgt_raw, apm_jvm_gc_raw, ...) are the ones
 * APMInsightAPMConstants.PARTITIONINFO_DATATYPEMAP maps back to these constants.
 */
public enum APMDataTableType implements DataTableType {
  /**
   * Each constant gives the table prefix, the abbreviation (which also names the insert query) and
   * the id column of its rows.
   */
  INS_APDEX_DATA("apm_ins_apdex", "ins_apdex", "INSTANCEID"),
  WT_APDEX_DATA("apm_wt", "wt_apdex", "TRANSACTIONID"),
  WT_GROUP_APDEX_DATA("apm_wt_group", "wt_group_apdex", "GROUPID"),
  BGT_TIME_DATA("apm_bgt", "bgt_time", "TRANSACTIONID"),
  BGT_GROUP_TIME_DATA("apm_bgt_group", "bgt_group_time", "GROUPID"),
  DBO_TIME_DATA("apm_dbo", "dbo_time", "OPERATIONID"),
  INS_DB_TIME_DATA("apm_ins_db_time", "ins_db_time", "INSTANCEID"),
  INS_PARAM_DATA("apm_ins_param", "ins_param", "PARAMID"),
  COMPONENTDETAILS_DATA("apm_component", "component_details", "COMPONENTID"),
  ERRORS_RAW("apm_errors", "errors", "TRANSACTIONID"),
  JVM_METRIC_DATA("apm_jvm_metrics", "jvm_metrics", "INSTANCEID"),
  JVM_MEMORY_METRIC_DATA("apm_jvm_memory_metrics", "jvm_memory_metrics", "INSTANCEID"),
  JVM_GC_DATA("apm_jvm_gc", "jvm_gc", "INSTANCEID"),
  JVM_DLT_DATA("apm_jvm_dlt", "jvm_dlt", "INSTANCEID"),
  TRACE_INFO("apm_trace_info", "trace_info", "INSTANCEID");

  private final String tablePrefix;
  private final String abbr;
  private final String idColumnName;

  APMDataTableType(String tablePrefix, String abbr, String idColumnName) {
    this.tablePrefix = tablePrefix;
    this.abbr = abbr;
    this.idColumnName = idColumnName;
  }

  @Override
  public String getTablePrefix() {
    return tablePrefix;
  }

  @Override
  public String getAbbr() {
    return abbr;
  }

  @Override
  public String getIdColumnName() {
    return idColumnName;
  }

  /** e.g. add.trace.info for TRACE_INFO (with ".valuesonly" for the extra rows of a batch). */
  @Override
  public String getInsertQueryName() {
    // Underscores become dots, e.g. abbr "jvm_memory_metrics" gives "add.jvm.memory.metrics".
    return "add." + abbr.replace('_', '.');
  }

  /** The type whose raw table is tableName (with or without the owner and partition suffix). */
  public static APMDataTableType getByTableName(String tableName) {
    // Stays null when no raw table name prefixes tableName, and null is returned then.
    APMDataTableType found = null;
    for (APMDataTableType type : values()) {
      String raw = type.getTableName(com.calvodex.apminsight.framework.datamgmt.DataType.RAW);
      // Keeps the longest matching raw name, so a type whose raw name is a prefix of another's
      // cannot claim that other type's tables.
      if (tableName.startsWith(raw) && (found == null || raw.length() > found.getTableName(com.calvodex.apminsight.framework.datamgmt.DataType.RAW).length())) {
        found = type;
      }
    }
    return found;
  }
}
