/*
 * Supplies the database adapters that APM Insight queries use, all built on APMInsightAMDBAdapter.
 * Config-data and raw-data lookups share the default adapter. Their transactional variants share
 * one adapter that takes its connection from the current transaction state. A separate adapter
 * gets a new connection on each request and logs failed SQL before rethrowing, and the database
 * kind is read from DBQueryUtil.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.TransactionOption;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

public class APMQueryEnv implements QueryEnvironment {
  @Override
  public Adapter getDefaultAdapter() {
    // A new adapter instance is created on each call, so callers never share an adapter object.
    return new APMInsightAMDBAdapter();
  }

  public Adapter getDefaultTxnAdapter() {
    APMInsightAMDBAdapter txnAdapter = new APMInsightAMDBAdapter() {
      // Reuses the connection held by the handler's current transaction state, so every statement
      // through this adapter runs on that transaction's connection.
      public Connection getConnection() throws Exception {
        return getTransactionHandler().getTxnState().getConnection();
      }
    };
    txnAdapter.txnOpt(TransactionOption.EXISTING_OR_CREATE_TXN);
    return txnAdapter;
  }

  public Adapter getConfigDataDBAdapter() {
    return getDefaultAdapter();
  }

  public Adapter getConfigDataDBTxnAdapter() {
    return getDefaultTxnAdapter();
  }

  @Override
  public Adapter getRawDataDBAdapter() {
    return getDefaultAdapter();
  }

  public Adapter getRawDataDBTxnAdapter() {
    return getDefaultTxnAdapter();
  }

  @Override
  public DBType getDBType() {
    // Anything that is neither PostgreSQL nor MSSQL is reported as MYSQL.
    return DBQueryUtil.isPgsql() ? DBType.PGSQL : DBQueryUtil.isMssql() ? DBType.MSSQL : DBType.MYSQL;
  }

  public Adapter getNewDataDBAdapter() {
    APMInsightAMDBAdapter txnAdapter = new APMInsightAMDBAdapter() {
      public Connection getConnection() throws Exception {
        // Each getConnection call goes to getNewConnection, which wraps a fresh AMConnectionPool
        // connection, instead of the transaction's connection.
        return getNewConnection();
      }

      public void handleException(SQLException ex, String sql) throws Exception {
        // Failures are logged at SEVERE with the SQL text and then rethrown, so the caller still
        // receives the original SQLException.
        APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to execute sql in new connection :: "+sql, ex);
        throw ex;
      }
    };
    txnAdapter.txnOpt(TransactionOption.EXISTING_OR_CREATE_TXN);
    return txnAdapter;
  }

  public void addConnectionForMonitoring(Long connId, Long maxTime) {
  }

  public void removeConnectionFromMonitoring(Long connId) {
  }

  public Adapter getCostClusterAdapter(Long arg0) {
    return null;
  }

  public Adapter getCostSlaveAdapter(Long arg0) {
    return null;
  }

  public Adapter getRawDataSlaveAdapter() {
    return null;
  }

  public Adapter getCostClusterAdapter() {
    return  null;
  }

  public Adapter getCostSlaveAdapter() {
    return null;
  }
}
