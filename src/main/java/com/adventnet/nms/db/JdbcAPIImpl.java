package com.adventnet.nms.db;

import com.adventnet.nms.db.util.RelationalInterfaceImpl;

import java.util.Vector;

/**
 * JdbcAPI of the server: answers as the server's own query builders do (RelationalInterfaceImpl).
 * getAPI gives the one instance of the server's JVM.
 */
public class JdbcAPIImpl implements JdbcAPI
{
	/**
	 * Implements JdbcAPI without extending UnicastRemoteObject, so callers in the same JVM use it
	 * directly.
	 */
	private static JdbcAPIImpl api = null;
	/**
	 * Each instance has its own RelationalInterfaceImpl; getAPI keeps that to one.
	 */
	private RelationalInterfaceImpl rel = new RelationalInterfaceImpl();

	public static synchronized JdbcAPI getAPI()
	{
		if(api == null)
			api = new JdbcAPIImpl();
		return api;
	}

	/**
	 * Declares no RemoteException, so local callers need no catch.
	 */
	public String getAlias(String columnName)
	{
		return rel.getAlias(columnName);
	}

	public String getAntiAlias(String alias)
	{
		return rel.getAntiAlias(alias);
	}

	public Vector getTablesBelongingToModule(String moduleName)
	{
		return rel.getTablesBelongingToModule(moduleName);
	}

	public String getTableNameForClass(String className)
	{
		return rel.getTableNameForClass(className);
	}

	public Vector getColumnNamesOfTable(String tableName)
	{
		return rel.getColumnNamesOfTable(tableName);
	}

	public Vector getNumericColumnsOfTable(String tableName)
	{
		return rel.getNumericColumnsOfTable(tableName);
	}

	public Vector getPrimaryKeysOfTable(String tableName)
	{
		return rel.getPrimaryKeysOfTable(tableName);
	}
}
