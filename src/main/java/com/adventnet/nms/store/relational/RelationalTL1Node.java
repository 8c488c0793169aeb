/*
 * Maps TL1Node objects to the TL1Node table, building read, insert, update and delete statements
 * keyed by name and owner name. Unlike the fixed TL1Interface mapping, the insert and update SQL
 * is generated from table metadata that each instance loads into meta during init. The values are
 * bound from the node's properties by setValuesForInsert and setValuesForUpdate with that same
 * metadata. Statement IDs are static and registered once, while meta is per instance, and every
 * statement is appended after the superclass's statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.tl1.TL1Node;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTL1Node extends RelationalNode
{
	static boolean initialized = false;
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	static int psIDForUpdate;

	/**
	 * Column metadata for the TL1Node table; it drives the generated SQL, the value binding and
	 * isColumnPresent, so init must run before any of them.
	 */
	MetaDataInfo meta = null;

	public void init(RelationalAPI r)
	{
		super.init(r);
		// meta is loaded before the static guard because it is an instance field: an instance made
		// after the IDs are registered still needs its own copy.
		if(meta == null)
			meta = RelationalUtil.getMetaData("TL1Node");

		if(initialized)
			return;
		
		psIDForGet = r.getPreparedStatementID("select * from TL1Node where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ))");
		
		// getInsertString and getUpdateString read meta, so the metadata load above has to come
		// first.
		psIDForAdd = r.getPreparedStatementID(getInsertString());
		
		psIDForUpdate = r.getPreparedStatementID(getUpdateString());

		psIDForDelete = r.getPreparedStatementID("delete from TL1Node where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ))");

		initialized = true;
	}

	/* Title - fillProperties
	   Input - (1) A DBInterface
			   (2) Properties
	   This method will fill the properties from the properties to the 
	   database interface.
	*/
	public boolean fillProperties(DBInterface dbi, Properties p)
	{
		TL1Node tlNode = (TL1Node)dbi;
		
		if(p == null || p.getProperty("name") == null)
			return false;
		
		tlNode.setName(p.getProperty("name"));
		tlNode.setOwnerName(p.getProperty("ownerName"));
		tlNode.setProperties(p);
		
		return true;
	}

	public Vector getStatementsForGet(String [] keys)
	{
		Vector v = super.getStatementsForGet(keys);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;

		try
		{
			// keys needs at least two entries: index 0 is bound as the name and index 1 as the
			// owner name.
			ps.setString(1, keys[0]);
			ps.setString(2, keys[1]);

			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting prepared statement for  TL1Node "+keys[0]+":"+ex);
		}
		return v;
	}

	public Vector getCustomStatements(DBInterface d, String [] keys)
	{
		return super.getCustomStatements(d, keys);
	}

	public void fillCustomProperties(DBInterface d, ResultSet rs, String key)
	{
		super.fillCustomProperties(d, rs, key);
	}

	public void fillCustomProperties(DBInterface d, ResultSet rs, PreparedStatement ps)
	{
		super.fillCustomProperties(d, rs, ps);
	}

	public void fillCustomProperties(DBInterface d, ResultSet rs, int psID)
	{
		super.fillCustomProperties(d, rs, psID);
	}

	public Vector getStatementsForAdd(DBInterface d)
	{
		TL1Node tlNode = (TL1Node)d;
		Vector v = super.getStatementsForAdd(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = pstw.getPreparedStatement();

		// When no prepared statement is available, only the superclass's statements go back and
		// this node's row is skipped.
		if(ps == null)
			return v;
		try
		{
			Properties p = tlNode.getProperties();
			setValuesForInsert(meta, ps, p);
			
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Node :"+ex);
			ex.printStackTrace();
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface d)
	{
		TL1Node tlNode = (TL1Node)d;
		Vector v = super.getStatementsForDelete(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;
		try
		{
			ps.setString(1,db2str(tlNode.getName()));
			ps.setString(2,db2str(tlNode.getOwnerName()));
			
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Node :"+ex);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface d)
	{
		TL1Node tlNode = (TL1Node)d;
		Vector v = super.getStatementsForUpdate(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;
		try
		{
			Properties p = tlNode.getProperties();
			// The same meta that shaped the UPDATE string is passed in to bind the values.
			setValuesForUpdate(meta, ps, p);
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Node :"+ex);
			ex.printStackTrace();
		}
		return v;
	}

	String getInsertString()
	{
		// Gives one placeholder per column; a three-column table yields VALUES (?,?,? ). The table
		// must have at least one column.
		int ncol = meta.getColumnNames().length;
		String strQuery = "INSERT INTO "+meta.getTableName()+" VALUES (";
		for(int i=0; i<ncol-1; i++)
			strQuery += "?,";
		strQuery += "? )";
		return strQuery;
	}
	
	String getUpdateString()
	{
		String [] key = meta.getPrimaryKeys();
		String [] cols = meta.getNonPrimaryKeys();
		
		String strQuery = "UPDATE  "+meta.getTableName()+" SET ";

		int len = cols.length;
		for(int i=0; i<len-1; i++)
		{
			strQuery = strQuery + RelationalUtil.getAlias(cols[i])+" = ?,";
		}
		// The last non-key column gets no trailing comma. There must be at least one non-key
		// column, and one key below, or the index becomes -1 and the array access throws.
		strQuery = strQuery + RelationalUtil.getAlias(cols[len-1]) + " = ?";
		strQuery += " WHERE (";
		
		// For non-key columns a, b and keys name, ownerName (each passed through getAlias), the
		// result is SET a = ?,b = ? WHERE (name = ? AND ownerName = ? ).
		for(int i=0; i < key.length -1; i++)
		{
			strQuery = strQuery + RelationalUtil.getAlias(key[i]) + " = ?"+" AND ";
		}
		strQuery = strQuery + RelationalUtil.getAlias(key[key.length-1]) + " = ?"+" )";
		
		return strQuery;
		
	}
	public boolean isColumnPresent(String name)
	{
		// Columns in the TL1Node metadata answer true here; any other name is left to the
		// superclass.
		if(meta != null && meta.containsColumn(name))
				return true;
		return super.isColumnPresent(name);
	}
	
}
