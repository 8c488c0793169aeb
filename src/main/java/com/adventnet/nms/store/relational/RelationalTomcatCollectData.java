/*
 * Reads and writes Tomcat collection rows in TomcatCollectData, joined with CollectData, for
 * TomcatCollectData objects. init prepares four statements once per class and keeps their IDs in
 * static fields shared by every instance. getObject looks a row up by resource and component name
 * and copies the first match into Properties set on the given object. The insert gets a resource
 * ID from a LIKE match on AM_ManagedObject and a version read from InetService, which is polled
 * until it has a row. Delete and update add no statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.tomcat.datacollection.TomcatCollectData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTomcatCollectData extends RelationalCollectData
{

	
	/**
	 * Shared by all instances: once true, later init calls skip preparing the statements.
	 */
	static boolean initialized = false;
	
	static int  psIDForGet;
	static int  psIDForAdd; 
	static int  psIDForGetID;
	static int  psIDForGetVersion;

	@Override
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized)
			return;
		// Parameters are resource name then component name, bound from args[0] and args[1].
		String prepareSqlStringForGet = "select * from TomcatCollectData,CollectData where ( TomcatCollectData.RESOURCENAME = CollectData.RESOURCENAME and TomcatCollectData.COMPONENTNAME = CollectData.COMPONENTNAME and  TomcatCollectData.RESOURCENAME = ? and TomcatCollectData.COMPONENTNAME = ?)";
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
		// Six values in column order: resource name, resource ID, component name, user name,
		// password, version.
		String prepareSqlStringForAdd = "insert into "
				+ "TomcatCollectData"
				+ " values (  ?, ?, ?, ?, ?, ? )";
		psIDForAdd= relapi.getPreparedStatementID(prepareSqlStringForAdd);
		// Both lookups use LIKE; getID and getVersion wrap the name in % on each side.
		psIDForGetID = relapi.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where RESOURCENAME like ?");
		psIDForGetVersion = relapi.getPreparedStatementID("select PROTOCOLVERSION from InetService where NAME like ?");
		initialized = true;
	}

	/**
	 * Returns null when the query gives no result set or no row matches.
	 */
	public DBInterface getObject(DBInterface inf,String[]args)
	throws NmsStorageException, UserTransactionException
	{

		ResultSet resultset = null;
		Properties properties = null;
		Vector vector = null;

		try
		{
			vector = getStatementsForGet(args);
		}catch(TransactionException transactionexception)
		{
			throw new UserTransactionException(transactionexception.getMessage(), transactionexception);
		}

		try
		{
			resultset = getResultSet(vector);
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
			// Runs on every exit, early returns included, returning the single fetched statement
			// and closing the result set.
			PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);

			relapi.returnPreparedStatement(preparedstatementwrapper);
			try
			{
				if (resultset != null)
				{
					resultset.close();
				}
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		Object obj = fillPropertiesForObject(inf,properties);
		return (DBInterface)obj;
	}

	private ResultSet getResultSet(Vector vector)
	throws NmsStorageException, UserTransactionException
	{
		ResultSet resultset = null;
		PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
		resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
		return resultset;
	}

	/**
	 * Only the first row is copied. An exception while reading is printed and the keys set before
	 * it are returned; with no rows the result is empty, which getObject turns into null.
	 */
	private Properties formProperties(ResultSet resultset)
	{
		Properties properties = new Properties();
		boolean flag = false;
		try
		{
			// all rows are consumed, but only the first one is used
			while(resultset.next()) 
			{
				if(!flag)
				{
					//Properties from Collect Data class
					properties.setProperty("resourceName", resultset.getString("RESOURCENAME"));
					properties.setProperty("componentName", resultset.getString("COMPONENTNAME"));
					properties.setProperty("displayName", resultset.getString("DISPLAYNAME"));
					properties.setProperty("targetAddress", resultset.getString("TARGETADDRESS"));
					properties.setProperty("resourceType", resultset.getString("RESOURCETYPE"));
					properties.setProperty("configClass", resultset.getString("CONFIGCLASS"));
					properties.setProperty("dcClass", resultset.getString("DCCLASS"));
					properties.setProperty("dcXmlName", resultset.getString("DCXMLNAME"));
					properties.setProperty("dcDtdName", resultset.getString("DCDTDNAME"));
					properties.setProperty("active", resultset.getString("ACTIVE"));
					properties.setProperty("storeData", resultset.getString("STOREDATA"));
					properties.setProperty("configured", resultset.getString("CONFIGURED"));
					// Numeric columns are stored as decimal strings; a SQL NULL reads as 0.
					properties.setProperty("pollInterval", ""+resultset.getInt("POLLINTERVAL"));
					properties.setProperty("applnDiscPort", ""+resultset.getInt("APPLNDISCPORT"));
					//Properties from the TomcatCollectData class 
					properties.setProperty("userName", resultset.getString("USERNAME"));
					properties.setProperty("password", resultset.getString("PASSWORD"));
					properties.setProperty("RESOURCEID", ""+resultset.getInt("RESOURCEID"));
					properties.setProperty("VERSION", resultset.getString("VERSION"));
					properties.setProperty("RESOURCENAME", resultset.getString("RESOURCENAME"));
					
					flag = true;
				}
			}

		}catch (Exception exp)
		{
			exp.printStackTrace();

		}
		return properties;
	}
	
	/**
	 * Sets the properties on the object passed in and returns it; it must be a TomcatCollectData.
	 */
	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		TomcatCollectData myobj = (TomcatCollectData) obj;
		myobj.setProperties(p);
		return myobj;
	}

	public Vector getStatementsForGet(String[]args)
	{
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
		if(preparedStatementForGet != null){
			try
			{
				// args must hold at least two entries.
				preparedStatementForGet.setString(1, args[0]);
				preparedStatementForGet.setString(2, args[1]);
				v.addElement(ps);
			}catch(SQLException sqle){
				sqle.printStackTrace();
			}
		}
		return v;
	}

	@Override
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		Vector v = super.getStatementsForAdd(dbObj);
		CollectData c = (CollectData) dbObj;
		Properties p =c.getProperties();
		TomcatCollectData obj = (TomcatCollectData) dbObj;
		p = obj.getProperties();
		// the password is left out of the logged properties
		Properties loggedProperties = null;
		// A copy, so removing the password for the debug log leaves the object's own properties
		// unchanged.
		if (p != null) {
			loggedProperties = new Properties();
			loggedProperties.putAll(p);
			loggedProperties.remove("password");
		}
		AMLog.debug("Tomcat :  CollectData properties" + loggedProperties);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		// getID returns -1 when no managed object matches, and that -1 is bound as the resource
		// ID.
		int id= getID(c.getResourceName());
		// Blocks until an InetService name matches.
		String version = getVersion(c.getResourceName());
		if(preparedStatementForAdd != null){

			try{
				preparedStatementForAdd.setString(1, db2str(c.getResourceName()));
				preparedStatementForAdd.setInt(2,id);
				preparedStatementForAdd.setString(3, db2str(obj.getComponentName()));
				preparedStatementForAdd.setString(4, db2str(obj.getUserName()));
				preparedStatementForAdd.setString(5, db2str(obj.getPassword()));
				preparedStatementForAdd.setString(6, db2str(version));
				v.addElement(ps);
			}
			catch(SQLException sqle){
				sqle.printStackTrace();
			}
		}
		return v;
	}
	
	// method to get the Resource ID for the resource NAME provided. This ID
	// becomes the key of the TomcatCollectData row.
	public int getID(String name) {
		
		AMConnectionPool.getInstance();
		int id = -1;
		// A one-second pause, then a single query with no retry.
		try{
			Thread.sleep(1000);
		}catch (Exception e){e.printStackTrace();}
		try													
		{
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetID);
			try
			{
				PreparedStatement pstmt = ps.getPreparedStatement();
				// Substring match: name tc1 also matches tc10 and mytc1, and the first row
				// returned wins.
				pstmt.setString(1, "%" + name + "%");
				ResultSet rs = relapi.query(pstmt);	
				if (rs.next()) 
				{
					id = rs.getInt(1);									  
				}
				// Closed only on success; the statement itself is returned in finally either way.
				rs.close();
			}
			finally
			{
				relapi.returnPreparedStatement(ps);
			}
																		
		}catch (Exception e) {e.printStackTrace(); } 
		return id;
	}
	
	// retries until the InetService row of the resource exists
	public String getVersion(String name) {
		
		AMConnectionPool.getInstance();
		// Stays empty only when an exception ends the loop before a match.
		String id = "";
		try{
			boolean found = false;
			// Queries every 100 ms until a row matches; an exception leaves the loop and returns
			// the last value held.
			do {
			PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetVersion);
			try {
				PreparedStatement pstmt = ps.getPreparedStatement();
				pstmt.setString(1, "%" + name + "%");
				ResultSet rs = relapi.query(pstmt);										
				if (rs.next()) {											  
					id = rs.getString(1);
					found = true;
				}
				rs.close();
			} finally {
				relapi.returnPreparedStatement(ps);
			}
			if (!found)
			{
				Thread.sleep(100);
			}
			} while (!found);
																		
		}catch (Exception e){ e.printStackTrace();} 
		return id;
	}

	
	/**
	 * Contributes no statements, not even the parent's CollectData ones.
	 */
	@Override
	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		return new Vector();
	}

	/**
	 * Same as delete: an empty Vector with no parent statements.
	 */
	@Override
	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		return new Vector();
	}
	
	/**
	 * Empty hooks: nothing is filled, getCustomStatements returns an empty Vector and
	 * fillProperties returns false.
	 */
	public void fillCustomProperties(DBInterface dbObj,ResultSet rs,int id){}

	public void fillCustomProperties(DBInterface dbObj,ResultSet rs,PreparedStatement prstmt){}

	public void fillCustomProperties(DBInterface dbObj,ResultSet rs,String str){}

	public Vector getCustomStatements(DBInterface dbObj,String[] args){return new Vector();}

	public boolean fillProperties(DBInterface dbinterface,Properties properties){return false;}

}
