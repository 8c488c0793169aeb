/*
 * Stores and loads Tomcat JVM memory samples (used, free and total memory) in the TomcatJVMStats
 * table, one row per resource ID and collection time. init registers a select and an insert once
 * per class and keeps their pool IDs in static fields shared by all instances. getObject borrows
 * the bound select from getStatementsForGet and runs it, turns the first row into string
 * properties, returns the statement to the pool, and then fills the caller's TomcatJVMData.
 * getStatementsForAdd binds an insert from the object's getters; the delete, update and custom
 * statement lists are empty.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatJVMData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTomcatJVMData extends RelationalCollectData 
{
 	/**
 	 * Static, so the first init of any instance registers the SQL and later instances only reuse
 	 * psIDForGet and psIDForAdd.
 	 */
 	static boolean  initialized	 =    false;	
	static int      psIDForGet;	
	static int      psIDForAdd;	
	
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized) 
			return;
		
		String prepareSqlStringForGet = "select * from TomcatJVMStats  where " +    " TomcatJVMStats.RESOURCEID = ? and TomcatJVMStats.COLLECTIONTIME = ?";
		
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
		// No column list is given, so the five values are matched to TomcatJVMStats by the table's
		// own column order.
		String prepareSqlStringForAdd = "insert into TomcatJVMStats values (  ?, ?, ?, ?, ? )";
		
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		
		initialized =  true;
	}
	
	
	public boolean fillProperties(DBInterface dbobj, Properties prop)
	{		
		//No custom update available
		return false;
	}
	
	
	/**
	 * Keys are {resourceID, collectionTime} as strings. Returns null if the query gives no result
	 * set or no row.
	 */
	public DBInterface getObject(DBInterface inf,String[] keys)  throws NmsStorageException, UserTransactionException
	{	
		ResultSet resultset = null;
		Properties properties = null;
		Vector preparedstatments =  null;
		
		try 
		{
			preparedstatments =  getStatementsForGet(keys);
		}	
		catch(TransactionException exception)
		{
			throw new UserTransactionException(exception.getMessage(),exception);
		}
		
		try
		{
			resultset = getResultSet(preparedstatments);
			if(resultset == null)
			{
				return null;
			}
			properties = formProperties(resultset);
			if(properties == null || properties.isEmpty())
			{
				return null;
			}
		} 
		finally
		{			
			// Runs on every exit, both early null returns included, so the borrowed select goes
			// back to the pool and the result set is closed; a failure while closing is only
			// printed.
			PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper) preparedstatments.elementAt(0);
			relapi.returnPreparedStatement(preparedstatementwrapper);
			
			try
			{
				if(resultset != null)
				{
					resultset.close();
				}
			} 
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		Object obj = fillPropertiesForObject(inf,properties);
		return (DBInterface) obj;
	}	
	

	private ResultSet getResultSet(Vector preparedstatements) throws NmsStorageException, UserTransactionException
	{		
		ResultSet resultSet = null;
		PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper) preparedstatements.elementAt(0);
		resultSet = relapi.query(preparedstatementwrapper.getPreparedStatement());
		return resultSet;
	}
	
	

	/**
	 * Copies only the first row, turning each value into a string with ""+, and reads past any
	 * later rows without using them. On an exception the stack trace is printed and the partly
	 * filled Properties is returned, so an error before any value is set looks to getObject like
	 * no row.
	 */
	private Properties formProperties(ResultSet resultSet)
	{
		Properties properties = new Properties();
		boolean first = false; 
		
		try 
		{
			while(resultSet.next())
			{
				if(first == false)
				{
					properties.setProperty("resourceID",""+resultSet.getInt("RESOURCEID"));
					properties.setProperty("memused", ""+resultSet.getLong("MEMUSED"));
					properties.setProperty("memfree", ""+resultSet.getLong("MEMFREE"));
					properties.setProperty("memtotal", ""+resultSet.getLong("MEMTOTAL"));
					properties.setProperty("collectionTime", ""+resultSet.getLong("COLLECTIONTIME"));
					first = true;
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return properties;
	}
	

	public  void fillCustomProperties(DBInterface obj,ResultSet result,int applicationID) 
	{
	
	}

	public  void  fillCustomProperties(DBInterface obj,ResultSet result, PreparedStatement ps) 
	{
	}

	public  void fillCustomProperties(DBInterface obj,ResultSet result,String tableName) 
	{
	}

	public Object fillPropertiesForObject(DBInterface obj, Properties p) 
	{	
		// The inf passed to getObject must therefore be a TomcatJVMData; that same instance is
		// filled and returned.
		TomcatJVMData myobj = (TomcatJVMData)obj;	
		myobj.setProperties(p);	
		return myobj;
	}	
		
	public Vector getCustomStatements(DBInterface obj,String[] keys) 
	{
		return new Vector();
	}	
		
	public Vector getStatementsForGet(String[] keys)
	{	
	Vector v = new Vector();	
	/* Get from pool */	
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);	
	PreparedStatement preparedStatementForGet = ps.getPreparedStatement();	
		if (preparedStatementForGet !=  null) 
		{
			try 
			{
				
				// For keys {"42", "1000"} this binds RESOURCEID = 42 and COLLECTIONTIME = 1000; a
				// non-numeric key throws NumberFormatException, which the SQLException handler
				// does not catch.
				preparedStatementForGet.setInt(1,  Integer.parseInt(keys[0]));
	
				preparedStatementForGet.setLong(2,  Long.parseLong(keys[1]));	
	 	
				// Added only after both binds succeed, so a null statement or an SQLException
				// leaves the vector empty.
				v.addElement(ps);
			}	
			catch(SQLException sqle) 
			{ 
				sqle.printStackTrace();
			}	
		}	
			return v;
	}	
	
	
	public Vector getStatementsForAdd(DBInterface dbObj)
	{	
		Vector v = new Vector();	
		TomcatJVMData obj  = (TomcatJVMData)dbObj;	
		obj.getProperties();	
		
	/* Get from pool */	
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);	
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=  null) 
	{		
	try 
	{	
		// Bound in the order resource ID, used, free and total memory, collection time, which has
		// to match the table's columns because the insert names none.
		preparedStatementForAdd.setInt(1,obj.getresourceID());		
		preparedStatementForAdd.setLong(2,obj.getmemused());		
	    	preparedStatementForAdd.setLong(3,obj.getmemfree());		
    preparedStatementForAdd.setLong(4,obj.getmemtotal());		
    preparedStatementForAdd.setLong(5,obj.getcollectionTime());	
 	
	v.addElement(ps);
			}	
			catch(SQLException sqle) 
			{ 
				sqle.printStackTrace();
			}	
		}	
		return v;	
	}	
		
		
	public Vector getStatementsForDelete(DBInterface dbObj)
	{	
	  // An empty vector means no delete statement is produced; getStatementsForUpdate below does
	  // the same for updates.
	  return new Vector();
	}
	
	
	public Vector getStatementsForUpdate(DBInterface dbObj) 
	{	
		 return new Vector();
	}
}
