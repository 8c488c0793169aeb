/*
 * Maps WLSThreadData objects to rows of the AM_WLS_ThreadData table, and supports only inserts.
 * init loads the table metadata and registers one parameterised INSERT for the class.
 * getStatementsForAdd then fetches that statement by its id, binds the object's properties to it
 * and hands it back in a Vector. The get, update, delete and custom-statement methods return empty
 * Vectors, and the fillCustomProperties hooks do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSThreadData extends RelationalObject {

    /**
     * Static, so the INSERT is registered once per class, and every later instance reuses the same
     * statement id.
     */
    static boolean initialized = false;
    static int psIDForAdd;
    /**
     * Holds the same metadata as the inherited metaData field. getInsertString and
     * setValuesForInsert read it, so init must set it before building the insert string.
     */
    private MetaDataInfo metaDataInfo = null;

    public void init(RelationalAPI relapi) {
	super.init(relapi);
	metaData = RelationalUtil.getMetaData("AM_WLS_ThreadData");
	metaDataInfo = RelationalUtil.getMetaData("AM_WLS_ThreadData");
	if(initialized == false){
	    String prepareSqlStringForAdd = getInsertString();
	    // The returned id is the only handle kept; getStatementsForAdd passes it back to relapi to
	    // get a prepared statement.
	    psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	    initialized = true;
	}
    }
  
    public boolean fillProperties(DBInterface dbObj, Properties p){
	WLSThreadData obj = (WLSThreadData)dbObj;
	// Rejects properties that lack resourceName or componentName; otherwise they are set on the
	// given object.
	if((p == null) || (p.getProperty("resourceName") == null) || (p.getProperty("componentName") == null)) {
	    return false;
	} else {
	    obj.setProperties(p);
	}
	return true;	
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt) {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name) {

    }

    /**
     * Empty Vectors mean this mapper adds no custom or select statements of its own.
     */
    public Vector getCustomStatements(DBInterface dbObj, String[] conds) {
	Vector v = new Vector ();
	return v;
    }

    public Vector getStatementsForGet(String[] conds) {
	Vector v = new Vector();
	return v;
    }

    /**
     * Returns a Vector holding the bound statement wrapper, or an empty Vector if no
     * PreparedStatement is available or binding fails.
     */
    public Vector getStatementsForAdd(DBInterface dbObj) {

	WLSThreadData obj = (WLSThreadData)dbObj;
	Vector v = new Vector();
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if(preparedStatementForAdd != null) {
	    Properties p = obj.getProperties();
	    // componentName and type are removed from the Properties returned by getProperties before
	    // binding, so setValuesForInsert never sees them.
	    p.remove("componentName");
	    p.remove("type");

	    try {
		setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
		v.addElement(ps);
	    } catch (SQLException sqle) {
		System.err.println("Exception setting preparedStatement for WLSJDBCData :"+sqle);
		sqle.printStackTrace();
	    }   
	}
	return v;
    }
    public Vector getStatementsForDelete(DBInterface dbObj) {
	Vector v = new Vector();
	return v;
    }
    public Vector getStatementsForUpdate(DBInterface dbObj) {
	Vector v = new Vector();
	return v;
    }
    /**
     * Builds one placeholder per metadata column with no column list, so values bind by position.
     * For 3 columns the loop adds "?," twice, and the tail gives "INSERT INTO <table> VALUES
     * (?,?,? )".
     */
    String getInsertString() {
	int numOfCols = metaDataInfo.getColumnNames().length;
	String insertString="INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
	for (int i = 0; i < numOfCols-1; i++) {
	    insertString += "?,";
	}
	insertString += "? )";
	return insertString;
    }
}
