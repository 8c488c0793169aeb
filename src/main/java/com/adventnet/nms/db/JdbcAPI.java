package com.adventnet.nms.db;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The server's relational mapping, for the front ends' query builders (SQLUtility,
 * RelationalIfcImpl): module tables, their columns and keys, and the column aliases.
 */
public interface JdbcAPI extends Remote
{
	/**
	 * When these two calls fail remotely, RelationalIfcImpl falls back to the name it was given.
	 */
	public String getAlias(String columnName) throws RemoteException;

	public String getAntiAlias(String alias) throws RemoteException;

	/**
	 * The Vectors cross RMI, so their elements must be serializable.
	 */
	public Vector getTablesBelongingToModule(String moduleName) throws RemoteException;

	public String getTableNameForClass(String className) throws RemoteException;

	public Vector getColumnNamesOfTable(String tableName) throws RemoteException;

	public Vector getNumericColumnsOfTable(String tableName) throws RemoteException;

	public Vector getPrimaryKeysOfTable(String tableName) throws RemoteException;
}
