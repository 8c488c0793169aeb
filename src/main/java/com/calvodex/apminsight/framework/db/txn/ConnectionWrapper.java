package com.calvodex.apminsight.framework.db.txn;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.Connection;

/**
 * A pooled connection handed out by the APM Insight adapters. Every call goes to the wrapped
 * connection; close() gives it back to AMConnectionPool instead of closing it.
 */
public class ConnectionWrapper implements Connection {
  /**
   * Every call goes to this connection, so auto-commit, isolation or read-only set through the
   * wrapper stay on it after close() gives it back.
   */
  private final Connection conn;

  public ConnectionWrapper(Connection conn) {
    this.conn = conn;
  }

  /**
   * Closing the returned connection directly does not go through closeConnection.
   */
  public Connection getWrappedConnection() {
    return conn;
  }

  public void setReadOnly(boolean a0) throws java.sql.SQLException {
    conn.setReadOnly(a0);
  }


  public boolean isReadOnly() throws java.sql.SQLException {
    return conn.isReadOnly();
  }

  /**
   * commit and rollback act on the wrapped connection's current transaction;
   * TransactionHandler.end calls them only after begin switched auto-commit off.
   */
  public void commit() throws java.sql.SQLException {
    conn.commit();
  }

  public boolean isValid(int a0) throws java.sql.SQLException {
    return conn.isValid(a0);
  }

  /**
   * abort goes straight to the wrapped connection and does not hand it back through
   * closeConnection.
   */
  public void abort(java.util.concurrent.Executor a0) throws java.sql.SQLException {
    conn.abort(a0);
  }

  /**
   * TransactionHandler.getTxnState uses this to decide whether a thread's state must be replaced.
   */
  public boolean isClosed() throws java.sql.SQLException {
    return conn.isClosed();
  }

  public void rollback(java.sql.Savepoint a0) throws java.sql.SQLException {
    conn.rollback(a0);
  }

  public void rollback() throws java.sql.SQLException {
    conn.rollback();
  }

  /**
   * Statements are created on the wrapped connection, so their getConnection() returns that
   * connection, not this wrapper.
   */
  public java.sql.Statement createStatement(int a0, int a1) throws java.sql.SQLException {
    return conn.createStatement(a0, a1);
  }

  public java.sql.Statement createStatement(int a0, int a1, int a2) throws java.sql.SQLException {
    return conn.createStatement(a0, a1, a2);
  }

  public java.sql.Statement createStatement() throws java.sql.SQLException {
    return conn.createStatement();
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0, int a1) throws java.sql.SQLException {
    return conn.prepareStatement(a0, a1);
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0, int[] a1) throws java.sql.SQLException {
    return conn.prepareStatement(a0, a1);
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0, java.lang.String[] a1) throws java.sql.SQLException {
    return conn.prepareStatement(a0, a1);
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0, int a1, int a2) throws java.sql.SQLException {
    return conn.prepareStatement(a0, a1, a2);
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0) throws java.sql.SQLException {
    return conn.prepareStatement(a0);
  }

  public java.sql.PreparedStatement prepareStatement(java.lang.String a0, int a1, int a2, int a3) throws java.sql.SQLException {
    return conn.prepareStatement(a0, a1, a2, a3);
  }

  public java.sql.CallableStatement prepareCall(java.lang.String a0, int a1, int a2, int a3) throws java.sql.SQLException {
    return conn.prepareCall(a0, a1, a2, a3);
  }

  public java.sql.CallableStatement prepareCall(java.lang.String a0) throws java.sql.SQLException {
    return conn.prepareCall(a0);
  }

  public java.sql.CallableStatement prepareCall(java.lang.String a0, int a1, int a2) throws java.sql.SQLException {
    return conn.prepareCall(a0, a1, a2);
  }

  public java.lang.String nativeSQL(java.lang.String a0) throws java.sql.SQLException {
    return conn.nativeSQL(a0);
  }

  /**
   * TransactionHandler.end sets this back to true before release, so a connection goes back in
   * auto-commit mode.
   */
  public void setAutoCommit(boolean a0) throws java.sql.SQLException {
    conn.setAutoCommit(a0);
  }

  public boolean getAutoCommit() throws java.sql.SQLException {
    return conn.getAutoCommit();
  }

  public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
    return conn.getMetaData();
  }

  public void setCatalog(java.lang.String a0) throws java.sql.SQLException {
    conn.setCatalog(a0);
  }

  public java.lang.String getCatalog() throws java.sql.SQLException {
    return conn.getCatalog();
  }

  public void setTransactionIsolation(int a0) throws java.sql.SQLException {
    conn.setTransactionIsolation(a0);
  }

  public int getTransactionIsolation() throws java.sql.SQLException {
    return conn.getTransactionIsolation();
  }

  public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
    return conn.getWarnings();
  }

  public void clearWarnings() throws java.sql.SQLException {
    conn.clearWarnings();
  }

  public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
    return conn.getTypeMap();
  }

  public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> a0) throws java.sql.SQLException {
    conn.setTypeMap(a0);
  }

  public void setHoldability(int a0) throws java.sql.SQLException {
    conn.setHoldability(a0);
  }

  public int getHoldability() throws java.sql.SQLException {
    return conn.getHoldability();
  }

  public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
    return conn.setSavepoint();
  }

  public java.sql.Savepoint setSavepoint(java.lang.String a0) throws java.sql.SQLException {
    return conn.setSavepoint(a0);
  }

  public void releaseSavepoint(java.sql.Savepoint a0) throws java.sql.SQLException {
    conn.releaseSavepoint(a0);
  }

  public java.sql.Clob createClob() throws java.sql.SQLException {
    return conn.createClob();
  }

  public java.sql.Blob createBlob() throws java.sql.SQLException {
    return conn.createBlob();
  }

  public java.sql.NClob createNClob() throws java.sql.SQLException {
    return conn.createNClob();
  }

  public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
    return conn.createSQLXML();
  }

  /**
   * Declares only SQLClientInfoException, as java.sql.Connection does for both setClientInfo
   * forms.
   */
  public void setClientInfo(java.util.Properties a0) throws java.sql.SQLClientInfoException {
    conn.setClientInfo(a0);
  }

  public void setClientInfo(java.lang.String a0, java.lang.String a1) throws java.sql.SQLClientInfoException {
    conn.setClientInfo(a0, a1);
  }

  public java.util.Properties getClientInfo() throws java.sql.SQLException {
    return conn.getClientInfo();
  }

  public java.lang.String getClientInfo(java.lang.String a0) throws java.sql.SQLException {
    return conn.getClientInfo(a0);
  }

  public java.sql.Array createArrayOf(java.lang.String a0, java.lang.Object[] a1) throws java.sql.SQLException {
    return conn.createArrayOf(a0, a1);
  }

  public java.sql.Struct createStruct(java.lang.String a0, java.lang.Object[] a1) throws java.sql.SQLException {
    return conn.createStruct(a0, a1);
  }

  public void setSchema(java.lang.String a0) throws java.sql.SQLException {
    conn.setSchema(a0);
  }

  public java.lang.String getSchema() throws java.sql.SQLException {
    return conn.getSchema();
  }

  public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws java.sql.SQLException {
    conn.setNetworkTimeout(a0, a1);
  }

  public int getNetworkTimeout() throws java.sql.SQLException {
    return conn.getNetworkTimeout();
  }

  /**
   * unwrap and isWrapperFor answer for the wrapped connection's driver, not for this class.
   */
  public <T> T unwrap(Class<T> a0) throws java.sql.SQLException {
    return conn.unwrap(a0);
  }

  public boolean isWrapperFor(java.lang.Class<?> a0) throws java.sql.SQLException {
    return conn.isWrapperFor(a0);
  }

  /**
   * The release point for SQLQueryAPI and TransactionHandler.release; the wrapped connection goes
   * to the pool's closeConnection.
   */
  public void close() throws java.sql.SQLException {
    AMConnectionPool.closeConnection(conn);
  }
}
