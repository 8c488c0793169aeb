package com.adventnet.nms.db.util;

import java.util.Vector;

/**
 * What SQLQueryGenerator needs to know of the relational mapping: the table of each class, the
 * tables of a module, their columns and keys, and the column aliases. The back end answers from
 * RelationalUtil (RelationalInterfaceImpl); a front end may answer through the server.
 */
public interface RelationalInterface
{
	public String getTableNameForClass(String className);

	public Vector getTablesBelongingToModule(String moduleName);

	public Vector getColumnNamesOfTable(String tableName);

	/**
	 * These columns go to RelationalUtil.getCriterion as numeric.
	 */
	public Vector getNumericColumnsOfTable(String tableName);

	public Vector getPrimaryKeysOfTable(String tableName);

	/**
	 * Maps a property name to its column name; getAntiAlias maps a column name back.
	 */
	public String getAlias(String columnName);

	public String getAntiAlias(String alias);
}
