package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class NetworkInterfaceMigration
{
	public NetworkInterfaceMigration()
	{
	}
	
	/**
	 * Method for migration of previous interface to current interface schema
	 * 
	 * @param resourceId
	 * @param resName
	 * @throws SQLException 
	 * @throws UserTransactionException 
	 * @throws NmsStorageException 
	 */
	public static void startMigration(long resourceId, String resName) throws SQLException, NmsStorageException, UserTransactionException
	{
		// Interface children seen in the last collection are renamed; the rest are treated as
		// stale and deleted. Deletion runs first, on IDs that were already removed from the rename
		// list.
		HashMap<String, Vector<Integer>> interfaceDetails = getNetworkInterfaceDetails(resourceId, resName);
		Vector<Integer> deleletInterfaceIDs = interfaceDetails.get("deleletInterfaceIDs");
		if(deleletInterfaceIDs != null && deleletInterfaceIDs.size() != 0)
		{
			deleteAllMOReferences(resourceId, deleletInterfaceIDs);
		}
		Vector<Integer> migrationInterfaceIDs = interfaceDetails.get("migrationInterfaceIDs");
		if(migrationInterfaceIDs != null && migrationInterfaceIDs.size() != 0)
		{
			migrateInterface(migrationInterfaceIDs);
		}
	}
	
	/**
	 * Get network interface details present in the last dataCollectionTable
	 * 
	 * @param resourceID
	 * @param resName
	 * @return
	 * @throws NmsStorageException
	 * @throws UserTransactionException
	 * @throws SQLException
	 */
	private static HashMap<String, Vector<Integer>> getNetworkInterfaceDetails(long resourceID, String resName) throws NmsStorageException, UserTransactionException, SQLException
	{
		// Children are matched by name prefix "resName:NetInterface" and type NetInterface. Any
		// other monitor whose name begins with the same prefix also matches.
		Vector<Integer> childIDs = getChildMonitorsMatchingType(resName, "NetInterface");
		HashMap<String, Vector<Integer>> netInterfaceDetails = new HashMap<String, Vector<Integer>>();
		
		int netInterfaceResid;
		Vector<Integer> migrationNetInterface = new Vector();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The resource ID is cast to int through a string, so it must fit in an int or
			// parseInt throws.
			long collectiontime = DBUtil.getLastDataCollectionTime(Integer.parseInt(resourceID+""));
			// This query filters only on collection time, not on the parent resource. Another
			// resource's interfaces collected at the same time are simply never matched against
			// childIDs.
			ps = AMConnectionPool.getPreparedStatement("SELECT RESID FROM AM_NETWORKINTERFACE WHERE COLLECTIONTIME =? ");
			ps.setLong(1,collectiontime);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				netInterfaceResid = rs.getInt(1);
				// childIDs is changed in place. When the loop ends it holds only the children
				// absent from the last collection, which become the delete list.
				if(childIDs.contains(netInterfaceResid))
				{
					childIDs.removeElement(netInterfaceResid);
					migrationNetInterface.add(netInterfaceResid);
				}
			}
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		netInterfaceDetails.put("deleletInterfaceIDs", childIDs);
		netInterfaceDetails.put("migrationInterfaceIDs", migrationNetInterface);
		return netInterfaceDetails;
	}
	
	/**
	 * Get the child monitors of parent resource matching with the type
	 * 
	 * @param resName
	 * @param motype
	 * @return
	 * @throws NmsStorageException
	 * @throws UserTransactionException
	 * @throws SQLException
	 */
	private static Vector<Integer> getChildMonitorsMatchingType(String resName, String motype) throws NmsStorageException, UserTransactionException, SQLException
	{
    	PreparedStatement ps = null;
		ResultSet rs = null;
    	Vector<Integer> resultList = new Vector<Integer>();
    	try{
	    	// Because the pattern is used with LIKE, any ! % or _ characters in resName are
	    	// escaped so that they match literally.
	    	resName=resName+":"+motype;
	    	resName=resName.replace("!", "!!").replace("%", "!%").replace("_", "!_");
	    	ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE=? and RESOURCENAME like ? escape '!'");
			ps.setString(1,  motype);
			ps.setString(2, resName+"%");
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				resultList.add(rs.getInt("RESOURCEID"));
			}
    	}
    	finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
		return resultList;
	}
	
	/**
	 * Migration of interface from previous to current schema
	 * 
	 * @param resIds
	 * @throws NmsStorageException
	 * @throws UserTransactionException
	 * @throws SQLException
	 */
	private static void migrateInterface(Vector<Integer> resIds) throws NmsStorageException, UserTransactionException, SQLException
	{
		PreparedStatement ps = null;
		String oldResourceName, newResourceName;
		int resid;
		String query = "UPDATE AM_ManagedObject set RESOURCENAME=? where RESOURCEID=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int integer : resIds)
			{
				resid = integer;
				oldResourceName = DBUtil.getResourceNameFromId(String.valueOf(resid));
				// Removes a number that stands between a space and " -". For example "eth 3 - LAN"
				// becomes "eth - LAN". Names with no such number are skipped.
				newResourceName = oldResourceName.replaceAll(" [0-9]+ -", " -");
				
				if(oldResourceName.equals(newResourceName)){
					continue;
				}
				
				// The update is also written through EnterpriseUtil with its parameter types
				// before it is batched locally.
				EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newResourceName, String.valueOf(resid) }, new String[] { "string", "long" });
				ps.setString(1,newResourceName);
				ps.setInt(2, resid);
				ps.addBatch();
			}
			// The batch runs even when every name was skipped and nothing was added.
			AMConnectionPool.executeBatch(ps);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 *  delete all the references of the given child monitors in the DB and in AAM console
	 * @param resid
	 * @param childResid
	 */
	public static void deleteAllMOReferences(long resid, Vector<Integer> childResid) throws SQLException {

		if (childResid != null && !childResid.isEmpty()) {
			String qry1 = "delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", childResid);

			// deleting all parent child mappings which has this resource
			// needs to remove resource id as both parent and child
			String qry2 = "delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", childResid) 
					+ " OR " + DataCollectionControllerUtil.getCondition("PARENTID", childResid);

			// delete everything from RCA mapper
			// remove resource id as both parent and child
			String qry3 = "delete from AM_RCAMAPPER where "
					+ DataCollectionControllerUtil.getCondition("PARENTRESOURCEID", childResid) + " OR "
					+ DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", childResid);
			// delete from RCA Rule resource mapper
			String qry4 = "delete from AM_RCARULESMAPPER where " + DataCollectionControllerUtil.getCondition("RESOURCEID", childResid);

			// deleting all broadcast alarms
			String qry5 = "delete from Alert where " + DataCollectionControllerUtil.getCondition("SOURCE", childResid);
			// deleting all broadcast events
			String qry6 = "delete from Event where " + DataCollectionControllerUtil.getCondition("SOURCE", childResid);

			String qry7 = "delete from AM_ATTRIBUTEACTIONMAPPER where " + DataCollectionControllerUtil.getCondition("ID", childResid);
			String qry8 = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where " + DataCollectionControllerUtil.getCondition("ID", childResid);

			// Deleting the child monitors in the AAM console
			String[] childArr = new String[childResid.size()];
			for (int i = 0; i < childResid.size(); i++) {
				childArr[i] = String.valueOf(childResid.get(i));
			}
			// On a managed server the console is told about the deletion before the local rows are
			// removed.
			if (EnterpriseUtil.isManagedServer()) {
				EnterpriseUtil.handleDeletionInAAM(childArr);
			}
			AMConnectionPool.executeUpdateStmt(qry1);
			AMConnectionPool.executeUpdateStmt(qry2);
			AMConnectionPool.executeUpdateStmt(qry3);
			AMConnectionPool.executeUpdateStmt(qry4);
			AMConnectionPool.executeUpdateStmt(qry5);
			AMConnectionPool.executeUpdateStmt(qry6);
			AMConnectionPool.executeUpdateStmt(qry7);
			AMConnectionPool.executeUpdateStmt(qry8);
		}
	}
}
