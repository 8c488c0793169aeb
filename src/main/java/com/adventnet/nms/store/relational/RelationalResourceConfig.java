/*
 * Maps a resource's configuration row in AM_RESOURCECONFIG to and from a ResourceConfig object, on
 * top of the CollectData statements built by the parent class. init prepares five statements once
 * per class and keeps their IDs in static fields shared by every instance. Each getStatementsFor
 * method fetches one of those statements by ID, binds it and returns it in a Vector for the caller
 * to run. getObject runs the get statement for a resource name and copies the first row into
 * Properties, which are set on the given ResourceConfig. Adds look up the resource ID in
 * AM_ManagedObject first, polling until that row exists.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalResourceConfig extends RelationalCollectData 
{
	
	/**
	 * Shared by all instances: once true, later init calls skip preparing the statements again.
	 */
	static boolean initialized = false;
	
	/**
	 * Statement IDs from relapi.getPreparedStatementID; fetchPreparedStatement turns an ID into a
	 * pooled wrapper, which getObject and getID hand back through returnPreparedStatement.
	 */
	static int  psIDForGet;
	static int  psIDForAdd; 
	static int  psIDForDelete; 
	static int  psIDForUpdate; 
	static int  psIDForGetID;
	
	private MetaDataInfo metaDataInfo = null;
	
	@Override
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		// Loaded before the initialized check, so every instance has its own metadata for
		// getStatementsForUpdate even when an earlier instance prepared the statements.
		metaDataInfo = RelationalUtil.getMetaData("AM_RESOURCECONFIG");
		if (initialized)
			return;
		// Joins the config row to CollectData, AM_ManagedObject and InetService on resource name,
		// ID and type; the only parameter is the resource name, bound from args[0] in
		// getStatementsForGet. The password column goes through DBQueryUtil.decodeBytes under the
		// alias PASSWORD, which formProperties reads back as bytes.
		String prepareSqlStringForGet = "select AM_RESOURCECONFIG.RESOURCEID,AM_RESOURCECONFIG.USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,AM_RESOURCECONFIG.DATABASENAME,AM_RESOURCECONFIG.ERRORMSG, CollectData.* , AM_ManagedObject.*  , InetService.TARGETNAME from AM_RESOURCECONFIG , CollectData , AM_ManagedObject , InetService where ( AM_ManagedObject.RESOURCENAME = CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID = AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.TYPE= CollectData.RESOURCETYPE and CollectData.RESOURCENAME = ? and InetService.NAME=AM_ManagedObject.RESOURCENAME)";
		if(EnterpriseUtil.isAdminServer())
		{
			// On the admin server only resource IDs below EnterpriseUtil.RANGE are matched.
			prepareSqlStringForGet+=" AND AM_ManagedObject.RESOURCEID < "+ EnterpriseUtil.RANGE ;
		}
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
		// Five placeholders in table column order: resource ID, user name, password (wrapped by
		// encodetoBytes), database name, error message, bound in that order by
		// getStatementsForAdd.
		String prepareSqlStringForAdd = "insert into "
				+ "AM_RESOURCECONFIG"
				+ " values (  ?, ?," +DBQueryUtil.encodetoBytes("?")+", ?, ? )";
		psIDForAdd= relapi.getPreparedStatementID(prepareSqlStringForAdd);
		
		String prepareSqlStringForDelete = "delete from AM_RESOURCECONFIG"
				+ " where (RESOURCEID = ?)";
		psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

		// The update statement is built from the AM_RESOURCECONFIG metadata, so its column and key order
		// must match what setValuesForUpdate binds.
		String prepareSqlStringForUpdate = getUpdateStr();
		psIDForUpdate= relapi.getPreparedStatementID(prepareSqlStringForUpdate);

		// Parameters are resource name then type; getID runs it.
		psIDForGetID = relapi.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?");
		
		initialized = true;
	}

	/**
	 * Returns null when the query gives no result set; with no matching row formProperties returns
	 * empty Properties, which are still set on inf.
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
			if(properties == null)
			{
				return null;
			}
		} 
		finally
		{
			// Runs on every exit, the early returns included, so the fetched statement goes back
			// to relapi and the result set is closed. Index 0 is the only element
			// getStatementsForGet adds.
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
	 * Only the first row is copied; an exception while reading is printed and the keys set so far
	 * are returned, so the result is never null.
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
					put(properties, "resourceName", resultset.getString("RESOURCENAME"));
					put(properties, "componentName", resultset.getString("COMPONENTNAME"));
					put(properties, "displayName", resultset.getString("DISPLAYNAME"));
					put(properties, "targetAddress", resultset.getString("TARGETADDRESS"));
					put(properties, "resourceType", resultset.getString("RESOURCETYPE"));
					put(properties, "configClass", resultset.getString("CONFIGCLASS"));
					put(properties, "dcClass", resultset.getString("DCCLASS"));
					put(properties, "dcXmlName", resultset.getString("DCXMLNAME"));
					put(properties, "dcDtdName", resultset.getString("DCDTDNAME"));
					put(properties, "active", resultset.getString("ACTIVE"));
					put(properties, "storeData", resultset.getString("STOREDATA"));
					put(properties, "configured", resultset.getString("CONFIGURED"));
					// Numeric columns are stored as decimal strings; a SQL NULL reads as 0 through
					// getInt, so the key is always present.
					properties.setProperty("pollInterval", ""+resultset.getInt("POLLINTERVAL"));
					properties.setProperty("applnDiscPort", ""+resultset.getInt("APPLNDISCPORT"));
					//Properties from the ResourceConfig class 
					
					properties.setProperty("RESOURCEID", ""+resultset.getInt("RESOURCEID"));
					put(properties, "USERNAME", resultset.getString("USERNAME"));
					// Read as bytes and turned into a String with the platform default charset; a
					// null column gives an empty password rather than no key, unlike the string
					// columns passed through put.
					if(resultset.getString("PASSWORD")!=null){
						properties.setProperty("PASSWORD", new String(resultset.getBytes("PASSWORD")));
					} else {
						properties.setProperty("PASSWORD", "");
					}
					put(properties, "DATABASENAME", resultset.getString("DATABASENAME"));
					put(properties, "ERRORMSG", resultset.getString("ERRORMSG"));
					// HOST comes from InetService.TARGETNAME of the joined row.
					put(properties, "HOST",resultset.getString("TARGETNAME"));
					properties.setProperty("DCSTARTED", ""+resultset.getInt("DCSTARTED"));
					
					flag = true;
				}
			}

		}catch (Exception exp)
		{
			exp.printStackTrace();
		}
		return properties;
	}

	/** A null column (no ERRORMSG yet, ...) is left out: Properties takes no null value. */
	private static void put(Properties properties, String key, String value)
	{
		if(value != null)
		{
			properties.setProperty(key, value);
		}
	}
	
	/**
	 * Sets the properties on the object passed in and returns that same object; it must be a
	 * ResourceConfig or the cast throws ClassCastException.
	 */
	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		ResourceConfig myobj = (ResourceConfig) obj;
		myobj.setProperties(p);
		return myobj;
	}

	/**
	 * Binds args[0], the resource name. When binding fails the error is logged and an empty Vector
	 * is returned.
	 */
	public Vector getStatementsForGet(String[]args)
	{
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
		if(preparedStatementForGet != null){
			try
			{
				preparedStatementForGet.setString(1, args[0]);
				v.addElement(ps);
			}catch(SQLException sqle){
				AMLog.fatal("DataCollection : Exception setting prepared statement for  RelationalResourceConfig "+args[0]+",:" + sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}

	@Override
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		// The parent's statements come first in the Vector, followed by the AM_RESOURCECONFIG
		// insert.
		Vector v = super.getStatementsForAdd(dbObj);
		ResourceConfig obj = (ResourceConfig) dbObj;
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		// Blocks until AM_ManagedObject has a row for this name and type, so the bound ID is one
		// read from that table.
		int id= getID(obj.getResourceName(),obj.getResourceType());
		if(preparedStatementForAdd != null)
		{	
			try
			{
				preparedStatementForAdd.setInt(1,id);
				preparedStatementForAdd.setString(2, db2str(obj.getUserName()));
				// Bound as bytes to match the encodetoBytes placeholder.
				preparedStatementForAdd.setBytes(3, obj.getPasswordasBytes());
				preparedStatementForAdd.setString(4, db2str(obj.getDatabaseName()));
				preparedStatementForAdd.setString(5, db2str(obj.getErrorMsg()));
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
			}
		}
		return v;
	}
	// method to get the Resource ID for the resource name and type provided. It
	// waits until the managed object exists. This ID becomes the key between
	// the MO id and ResourceConfig tables.
	public int getID(String name,String type) {
		AMConnectionPool.getInstance();
		int id = -1;
		// At least two seconds pass before the first query: one sleep here and one at the top of
		// each pass.
		try{
			Thread.sleep(1000);
		}catch (Exception e){e.printStackTrace();}
		// Polls about once a second; an exception in a pass is printed and the loop tries again,
		// so the method returns only after a row is found.
		while(id ==-1) {
			try{
			try{
				Thread.sleep(1000);
				}catch (Exception e){e.printStackTrace();}
				PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGetID);
				try {
					PreparedStatement pstmt = ps.getPreparedStatement();
					// String.valueOf turns a null name or type into the text "null".
					pstmt.setString(1, String.valueOf(name));
					pstmt.setString(2, String.valueOf(type));
					ResultSet rs = relapi.query(pstmt);
					try {
						if (rs.next()) {
							id = rs.getInt(1);
						}
					} finally {
						if (rs != null) {
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} finally {
					// Returned to the pool on each pass, even when binding or the query throws.
					relapi.returnPreparedStatement(ps);
				}

			}catch (Exception e) {e.printStackTrace();}
		}
		return id;
	}

/**
     * Method to get the statements deleting the AM_RESOURCECONFIG row of the DBObject
     * @param dbObj The DBObject instance to be deleted
     * @return Vector The statements required for the delete operation
     */
	@Override
	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		// Parent statements first, then the delete keyed on the ID the object already holds, with
		// no lookup.
		Vector v = super.getStatementsForDelete(dbObj);
		ResourceConfig obj = (ResourceConfig) dbObj;
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
		if(preparedStatementForDelete != null)
		{
			try{
				preparedStatementForDelete.setInt(1,obj.getresourceID());
				v.addElement(ps);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return v;
	}
	

	@Override
	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		ResourceConfig obj = (ResourceConfig) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
		getID(obj.getResourceName(),obj.getResourceType());
		if(preparedStatementForUpdate != null)
		{	
			Properties p=obj.getProperties();
			try
			{
				// Binds the properties in the column and key order of metaDataInfo, the same order
				// getUpdateStr writes.
				setValuesForUpdate(metaDataInfo, preparedStatementForUpdate,p);
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for  ResourceConfig :"),sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}
	
	/**
	 * This method will return an update statement built from the 
	 * metadata. The second non primary key column is encoded.
	 * @return String An SQL update statement for this object with all value fields as "?"
	 */
	String getUpdateStr()
	{
		// With non-key columns A, B, C and key K, the result is UPDATE then the table name, SET A
		// = ?, B set through DBQueryUtil.encode, C = ? with no trailing comma, then WHERE (K = ?
		// ), names passing through RelationalUtil.getAlias. Several keys are joined with AND. At
		// least one non-key column and one key are needed, or the last-index reads throw.
		String[] pkeys = metaDataInfo.getPrimaryKeys();
		String[] columnNames = metaDataInfo.getNonPrimaryKeys();
		String updateString = "UPDATE  "+metaDataInfo.getTableName() + " SET ";
		int numOfColumns = columnNames.length;
		for(int i =0; i < numOfColumns - 1; i++) {
			if(i == 1)
			{
				updateString+=RelationalUtil.getAlias(columnNames[i]) + "="+DBQueryUtil.encode("?")+",";
			}
			else
			{
			updateString+=RelationalUtil.getAlias(columnNames[i]) + " = ?,";
			}
		}
		updateString+=RelationalUtil.getAlias(columnNames[numOfColumns-1]) + " = ?";
		updateString+=" WHERE (";
		for(int i =0; i < pkeys.length - 1; i++) {
			String keyName = pkeys[i];
			updateString+=RelationalUtil.getAlias(keyName) + " = ? AND ";
		}
		String keyName = pkeys[pkeys.length - 1];
		updateString+=RelationalUtil.getAlias(keyName) + " = ? )";

		return updateString;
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
