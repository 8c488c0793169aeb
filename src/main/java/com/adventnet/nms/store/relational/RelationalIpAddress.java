/*
 * Maps IpAddress topology objects to relational storage by building parameterised SQL once per
 * class and binding an object's values into it on each request. init registers select, insert,
 * update and delete statements with the RelationalAPI and keeps only their ids in static fields,
 * so it must run before any getStatementsFor method. Add, delete and update first take the parent
 * class's statement list and then append the IpAddress statement. Get instead builds its own
 * single three-table join.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalIpAddress extends RelationalTopoObject
{
	/**
	 * Shared by all instances so the SQL is registered only once, while init still calls
	 * super.init on every call.
	 */
	static boolean initialized=false;
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForUpdate;
	static int psIDForDelete;
	public RelationalIpAddress(){}
	/*
	 * Initialize all the statments that are common across all objects
	 */
	public void init(RelationalAPI ra)
	{
		// Runs before the initialized check so the parent class registers its own statements even
		// when this class already has.
		super.init(ra); // init from parent class too 
		if (initialized) return;
		String query = "";
		// Joins the three tables only through matching name and ownerName pairs, so one bound key
		// pair selects the base, topology and IpAddress columns of one object.
		query += "select " + "* from ManagedObject," ;
		query += "TopoObject," ;
		query += "IpAddress  where (";
		query += " ManagedObject."+ RelationalUtil.getAlias("name")+" = ? ";
		query += " AND";
		query += " ManagedObject."+ RelationalUtil.getAlias("ownerName")+" = ? ";
		query += " AND";
		query += " TopoObject."+ RelationalUtil.getAlias("name")+" = ? ";
		query += " AND";
		query += " TopoObject."+ RelationalUtil.getAlias("ownerName")+" = ? ";
		query += " AND";
		query += " IpAddress."+ RelationalUtil.getAlias("name")+" = ? ";
		query += " AND";
		query += " IpAddress."+ RelationalUtil.getAlias("ownerName")+" = ? ";
		query += ")";
		psIDForGet = ra.getPreparedStatementID(query);
		// The insert has no column list, so its four values are matched by position to the table's
		// column order: name, parentNode, parentNet, ownerName.
		psIDForAdd = ra.getPreparedStatementID("insert into IpAddress  "+"values (?,?,?,?)");
		query = "";
		query += "update IpAddress set ";
		query += RelationalUtil.getAlias("parentNode") + " = ?,";
		query += RelationalUtil.getAlias("parentNet") + "  = ?";
		query += " where ";
		query += "(" + RelationalUtil.getAlias("name") + " = ?";
		query += " AND ";
		query += RelationalUtil.getAlias("ownerName") + " = ? )";
		psIDForUpdate = ra.getPreparedStatementID(query);
		query = "delete from IpAddress  where (";
		query += RelationalUtil.getAlias("name") + " = ? ";
		query += " AND ";
		query += RelationalUtil.getAlias("ownerName") + " = ? )";
		psIDForDelete = ra.getPreparedStatementID(query);
		// Set last, after every id is stored, so a later init skips this block.
		initialized = true;
	}

	/**
	 * Needs at least two keys: keys[0] is the name and keys[1] the owner name. Does not call
	 * super, because the join already covers the parent tables. The result is empty if the
	 * statement is null or binding fails.
	 */
	public Vector getStatementsForGet(String[] keys)
	{
		Vector vector = new Vector();
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if (ps != null) 
		{
			try
			{
				// Each table's pair of placeholders gets the same key pair, so parameters 1, 3 and
				// 5 take the name and 2, 4 and 6 take the owner.
				ps.setString(1,keys[0]); // name
				ps.setString(2,keys[1]); // ownername
				ps.setString(3,keys[0]); // name
				ps.setString(4,keys[1]); // ownername
				ps.setString(5,keys[0]); // name
				ps.setString(6,keys[1]); // ownername
				vector.addElement(psWrap);
			}
			catch (SQLException e)
			{ 
				// The wrapper is added only after every bind succeeds, so a failure returns an
				// empty vector rather than a half-bound statement.
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress ")+keys[0],e);
			}
		}
		return vector;
	}

	public boolean fillProperties(DBInterface dbi, Properties prop)
	{
		IpAddress obj = (IpAddress)dbi;
		// A property set without "name" is rejected with false and leaves the object unchanged.
		if (prop == null || prop.getProperty ("name") == null)
		{
			return false; 
		}
		obj.setName(prop.getProperty ("name"));
		obj.setProperties(prop);
		return true;

	}
	public void fillCustomProperties(DBInterface dbi,ResultSet rs,String key)
	{
		// The cast throws ClassCastException for a non-IpAddress object before the parent does any
		// work.
		IpAddress rObj = (IpAddress)dbi;
		super.fillCustomProperties(dbi,rs,key);
	}
	public void fillCustomProperties(DBInterface dbi,ResultSet rs,PreparedStatement statement)
	{
		IpAddress rObj = (IpAddress)dbi;
		super.fillCustomProperties(dbi,rs,statement);
	}
	public void fillCustomProperties(DBInterface dbi,ResultSet rs,int index)
	{
		IpAddress rObj = (IpAddress)dbi;
		super.fillCustomProperties(dbi,rs,index);
	}
	
	public Vector getCustomStatements(DBInterface dbi, String[] keys)
	{
		IpAddress obj = (IpAddress)dbi;
		return super.getCustomStatements(dbi,keys);
	}

	public Vector getStatementsForAdd(DBInterface dbi)
	{
		IpAddress rObj = (IpAddress)dbi;
		// The parent's statements come first, so the IpAddress insert is the last one in the list.
		Vector vector = super.getStatementsForAdd(dbi); 
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if (ps != null) 
		{
			Properties prop = rObj.getProperties();
			try
			{ 
				ps.setString(1,db2str(prop.getProperty("name"))); // name
				ps.setString(2,db2str(prop.getProperty("parentNode"))); // set parentNode here
				ps.setString(3,db2str(prop.getProperty("parentNet"))); // set parentNet here
                    		ps.setString(4,db2str(prop.getProperty("ownerName"))); // owner name
				vector.addElement(psWrap);
			}
			catch (SQLException e)
			{ 
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:")+e,e);
			}
		}
		return vector;
	}
	public Vector getStatementsForDelete(DBInterface dbi)
	{
		// The name and owner are read from the object's getters rather than from its Properties,
		// unlike add and update.
		ManagedObject rObj = (IpAddress)dbi;
		Vector vector = super.getStatementsForDelete(dbi); // return default statements for topo object
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if (ps != null) 
		{
			try
			{ 
				ps.setString(1,db2str(rObj.getName())); 	// name
				ps.setString(2,db2str(rObj.getOwnerName())); // owner name
				vector.addElement(psWrap);
			}
			catch (SQLException e)
			{ 
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:"),e);
			}
		}
		return vector;
	}
	public Vector getStatementsForUpdate(DBInterface dbi)
	{
        IpAddress rObj = (IpAddress)dbi;
		Vector vector = super.getStatementsForUpdate(dbi); // return default statements for topo object
		PreparedStatementWrapper psWrap = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = psWrap.getPreparedStatement();
		if (ps != null) 
		{
			Properties prop = rObj.getProperties();
			try
			{ 
				// The bind order follows the SQL: the two SET columns come first, then the name
				// and owner of the WHERE clause.
				ps.setString(1,db2str(prop.getProperty ("parentNode"))); // set parentNode here
				ps.setString(2,db2str(prop.getProperty ("parentNet"))); // set parentNet here
                ps.setString(3,db2str(prop.getProperty("name"))); 	// name
				ps.setString(4,db2str(prop.getProperty("ownerName"))); // owner name
				vector.addElement(psWrap);
			}
			catch (SQLException e)
			{ 
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:")+e,e);
			}
		}
		return vector;
	}
}
