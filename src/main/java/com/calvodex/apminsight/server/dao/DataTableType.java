package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.framework.mo.APMDataTableType;

/**
 * Server-side meta tables, named as in the collector; each delegates to its framework table type.
 */
public enum DataTableType implements com.calvodex.apminsight.framework.datamgmt.DataTableType {
  /**
   * Every getter passes straight to the framework type, so the prefix, abbreviation, id column and
   * insert query are those of APMDataTableType.TRACE_INFO.
   */
  TRACE_INFO(APMDataTableType.TRACE_INFO);

  private final APMDataTableType type;

  DataTableType(APMDataTableType type) {
    this.type = type;
  }

  public String getTablePrefix() {
    return type.getTablePrefix();
  }

  public String getAbbr() {
    return type.getAbbr();
  }

  public String getIdColumnName() {
    return type.getIdColumnName();
  }

  public String getInsertQueryName() {
    return type.getInsertQueryName();
  }
}
