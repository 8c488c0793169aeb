/*
 * Maps NetworkInventory objects to rows of the NetworkInventory table, where each row is
 * identified by its name column. init registers four parameterized SQL statements (select, insert,
 * update, delete) with the RelationalAPI once per class and keeps their IDs in static fields. Each
 * getStatementsFor* method fetches its statement by ID, binds values taken from the object's
 * Properties or from the key array, and returns it in a Vector. That Vector is empty when the
 * fetched statement is null or binding fails. init must run before the statement methods, since
 * the static IDs hold 0 until it assigns them.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.provisioning.ProvLogger;
import com.adventnet.nms.provisioning.inventorydb.NetworkInventory;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

public class RelationalNetworkInventory extends RelationalObject
{
	/**
	 * Shared by every instance and set only after all four statement IDs are assigned, so later
	 * init calls skip the registration.
	 */
	static boolean initialized = false;

	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	static int psIDForUpdate;

	public RelationalNetworkInventory() { }

	public void init(RelationalAPI rapi)
	{
		super.init(rapi);

		// super.init has already run, so each instance still gets its own base setup even when the
		// queries are already registered.
		if(initialized)
		{
			return;
		}

		//General device properties
		String query = "select * from NetworkInventory where ( ( "+RelationalUtil.getAlias("name")+" = ? )"+")";
		// The single placeholder is the name column, bound from keys[0] by getStatementsForGet.
		psIDForGet = rapi.getPreparedStatementID(query);

		{

		// No column list is given, so the twelve values bound in getStatementsForAdd must follow
		// the table's own column order, with name as the eighth value.
		query = "insert into NetworkInventory values (  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		psIDForAdd = rapi.getPreparedStatementID(query);

		// Eleven columns are set and name appears only in the WHERE clause, so name is parameter
		// 12; it selects the row rather than being written.
		query = "update NetworkInventory set " + RelationalUtil.getAlias("lastModifiedTime") + " = ?," + RelationalUtil.getAlias("model") + " = ?," + RelationalUtil.getAlias("type") + " = ?," + RelationalUtil.getAlias("contact") + " = ?," +RelationalUtil.getAlias("classname")+" = ?,"+RelationalUtil.getAlias("managedObjectName")+" = ?,"+RelationalUtil.getAlias("operationalStatus")+" = ?,"+RelationalUtil.getAlias("location")+" = ?,"+RelationalUtil.getAlias("adminStatus")+" = ?,"+RelationalUtil.getAlias("vendor")+" = ?,"+RelationalUtil.getAlias("description")+" = ?"                           			+ " where ( "+"( "+RelationalUtil.getAlias("name")+" = ? ) " + ")";
		psIDForUpdate = rapi.getPreparedStatementID(query);

		query = "delete from NetworkInventory where ( ( "+RelationalUtil.getAlias("name")+" = ? ) "+")";
		psIDForDelete = rapi.getPreparedStatementID(query);

		}

		// Set last, so an exception during registration leaves the flag false.
		initialized = true;
	}

	/**
	 * Returns false and leaves the object unchanged when props is null or has no name; otherwise
	 * it sets the name and then stores the whole property set.
	 */
	public boolean fillProperties(DBInterface thisobject, Properties props) 
	{
		NetworkInventory dbo = (NetworkInventory) thisobject;
		if(props != null && props.getProperty("name") != null)
		{
			dbo.setName(props.getProperty("name"));
			dbo.setProperties(props);
			return true;
		}

		return false;
	}

	/**
	 * keys[0] is the name; an empty array throws ArrayIndexOutOfBoundsException before anything is
	 * bound.
	 */
	public Vector getStatementsForGet(String keys[])
	{
		Vector statements = new Vector();
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = pswrap.getPreparedStatement();
		if(ps != null)
		{
			try
			{
				ps.setString(1,keys[0]);

				statements.addElement(pswrap);
			}
			catch( SQLException sqle )
			{
				// Some drivers give no message, so toString is used as a fallback to keep the log
				// line meaningful.
				String desc =  sqle.getMessage() != null ? sqle.getMessage() : sqle.toString();
				String message = MessageFormat.format(NmsUtil.GetString("Exception while getting prepared statement for NetworkInventory {0}: {1}"), new Object[]{keys[0],desc});
				ProvLogger.PROVERR.log(message,1);
			}
		}

		return statements;
	}

	/**
	 * Returns null, not an empty Vector, so this type supplies no extra statements.
	 */
	public Vector getCustomStatements(DBInterface thisobject, String keys[])
	{
		return null;
	}

	/**
	 * These overloads do nothing because this type has no custom statements whose results need
	 * reading.
	 */
	public void fillCustomProperties(DBInterface thisobject, ResultSet resultset, String keys)
	{
	}

	public void fillCustomProperties(DBInterface thisobject, ResultSet resultset, PreparedStatement pstatement)
	{
	}

	public void fillCustomProperties(DBInterface thisobject, ResultSet resultset, int appIDForReading)
	{
	}

	public Vector getStatementsForAdd(DBInterface thisobject)
	{
		NetworkInventory dbo = (NetworkInventory) thisobject;
		Vector statements = new Vector();
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			Properties props = dbo.getProperties();
			try
			{       
				//lastModifiedTime model type contact classname managedObjectName operationalStatus name location adminStatus vendor description
				ps.setString(1,db2str(props.getProperty("lastModifiedTime")));
				ps.setString(2,db2str(props.getProperty("model")));
				ps.setString(3,db2str(props.getProperty("type")));
				ps.setString(4,db2str(props.getProperty("contact")));
				ps.setString(5,db2str(props.getProperty("classname")));
				ps.setString(6,db2str(props.getProperty("managedObjectName")));
				ps.setString(7,db2str(props.getProperty("operationalStatus")));
				ps.setString(8,db2str(props.getProperty("name")));
				ps.setString(9,db2str(props.getProperty("location")));
				ps.setString(10,db2str(props.getProperty("adminStatus")));
				ps.setString(11,db2str(props.getProperty("vendor")));
				ps.setString(12,db2str(props.getProperty("description")));
				// Added only after all twelve values are bound; an SQLException leaves the
				// returned Vector empty.
				statements.addElement(pswrap);
			}
			catch( SQLException sqle )
			{
				String desc =  sqle.getMessage() != null ? sqle.getMessage() : sqle.toString();
				String message = MessageFormat.format(NmsUtil.GetString("Exception while getting prepared statement for NetworkInventory: {0}"), new Object[]{desc});
				ProvLogger.PROVERR.log(message,1);
			}
		}

		return statements;
	}

	public Vector getStatementsForDelete(DBInterface thisobject)
	{
		NetworkInventory dbo = (NetworkInventory) thisobject;
		Vector statements = new Vector();
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			try
			{       
				dbo.getProperties();
				// The key comes from getName rather than the name property, unlike add and update.
				ps.setString(1,db2str(dbo.getName()));
				statements.addElement(pswrap);
			}
			catch( SQLException sqle )
			{
				String desc =  sqle.getMessage() != null ? sqle.getMessage() : sqle.toString();
				String message = MessageFormat.format(NmsUtil.GetString("Exception while getting prepared statement for NetworkInventory: {0}"), new Object[]{desc});
				ProvLogger.PROVERR.log(message,1);
			}
		}

		return statements;
	}

	public Vector getStatementsForUpdate(DBInterface thisobject)
	{
		NetworkInventory dbo = (NetworkInventory) thisobject;
		Vector statements = new Vector();
		PreparedStatementWrapper pswrap = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = pswrap.getPreparedStatement();

		if(ps != null)
		{
			Properties props = dbo.getProperties();
			try
			{       
				//lastModifiedTime model type contact classname managedObjectName operationalStatus location adminStatus vendor description, then name for the where clause
				ps.setString(1,db2str(props.getProperty("lastModifiedTime")));
				ps.setString(2,db2str(props.getProperty("model")));
				ps.setString(3,db2str(props.getProperty("type")));
				ps.setString(4,db2str(props.getProperty("contact")));
				ps.setString(5,db2str(props.getProperty("classname")));
				ps.setString(6,db2str(props.getProperty("managedObjectName")));
				ps.setString(7,db2str(props.getProperty("operationalStatus")));
				ps.setString(8,db2str(props.getProperty("location")));
				ps.setString(9,db2str(props.getProperty("adminStatus")));
				ps.setString(10,db2str(props.getProperty("vendor")));
				ps.setString(11,db2str(props.getProperty("description")));
				// Bound last because it fills the WHERE placeholder that follows the eleven SET
				// values.
				ps.setString(12,db2str(props.getProperty("name")));

				statements.addElement(pswrap);
			}
			catch( SQLException sqle )
			{
				String desc =  sqle.getMessage() != null ? sqle.getMessage() : sqle.toString();
				String message = MessageFormat.format(NmsUtil.GetString("Exception while getting prepared statement for NetworkInventory: {0}"), new Object[]{desc});
				ProvLogger.PROVERR.log(message,1);
			}
		}

		return statements;
	}
}
