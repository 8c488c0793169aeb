package com.calvodex.apminsight.framework.db.txn;

import java.sql.Connection;

/**
 * The connection of one thread's transaction and whether a transaction was begun on it.
 */
public class TxnState {
  /**
   * A state never changes its connection; a new connection gets a new TxnState.
   */
  private final Connection connection;
  /**
   * False until begin; only TransactionHandler changes it.
   */
  private boolean inTransaction;

  public TxnState(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  public boolean isInTransaction() {
    return inTransaction;
  }

  void setInTransaction(boolean inTransaction) {
    this.inTransaction = inTransaction;
  }
}
