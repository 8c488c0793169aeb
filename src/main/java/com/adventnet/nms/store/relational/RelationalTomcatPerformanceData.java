/*
 * Persists Tomcat request statistics (requests per second, totals, response times, bytes) in
 * AM_TOMCATPERFORMANCESTATS, keyed by resource ID and collection time. The class registers one
 * select and one insert on its first init, and every instance then draws those statements from the
 * relational API's pool by the static IDs. Reading flows from getObject through
 * getStatementsForGet, getResultSet and formProperties into fillPropertiesForObject, which sets
 * the values on the caller's TomcatPerformanceData. Inserts are built by getStatementsForAdd; the
 * other statement lists come back empty.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatPerformanceData;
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

public class RelationalTomcatPerformanceData extends RelationalCollectData 
{
 	/**
 	 * Shared across instances; once it is true, init only runs the base setup and skips
 	 * registering the SQL.
 	 */
 	static boolean  initialized	 =    false;	
	static int      psIDForGet;	
	static int      psIDForAdd;	
	
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized) 
			return;
		
		String prepareSqlStringForGet = "select * from AM_TOMCATPERFORMANCESTATS  where " +    " AM_TOMCATPERFORMANCESTATS.RESOURCEID = ? and AM_TOMCATPERFORMANCESTATS.COLLECTIONTIME = ?";
		
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
		// Eight placeholders with no column list, so the binding order in getStatementsForAdd must
		// follow the table's column order.
		String prepareSqlStringForAdd = "insert into AM_TOMCATPERFORMANCESTATS values (  ?, ?, ?, ?, ?, ?, ?, ? )";
		
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		
		initialized =  true;
	}
	
	
	public boolean fillProperties(DBInterface dbobj, Properties prop)
	{		
		//No custom update available
		return false;
	}
	
	
	/**
	 * Keys are {resourceID, collectionTime}. A null result set or no matching row gives null.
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
				// Returning here still runs the finally block, which hands the select back to the
				// pool.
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
			// Releases the pooled select and closes the result set whether the query succeeded,
			// found nothing or threw; errors from closing are printed and swallowed.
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
		// Done after the statement is released; the string Properties carry the values, so the
		// closed result set is no longer needed.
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
	 * Reads resourceID, five statistics and collectionTime from the first row only, converting
	 * each with ""+, so a long 1500 becomes "1500"; any further rows are passed over. On an
	 * exception the stack trace is printed and the properties set so far are returned.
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
					properties.setProperty("RequestPerSecond", ""+resultSet.getLong("REQUESTPERSECOND"));
					properties.setProperty("TotalRequests", ""+resultSet.getLong("TOTALREQUESTS"));
					properties.setProperty("AvgResponseTime", ""+resultSet.getLong("AVGRESPONSETIME"));
					properties.setProperty("TotalBytes", ""+resultSet.getLong("TOTALBYTES"));
					properties.setProperty("AvgBytesPerSecond", ""+resultSet.getLong("AVGBYTESPERSECOND"));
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
		// The cast requires a TomcatPerformanceData; any other DBInterface type raises
		// ClassCastException.
		TomcatPerformanceData myobj = (TomcatPerformanceData)obj;	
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
				
				// Keys {"7", "2000"} bind RESOURCEID = 7 and COLLECTIONTIME = 2000; keys needs at
				// least two entries, and a bad number escapes as an unchecked
				// NumberFormatException.
				preparedStatementForGet.setInt(1,  Integer.parseInt(keys[0]));
	
				preparedStatementForGet.setLong(2,  Long.parseLong(keys[1]));	
	 	
				// Only a fully bound statement is returned; otherwise the vector stays empty.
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
		TomcatPerformanceData obj  = (TomcatPerformanceData)dbObj;	
		obj.getProperties();	
		
	/* Get from pool */	
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);	
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=  null) 
	{		
	try 
	{	
		// Binds resource ID, requests per second, total requests, total response time, average
		// response time, total bytes, average bytes per second and collection time in that order;
		// formProperties reads no column for the total response time.
		preparedStatementForAdd.setInt(1,obj.getresourceID());		
		preparedStatementForAdd.setLong(2,obj.getRequestPerSecond());		
	    	preparedStatementForAdd.setLong(3,obj.getTotalRequests());		
    preparedStatementForAdd.setLong(4,obj.getTotalResponseTime());		
    	preparedStatementForAdd.setLong(5,obj.getAvgResponseTime());		
    	preparedStatementForAdd.setLong(6,obj.getTotalBytes());		
    preparedStatementForAdd.setLong(7,obj.getAvgBytesPerSecond());		
    preparedStatementForAdd.setLong(8,obj.getcollectionTime());	
 	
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
	  // No delete or update statements are built for these rows, so both methods return an empty
	  // vector.
	  return new Vector();
	}
	
	
	public Vector getStatementsForUpdate(DBInterface dbObj) 
	{	
		 return new Vector();
	}
}
