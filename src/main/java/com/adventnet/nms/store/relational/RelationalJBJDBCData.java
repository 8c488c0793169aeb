/*
 * Writes JDBCDetails objects into the AM_JB_JDBCData table through one INSERT statement, with one
 * placeholder per metadata column. init must run before getStatementsForAdd: it loads this
 * instance's metadata, and on the first call only it registers the INSERT with the RelationalAPI
 * and keeps the id in a static field. An add binds the object's properties without componentName
 * and type. The get, delete, update and custom hooks produce nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RelationalJBJDBCData extends RelationalObject
{
    /**
     * Shared by all instances, so the INSERT is registered once and later instances reuse
     * psIDForAdd.
     */
    static boolean initialized = false;
    static int psIDForAdd;

	private MetaDataInfo metaDataInfo = null;

    public void init(RelationalAPI relapi)
    {
		super.init(relapi);

		metaData = RelationalUtil.getMetaData("AM_JB_JDBCData");
		// Assigned before the initialized check because getInsertString and every later insert
		// read this instance's metadata.
		metaDataInfo = RelationalUtil.getMetaData("AM_JB_JDBCData");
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
		JDBCDetails obj = (JDBCDetails)dbObj;
		// A missing resourceName or componentName rejects the row; otherwise the properties are
		// set on the given object.
		if( p == null || p.getProperty("resourceName") == null || p.getProperty("componentName") == null){
			return false;
		}
		obj.setProperties(p);
		return true;
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int psIDforCustomProperties)
    {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
    {

    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String dbName)
    {

    }

    public Vector getStatementsForGet(String[] dbParams)
	{
		Vector v = new Vector();
		return v;
    }

    public Vector getCustomStatements(DBInterface dbObj, String[] dbParams)
	{
		return new Vector();
    }

    public Vector getStatementsForAdd(DBInterface dbObj)
	{
		JDBCDetails obj = (JDBCDetails)dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		// Without an underlying statement an empty Vector is returned and no insert runs.
		if (preparedStatementForAdd == null) {
			return v;
		}

		// now insert values into the prepared statement
		Properties p = obj.getProperties();
		p.remove("componentName");
		p.remove("type");
		// Each value is stored under an upper-cased key and, after putAll, under its original key
		// as well, so a lookup by either spelling finds it; for example, resourceName is present
		// both as RESOURCENAME and as resourceName.
		Properties allcapsKeys = new Properties();
		Enumeration en = p.propertyNames();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			allcapsKeys.setProperty(key.toUpperCase(), p.getProperty(key));
		}
		allcapsKeys.putAll(p);
		try {
			setValuesForInsert(metaDataInfo,preparedStatementForAdd, allcapsKeys);
			v.addElement(ps);
		} catch (Exception sqle) {
		System.out.println("The property value is " + p);
			sqle.printStackTrace();
		}

		return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj)
	{
		Vector v = new Vector();
		return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		Vector v = new Vector();
		return v;
    }

	String getInsertString()
	{
		// The loop adds numOfCols-1 copies of "?," and the final "? )" closes the list, so three
		// columns give INSERT INTO <table> VALUES (?,?,? ).
		int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
		for(int i=0;i<numOfCols-1;i++) {
			insertString = insertString+ "?,";
		}
		insertString = insertString+ "? )";
		return insertString;
	}
}
