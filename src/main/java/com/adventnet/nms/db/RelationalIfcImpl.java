package com.adventnet.nms.db;

import com.adventnet.nms.db.util.RelationalInterface;
import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * RelationalInterface of a front end: asks the server's JdbcAPI. A failed call is logged and
 * answers null.
 */
public class RelationalIfcImpl implements RelationalInterface
{
	private JdbcAPI jdbcAPI;

	public RelationalIfcImpl(JdbcAPI jdbcAPI)
	{
		this.jdbcAPI = jdbcAPI;
	}

	/**
	 * Every failure is logged with the same message; the exception tells which call it was.
	 */
	private void fail(RemoteException e)
	{
		NmsLogMgr.MISCERR.fail("JdbcAPI call failed", e);
	}

	public String getTableNameForClass(String className)
	{
		// Table and column lookups answer null on failure, so callers must check for it.
		try { return jdbcAPI.getTableNameForClass(className); } catch(RemoteException e) { fail(e); return null; }
	}

	public Vector getTablesBelongingToModule(String moduleName)
	{
		try { return jdbcAPI.getTablesBelongingToModule(moduleName); } catch(RemoteException e) { fail(e); return null; }
	}

	public Vector getColumnNamesOfTable(String tableName)
	{
		try { return jdbcAPI.getColumnNamesOfTable(tableName); } catch(RemoteException e) { fail(e); return null; }
	}

	public Vector getNumericColumnsOfTable(String tableName)
	{
		try { return jdbcAPI.getNumericColumnsOfTable(tableName); } catch(RemoteException e) { fail(e); return null; }
	}

	public Vector getPrimaryKeysOfTable(String tableName)
	{
		try { return jdbcAPI.getPrimaryKeysOfTable(tableName); } catch(RemoteException e) { fail(e); return null; }
	}

	public String getAlias(String columnName)
	{
		// Alias lookups fall back to the input instead, so a failed call passes the name through
		// unchanged.
		try { return jdbcAPI.getAlias(columnName); } catch(RemoteException e) { fail(e); return columnName; }
	}

	public String getAntiAlias(String alias)
	{
		try { return jdbcAPI.getAntiAlias(alias); } catch(RemoteException e) { fail(e); return alias; }
	}
}
