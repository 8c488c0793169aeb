package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The cache of the stores that tells, for the key of a stored object, the short name of its class
 * (or, for the topology's address cache, the name of the node of an address). The mappings are read
 * from a database table: by default a KEYSTRING/VALUESTRING table (DBEVENT, DBALERT, DBMAP, ...);
 * or given key columns (joined with a delimiter into the key) and a value column of another table.
 * A key missing from the cache is looked up in the table.
 */
public class NameToClassName
{
	/**
	 * Hashtable holds no null key or value, so null keys and values are turned away before they
	 * reach it.
	 */
	private Hashtable table = new Hashtable();
	private String tableName;
	private String[] keyColumns = { "KEYSTRING" };
	private String[] keyValues = null;
	private String valueColumn = "VALUESTRING";
	/**
	 * Joins the key columns into one cache key: columns A and B with values x and y give "x\ty".
	 */
	private String delimiter = "\t";

	/** A KEYSTRING/VALUESTRING table; the connection is not kept (the statements run through NmsUtil.relapi). */
	public NameToClassName(String tableName, Connection conn)
	{
		this.tableName = tableName;
	}

	public NameToClassName(String tableName, String[] keyColumns, String valueColumn, String delimiter)
	{
		this(tableName, keyColumns, null, valueColumn, delimiter);
	}

	/**
	 * keyValues, one a key column, restrict the rows read by fillObjectTypesFromDatabase: a value
	 * with % is matched with like, any other with =.
	 */
	public NameToClassName(String tableName, String[] keyColumns, String[] keyValues, String valueColumn, String delimiter)
	{
		this.tableName = tableName;
		this.keyColumns = keyColumns;
		this.keyValues = keyValues;
		this.valueColumn = valueColumn;
		if(delimiter != null)
			this.delimiter = delimiter;
	}

	/** The value of the key from the cache, else from the table (then cached); null if none. */
	public synchronized Object get(Object key) throws UserTransactionException
	{
		if(key == null)
			return null;
		Object val = table.get(key);
		// A miss is never cached, so each get of an absent key queries the table again; with no
		// table name or relapi only the cache answers.
		if(val != null || tableName == null || NmsUtil.relapi == null)
			return val;
		String[] parts = splitKey(key.toString());
		// The key has fewer delimited parts than there are key columns.
		if(parts == null)
			return null;
		StringBuffer sql = new StringBuffer("select ").append(valueColumn).append(" from ").append(tableName).append(" where ");
		for(int i = 0; i < keyColumns.length; i++)
		{
			if(i > 0)
				sql.append(" and ");
			sql.append(keyColumns[i]).append(" = ?");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Only the statement and result set are closed here; the connection stays with relapi.
			ps = NmsUtil.relapi.getConnection().prepareStatement(sql.toString());
			for(int i = 0; i < parts.length; i++)
				ps.setString(i + 1, parts[i]);
			rs = ps.executeQuery();
			// Only the first matching row is used.
			if(rs.next())
				val = rs.getString(1);
		}
		catch(SQLException e)
		{
			throw new UserTransactionException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			close(ps);
		}
		if(val != null)
			table.put(key, val);
		return val;
	}

	/**
	 * Example with three key columns: "x\ty\tz\tw" gives x, y and "z\tw", since the last part
	 * takes the rest; "x\ty" gives null.
	 */
	private String[] splitKey(String key)
	{
		if(keyColumns.length == 1)
			return new String[] { key };
		// a key with no owner: the owner column holds "NULL", as RelationalUtil.getSearchKeys reads it
		if(keyColumns.length == 2 && key.indexOf(delimiter) < 0)
			return new String[] { key, "NULL" }; //NO I18N
		String[] parts = new String[keyColumns.length];
		int from = 0;
		for(int i = 0; i < parts.length; i++)
		{
			int at = (i == parts.length - 1) ? -1 : key.indexOf(delimiter, from);
			if(i < parts.length - 1 && at < 0)
				return null;
			parts[i] = (at < 0) ? key.substring(from) : key.substring(from, at);
			from = at + delimiter.length();
		}
		return parts;
	}

	/** Maps the key to the value in the cache; returns the value mapped before. */
	public synchronized Object put(Object key, Object value)
	{
		if(key == null || value == null)
			return null;
		return table.put(key, value);
	}

	public void add(Object key, Object value)
	{
		put(key, value);
	}

	/** Adds every key and value of props. */
	public synchronized void add(Properties props)
	{
		table.putAll(props);
	}

	public synchronized Object remove(Object key)
	{
		if(key == null)
			return null;
		return table.remove(key);
	}

	/** Removes each key of the vector. */
	public synchronized void remove(Vector keys)
	{
		for(Enumeration en = keys.elements(); en.hasMoreElements();)
			table.remove(en.nextElement());
	}

	public synchronized void clearCache()
	{
		table.clear();
	}

	/** Writes the key and class name with the store's insert statement (key, classname) and caches them. */
	public void storeKey(String key, String classname, PreparedStatement ps, RelationalAPI relapi) throws NmsStorageException, UserTransactionException
	{
		// The statement is shared, so binding its parameters and running it are locked together
		// against another caller binding in between.
		synchronized(ps)
		{
			try
			{
				ps.setString(1, key);
				ps.setString(2, classname);
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(), e);
			}
			relapi.executeUpdate(ps);
		}
		// The cache changes only after the write returned, so a failed write leaves it as it was.
		put(key, classname);
	}

	/** Deletes the key with the store's delete statement (key) and drops it from the cache. */
	public void deleteKey(String key, PreparedStatement ps, RelationalAPI relapi) throws NmsStorageException, UserTransactionException
	{
		synchronized(ps)
		{
			try
			{
				ps.setString(1, key);
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(), e);
			}
			relapi.executeUpdate(ps);
		}
		// As in storeKey, the key leaves the cache only after the delete ran.
		remove(key);
	}

	/** Reads every mapping of the table into the cache. */
	public void fillObjectTypesFromDatabase(RelationalAPI relapi) throws UserTransactionException
	{
		fillObjectTypesFromDatabase(null, relapi);
	}

	/** Reads the mappings of the table into the cache; with a class name, only those whose value is that class. */
	public void fillObjectTypesFromDatabase(String classname, RelationalAPI relapi) throws UserTransactionException
	{
		if(tableName == null || relapi == null)
			return;
		StringBuffer sql = new StringBuffer("select ");
		for(int i = 0; i < keyColumns.length; i++)
			sql.append(keyColumns[i]).append(", ");
		sql.append(valueColumn).append(" from ").append(tableName);
		Vector params = new Vector();
		String glue = " where ";
		if(keyValues != null)
		{
			// Values beyond the key columns are ignored; a null or a bare "%" adds no condition.
			for(int i = 0; i < keyValues.length && i < keyColumns.length; i++)
			{
				if(keyValues[i] == null || keyValues[i].equals("%"))
					continue;
				sql.append(glue).append(keyColumns[i]).append(keyValues[i].indexOf('%') >= 0 ? " like ?" : " = ?");
				params.addElement(keyValues[i]);
				glue = " and ";
			}
		}
		if(classname != null)
		{
			// Appended last so its parameter follows the key values in params.
			sql.append(glue).append(valueColumn).append(" = ?");
			params.addElement(classname);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = relapi.getConnection().prepareStatement(sql.toString());
			for(int i = 0; i < params.size(); i++)
				ps.setString(i + 1, (String)params.elementAt(i));
			rs = ps.executeQuery();
			// Rows are collected first so this object's lock is held only for the merge, not
			// during the query.
			Hashtable read = new Hashtable();
			while(rs.next())
			{
				StringBuffer key = new StringBuffer();
				boolean complete = true;
				for(int i = 1; i <= keyColumns.length; i++)
				{
					String part = rs.getString(i);
					// A row with a null key part or null value is skipped, as the key would be
					// incomplete and Hashtable takes no null.
					if(part == null)
					{
						complete = false;
						break;
					}
					if(i > 1)
						key.append(delimiter);
					key.append(part);
				}
				String value = rs.getString(keyColumns.length + 1);
				if(complete && value != null)
					read.put(key.toString(), value);
			}
			synchronized(this)
			{
				// Merges: cached entries the query did not return are kept.
				table.putAll(read);
			}
		}
		catch(SQLException e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not read the object types of ") + tableName, e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			close(ps);
		}
	}

	/**
	 * Close errors are ignored so they do not replace the exception or result of the statement.
	 */
	private static void close(Object o)
	{
		try
		{
			if(o instanceof ResultSet)
				((ResultSet)o).close();
			else if(o instanceof Statement)
				((Statement)o).close();
		}
		catch(SQLException e)
		{
		}
	}
}
