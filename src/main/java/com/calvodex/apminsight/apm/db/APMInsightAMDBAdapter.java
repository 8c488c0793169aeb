package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.framework.db.APMInsightDBAdapter;
import com.calvodex.apminsight.framework.db.txn.ConnectionWrapper;

import java.sql.Connection;

public class APMInsightAMDBAdapter extends APMInsightDBAdapter {
  /**
   * Every call takes a fresh pooled connection wrapped in ConnectionWrapper.
   */
  public Connection getNewConnection() throws Exception {
    return new ConnectionWrapper(AMConnectionPool.getConnection());
  }

  /**
   * Override this method and return false if the connection returned by {@link #getConnection} does not need to be closed back.
   * @return true if connection has to be returned back to the connection pool
   */
  public boolean isConnectionReused(){
    return true;
  }
}
