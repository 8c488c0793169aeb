/*
 * Stores, for each string key, a set of name/value properties as rows of one relational table, one
 * row per property, and keeps a cache of assembled Properties objects per key in front of it.
 * Reads consult the cache before the database, and every database step runs a prepared statement
 * whose id is registered in the constructor and is fetched and returned through RelationalAPI
 * around each use. The cache size is bounded by a limit shared by all instances, and totalCount
 * tracks distinct keys so size needs no query unless transactions are enabled. While a transaction
 * is in progress, reads and writes drop a cached entry rather than update it. The Enumerator hands
 * out cached entries first, then reads the remaining ones from the database in batches.
 */
package com.adventnet.nms.store;

import com.adventnet.management.log.LogUser;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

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
 * <p>The DBPropertytable class is a one-to-many table in which both
 * the key and value is defined by the user.
 * <p>To open a table in read-write mode with the default column names
 * use the following constructor.
 *
 * <pre>
 *     DBPropertytable table= new
 *     DBPropertytable("MetewayCacheProps",connection);
 * </pre>
 *
 * <p>This constructor opens a table named <code>MetewayCacheProps</code>
 * with the following columns:
 * KEYSTRING	varchar (250)
 * PROPKEY	varchar (250)
 * PROPVALUE	varchar (250)
 *
 **/



public class DBPropertytable
{
	/**
	 * Cache mapping a key, after removetab, to the Properties built from its rows; get, put and
	 * restore hold its size to MAXVAL when they add entries.
	 */
	private Hashtable table;
	private SerializePropertytable serTable;
	/**
	 * Number of distinct keys, kept up to date by put, remove, clear and restore and returned
	 * directly by size when transactions are not enabled.
	 */
	private int totalCount =0;
	private String tablename ="";
	private boolean isJDBC = true;
	private String KEYSTRING="KEYSTRING";
	private String PROPKEY="PROPKEY";
	private String PROPVALUE="PROPVALUE";
	private boolean isReadOnly=false;
	private LogUser OUT_LOG = NmsLogMgr.MISCUSER;
	private LogUser ERR_LOG = NmsLogMgr.MISCERR;
	private StringBuffer temperr = new StringBuffer(100);
	private StringBuffer tempout = new StringBuffer(100);
	/**
	 * Cache limit shared by every instance: -1 means no limit, and 0 (the initial value) means get
	 * and put add nothing and restore only counts keys.
	 */
	private static int MAXVAL = 0;
	/**
	 * Lock for the constructor's field setup and table creation; being static, it serialises that
	 * step across all instances.
	 */
	private static Integer syncInt = new Integer(0);
	/**
	 * Ids of statements registered with RelationalAPI in the constructor; the insert and delete
	 * ids stay at zero for a read-only table.
	 */
	private int psIDForGet,psIDForContain,psIDForAdd,psIDForDelete,psIdForSize,psIdForSelectAll,psIdForKeyCount;
	private int psIdForDeleteAll;
	private RelationalAPI relapi = NmsUtil.relapi;
	/**
	 * Cache enumerations read by Enumerator; as fields of the table rather than of the enumerator,
	 * each new Enumerator replaces the ones earlier enumerators of this table are reading.
	 */
	private Enumeration e_key,e_value;

/**
 * Creates an empty DBPropertytable.
 */
public DBPropertytable()
{
	// Only the cache is created: no table name is set and no statement ids are obtained here.
	if(isJDBC)
	{
		table= new Hashtable();
	}
	else
		table= new Hashtable();
}
/**
 * Creates/Opens a DBPropertytable with the specified parameters.
 */
public DBPropertytable(String tablename)
{
	this(tablename,null);
}
/**
 * Creates/Opens a DBPropertytable with the specified parameters.
 */
public DBPropertytable(String tablename,Connection conn)
{
	// Uses the default column names, read-write mode and no table creation, so no create statement
	// is issued.
	this(tablename,"KEYSTRING","PROPKEY","PROPVALUE",false,conn,false);
	tempout.append(NmsUtil.GetString("For DBPropertytable ")+tablename+", "+NmsUtil.GetString("Column Names are not given. Assuming with the default values. Table opened in read-write mode")+"\n");
}
/**
 * Creates/Opens a DBPropertytable with the specified parameters.
 */
public DBPropertytable(String tablename,String keyString,String propKey, String propvalue,boolean isreadonly,Connection conn,boolean create)
{
	// Being static, syncInt serialises this setup across all instances; the statement registration
	// after the block runs outside the lock.
	synchronized(syncInt)
	{
		this.tablename = tablename;
		this.KEYSTRING = keyString;
		this.PROPKEY = propKey;
		this.PROPVALUE = propvalue;
		this.isReadOnly = isreadonly;
		tempout.append(NmsUtil.GetString("DBPropertytable Name ")+this.tablename+"\n");
		// For the serialized store only the SerializePropertytable is opened, and the method
		// returns before any cache or statement setup.
		if(!isJDBC)
		{
			serTable = new SerializePropertytable(this.tablename);
			return;
		}
		table = new Hashtable();
		// Creation runs only when asked for and the table is writable; a failure is recorded in
		// tempout and construction goes on to prepare its statements.
		if(create)
		{
			if(!this.isReadOnly)
			{
				Statement stmt =null;
				try
				{
					// Creates three varchar(250) columns in the order key, property name, property
					// value; the positional insert below relies on this order.
					String createString = " create table "+this.tablename+
				       		" ("+this.KEYSTRING+" varchar (250), "+this.PROPKEY+
						" varchar (250), "+this.PROPVALUE+" varchar (250) )";
					stmt=relapi.query(createString,true);
				}
				catch (NmsStorageException ex)
				{
					tempout.append(NmsUtil.GetString("Exception occured in creating table ")+this.tablename+" "+NmsUtil.GetString("for DBPropertytable : ")+ex+"\n");
				}
				catch (UserTransactionException ex)
				{
					tempout.append(NmsUtil.GetString("Exception occured in creating table ")+this.tablename+" "+NmsUtil.GetString("for DBPropertytable : ")+ex+"\n");
				}
				finally
				{
					try
					{
						if(stmt!=null)
						{
							stmt.close();
							stmt= null;
						}
					}
					catch(SQLException ex)
					{
					}
				}
			}
		}
	}
	// Every statement is built from the configured table and column names; get reads the property
	// name and value from result columns 2 and 3.
	String insertString = "insert into "+this.tablename+" values (?,?,?)";
	String getQueryStr = "select * from "+this.tablename+" where ( "+this.KEYSTRING+"=?)";
	String removeQueryStr = "delete from "+this.tablename+" where ( "+this.KEYSTRING+" = ? )";
	String containQueryStr = "select count(*) from "+this.tablename+" where ( "+this.KEYSTRING+" = ? )";
	String sizeQueryStr = "select count(*) from "+this.tablename;
	String selectAllStr = "select * from "+this.tablename;
	String keyCountStr = null;
	String db = PureServerUtils.getDatabaseName();
	// TimesTen and Informix get count (distinct col) while other databases get
	// count(distinct(col)); both count distinct keys for size and the key enumerator.
	if(db.equalsIgnoreCase("TIMESTEN") || db.equalsIgnoreCase("INFORMIX"))
			keyCountStr = "select count (distinct "+this.KEYSTRING+") from "+this.tablename;
	else
			keyCountStr = "select count(distinct("+this.KEYSTRING+")) from "+this.tablename;
	String deleteAllString = "delete from "+this.tablename;
	psIDForGet = relapi.getPreparedStatementID(getQueryStr);
	psIDForContain = relapi.getPreparedStatementID(containQueryStr);
	psIdForSize = relapi.getPreparedStatementID(sizeQueryStr);
	psIdForSelectAll = relapi.getPreparedStatementID(selectAllStr);
	psIdForKeyCount = relapi.getPreparedStatementID(keyCountStr);
	// A read-only table registers no insert or delete statement; put, remove and clear test
	// isReadOnly before they would use one.
	if(!this.isReadOnly)
	{
		psIDForAdd = relapi.getPreparedStatementID(insertString);
		psIDForDelete = relapi.getPreparedStatementID(removeQueryStr);
		psIdForDeleteAll = relapi.getPreparedStatementID(deleteAllString);
	}
}
/**
 * Sets the maximum number of rows to be cached.
 * Set to -1 if there is no such limitation.
 * @param max The maximum number of rows the table should cache
 */
public static void setMaxValue(int max)
{
	// Static, so the new limit applies to the caches of all instances at once; entries already
	// cached are not evicted.
	MAXVAL = max;
}
/**
 * Gets the maximum number of rows that can be cached.
 * @return int the maximum number of rows that can be cached.
 */
public int getMaxValue()
{
	return MAXVAL;
}

/**
 * Returns the cached Properties for the key, or assembles one from all rows whose key column
 * matches, with each name and value passed through puttab. Returns null when no row matches, and a
 * null result is not cached.
 */
public Properties get(String key) throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return (Properties)serTable.get(key);
	}
	else
	{
		// The key is normalised by removetab before it serves as cache key and query parameter,
		// matching the form put stores.
		key = removetab(key);
		if(table.containsKey(key))
		{
			return (Properties)table.get(key);
		}
		else
		{
			PreparedStatementWrapper psw = null;
			PreparedStatement getStmt = null;
			ResultSet rs =null;
			try
			{
				psw = relapi.fetchPreparedStatement(psIDForGet);
				getStmt = psw.getPreparedStatement();
				Properties valueObj=null;
				// Locked on the statement so that setting the parameter and executing it are not
				// interleaved with another thread using the same statement object.
				synchronized (getStmt)
				{
					getStmt.setString(1,key);
					rs = relapi.executeQuery(getStmt);
					while (rs.next())
					{
						if(valueObj==null)
						{
							valueObj= new Properties();
						}
						String k = rs.getString(2);
						String s = rs.getString(3);
						valueObj.put(puttab(k),puttab(s));
					}
					if(valueObj != null)
					{

						// Outside a transaction the result refreshes an existing cache entry, or
						// is added when MAXVAL is -1 or the cache has room; e.g. with MAXVAL 100
						// and 100 entries cached, a new key is returned but not cached.
						if(!NmsUtil.relapi.isInTransaction())
						{
							if(table.containsKey(key))
							{
								table.put(key,valueObj);
							}
							else if(MAXVAL==-1 || table.size()< MAXVAL)
							{
								table.put(key,valueObj);
							}
						}
						else
						{
							if(table.containsKey(key))//Have to remove from cache since DB is modified due to transaction in progress.
							{
								table.remove(key);
							}
						}
					}
					if(rs !=null)
					{
						rs.close();
						rs=null;
					}
					return valueObj;
				}
			}
			catch(SQLException sqle)
			{
				throw(new NmsStorageException(sqle.getMessage(),sqle));
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
				try
				{
					if(rs !=null)
					{
						rs.close();
						rs=null;
					}
				}
				catch(SQLException sqle)
				{
				}
			}
		}
	}
}
/**
 * Same as get.
 */
public Properties getProperty(String key)throws NmsStorageException,UserTransactionException
{
	return get(key);
}
/**
 * Replaces all rows of a key with one row per property of value and returns the properties
 * previously stored in the database, or null if there were none. A null key or value, or a
 * read-only table, changes nothing and returns null.
 */
public synchronized Properties put(String key, Properties value)throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return (Properties)serTable.put(key,value);
	}
	else
	{
		if( key == null || value == null)
		{
			return null;
		}
		Properties old = null;
		boolean isInserted = false;
		boolean countedInCache = false;
		if(!isReadOnly)
		{
			key = removetab(key);
			PreparedStatementWrapper psw = null;
			PreparedStatementWrapper del_psw = null;
			PreparedStatement st = null;
			PreparedStatement delStmt = null;
			ResultSet rs=null;
			// Outside a transaction the new value is cached when there is room, and a key new to
			// the cache is counted once in totalCount; that count is undone below if the database
			// already held the key.
			if(!NmsUtil.relapi.isInTransaction())
			{
				if(MAXVAL==-1 || table.size()<MAXVAL)
				{
					if(table.put(key,value)==null)
					{
						totalCount++;
						countedInCache = true;
					}
					isInserted = true;
				}
			}
			else //When there is transaction going on, it has to delete from cache whatever it does to DB, so that next time onwards correct data will be there.
			{
				if(table.containsKey(key))
				{
					table.remove(key);
				}
			}
			boolean isContaining = false;
			// A full cache still takes the value when the key is already cached, so that entry is
			// not left holding the old properties.
			if( !NmsUtil.relapi.isInTransaction() && !isInserted )
			{
				if(table.containsKey(key))
				{
					table.put(key,value);
					isInserted = true;
				}
			}
			try
			{
				// Reads the current rows to build the returned old properties; their names and
				// values are kept as stored, without puttab.
				psw = relapi.fetchPreparedStatement(psIDForGet);
				st = psw.getPreparedStatement();
				synchronized (st)
				{
					st.setString(1,key);
					rs = relapi.executeQuery(st);
					while (rs.next())
					{
						isContaining = true;
						// The first row shows the key already exists, so isInserted stops the
						// insert loop below from counting it again.
						if(old==null)
						{
							old = new Properties();
							old.put(rs.getString(2),rs.getString(3));
							isInserted = true;
							// The key was already stored, so a count added for the new cache
							// entry is taken back.
							if(countedInCache)
							{
								totalCount--;
							}
						}
						else
						{
							old.put(rs.getString(2),rs.getString(3));
						}
					}
					if(rs !=null)
					{
						rs.close();
						rs=null;
					}
					// Existing rows are deleted before inserting, so put replaces rather than
					// merges the properties of the key.
					if(isContaining)
					{
						try
						{
							del_psw = relapi.fetchPreparedStatement(psIDForDelete);
							delStmt = del_psw.getPreparedStatement();
							delStmt.setString(1,key);
							relapi.executeUpdate(delStmt);
						}
						finally
						{
							relapi.returnPreparedStatement(del_psw);
						}
					}
				}
			}
			catch(SQLException sqle)
			{
				throw(new NmsStorageException(sqle.getMessage(),sqle));
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
				try
				{
					if(rs !=null)
					{
						rs.close();
						rs=null;
					}
				}
				catch(Exception e)
				{
				}
			}
			try
			{
				psw = relapi.fetchPreparedStatement(psIDForAdd);
				st = psw.getPreparedStatement();
				// Inserts one row per property name; an empty value inserts nothing.
				Enumeration e = value.propertyNames();
				String key1=null;
				Object val=null;
				while(e.hasMoreElements())
				{
					key1 = puttab((String)e.nextElement());
					val = puttab(value.getProperty(key1));
					st.setString(1,key);
					st.setString(2,key1);
					st.setString(3,(String)val);
					relapi.executeUpdate(st);
					// totalCount grows by one only for the first row of a key not counted before.
					// Example: a new key with two properties and a full cache adds 1, not 2; an
					// existing key adds 0.
					if( !isInserted )
					{
						totalCount++;
					}
					isInserted = true;
				}
			}
			catch(SQLException sqle)
			{
				throw(new NmsStorageException(sqle.getMessage(),sqle));
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
			}
		}
		return old;
	}
}

/**
 * Returns the number of distinct keys. With transactions enabled it counts them in the database
 * and stores the result in totalCount; otherwise it returns totalCount as maintained by the other
 * methods.
 */
public int size() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return serTable.size();
	}
	else if(NmsUtil.isTransactionEnabled())//when Transaction enabled only DB has to be accessed. so, for non-transaction case, it is directly returning the cache value
	{
		PreparedStatementWrapper psw = null;
		PreparedStatement pstmt=null;
		ResultSet rs =null;
		try
		{
			psw = relapi.fetchPreparedStatement(psIdForKeyCount);
			pstmt = psw.getPreparedStatement();
			rs = relapi.executeQuery(pstmt);
			rs.next();
			totalCount=rs.getInt(1);
		}
		catch(SQLException ex)
		{
			ERR_LOG.fail(NmsUtil.GetString("DBProperty table size : SQLException : ")+ex,ex);
			// On a query failure the count is reset to zero before the exception is raised.
			totalCount=0;
			throw(new NmsStorageException(ex.getMessage(),ex));
		}
		catch(TransactionException e)
		{
			throw(new UserTransactionException(e.getMessage(),e));
		}
		finally
		{
			try
			{
				relapi.returnPreparedStatement(psw);
				if(rs != null)
				{
					rs.close();
					rs= null;
				}
			}
			catch(SQLException sql)
			{
			}
		}
	}
	return totalCount;
}

public boolean isEmpty() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return serTable.isEmpty();
	}
	else
	{
		// Goes through size, so with transactions enabled this runs a count query.
		totalCount = this.size();
		return (totalCount == 0);
	}
}

/**
 * Deletes every row of the table, then empties the cache and zeroes the count; if the delete
 * throws, cache and count stay as they were. Does nothing for a read-only table.
 */
public void clear() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		serTable.clear();
	}
	else
	{
		if(!isReadOnly)
		{
			PreparedStatementWrapper psw = null;
			PreparedStatement stmt = null;
			try
			{
				psw = relapi.fetchPreparedStatement(psIdForDeleteAll);
				stmt = psw.getPreparedStatement();
				relapi.executeUpdate(stmt);
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
			}
			table.clear();
			totalCount= 0;
		}
	}
}

/**
 * Deletes all rows of a key and returns its former properties, or null when the key is absent or
 * the table is read-only. When the cache was over its limit, the freed place is refilled with one
 * uncached key read from the database.
 */
public Properties remove(String key)throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return (Properties)serTable.remove(key);
	}
	else
	{
		if(!isReadOnly)
		{
			// containsKey goes through get, so this check can load the key into the cache just
			// before it is removed.
			if(!this.containsKey(key))
			{
				return null;
			}
			Properties val = this.get(key);
			key = removetab(key);
			boolean isItemRemoved = false;
			// Within the limit (or with no limit) the count and cache entry are dropped before the
			// delete; otherwise the blocks below do it afterwards.
			if (MAXVAL == -1 || this.size() <= MAXVAL)
			{
				totalCount--;
				table.remove(key);
				isItemRemoved = true;
			}
			PreparedStatementWrapper psw = null,get_psw=null,multiValuePsw = null;
			PreparedStatement stmt = null,multiValueStatement = null;
			ResultSet rs_for_delete_transaction = null, rs = null;
			try
			{
				try
				{
					psw = relapi.fetchPreparedStatement(psIDForDelete);
					stmt= psw.getPreparedStatement();
					synchronized(stmt)
					{
						stmt.setString(1,key);
						relapi.executeUpdate(stmt);
					}
					// isItemRemoved keeps totalCount from being decremented more than once across
					// the three places that can do it.
					if( !isItemRemoved )
					{
						totalCount--;
					}
					isItemRemoved = true;
				}
				finally
				{
					relapi.returnPreparedStatement(psw);
				}
				// The key can still be cached here only when the cache was over its limit above;
				// that case also refills the cache.
				if(table.containsKey(key))
				{
					table.remove(key);
					if( !isItemRemoved )
					{
						totalCount--;
					}
					isItemRemoved = true;
					multiValuePsw = relapi.fetchPreparedStatement(psIdForSelectAll);
					multiValueStatement = multiValuePsw.getPreparedStatement();
					rs_for_delete_transaction = relapi.executeQuery(multiValueStatement);
					String s = null;
					boolean list = false;
					// Scans every row, after the delete, for the first key that is neither cached
					// nor the removed one; list records whether such a key was found.
					while(rs_for_delete_transaction.next())
					{
						s = rs_for_delete_transaction.getString(1);
						if(!table.containsKey(s))
						{
							if(!s.equals(key))
							{
								list = true;
								break;
							}
						}
					}
					if(rs_for_delete_transaction != null)
					{
						rs_for_delete_transaction.close();
						rs_for_delete_transaction = null;
					}
					relapi.returnPreparedStatement(multiValuePsw);
					multiValueStatement = null;
					// The found key's rows are read with the get statement and cached under that
					// key, without checking MAXVAL again.
					if(list)
					{
						get_psw = relapi.fetchPreparedStatement(psIDForGet);
						stmt = get_psw.getPreparedStatement();
						synchronized(stmt)
						{
							stmt.setString(1,s);
							rs = relapi.executeQuery(stmt);
							String k1,s1;
							Hashtable valueObj = new Properties();
							while(rs.next())
							{
									k1 = rs.getString(2);
									s1 = rs.getString(3);
									valueObj.put(puttab(k1),puttab(s1));
							}
							table.put(s,valueObj);
						}
					}
				}
			}
			catch(SQLException sql)
			{
				throw(new NmsStorageException(sql.getMessage(),sql));
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(get_psw);
				relapi.returnPreparedStatement(multiValuePsw);
				try
				{
					if(rs_for_delete_transaction != null)
					{
						rs_for_delete_transaction.close();
						rs_for_delete_transaction= null;
					}
					if(rs != null)
					{
						rs.close();
						rs= null;
					}
				}
				catch(Exception e)
				{
				}
			}
			return val;
		}
		else
		{
			return null;
		}
	}
}

/**
 * A null value is never contained; otherwise this is containsValue.
 */
public boolean contains(Properties value) throws NmsStorageException,UserTransactionException
{
	if(value==null)
	{
		return false;
	}
	return this.containsValue(value);
}

/**
 * Tells whether any key stores exactly the given properties, searching the cache values first and
 * then the database.
 */
public boolean containsValue(Properties value) throws NmsStorageException,UserTransactionException
{
	Vector keycontains = null;
	Statement tempStmt=null;
	PreparedStatementWrapper psw = null;
	if(!isJDBC)
	{
		return serTable.contains(value);
	}
	else
	{
		if(table.contains(value))
			return true;
		else
		{
			PreparedStatement s= null;
			ResultSet rs =null;
			try
			{
				// Counts rows per key so only keys with as many rows as value has properties are
				// loaded. Example: a value of 3 properties loads only keys with exactly 3 rows.
				String getTempQuery = "select count(*) ,  "+KEYSTRING+" from "+this.tablename+" group by "+KEYSTRING;
				tempStmt= relapi.query(getTempQuery,true);
				rs=tempStmt.getResultSet();
				keycontains = new Vector(20,20);
				while(rs.next())
				{
					if(rs.getInt(1)==value.size())
					{
						keycontains.addElement(rs.getString(2));
					}
				}
				if(rs !=null)
				{
					rs.close();
					rs=null;
				}
				if(tempStmt !=null)
				{
					tempStmt.close();
					tempStmt=null;
				}
				psw = relapi.fetchPreparedStatement(psIDForGet);
				s = psw.getPreparedStatement();
				for(int i = 0;i<keycontains.size();i++)
				{
					s.setString(1,(String)keycontains.elementAt(i));
					rs=relapi.executeQuery(s);
					Hashtable valueObj= new Properties();
					String k1,s1;
					while(rs.next())
					{
						k1 = rs.getString(2);
						s1 = rs.getString(3);
						valueObj.put(k1,s1);
					}
					// Hashtable.equals needs every name and value to match; database rows are
					// compared as stored, without puttab.
					if(valueObj.equals(value))
					{
						return true;
					}
				}
			}
			catch(SQLException sql)
			{
				throw(new NmsStorageException(sql.getMessage(),sql));
			}
			catch(TransactionException e)
			{
				throw(new UserTransactionException(e.getMessage(),e));
			}
			finally
			{
				relapi.returnPreparedStatement(psw);
				try
				{
					if(rs != null)
					{
						rs.close();
						rs= null;
					}
					if(tempStmt != null)
					{
						tempStmt.close();
						tempStmt= null;
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return false;
	}
}

/**
 * Goes through get, so a key found in the database may be added to the cache as a side effect.
 */
public boolean containsKey(String key) throws NmsStorageException,UserTransactionException
{
	return (this.get(removetab(key))!=null);
}

/**
 * When transactions are disabled and the cache is unbounded or the key count is within MAXVAL, the
 * cache's own key enumeration is returned; otherwise an Enumerator combines cached and database
 * keys.
 */
public Enumeration keys() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return serTable.keys();
	}
	else
	{
		if(!NmsUtil.isTransactionEnabled())
		{
			if(MAXVAL == -1)
			{
				return table.keys();
			}
			else
			{
				if(this.size() <= MAXVAL)
				{
					return table.keys();
				}
			}
		}
		return new Enumerator("KEYSTRING");
	}
}

/**
 * Follows the same choice as keys, yielding Properties values instead of keys.
 */
public Enumeration elements() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		return serTable.elements();
	}
	else
	{
		if(!NmsUtil.isTransactionEnabled())
		{
			if(MAXVAL == -1)
			{
				return table.elements();
			}
			else
			{
				if(this.size() <= MAXVAL)
				{
					return table.elements();
				}
			}
		}
		return new Enumerator("VALUESTRING");
	}
}

/**
 * Counts distinct keys into totalCount, then loads keys into the cache, one query per key, until
 * MAXVAL is reached. The cache is not cleared first, and loaded names and values are not passed
 * through puttab.
 */
public void restore() throws NmsStorageException,UserTransactionException
{
	if(!isJDBC)
	{
		serTable.restore();
	}
	else
	{
		PreparedStatementWrapper psw = null;
		PreparedStatement stmt = null;
		Statement tempStmt=null;
		ResultSet rsi=null;
		try
		{
			String getTempQuery = "select distinct "+KEYSTRING+" from "+this.tablename;
			tempStmt= relapi.query(getTempQuery,true);
			rsi= tempStmt.getResultSet();
			Vector keycontains = new Vector(30,30);
			while(rsi.next())
			{
				keycontains.addElement(rsi.getString(1));
			}
			if(rsi !=null)
			{
				rsi.close();
				rsi=null;
			}
			if(tempStmt !=null)
			{
				tempStmt.close();
				tempStmt=null;
			}
			totalCount = keycontains.size();
			// With a limit of 0 nothing is cached, so only the count is kept.
			if (MAXVAL == 0)
				return;
			psw = relapi.fetchPreparedStatement(psIDForGet);
			stmt = psw.getPreparedStatement();
			for(int i = 0;i<keycontains.size();i++)
			{
				stmt.setString(1,(String)keycontains.elementAt(i));
				rsi=relapi.executeQuery(stmt);
				Hashtable valueObj = new Properties();
				String key1,val1;
				while(rsi.next())
				{
					key1 = rsi.getString(2);
					val1 = rsi.getString(3);
					valueObj.put(key1,val1);
				}
				if (MAXVAL == -1)
					table.put(keycontains.elementAt(i),valueObj);
				else
				{
					// Stops at the first key that finds the cache full; the remaining keys stay
					// only in the database and in totalCount.
					if (table.size() < MAXVAL)
					{
						table.put(keycontains.elementAt(i),valueObj);
					}
					else
					{
						if(rsi !=null)
						{
							rsi.close();
							rsi=null;
						}
						break;
					}
				}
			}
		}
		catch(SQLException sql)
		{
			ERR_LOG.fail(NmsUtil.GetString("SQLException : ")+sql,sql);
			throw(new NmsStorageException(sql.getMessage(),sql));
		}
		catch(TransactionException e)
		{
			throw(new UserTransactionException(e.getMessage(),e));
		}
		finally
		{
			relapi.returnPreparedStatement(psw);
			try
			{
				if(rsi != null)
				{
					rsi.close();
					rsi= null;
				}
				if(tempStmt != null)
				{
					tempStmt.close();
					tempStmt= null;
				}
			}
			catch(Exception e)
			{
			}
		}
	}
}
//Counts the distinct keys stored in the table.
private int getNumberOfObjects() throws NmsStorageException, UserTransactionException
{
	ResultSet rs = null;
	int count = 0;
	PreparedStatementWrapper psw = null;
	try
	{
		psw = relapi.fetchPreparedStatement(psIdForKeyCount);
		PreparedStatement pstmt = psw.getPreparedStatement();
		rs = relapi.executeQuery(pstmt);
		// A result with no row leaves the count at 0.
		if(rs.next())
		{
			count = rs.getInt(1);
		}
	}
	catch(SQLException se)
	{
		throw(new NmsStorageException(se.getMessage(),se));
	}
	catch(TransactionException ex)
	{
		throw(new UserTransactionException(ex.getMessage(),ex));
	}
	finally
	{
		try
		{
			relapi.returnPreparedStatement(psw);
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
		}
		catch(SQLException se){}
	}
	return count;
}
/** Enumerates the keys or the values of the table. Entries beyond the cache
    are read from the DB up to MEM_SIZE at a time and kept in memVector.
*/
private class Enumerator implements Enumeration
{
	/**
	 * Either "KEYSTRING" or "VALUESTRING", choosing what nextElement returns.
	 */
	String type;
	/**
	 * total is how many elements will be handed out and pointer how many have been;
	 * hasMoreElements compares them.
	 */
	int total=0,pointer=0;
   	Vector memVector = new Vector();
	/**
	 * memVector buffers the current database batch of at most MEM_SIZE elements, and memPointer is
	 * the index of the element last returned from it.
	 */
	int MEM_SIZE = 20, memPointer = 0;
	/**
	 * Number of database elements returned in earlier batches; each new batch query skips that
	 * many uncached entries first.
	 */
	int dbCount = 0;
	/**
	 * The key total comes from the database; the value total comes from size, which is totalCount
	 * unless transactions are enabled.
	 */
	Enumerator(String type) throws NmsStorageException, UserTransactionException
	{
		if(type.equals("KEYSTRING"))
		{
			total = getNumberOfObjects();
		}
		else
		{
			total = size();
		}
		this.type=type;
		e_key = table.keys();
		e_value = table.elements();
	}
	public boolean hasMoreElements()
	{
		return (total>pointer);
	}
	// Tells whether a key was already returned from the cache part of the enumeration.
	private boolean isCachedKey(String key)
	{
		// False whenever transactions are enabled, because then the cache part is not used and
		// every database entry must be returned.
		return key != null && !NmsUtil.isTransactionEnabled() && table.containsKey(key);
	}
	public Object nextElement()
	{
		PreparedStatementWrapper psw = null;
		PreparedStatement getStmt = null;
		ResultSet rs = null;
		Object rowElem = null;
		try
		{
			// Serves the next buffered element while one remains after memPointer. Example: a
			// batch of 20 returns index 0 when fetched, then indexes 1 to 19 on the next 19 calls;
			// the call after that fetches a new batch.
			if(memPointer < memVector.size()-1 && memVector.size()>0)
			{
				pointer++;memPointer++;
				rowElem = memVector.elementAt(memPointer);
			}
			else
			{
				pointer++;
				// While transactions are disabled, the first table.size() elements come from the
				// cache enumerations.
				if(!NmsUtil.isTransactionEnabled() && pointer <= table.size())
				{
					if(type.equals("KEYSTRING"))
					{
						rowElem = e_key.nextElement();
					}
					else if(type.equals("VALUESTRING"))
					{
						rowElem = e_value.nextElement();
					}
				}
				else{
					String getQueryStr;
					if(type.equals("KEYSTRING"))
					{
						// These queries use the column names passed to the constructor.
						getQueryStr = "select "+KEYSTRING+" from "+tablename+" group by "+KEYSTRING;
					}
					else
					{
						// Ordering by key keeps each key's rows together so they can be grouped
						// into one Properties per key.
						getQueryStr = "select "+KEYSTRING+","+PROPKEY+","+PROPVALUE+" from "+tablename+" order by "+KEYSTRING;
					}
					int id = relapi.getPreparedStatementID(getQueryStr);
					psw = relapi.fetchPreparedStatement(id);
					getStmt = psw.getPreparedStatement();
					rs = relapi.executeQuery(getStmt);
					if(type.equals("KEYSTRING"))
					{
						// Skips the keys already returned from the DB, passing over keys served
						// from the cache without counting them.
						for(int i = 0;i < dbCount;)
						{
							if(!rs.next())
								break;
							if(!isCachedKey(rs.getString(1)))
								i++;
						}
					}
					else
					{
						// Moves to the first row, then skips the groups already returned from the
						// DB, passing over groups served from the cache without counting them.
						boolean hasRow = rs.next();
						for(int i = 0;hasRow && i < dbCount;)
						{
							String k = rs.getString(1);
							if(!isCachedKey(k))
								i++;
							while(hasRow && k.equals(rs.getString(1)))
								hasRow = rs.next();
						}
					}
					// Each batch runs its query anew and relies on dbCount alone to find where the
					// previous batch stopped.
					memVector = new Vector();
					memPointer = 0;
					boolean isPossibleEnd = false;
					// Fills up to MEM_SIZE elements; cached entries are read past but not added,
					// so a batch may consume more than MEM_SIZE keys or groups.
					for(int i = 0;memVector.size()<MEM_SIZE;i++)
					{
						if(type.equals("KEYSTRING"))
						{
							if( rs.next() )
							{
								if(!isCachedKey(rs.getString(1)))
									memVector.addElement(rs.getString(1));
							}
							else
							{
								break;
							}
						}
						else
						{
							String key;
							try
							{
								// The loop relies on getString throwing SQLException once the
								// cursor is past the last row to end the batch.
								key = rs.getString(1);
							}
							catch( SQLException sqlex )
							{
								isPossibleEnd = true;
								break;
							}
							Hashtable h = new Properties();
							// Collects the consecutive rows of one key; when rs.next fails the
							// cursor stays past the end and the next getString ends the outer
							// loop.
							while(key.equals(rs.getString(1)))
							{
									h.put(rs.getString(2),rs.getString(3));
									if( !rs.next() ) break;
							}
							if(!isCachedKey(key))
								memVector.addElement(h);
						}
					}
					// Only added elements are counted, matching the skip loops that count only
					// uncached entries.
					dbCount += memVector.size();
					if(isPossibleEnd)
					{
						rowElem = memVector.elementAt(0);
					}
					else
					{
						rowElem = memVector.elementAt(0);
					}
				}
			}
		}
		// on a storage or transaction failure the enumeration yields null
		catch( UserTransactionException e )
		{
		}
		catch( TransactionException e )
		{
		}
		catch( SQLException e )
		{
		}
		catch( NmsStorageException e )
		{
		}
		finally
		{
			try
			{
				relapi.returnPreparedStatement(psw);
				if(rs !=null)
				{
					rs.close();
					rs = null;
				}
			}catch(SQLException sqle){ }
		}
		return rowElem;
	}
}

/**
 * Key normalisation is delegated to DBUtil; get, put and remove all apply it before touching the
 * cache or the database.
 */
private String removetab(String key)
{
	return DBUtil.removetab(key);
}

private String puttab(String puttab)
{
	return DBUtil.puttab(puttab);
}

/**
 * Saves the contents of the <code>DBPropertytable</code>
 * to a disk file.
 *
 * <font color="red"> This is for serialized case only</font>
 *
 */

public void saveState()
{
	// Only the serialized store is written to disk; for the database store this does nothing.
	if(!isJDBC)
	{
		serTable.saveState();
	}
}

/**
 * Sets the <code>LogUser</code>s and flushes the buffered messages to them.
 * @param out_log the log to redirect output.
 * @param err_log the log to redirect errors.
 */

public void setLog(LogUser out_log,LogUser err_log) throws NullPointerException
{
       	// Both logs are required; a null argument throws before either log is replaced.
       	if(out_log==null || err_log == null )
       	{
       		throw new NullPointerException();
       	}
	else
	{
		OUT_LOG = out_log;
		ERR_LOG = err_log;
		// Messages buffered since construction are flushed once, output at level 3 and errors
		// without an exception, and the buffers are then dropped.
		if(tempout.length()>0)OUT_LOG.log(tempout.toString(),3);
		if(temperr.length()>0)ERR_LOG.fail(temperr.toString(), null);
		tempout = null;
		temperr = null;
	}
}
}
