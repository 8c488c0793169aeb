/*
 * Builds the JDBC statements that read, insert, update and delete rows of the TL1Interface table
 * for one interface, keyed by its name and owner name. init registers the four SQL strings with
 * the RelationalAPI and keeps the returned IDs in static fields that all instances share. Each
 * getStatementsFor method then fetches the wrapper for its ID, binds values, and appends it after
 * the statements the superclass returned. fillProperties copies a loaded property set back onto
 * the TL1Interface object.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.tl1.TL1Interface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTL1Interface extends RelationalIpAddress
{
	/**
	 * Static guard: the first instance to call init registers the statement IDs for every later
	 * instance.
	 */
	static boolean initialized = false;
	
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	static int psIDForUpdate;

	public void init(RelationalAPI r)
	{
		// super.init runs on every call, before the guard, so the parent is set up even when this
		// class's IDs already exist.
		super.init(r);
		if(initialized)
			return;

		psIDForGet = r.getPreparedStatementID("select * from TL1Interface where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ))");
		
		// No column list is given, so the seven values must follow the table's column order:
		// statpollCommand, connectionHandler, dictionary, sessionId, tl1port, name, ownerName.
		psIDForAdd = r.getPreparedStatementID("insert into TL1Interface values (  ?, ?, ?, ?, ?, ?, ? )");
		
		// Parameters 1 to 5 set the columns, and 6 and 7 are the name and owner name in the WHERE
		// clause, matching the binding order in getStatementsForUpdate.
		psIDForUpdate = r.getPreparedStatementID("update TL1Interface set "+RelationalUtil.getAlias("statpollCommand")+" = "+"?,"+RelationalUtil.getAlias("connectionHandler")+" = "+"?,"+RelationalUtil.getAlias("dictionary")+" = "+"?,"+RelationalUtil.getAlias("sessionId")+" = "+"?,"+ RelationalUtil.getAlias("tl1port")+" = "+"? where ( ( "+RelationalUtil.getAlias("name")+" = ? )"+" AND "+"( "+RelationalUtil.getAlias("ownerName")+" = ? ))");

		psIDForDelete = r.getPreparedStatementID("delete from TL1Interface where ( ( "+RelationalUtil.getAlias("name")+" = ? ) AND ( "+RelationalUtil.getAlias("ownerName")+" = ? ))");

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
		TL1Interface tlIf = (TL1Interface)dbi;
		
		// Without a name no row can be identified, so false is returned; ownerName is not checked
		// and may be set to null.
		if(p == null || p.getProperty("name") == null)
			return false;
		
		tlIf.setName(p.getProperty("name"));
		tlIf.setOwnerName(p.getProperty("ownerName"));
		tlIf.setProperties(p);
		
		return true;
	}

	public Vector getStatementsForGet(String [] keys)
	{
		Vector v = super.getStatementsForGet(keys);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement ps = pstw.getPreparedStatement();

		// With no prepared statement, only the superclass's statements are returned and the
		// TL1Interface row is left out.
		if(ps == null)
			return v;

		try
		{
			// keys needs at least two entries: index 0 is the name and index 1 the owner name.
			ps.setString(1, keys[0]);
			ps.setString(2, keys[1]);
			
			// The wrapper is added only after both parameters bind; a SQLException only gets
			// logged.
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting prepared statement for  TL1Interface "+keys[0]+":"+ex);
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
		TL1Interface tlIf = (TL1Interface)d;
		Vector v = super.getStatementsForAdd(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;
		try
		{
			Properties p = tlIf.getProperties();

			ps.setString(1,db2str(p.getProperty("statpollCommand")));
			ps.setString(2,db2str(p.getProperty("connectionHandler")));
			ps.setString(3,db2str(p.getProperty("dictionary")));
			ps.setString(4,db2str(p.getProperty("sessionId")));
			// If tl1port is absent or not numeric, Integer.parseInt throws NumberFormatException,
			// which this catch does not handle and which leaves the method.
			ps.setInt(5,Integer.parseInt(p.getProperty("tl1port")));
			ps.setString(6,db2str(p.getProperty("name")));
			ps.setString(7,db2str(p.getProperty("ownerName")));
			
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Interface :"+ex);
			ex.printStackTrace();
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface d)
	{
		TL1Interface tlIf = (TL1Interface)d;
		Vector v = super.getStatementsForDelete(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;
		try
		{
			// Delete keys come from the object's own name and owner name, not from its property
			// set as in add and update.
			ps.setString(1,db2str(tlIf.getName()));
			ps.setString(2,db2str(tlIf.getOwnerName()));
			
			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Interface :"+ex);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface d)
	{
		TL1Interface tlIf = (TL1Interface)d;
		Vector v = super.getStatementsForUpdate(d);
		PreparedStatementWrapper pstw = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement ps = pstw.getPreparedStatement();

		if(ps == null)
			return v;
		try
		{
			Properties p = tlIf.getProperties();
			
			ps.setString(1,db2str(p.getProperty("statpollCommand")));
			ps.setString(2,db2str(p.getProperty("connectionHandler")));
			ps.setString(3,db2str(p.getProperty("dictionary")));
			ps.setString(4,db2str(p.getProperty("sessionId")));
			ps.setInt(5,Integer.parseInt(p.getProperty("tl1port")));
			ps.setString(6,db2str(p.getProperty("name")));
			ps.setString(7,db2str(p.getProperty("ownerName")));

			v.addElement(pstw);
		}
		catch(SQLException ex)
		{
			System.err.println("Exception setting preparedStatement for  TL1Interface :"+ex);
			ex.printStackTrace();
		}
		return v;
	}



}
