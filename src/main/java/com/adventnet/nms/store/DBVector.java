package com.adventnet.nms.store;

import com.adventnet.management.log.LogUser;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * DBVector is a list of distinct String values kept in one column of a database table and
 * mirrored in memory. restore() loads the column; addElement and removeElement change the list
 * and, unless the vector is read-only, the table. Made while no database is open, the vector
 * lives in memory only.
 */
public class DBVector implements Serializable
{
	private static int MAXVAL = 0;

	private Vector values = new Vector();
	private String tablename;
	private String column = "VALUESTRING";
	private boolean isReadOnly = false;
	/**
	 * These fields are transient, so after deserialization relapi is null. isJDBC is then false
	 * and the vector no longer touches the table.
	 */
	private transient RelationalAPI relapi;
	private transient LogUser OUT_LOG = NmsLogMgr.MISCUSER;
	private transient LogUser ERR_LOG = NmsLogMgr.MISCERR;
	private int psIdForAdd;
	private int psIdForDelete;

	public DBVector(String tableName, Connection conn)
	{
		this(tableName, "VALUESTRING", false, conn, false);
	}

	public DBVector(String tableName, String column, boolean isReadOnly, Connection conn, boolean createTable)
	{
		this.tablename = tableName;
		this.column = column;
		this.isReadOnly = isReadOnly;
		this.relapi = NmsUtil.relapi;
		// Unlike DBHashtable, the table name is kept, and whether the vector is table-backed
		// depends on relapi alone.
		if(relapi == null)
			return;
		if(createTable && !isReadOnly)
		{
			Statement stmt = null;
			try
			{
				stmt = relapi.query("create table " + tablename + " ( " + column + " varchar(250))", true);
			}
			catch(Exception e)
			{
				// The table exists already.
				OUT_LOG.log(NmsUtil.GetString("DBVector Name ") + tableName + " : " + e, 3);
			}
			finally
			{
				close(stmt);
			}
		}
		// A read-only vector gets no statement ids. addElement and removeElement check isReadOnly
		// before using them.
		if(!isReadOnly)
		{
			psIdForAdd = relapi.getPreparedStatementID("insert into " + tablename + " ( " + column + " ) values (?)");
			psIdForDelete = relapi.getPreparedStatementID("delete from " + tablename + " where ( " + column + " = ?)");
		}
	}

	/** Kept for the cache settings of conf/DBObjects.conf; a DBVector holds all its values. */
	public static void setMaxValue(int num)
	{
		MAXVAL = num;
	}

	public void setLog(LogUser out, LogUser err)
	{
		// Both logs are required, since restore reports failures through ERR_LOG.
		if(out == null || err == null)
			throw new NullPointerException();
		OUT_LOG = out;
		ERR_LOG = err;
	}

	private boolean isJDBC()
	{
		return relapi != null;
	}

	/** Loads the values of the table's column. */
	public synchronized void restore() throws NmsStorageException, UserTransactionException
	{
		if(!isJDBC())
			return;
		Vector v = new Vector();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = relapi.query("select " + column + " from " + tablename, true);
			rs = stmt.getResultSet();
			while(rs.next())
			{
				String s = rs.getString(1);
				// Nulls and duplicate rows are collapsed, so the list holds distinct values even
				// when the table repeats one.
				if(s != null && !v.contains(s))
					v.addElement(s);
			}
		}
		catch(SQLException e)
		{
			ERR_LOG.fail(NmsUtil.GetString("SQLException : ") + e, e);
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(rs);
			close(stmt);
		}
		// The list is replaced only after a complete read, so a failed read keeps the previous
		// values.
		values = v;
	}

	/** Adds the value once; a value already held is not added again. */
	public synchronized void addElement(String value) throws NmsStorageException, UserTransactionException
	{
		if(value == null || values.contains(value))
			return;
		// The table is written before the list, so a failed insert leaves the list unchanged. A
		// read-only vector changes in memory only.
		if(isJDBC() && !isReadOnly)
			update(psIdForAdd, value);
		values.addElement(value);
	}

	public synchronized boolean removeElement(String value) throws NmsStorageException, UserTransactionException
	{
		if(value == null || !values.contains(value))
			return false;
		// The delete is by value, so it removes every row holding that value.
		if(isJDBC() && !isReadOnly)
			update(psIdForDelete, value);
		return values.removeElement(value);
	}

	private void update(int psId, String value) throws NmsStorageException, UserTransactionException
	{
		PreparedStatementWrapper pW = relapi.fetchPreparedStatement(psId);
		try
		{
			PreparedStatement ps = pW.getPreparedStatement();
			synchronized(ps)
			{
				ps.setString(1, value);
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

	public synchronized boolean contains(String value)
	{
		return values.contains(value);
	}

	public synchronized Enumeration elements()
	{
		// A copy, so callers can enumerate while other threads change the list.
		return ((Vector)values.clone()).elements();
	}

	public synchronized int size()
	{
		return values.size();
	}

	/** Every change is written to the table at once, so there is nothing left to save. */
	public void saveState()
	{
	}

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
