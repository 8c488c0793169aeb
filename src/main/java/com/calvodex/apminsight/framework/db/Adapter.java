package com.calvodex.apminsight.framework.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.txn.TransactionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * A data store the query API runs SQL against: where connections come from, whether they go back
 * after each statement and how SQL errors are handled.
 */
public abstract class Adapter {
  /**
   * Set per instance by txnOpt, so changing a shared adapter affects all its users.
   */
  private TransactionOption txnOption = TransactionOption.NO_TXN;
  private TransactionHandler transactionHandler;

  /** A fresh connection of this data store. */
  public abstract Connection getNewConnection() throws Exception;

  /** The connection the next statement runs on; by default a fresh one. */
  public Connection getConnection() throws Exception {
    return getNewConnection();
  }

  /**
   * True when the connection of {@link #getConnection} has to be closed (given back to its pool)
   * after each statement; a connection of the thread's transaction is never closed by a
   * statement.
   */
  public boolean isConnectionReused() {
    // Return false when getConnection hands out a long-lived connection that SQLQueryAPI must not
    // close.
    return true;
  }

  public Adapter txnOpt(TransactionOption option) {
    this.txnOption = option;
    return this;
  }

  public TransactionOption getTxnOption() {
    return txnOption;
  }

  /**
   * Synchronized so only one handler is made per adapter. It draws connections from
   * getNewConnection, not getConnection.
   */
  public synchronized TransactionHandler getTransactionHandler() {
    if (transactionHandler == null) {
      transactionHandler = new TransactionHandler(this::getNewConnection);
    }
    return transactionHandler;
  }

  /** Logs the failed statement and rethrows. */
  public void handleException(SQLException ex, String sql) throws Exception {
    APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to execute sql :: " + sql, ex); //NO I18N
    // The original SQLException reaches the caller. An override that returns instead makes
    // executeUpdate return -1 and makes queries return what was read so far.
    throw ex;
  }
}
