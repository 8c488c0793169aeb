package com.calvodex.apminsight.framework.db.txn;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * Keeps one transaction state per thread. getTxnState() joins the thread's state or opens one with
 * a connection of the given source (auto-commit until begin() is called); commit()/rollback() end a
 * begun transaction and release() gives the connection back.
 */
public class TransactionHandler {
  /**
   * Static, so all handlers share one state per thread: a thread has at most one transaction
   * connection, whichever adapter opened it.
   */
  private static final ThreadLocal<TxnState> STATE = new ThreadLocal<TxnState>();
  private final Callable<Connection> connectionSource;

  public TransactionHandler(Callable<Connection> connectionSource) {
    this.connectionSource = connectionSource;
  }

  public TxnState getTxnState() throws Exception {
    TxnState state = STATE.get();
    // A closed connection is replaced by a fresh one, together with a new state whose
    // in-transaction flag is false.
    if (state == null || state.getConnection().isClosed()) {
      state = new TxnState(connectionSource.call());
      STATE.set(state);
    }
    return state;
  }

  /** Whether con is the connection of the current thread's transaction state. */
  public static boolean isTxnConnection(Connection con) {
    TxnState state = STATE.get();
    return state != null && state.getConnection() == con;
  }

  public static boolean hasTxnState() {
    return STATE.get() != null;
  }

  /**
   * A second begin on the same state does nothing.
   */
  public void begin() throws Exception {
    TxnState state = getTxnState();
    if (!state.isInTransaction()) {
      state.getConnection().setAutoCommit(false);
      state.setInTransaction(true);
    }
  }

  public static void commit() throws Exception {
    end(true);
  }

  public static void rollback() throws Exception {
    end(false);
  }

  private static void end(boolean commit) throws Exception {
    TxnState state = STATE.get();
    // Without a state, commit and rollback do nothing.
    if (state == null) {
      return;
    }
    try {
      if (state.isInTransaction()) {
        if (commit) {
          state.getConnection().commit();
        } else {
          state.getConnection().rollback();
        }
        // Auto-commit is restored before release, so the connection does not go back in
        // manual-commit mode.
        state.getConnection().setAutoCommit(true);
      }
    } finally {
      // Runs even when commit or rollback throws, so the thread never keeps a failed state.
      release();
    }
  }

  /** Closes (gives back) the thread's connection and forgets the state. */
  public static void release() {
    TxnState state = STATE.get();
    // Removed before close, so a failing close still leaves the thread without a state.
    STATE.remove();
    if (state != null) {
      try {
        state.getConnection().close();
      } catch (Exception e) {
        // the connection is gone already
      }
    }
  }
}
