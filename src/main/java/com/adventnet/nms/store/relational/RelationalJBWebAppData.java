/*
 * Writes JBWebAppData objects into the AM_JB_WebAppData table with one INSERT, which is registered
 * once through the RelationalAPI. init reloads this instance's metadata on every call but builds
 * the statement only on the first, so init must run before getStatementsForAdd. An add binds the
 * object's properties without componentName and type. The other statement builders return empty
 * Vectors and the custom fillers do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalJBWebAppData extends RelationalObject
{
    /**
     * Static, so every instance shares one registered INSERT id.
     */
    static boolean initialized = false;
    static int psIDForAdd;
	private MetaDataInfo metaDataInfo = null;

    public void init(RelationalAPI relapi)
    {
		super.init(relapi);

		metaData = RelationalUtil.getMetaData("AM_JB_WebAppData");
		// Set ahead of the initialized check because getInsertString and each add's
		// setValuesForInsert read it.
		metaDataInfo = RelationalUtil.getMetaData("AM_JB_WebAppData");
		if (initialized){
			return;
		}

		// preparing the prepared statement for AddPreparedStatement
		String prepareSqlStringForAdd = getInsertString();
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }

    public boolean fillProperties(DBInterface dbObj, Properties p)
    {
		JBWebAppData obj = (JBWebAppData)dbObj;
		// Rejects null properties or ones lacking resourceName or componentName; otherwise the
		// properties are set on the given object.
		if( p == null || p.getProperty("resourceName") == null || p.getProperty("componentName") == null){
			return false;
		}
		obj.setProperties(p);
		return true;
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int psID)
    {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String dbName)
    {

    }

    public Vector getStatementsForGet(String[] dbParams) //to get
	{
		Vector v = new Vector();
		return v;
    }

    public Vector getCustomStatements(DBInterface dbObj, String[] dbParams)
	{
		return new Vector();
    }

    public Vector getStatementsForAdd(DBInterface dbObj)//to add
	{
		JBWebAppData obj = (JBWebAppData)dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		// An absent underlying statement yields an empty Vector, so no row is written.
		if (preparedStatementForAdd == null) {
			return v;
		}

		// now insert values into the prepared statement
		Properties p = obj.getProperties();
		p.remove("componentName");
		p.remove("type");

		try {
			// Keys are passed as stored, without the upper-case copies made for JDBC data.
			setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);
			v.addElement(ps);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj)//to delete
	{
		Vector v = new Vector();
		return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj) //to update
	{
		Vector v = new Vector();
		return v;
    }

	String getInsertString()
	{
		// Writes numOfCols-1 copies of "?," and then a closing "? )", so four columns give INSERT
		// INTO <table> VALUES (?,?,?,? ).
		int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
		for(int i=0;i<numOfCols-1;i++) {
			insertString = insertString+ "?,";
		}
		insertString = insertString+ "? )";
		return insertString;
	}
}
