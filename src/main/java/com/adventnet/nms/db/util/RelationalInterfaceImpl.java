package com.adventnet.nms.db.util;

import com.adventnet.nms.store.relational.MetaDataInfo;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.sql.Types;
import java.util.Vector;

/**
 * RelationalInterface of the back end: answers from the mapping that RelationalUtil read from
 * relationalclasses.conf, DatabaseSchema.conf and DatabaseAliases.conf. The columns and keys of a
 * table come from the database's own metadata (RelationalUtil.getMetaData) when it was read for
 * that table, else from the create statement in DatabaseSchema.conf.
 */
public class RelationalInterfaceImpl implements RelationalInterface
{
	public String getTableNameForClass(String className)
	{
		return RelationalUtil.getTableNameForClass(className);
	}

	public Vector getTablesBelongingToModule(String moduleName)
	{
		return RelationalUtil.getTablesBelongingToModule(moduleName);
	}

	/** The names as columns: the metadata holds a table's columns by their property names (message for MMESSAGE). */
	private static Vector toVector(String[] names)
	{
		Vector v = new Vector();
		// A null array gives an empty vector.
		for(int i = 0; names != null && i < names.length; i++)
			v.addElement(RelationalUtil.getAlias(names[i]));
		return v;
	}

	public Vector getColumnNamesOfTable(String tableName)
	{
		MetaDataInfo meta = RelationalUtil.getMetaData(tableName);
		// The metadata wins over DatabaseSchema.conf whenever it was read for the table.
		if(meta != null)
			return toVector(meta.getColumnNames());
		return RelationalUtil.getColumnNamesOfTable(tableName);
	}

	public Vector getNumericColumnsOfTable(String tableName)
	{
		MetaDataInfo meta = RelationalUtil.getMetaData(tableName);
		if(meta == null)
			return RelationalUtil.getNumericColumnsOfTable(tableName);
		String[] names = meta.getColumnNames();
		Integer[] types = meta.getDataTypes();
		Vector v = new Vector();
		// Names and types are paired by position, stopping at the shorter array. With either array
		// null the table has no numeric columns.
		for(int i = 0; names != null && types != null && i < names.length && i < types.length; i++)
		{
			// A missing type counts as VARCHAR, so that column is not numeric.
			switch(types[i] == null ? Types.VARCHAR : types[i].intValue())
			{
				// Only these JDBC types count as numeric; BIT, BOOLEAN, date and time columns do
				// not.
				case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
				case Types.NUMERIC: case Types.DECIMAL: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
					v.addElement(RelationalUtil.getAlias(names[i]));
					break;
				default:
					break;
			}
		}
		return v;
	}

	public Vector getPrimaryKeysOfTable(String tableName)
	{
		MetaDataInfo meta = RelationalUtil.getMetaData(tableName);
		if(meta != null)
			return toVector(meta.getPrimaryKeys());
		return RelationalUtil.getPrimaryKeysOfTable(tableName);
	}

	public String getAlias(String columnName)
	{
		return RelationalUtil.getAlias(columnName);
	}

	public String getAntiAlias(String alias)
	{
		return RelationalUtil.getAntiAlias(alias);
	}
}
