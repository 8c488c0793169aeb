/*
 * Holds one cached prepared statement together with its SQL and id. AMPreparedStatementHandler
 * uses it to prepare the same SQL again after a connection refresh, while callers keep the same
 * id.
 */
package com.adventnet.appmanager.db;

import java.sql.PreparedStatement;

/**
 * 
 * Helper Class used to create cache. 
 *
 */
class AMPreparedStatementWrapper {
	String sql;
	int statementId;
	PreparedStatement stmt;
	
	AMPreparedStatementWrapper(int stmtId,String sqlStat,PreparedStatement stmt){
		this.sql = sqlStat;
		this.statementId = stmtId;
		this.stmt = stmt;
	}
	
  public PreparedStatement getPreparedStatement() {
    return this.stmt;
  }

  public void setPreparedStatement(PreparedStatement stmt) {
    this.stmt = stmt;
  }
  
  public void setSQL(String sql){
  	this.sql = sql;
  }
  public String getSQL(){
  	return this.sql;
  }

}
