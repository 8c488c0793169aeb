package com.adventnet.nms.store;

import com.adventnet.management.transaction.PreparedStatementWrapper;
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

/**
 * DBHashtable maps String keys to String values. The mappings are kept in a database table of two
 * columns (key and value) and cached in memory; every change is written through to the table.
 * A DBHashtable made with no table name, or while no database is open, lives in memory only.
 */
public class DBHashtable
{
	/**
	 * Shared by every DBHashtable. At the default 0, a table-backed instance caches nothing until
	 * setMaxValue is called. In-memory instances are never limited.
	 */
	private static int MAXVAL = 0;

	private Hashtable table = new Hashtable();
	private String tablename = null;
	private String KEYSTRING = "KEYSTRING";
	private String VALUESTRING = "VALUESTRING";
	private boolean isReadOnly = false;
	private RelationalAPI relapi = null;
	private int psIdForGet;
	private int psIdForAdd;
	private int psIdForDelete;

	/** An in-memory table, backed by no database table. */
	public DBHashtable()
	{
	}

	public DBHashtable(String tableName, Connection conn)
	{
		// Uses the default column names and does not create the table, so the table must already
		// exist.
		this(tableName, "KEYSTRING", "VALUESTRING", false, conn, false);
	}

	public DBHashtable(String tableName, String keyString, String valueString, boolean isReadOnly, Connection conn, boolean createTable)
	{
		this.tablename = tableName;
		this.KEYSTRING = keyString;
		this.VALUESTRING = valueString;
		this.isReadOnly = isReadOnly;
		this.relapi = NmsUtil.relapi;
		// relapi is read once here. A table made before the database is open stays in memory even
		// after the database opens.
		if(relapi == null)
		{
			// No database: the table lives in memory only.
			tablename = null;
			return;
		}
		// Creation is tried only when asked for and writable. A failure is logged and taken to
		// mean the table exists. Keys and values longer than 250 characters may then fail on
		// insert.
		if(createTable && !isReadOnly)
		{
			Statement stmt = null;
			try
			{
				stmt = relapi.query("create table " + tablename + " ( " + KEYSTRING + " varchar(250), " + VALUESTRING + " varchar(250))", true);
			}
			catch(Exception e)
			{
				// The table exists already.
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("DBHashtable Name ") + tableName + " : " + e, 3);
			}
			finally
			{
				close(stmt);
			}
		}
		// Statements are prepared once per instance. A read-only table gets no add or delete ids;
		// put and remove return before they would use them.
		psIdForGet = relapi.getPreparedStatementID("select " + VALUESTRING + " from " + tablename + " where ( " + KEYSTRING + " = ?)");
		if(!isReadOnly)
		{
			psIdForAdd = relapi.getPreparedStatementID("insert into " + tablename + " values (?,?)");
			psIdForDelete = relapi.getPreparedStatementID("delete from " + tablename + " where ( " + KEYSTRING + " = ?)");
		}
	}

	/** The largest number of mappings held in the memory cache of each table; -1 means no limit. */
	public static void setMaxValue(int num)
	{
		MAXVAL = num;
	}

	private boolean isJDBC()
	{
		return tablename != null;
	}

	private boolean cacheHasRoom()
	{
		// Example: with MAXVAL 100 and 100 entries cached, there is no room. An in-memory table
		// always has room.
		return MAXVAL == -1 || table.size() < MAXVAL || !isJDBC();
	}

	/** The value of the key, from the cache or else from the table; null if there is none. */
	public synchronized Object get(Object key) throws NmsStorageException, UserTransactionException
	{
		if(key == null)
			return null;
		Object val = table.get(key);
		// A null from the cache means a miss, so each get of a key that is absent everywhere
		// queries the table.
		if(val != null || !isJDBC())
			return val;
		PreparedStatementWrapper pW = relapi.fetchPreparedStatement(psIdForGet);
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = pW.getPreparedStatement();
			// The prepared statement may be shared, so it is locked while its parameter is set and
			// the query runs.
			synchronized(ps)
			{
				ps.setString(1, key.toString());
				rs = relapi.executeQuery(ps);
				if(rs.next())
					val = rs.getString(1);
			}
		}
		catch(SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			relapi.returnPreparedStatement(pW);
		}
		if(val != null && cacheHasRoom())
			table.put(key, val);
		return val;
	}

	/** Whether the key has a value, in the cache or the table. */
	public synchronized boolean containsKey(Object key) throws NmsStorageException, UserTransactionException
	{
		return get(key) != null;
	}

	/** Maps key to value in the cache and the table; returns the value mapped before, or null. */
	public synchronized Object put(Object key, Object value) throws NmsStorageException, UserTransactionException
	{
		// A null key, a null value or a read-only table leaves everything unchanged and returns
		// null, even when the key is mapped.
		if(key == null || value == null || isReadOnly)
			return null;
		Object prev = get(key);
		if(isJDBC())
		{
			// A value is replaced by deleting the old row and then inserting the new one, as two
			// separate statements, not an SQL update.
			if(prev != null)
				delete(key.toString());
			PreparedStatementWrapper pW = relapi.fetchPreparedStatement(psIdForAdd);
			try
			{
				PreparedStatement ps = pW.getPreparedStatement();
				synchronized(ps)
				{
					ps.setString(1, key.toString());
					ps.setString(2, value.toString());
					relapi.executeUpdate(ps);
				}
			}
			catch(SQLException e)
			{
				throw new NmsStorageException(e.getMessage(), e);
			}
			finally
			{
				relapi.returnPreparedStatement(pW);
			}
		}
		// A key already cached is always refreshed, so the cache does not keep an old value. New
		// keys go in only when there is room.
		if(cacheHasRoom() || table.containsKey(key))
			table.put(key, value);
		return prev;
	}

	/** Removes the key from the cache and the table; returns its value, or null. */
	public synchronized Object remove(Object key) throws NmsStorageException, UserTransactionException
	{
		if(key == null || isReadOnly)
			return null;
		// Reading through get covers rows that are not cached, both for the returned value and for
		// the delete decision.
		Object prev = get(key);
		table.remove(key);
		if(isJDBC() && prev != null)
			delete(key.toString());
		return prev;
	}

	private void delete(String key) throws NmsStorageException, UserTransactionException
	{
		PreparedStatementWrapper pW = relapi.fetchPreparedStatement(psIdForDelete);
		try
		{
			PreparedStatement ps = pW.getPreparedStatement();
			synchronized(ps)
			{
				ps.setString(1, key);
				relapi.executeUpdate(ps);
			}
		}
		catch(SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			relapi.returnPreparedStatement(pW);
		}
	}

	/** The number of mappings, counted in the table. */
	public synchronized int size() throws NmsStorageException, UserTransactionException
	{
		// Counts the table's rows, which can be more than the cached entries.
		if(!isJDBC())
			return table.size();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = relapi.query("select count(*) from " + tablename, true);
			rs = stmt.getResultSet();
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch(SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			close(stmt);
		}
	}

	/** All keys of the table. */
	public synchronized Enumeration keys() throws NmsStorageException, UserTransactionException
	{
		if(!isJDBC())
			return ((Hashtable)table.clone()).keys();
		// Reads the whole table on every call and does not fill the cache.
		return readAll().keys();
	}

	/** Loads the mappings of the table into the cache, up to the cache limit. */
	public synchronized void restore() throws NmsStorageException, UserTransactionException
	{
		if(!isJDBC())
			return;
		Hashtable all = readAll();
		// The cache is emptied before the refill. With MAXVAL 0 it ends empty, and which keys fit
		// within the limit depends on the Hashtable's order.
		table.clear();
		for(Enumeration en = all.keys(); en.hasMoreElements() && cacheHasRoom();)
		{
			Object key = en.nextElement();
			table.put(key, all.get(key));
		}
	}

	private Hashtable readAll() throws NmsStorageException, UserTransactionException
	{
		Hashtable all = new Hashtable();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = relapi.query("select " + KEYSTRING + ", " + VALUESTRING + " from " + tablename, true);
			rs = stmt.getResultSet();
			while(rs.next())
			{
				String key = rs.getString(1);
				String val = rs.getString(2);
				// Rows with a null key or a null value are skipped.
				if(key != null && val != null)
					all.put(key, val);
			}
		}
		catch(SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			close(stmt);
		}
		return all;
	}

	/** Every change is written to the table at once, so there is nothing left to save. */
	public void saveState()
	{
	}

	/** Empties the memory cache; the table keeps its rows. */
	public synchronized void clearCache()
	{
		// An in-memory table keeps its mappings, since the cache is their only copy.
		if(isJDBC())
			table.clear();
	}

	/**
	 * Errors on close are ignored. A null argument does nothing, because it is not an instance of
	 * either type.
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
