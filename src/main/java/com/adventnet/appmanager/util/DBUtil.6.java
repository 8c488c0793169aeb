package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The static maps start as null and are dereferenced without checks by most accessors.
 * configdetailsCache is keyed by resource id string and maps attribute id strings to values.
 */
public final class DBUtil {
	private static int preparedStmtForGetBusinessHourNameAndID;
	private static PreparedStatement stmt = null;
	private static HashMap unmanaged_nodes = null;
	private static HashMap managed_nodes = null;
	private static Map<Long, Integer> apmMaintanenceNodes = null;
	
	private static HashMap suppressAlertsCache = null;
	public static ConcurrentHashMap<String, HashMap<String, String>> configdetailsCache = null;
	
	public static void checkandinsertConfigurationDetails(final HashMap type1Attributes, final ArrayList unknownargs, final HashMap confdetails, final int resid, final long coltime) {
		String ukey = null;
		String uvalue = null;
		String key = null;
		
		for (int i = 0; i < unknownargs.size(); i++) {
			final Set set = type1Attributes.entrySet();
			final Iterator it2 = set.iterator();
			while (it2.hasNext()) {
				final Map.Entry me = (Map.Entry) it2.next();
				ukey = (String) me.getKey();
				uvalue = (String) me.getValue();
				// Every argument is tested against every attribute key, so the debug line below is
				// logged once for each non-matching pair.
				if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
					// Takes the text after the key's length. Given the argument "OSName:Linux" and
					// the key "OSName:", the stored value is "Linux".
					key = ((String) unknownargs.get(i)).substring(ukey.length());
					// The stored key is the attribute's mapped value, not the prefix text.
					confdetails.put(type1Attributes.get(ukey), key);
				}
				else {
					AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i));
				}
			}
		}
		insertConfigurationDetails(confdetails, resid, coltime, false);
	}
	
	public static void insertConfigurationDetails(final Map confdetail, long resid, long coltime, final boolean insert) {
		insertConfigurationDetails(confdetail, resid, coltime, insert, null);
	}
	/**
	 * Compares incoming values against the cached map for this resource. Changed values clear the
	 * old LATEST=1 row and insert a new one. Unknown attributes are inserted without comparison.
	 * Matched keys are removed from confdetail, so the caller's map is modified. Keys must be
	 * Strings equal to the cached attribute ids, or they are treated as new.
	 */
	public static void insertConfigurationDetails(final Map confdetail, long resid, long coltime, final boolean insert, HashMap configAttsChangedVsActionMsg) {
		Statement toinsert = null;
		boolean firsttime = true;
		String confvalue = null;
		String confkey = null;
		String tableName = null;
		String query = null;
		boolean updateCI = false;
		ArrayList attListToChangeDCComponent = new ArrayList();
		HashMap<String, String> inmemoryconfigMap = null;
		PreparedStatement ps = null;
		try {
			tableName = "AM_CONFIGURATION_INFO";
			ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tableName + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
			toinsert = AMConnectionPool.getConnection().createStatement();
			
			if (configdetailsCache != null && configdetailsCache.containsKey("" + resid))	{
				String inmemoryValue = null;
				String currentValue = null;
				String key = null;
				
				inmemoryconfigMap = configdetailsCache.get("" + resid);
				final Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();
				while (iterator.hasNext()){
					key = iterator.next().getKey();//ATTRIBUTEID
					if(confdetail.containsKey(key)){
						firsttime=false;
						currentValue = ("" + confdetail.get(key)).trim();
						inmemoryValue = inmemoryconfigMap.get(key).trim();
						confdetail.remove(key);
						
						DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");	// Checking whether the changed att rel to agent provided dc/cc
						
						if(inmemoryValue==null || !inmemoryValue.equals(currentValue)){
							updateCI = true;
							// The cache takes the new value before the batch runs. If the batch
							// later fails, the cache still holds this value, so the same change is
							// not detected again.
							inmemoryconfigMap.put(key, currentValue);
							// Long.parseLong here and Integer.parseInt below require a numeric
							// key. A non-numeric key throws, is caught below, and stops the
							// remaining work; the batches queued so far still run.
							query = new StringBuilder("update ").append(tableName).append(' ').append("set LATEST=0 where RESOURCEID=").append(resid).append(' ').append("and ATTRIBUTEID=").append(Long.parseLong(key)).append(' ').append("and LATEST=1 and COLLECTIONTIME!=").append(coltime).toString();
							toinsert.addBatch(query);
							EnterpriseUtil.addUpdateQueryToFile(query);
							
							ps.setLong(1, resid);
							ps.setInt(2, Integer.parseInt(key));
							ps.setString(3, currentValue);
							ps.setInt(4, 1);
							ps.setLong(5, coltime);
							ps.addBatch();
							String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue,currentValue});
							// This attribute uses the boot-time message, which carries only the
							// new value.
							if(key.equalsIgnoreCase("7617")) {
								actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
							}
							if(configAttsChangedVsActionMsg != null) {
								configAttsChangedVsActionMsg.put(key, actionMessage);
							}
						}else{
							continue;
						}
					}
				}
			}
			// If no cached key matched, this block runs even for an empty map, and updateCI
			// becomes true.
			if(firsttime || confdetail.size()>0){
				final Iterator it = confdetail.entrySet().iterator();
				// Reuses the resource's existing cached map so that new attributes join the values
				// already compared above.
				HashMap<String, String> confMap = (configdetailsCache!=null && configdetailsCache.containsKey("" + resid)) ? configdetailsCache.get("" + resid) : new HashMap<String, String>();
				while (it.hasNext()) {
					final Map.Entry pairs = (Map.Entry) it.next();
					confkey = String.valueOf(pairs.getKey());//Attribute id
					confvalue = String.valueOf(pairs.getValue());
					confMap.put(confkey, confvalue);
					long attrID = Long.parseLong(confkey);
					query = new StringBuilder("update ").append(tableName).append(' ').append("set LATEST=0 where RESOURCEID=").append(resid).append(' ').append("and ATTRIBUTEID=").append(attrID).append(' ').append("and LATEST=1 and COLLECTIONTIME!=").append(coltime).toString();
					toinsert.addBatch(query);
					
					ps.setLong(1, resid);
					ps.setLong(2, attrID);
					ps.setString(3, confvalue);
					ps.setInt(4, 1);
					ps.setLong(5, coltime);
					ps.addBatch();
					if(configAttsChangedVsActionMsg != null) {
						// A null message marks an attribute with no earlier value to compare
						// against.
						configAttsChangedVsActionMsg.put(confkey, null);
					}
					DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");	// Checking whether the changed att rel to agent provided dc/cc
				}
				configdetailsCache.put("" + resid, confMap);
				updateCI = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The batches run in finally, so statements queued before an exception are still
				// executed. The LATEST=0 updates run before the inserts, and their
				// COLLECTIONTIME!=coltime condition keeps rows of this collection from being
				// cleared.
				toinsert.executeBatch();
				toinsert.clearBatch();
				toinsert.close();
				if(ps != null)
				{
					ps.executeBatch();
					ps.clearBatch();
					ps.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// CI is updated only for primary MOs with changed configuration.
			if(resid < AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE && updateCI) {
				updateCIUsingScheduler(Integer.parseInt(String.valueOf(resid)));
			}else {
				AMLog.logAddOnIntegration("DBUtil.insertConfigurationDetails: No changes in Configuration Details for ResourceID : "+resid+" or it is a secondary MO. Hence skipping CI update.");
			}
		}
		if(!attListToChangeDCComponent.isEmpty()) {
			DifferentialPollingUtil.updateDCComponentForResID(resid+"", attListToChangeDCComponent, "ATTRIBUTE");
		}
	}

	public static void removeVMOSTypeFromCache(String resourceId, String attributeId) {
		try {
			// After this removal, the next insertConfigurationDetails call treats the attribute as
			// new and inserts it without comparison.
			if( configdetailsCache.containsKey(resourceId)) {
				configdetailsCache.get(resourceId).remove(attributeId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeConfigDataForResIdFromCache(String resourceId) {
		try{
			// After this removal, every attribute of the resource is inserted again on its next
			// update.
			if(configdetailsCache.containsKey(resourceId)){
				configdetailsCache.remove(resourceId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored uptime value (attribute 10008) of the given resource.
	 */
	public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime){
		PreparedStatement ps = null;
		String query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=10008";
		// Each query is recorded before it executes, and it stays recorded even if execution then
		// fails.
		EnterpriseUtil.addUpdateQueryToFile(query, new String[] {""+resourceId}, new String[] {"long"});
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The delete and the insert are separate statements. If the insert fails, the resource is
		// left with no row for this attribute.
		query = "INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,10008,?,1,?)";
		EnterpriseUtil.addUpdateQueryToFile(query, new String[]{""+resourceId, uptime, ""+dcTime}, new String[]{"long","string","long"});
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, resourceId);
			ps.setString(2, uptime);
			ps.setLong(3, dcTime);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static HashMap getUnmanaged_nodes() {
		return unmanaged_nodes;
	}

	public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
		unmanaged_nodes = aUnmanaged_nodes;
	}

	public static Map<Long, Integer> getApmMaintanenceNodes() {
		return apmMaintanenceNodes;
	}

	public static void setApmMaintanenceNodes(Long resourceId,Integer maintanenceMode) {
		apmMaintanenceNodes.put(resourceId, maintanenceMode);
	}

	public static Object removeApmMaintanenceNode(long resourceId) {
		return apmMaintanenceNodes.remove(resourceId);
	}

	public static HashMap getManaged_nodes() {
		return managed_nodes;
	}

	public static void setManaged_nodes(HashMap aManaged_nodes) {
		managed_nodes = aManaged_nodes;
	}

	public static boolean isUnManaged(String resId) {
		return isUnManaged (resId , true);
	}
	
	public static boolean isUnManaged(String resId, boolean checkforFreeEdition) {
		// A restricted free edition reports every resource as unmanaged. Pass false to check only
		// the cache.
		if(checkforFreeEdition && FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted() ){
			return true;
		}
		// unmanaged_nodes must have been set through setUnmanaged_nodes, since this dereferences
		// it without a null check.
		return unmanaged_nodes.containsKey(resId);
	}
	
	public static boolean isSuppressAlerts(String resId) {
		return suppressAlertsCache.containsKey(resId);
	}
	
	public static boolean isSuppressAlertsEmpty() {
		return suppressAlertsCache.isEmpty();
	}
	
	public static String getResourceType(String id){
		ResultSet set=null;
		String restype=null;
		PreparedStatement ps = null;
		try{
			long resid= Long.parseLong(id);
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPE FROM " + AMSecondaryManagedObjectUtil.getMOTableName(resid) + " where RESOURCEID=?");
			ps.setLong(1, resid);
			set =  AMConnectionPool.executeQuery(ps);
			if(set.next()){
				restype=set.getString("TYPE");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return restype;
	}
	
    /**
     * Get the resource types for multiple resource IDs.
     */
    public static Map<String, String> getResourceTypes(List<String> resourceIds) {
        Map<String, String> resTypeMap = new HashMap<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return resTypeMap;
        }
        
        int totalSize = resourceIds.size();
        
        // Queries at most 500 ids at a time to bound the IN list. For 1200 ids the slices are
        // 0-499, 500-999 and 1000-1199.
        for (int i = 0; i < resourceIds.size(); i += 500) {
            List<String> batchIds = resourceIds.subList(i, Math.min(i + 500, totalSize));
            fetchResourceTypesForBatch(batchIds, resTypeMap);
        }
        
        return resTypeMap;
    }
    
    private static void fetchResourceTypesForBatch(List<String> resourceIds, Map<String, String> resTypeMap) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT RESOURCEID, TYPE FROM AM_MANAGEDOBJECT WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size())+" UNION SELECT RESOURCEID, TYPE FROM AM_SECONDARY_MANAGEDOBJECT WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
			String[] resourceIdsArray = resourceIds.toArray(new String[0]);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, resourceIdsArray, 1);
			// The same ids are bound twice because both SELECTs of the UNION use an IN list. With
			// 500 ids, the parameters are 1-500 and then 501-1000.
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, resourceIdsArray, resourceIds.size() + 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keys are the RESOURCEID text returned by the database. Ids found in neither
                // table are absent from the map.
                resTypeMap.put(rs.getString("RESOURCEID"), rs.getString("TYPE"));
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getResourceTypes() :: Exception while fetching resource types. Error: "
                        + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static ArrayList getBusinessHourNameAndID()
    {
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(DBUtil.preparedStmtForGetBusinessHourNameAndID);
            rs = stmt.executeQuery();
            while(rs.next()) {
                Properties prop = new Properties();
                // Properties rejects null, so a row with a null name or id ends the loop. Rows
                // read before it are still returned.
                prop.setProperty("name", rs.getString(1));
                prop.setProperty("id", rs.getString(2));
                list.add(prop);
            }
        }
        catch(Exception e) 
        {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        }finally{
        	try{
            	// If the query failed, rs is null and the resulting exception is caught here.
            	rs.close();
            }catch(Exception e){e.printStackTrace();}
        }
        return list;
    }

    public static String getBusinessHourID(String id, int actionOrThreshold) throws NmsStorageException, UserTransactionException
    {
        PreparedStatement ps = null;
        String toReturn = null;
        ResultSet rs = null;
        try {
            // 1 selects the threshold mapping; any other value selects the action mapping. Only
            // the first row is returned.
            if(actionOrThreshold == 1)
            {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURS_ID FROM AM_THRESHOLDCONFIG WHERE ID=?");
                // A non-numeric id throws NumberFormatException, which is not caught here and
                // reaches the caller.
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            else
            {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            if(rs.next()) {
                toReturn = rs.getString(1);
            }
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    public static boolean isBusinessHourAssociatedAction(String actionID){
        ResultSet rs = null;
        boolean toReturn = false;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='"+AMSecurityUtil.parseLong(actionID, false)+"'");
            if (rs.next()) {
                toReturn = true;
            }
        }catch(SQLException e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

	public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID,int executeDuringBH){
		PreparedStatement stmt = null;
		// Failures are logged and reported as false, never rethrown.
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
			stmt.setInt(1, actionID);
			stmt.setInt(2, businessID);
			stmt.setInt(3, executeDuringBH);
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteTimeFromActionTimeMapper(String businessID){
		PreparedStatement stmt = null;
		boolean status =true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?");
			stmt.setInt(1, Integer.parseInt(businessID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteActionAssociatedBusinessHour(String businessID,String actionID){
		PreparedStatement stmt = null;
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=? AND BUSINESSHOURID=?");
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.setInt(2, Integer.parseInt(businessID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}

	public static boolean deleteActionFromActionTimeMapper(String actionID){
		PreparedStatement stmt = null;
		boolean status = true;
		try{
			stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
			stmt.setInt(1, Integer.parseInt(actionID));
			AMConnectionPool.executeUpdateStmt(stmt);
		}catch(Exception e){
			status = false;
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(stmt);
		}
		return status;
	}
	
	public static boolean deleteActionFromMaintanceActionMapper(long actionID){
		PreparedStatement ps = null;
		boolean status = true;
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MAINTENANCE_ACTION_MAPPING WHERE ACTIONID=?");
			ps.setLong(1, actionID);
			ps.executeUpdate();
			status = true;
		}catch(Exception e){
			AMLog.debug("deleteActionFromMaintenanceActionMapper :: Failed to delete actionID: "+actionID, e);
			status = false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return status;
	}
}
