/*
 * Saves and loads Tomcat response counts, read from the columns RESPONSE1XX to RESPONSE5XX, in
 * AM_TOMCATRESPONSESTATS, keyed by resource ID and collection time. The statement SQL is
 * registered once per class in init, and the static pool IDs are shared by all instances, so init
 * must run before any get or add. A load borrows the bound select and runs it, copies the first
 * row into properties named XX1 to XX5 plus resourceID and collectionTime, returns the select to
 * the pool, and fills the caller's TomcatResponseData. Adds bind seven values; the delete, update
 * and custom lists are empty.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatResponseData;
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

public class RelationalTomcatResponseData extends RelationalCollectData 
{
 	/**
 	 * Guards the one-time registration; psIDForGet and psIDForAdd keep their default 0 until init
 	 * sets them.
 	 */
 	static boolean  initialized	 =    false;	
	static int      psIDForGet;	
	static int      psIDForAdd;	
	
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized) 
			return;
		
		String prepareSqlStringForGet = "select * from AM_TOMCATRESPONSESTATS  where " +    " AM_TOMCATRESPONSESTATS.RESOURCEID = ? and AM_TOMCATRESPONSESTATS.COLLECTIONTIME = ?";
		
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
		// Seven placeholders, matched to the table's columns by position because none are named.
		String prepareSqlStringForAdd = "insert into AM_TOMCATRESPONSESTATS values (  ?, ?, ?, ?, ?, ?, ?  )";
		
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		
		initialized =  true;
	}
	
	
	public boolean fillProperties(DBInterface dbobj, Properties prop)
	{		
		//No custom update available
		return false;
	}
	
	
	/**
	 * Keys are {resourceID, collectionTime}. A null result set or a missing row gives null.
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
			// An empty Properties means the query returned no row, or failed before the first
			// value, and the caller gets null.
			if(properties == null || properties.isEmpty())
			{
				return null;
			}
		} 
		finally
		{			
			// Executed on all exits, including the null returns above, to return the pooled select
			// and close the result set; close errors are only printed.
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
		// relapi.query executes the bound select; a null result makes getObject return null.
		resultSet = relapi.query(preparedstatementwrapper.getPreparedStatement());
		return resultSet;
	}
	
	

	/**
	 * Property XX1 takes RESPONSE1XX, XX2 takes RESPONSE2XX, and so on up to XX5; values become
	 * strings, so a count of 30 is stored as "30". Only the first row is copied, and an exception
	 * leaves whatever was already set.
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
					properties.setProperty("XX1", ""+resultSet.getLong("RESPONSE1XX"));
					properties.setProperty("XX2", ""+resultSet.getLong("RESPONSE2XX"));
					properties.setProperty("XX3", ""+resultSet.getLong("RESPONSE3XX"));
					properties.setProperty("XX4", ""+resultSet.getLong("RESPONSE4XX"));
					properties.setProperty("XX5", ""+resultSet.getLong("RESPONSE5XX"));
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
		// inf must be a TomcatResponseData; it is updated in place and returned as the result.
		TomcatResponseData myobj = (TomcatResponseData)obj;	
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
				
				// With keys {"3", "5000"}, RESOURCEID is bound to 3 and COLLECTIONTIME to 5000;
				// parse failures are not caught here.
				preparedStatementForGet.setInt(1,  Integer.parseInt(keys[0]));
	
				preparedStatementForGet.setLong(2,  Long.parseLong(keys[1]));	
	 	
				// Reached only when both binds succeed; a null statement or an SQLException gives
				// an empty vector.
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
		TomcatResponseData obj  = (TomcatResponseData)dbObj;	
		obj.getProperties();	
		
	/* Get from pool */	
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);	
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=  null) 
	{		
	try 
	{	
		// The order is resource ID, XX1 through XX5, then collection time, matched to the seven
		// columns by position.
		preparedStatementForAdd.setInt(1,obj.getresourceID());		
		preparedStatementForAdd.setLong(2,obj.getXX1());		
	    	preparedStatementForAdd.setLong(3,obj.getXX2());		
    	preparedStatementForAdd.setLong(4,obj.getXX3());		
    	preparedStatementForAdd.setLong(5,obj.getXX4());		
    	preparedStatementForAdd.setLong(6,obj.getXX5());		
    	preparedStatementForAdd.setLong(7,obj.getcollectionTime());	
 	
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
	  // Deletes and updates produce no statements here; both methods return empty vectors.
	  return new Vector();
	}
	
	
	public Vector getStatementsForUpdate(DBInterface dbObj) 
	{	
		 return new Vector();
	}
}
