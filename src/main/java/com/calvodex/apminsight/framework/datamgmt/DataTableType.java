package com.calvodex.apminsight.framework.datamgmt;

/**
 * A kind of partitioned data table. Each data type (raw, hourly, daily, meta) of a kind has its own
 * tables; a lookup (base table name plus the owner id) names the partitions of one owner in
 * apm_partitioninfo.
 */
public interface DataTableType {

  /**
   * Matches Enum.name(), so an enum can implement this interface without defining it.
   */
  String name();

  /** Base name of the tables, e.g. apm_wt. */
  String getTablePrefix();

  /** Short name used in query names, e.g. wt_apdex. */
  String getAbbr();

  /** Column that holds the id of the resource a row belongs to. */
  String getIdColumnName();

  /** Name of the insert query template of this kind. */
  String getInsertQueryName();

  /** Table name of the data type: prefix_raw, prefix_hourly, prefix_daily; meta tables have no suffix. */
  default String getTableName(DataType dataType) {
    // META uses the bare prefix. E.g. prefix apm_wt with HOURLY gives apm_wt_hourly, and with META
    // gives apm_wt.
    return dataType == DataType.META ? getTablePrefix() : getTablePrefix() + "_" + dataType.name().toLowerCase();
  }

  /** Lookup of the partitions of one owner (application or user), e.g. apm_wt_raw_10000034. */
  default String getLookupInfo(DataType dataType, long id) {
    // E.g. RAW with id 10000034 gives apm_wt_raw_10000034, and META with the same id gives
    // apm_wt_10000034.
    return getTableName(dataType) + "_" + id;
  }
}
