/*
 * Maps Alert objects to rows of the Alert table through four prepared statements, whose ids init
 * registers with relapi. Each getStatementsFor method fetches a statement by id and binds values
 * from the Alert: entity and ownerName for get and delete, the whole property set for add and
 * update. It returns a Vector holding the wrapper, or an empty Vector when there is no statement
 * or binding fails. fillProperties copies a row's properties back into an Alert, and the custom
 * hooks do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalAlert extends RelationalObject {
	public void init(RelationalAPI relapi) {
		super.init(relapi);
		// metaData must be set first, because getInsertString and getUpdateString below read its
		// table, column and key names.
		metaData = RelationalUtil.getMetaData("Alert");
		// Rows are found by entity and ownerName together, with column names passed through
		// RelationalUtil.getAlias; the delete below uses the same condition.
		String sql = "select * from Alert "+" where ( "+RelationalUtil.getAlias("entity")+
		"" +" = ? AND "+
		""+RelationalUtil.getAlias("ownerName")+""+" = ?)";
		preparedStatementForGetID=relapi.getPreparedStatementID(sql);

		preparedStatementForAddID=relapi.getPreparedStatementID(getInsertString());

		preparedStatementForUpdateID=relapi.getPreparedStatementID(getUpdateString());

		sql="delete from "+"Alert "+" where ("+RelationalUtil.getAlias("entity")+""+" = ? AND "+""+RelationalUtil.getAlias("ownerName")+""+" = ?)";
		preparedStatementForDeleteID=relapi.getPreparedStatementID(sql);
	}

	/**
	 * primarykeys[0] is bound as the entity and primarykeys[1] as the owner name, so the array
	 * needs at least two entries.
	 */
	public Vector getStatementsForGet(String[] primarykeys) {
		Vector statements=new Vector();
		PreparedStatementWrapper wrapper=relapi.fetchPreparedStatement(preparedStatementForGetID);
		PreparedStatement stmt=wrapper.getPreparedStatement();
		if(stmt!=null) {
			try {
				stmt.setString(1,primarykeys[0]);
				stmt.setString(2,primarykeys[1]);
				statements.addElement(wrapper);
			}
			catch(SQLException e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")+"Alert "+primarykeys[0]+":"+e,null);
			}
		}
		return statements;

	}

	public boolean fillProperties(DBInterface obj, java.util.Properties prop) {
		Alert alert=(Alert)obj;
		// Without an entity the row is refused and the Alert is left untouched; ownerName may be
		// null and is set as it is.
		if(prop==null || prop.getProperty("entity")==null) {
			return false;
		}
		alert.setEntity(prop.getProperty("entity"));
		alert.setOwnerName(prop.getProperty("ownerName"));
		alert.setProperties(prop);
		return true;
	}


	public Vector getStatementsForDelete(DBInterface obj) {
		Alert alert=(Alert)obj;
		Vector statements=new Vector();
		PreparedStatementWrapper wrapper=relapi.fetchPreparedStatement(preparedStatementForDeleteID);
		PreparedStatement stmt=wrapper.getPreparedStatement();
		if(stmt!=null) {
			try {
				stmt.setString(1,db2str(alert.getEntity()));
				stmt.setString(2,db2str(alert.getOwnerName()));
				statements.addElement(wrapper);
			}
			catch(SQLException e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")+"Alert:"+e,null);
			}
		}
		return statements;

	}


	public Vector getStatementsForAdd(DBInterface obj) {
		Alert alert=(Alert)obj;
		Vector statements=new Vector();
		PreparedStatementWrapper wrapper=relapi.fetchPreparedStatement(preparedStatementForAddID);
		PreparedStatement stmt=wrapper.getPreparedStatement();
		if(stmt!=null) {
			Properties prop=alert.getProperties();
			try {
				filterProperties(prop);
				setValuesForInsert(stmt,prop);
				statements.addElement(wrapper);
			}
			catch(SQLException e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")+"Alert:"+e,e);
			}
		}
		return statements;
	}

	private void filterProperties(Properties prop ){
		// The message is cut to maxStrLength by db2str; the null check below matters because
		// Properties rejects a null value.
		String message=db2str(prop.getProperty("message"),maxStrLength);
		if(message!=null)
		prop.setProperty("message",message);
	}
	
	public Vector getStatementsForUpdate(DBInterface obj) {
		Alert alert=(Alert)obj;
		Vector statements=new Vector();
		PreparedStatementWrapper wrapper=relapi.fetchPreparedStatement(preparedStatementForUpdateID);
		PreparedStatement stmt=wrapper.getPreparedStatement();
		if(stmt!=null) {
			Properties prop=alert.getProperties();
			try {
				filterProperties(prop);
				setValuesForUpdate(stmt,prop);
				statements.addElement(wrapper);
			}
			catch(SQLException e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")+"Alert:"+e,e);
			}
		}
		return statements;

	}

	/**
	 * Alerts need no extra statements, so an empty Vector is returned; the three
	 * fillCustomProperties overloads likewise do nothing.
	 */
	public Vector getCustomStatements(DBInterface obj,String[] primarykeys) {
		return new Vector();
	}

	public void fillCustomProperties(DBInterface obj,ResultSet rs,String obj1){

	}


	public void fillCustomProperties(DBInterface obj,ResultSet rs,PreparedStatement s){

	}

	public void fillCustomProperties(DBInterface dbobj,ResultSet rs,int objectid){

	}

	 /**
	  * Builds one placeholder per column, in metaData's column order, with no column list; three
	  * columns in table Alert give "INSERT INTO Alert VALUES (?,?,? )".
	  */
	 String getInsertString() {
		String[] columnNames=metaData.getColumnNames();
		int noOfColumns=columnNames.length;
		String insert="INSERT INTO "+metaData.getTableName()+ " VALUES (";
		for(int i=0;i<noOfColumns-1;i++){
			insert+="?,";
		}
		insert+="? )";
		return insert;
	}

	 /**
	  * Sets every non-primary column and matches on every primary key, both through getAlias. With
	  * non-primary keys a and b, primary keys entity and ownerName, and aliases equal to names, it
	  * gives "UPDATE  Alert SET a = ?,b = ? WHERE (entity = ? AND ownerName = ? )". Both key lists
	  * must be non-empty, or the last-element index becomes -1 and throws.
	  */
	 String getUpdateString() {
		String[] primary_key=metaData.getPrimaryKeys();
		String[] nonprimary_key=metaData.getNonPrimaryKeys();
		String updstmt="UPDATE  "+metaData.getTableName()+" SET ";
		int val=nonprimary_key.length;
		for(int i=0;i<val-1;i++){
			String keyfield=nonprimary_key[i];
			updstmt+=""+RelationalUtil.getAlias(keyfield)+" = ?,";
		}
		updstmt+=""+RelationalUtil.getAlias(nonprimary_key[val-1])+" = ?";
		updstmt+=" WHERE (";
		for(int j=0;j<primary_key.length-1;j++){
			String key1=primary_key[j];
			updstmt+=""+RelationalUtil.getAlias(key1)+""+" = ?"+" AND ";
		}
		String key2=primary_key[primary_key.length-1];
		updstmt+=""+RelationalUtil.getAlias(key2)+""+" = ?"+" )";
		return updstmt;
	}


	/**
	 * Ids from relapi.getPreparedStatementID, valid only after init has run.
	 */
	int preparedStatementForGetID;
	int preparedStatementForAddID;
	int preparedStatementForDeleteID;
	int preparedStatementForUpdateID;

}
