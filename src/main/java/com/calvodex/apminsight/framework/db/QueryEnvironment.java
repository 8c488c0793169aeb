package com.calvodex.apminsight.framework.db;

/**
 * Gives the adapters of each data store (configuration data, raw data, slaves, cost clusters) and
 * the database type, so the framework runs unchanged on each product's database.
 */
public interface QueryEnvironment {

  /**
   * The database kinds the framework runs on; getDBType returns one of them.
   */
  enum DBType {
    MYSQL, PGSQL, MSSQL
  }

  Adapter getDefaultAdapter();

  Adapter getDefaultTxnAdapter();

  Adapter getConfigDataDBAdapter();

  Adapter getConfigDataDBTxnAdapter();

  Adapter getRawDataDBAdapter();

  Adapter getRawDataDBTxnAdapter();

  Adapter getNewDataDBAdapter();

  Adapter getRawDataSlaveAdapter();

  Adapter getCostClusterAdapter();

  Adapter getCostClusterAdapter(Long id);

  Adapter getCostSlaveAdapter();

  Adapter getCostSlaveAdapter(Long id);

  DBType getDBType();

  void addConnectionForMonitoring(Long connId, Long maxTime);

  void removeConnectionFromMonitoring(Long connId);
}
