package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.cmdb.CIUpdateThread;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.joor.Reflect;

/**
 * Static helpers over the monitor tables. Methods that swallow their exceptions print the stack
 * trace and return an empty or default value.
 */
public final class DBUtil {

    /**
     * Throws NumberFormatException at the first element that is not a valid long, including a null
     * element. An empty vector passes.
     */
    public static void checkVectorOfStringAreLong(Vector<String> ids) throws Exception {
        String id = null;
        for (int len = 0; len < ids.size(); len++) {
            id = ids.get(len);
            Long.parseLong(id);
        }
    }

    /**
     * Returns the distinct PARENTIDs mapped to the given child ids, kept only if they are also in
     * retain. A null or empty retain keeps every parent. Returns null only for a null ids list and
     * an empty set when nothing matches.
     */
    public static HashSet<Long> getDistinctParentIds(List ids, HashSet<Long> retain) {
        StringBuffer s = new StringBuffer();
        HashSet<Long> toRet = new HashSet<Long>();
        if (ids != null) {
            ResultSet rs = null;
            for (int i = 0; i < ids.size(); i++) {
                String idAsString;
                try {
                    // Only digits survive the round-trip, because the id goes straight into the IN
                    // list text. For example " 0042 " becomes "42", and non-numeric entries are
                    // skipped.
                    idAsString = String.valueOf(Long.parseLong(String.valueOf(ids.get(i)).trim()));
                } catch (NumberFormatException nfe) {
                    AMLog.debug("[DBUtil][getDistinctParentId] Ignoring non-numeric id: " + ids.get(i));
                    continue;
                }
                // If the list holds 995 characters and the next id is "123456", 995 + 6 = 1001 >
                // 1000. The batch runs first, and the id starts the next batch.
                if ((s.length() + idAsString.length()) > 1000) {
                    // run the batch collected so far before the IN list grows past 1000 characters
                    try {
                        String inParam = s.toString();
                        // Every id is appended with a trailing comma, so the last one is cut
                        // before the SQL is built.
                        inParam = inParam.endsWith(",") ? inParam.substring(0, inParam.length()-1) : inParam; 
                        rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in (" + inParam + ")");
                        //reset
                        s = new StringBuffer();
                        while (rs.next()) {
                            toRet.add(rs.getLong("PARENTID"));
                        }
                    } catch (Exception e) {
                        AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
                s.append(idAsString+",");
            }
            //the remaining
            if (s.length() > 0) {
                try {
                    String inParam = s.toString();
                    inParam = inParam.endsWith(",") ? inParam.substring(0, inParam.length()-1) : inParam; 
                    rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in (" + inParam + ")");
                    while (rs.next()) {
                        toRet.add(rs.getLong("PARENTID"));
                    }
                } catch (Exception e) {
                    AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // retainAll runs after every batch, so the filter applies to the full result.
            if (retain != null && !retain.isEmpty()) {
                toRet.retainAll(retain);
            }
            return toRet;
        }
        return null;
    }

    /**
     * Returns the catalog type in lower case, or "" when the column is not found or the lookup
     * fails.
     */
    public static String getColumnDataType(String tableName, String columnName) {
        String dataType = "";
        String query = "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? AND COLUMN_NAME =?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // PostgreSQL stores unquoted identifiers in lower case in its catalog, so mixed-case
            // names would not match there.
            if (DBQueryUtil.isPgsql()) {
                tableName = tableName.toLowerCase();
                columnName = columnName.toLowerCase();
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim());
            ps.setString(2, columnName.trim());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dataType = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dataType.toLowerCase();
    }

    /**
     * A parentId that is not numeric fails the parse, and the result is then an empty list.
     */
    public static List<String> getChildMODisplayNames(String parentId, String resourceType) {
        List<String> childMO = new ArrayList<String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT DISPLAYNAME FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.debug("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childMO.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }
    
    public static Map<String, Long> getChildMOResourceNamesWithResourceId(long parentId, String resourceType) {
        Map<String, Long> childMO = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.info("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keyed by name, so children that share a RESOURCENAME keep only the last
                // RESOURCEID read.
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }
    
    public static Map<String, Long> getChildMODsiplayNamesWithResourceId(long parentId, String resourceType) {
        Map<String, Long> childMO = new HashMap<String, Long>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
        AMLog.info("Query to determine the child list :" + childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, parentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keyed by DISPLAYNAME, so a duplicate display name keeps only the last RESOURCEID
                // read.
                childMO.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childMO;
    }

    /**
     * Fills resourceID, targetAddress and type only when the row exists. Otherwise the Properties
     * stay empty.
     */
    public static Properties getResourceNameandType(Long resourceID) {
        Properties resourceDetails = new Properties();
        ResultSet resultSet = null;
        try {
            String queryString = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID = " + resourceID;
            resultSet = AMConnectionPool.executeQueryStmt(queryString);
            if (resultSet.next()) {
                resourceDetails.put("resourceID", resultSet.getString("RESOURCEID"));
                resourceDetails.put("targetAddress", resultSet.getString("RESOURCENAME"));
                resourceDetails.put("type", resultSet.getString("TYPE"));
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getResourceNameandType :: Exception occured while getting the Resource name and type for resourceid - " + resourceID + " :: Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(resultSet);
        }
        return resourceDetails;
    }

    public static List<String> getSpecificActionIds(String[] overallActionIds, int type) {
       List<Integer> typeList = new ArrayList<Integer>();
       typeList.add(type);
       return getSpecificActionIds(overallActionIds, typeList);
    }
    
    /**
     * Returns the subset of the given action ids whose TYPE is in the list. An empty id array
     * returns an empty list without a query.
     */
    public static List<String> getSpecificActionIds(String[] overallActionIds, List<Integer> type) {
        ResultSet rs = null;
        List<String> ids = new ArrayList<String>();
        PreparedStatement psQuery = null;
        try {
            int idLen = overallActionIds.length;
            if(idLen > 0){
            	psQuery = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID"+  DBQueryUtil.getInPreparedStmt(idLen)+"AND TYPE "+  DBQueryUtil.getInPreparedStmt(type.size()));
                // Parameters are bound in SQL order, all ids first and then all types. Reordering
                // either loop would mismatch the placeholders.
                int ind = 1;
                for(String overallActionId : overallActionIds){
                	psQuery.setLong(ind++, Long.parseLong(overallActionId));
                }
                for(int val : type){
                	psQuery.setLong(ind++, val);
                }
                rs = AMConnectionPool.executeQuery(psQuery);
                while (rs.next()) {
                	ids.add(rs.getString("ID"));
                }
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getSpecificActionIds :: Exception occured while getting the specific action Ids - OverallIDs : " + overallActionIds + " | Type : " + type + " | Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSetandPrepStmt(rs,psQuery);
        }
        return ids;
    }

    public static List<String> getAllEmailActionTypeId(String[] overallId) {
        // action type 1 is the e-mail action
        return getSpecificActionIds(overallId, 1);
    }
    
    /**
     * Returns one value per matching row, in the order the database returns them, not the order of
     * the input ids.
     */
    public static ArrayList<String> getValueofColumnFromMOTable(Vector<String> resourceids ,String columnname){
    	ArrayList<String> actualDSResName = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The column name is concatenated into the SQL. A name absent from the
			// AM_ManagedObject catalog returns an empty list before any query is built.
			if (getColumnDataType("AM_ManagedObject", columnname).isEmpty()) {
				AMLog.debug("DBUtil :: getValueofColumnFromMOTable :: Unknown column in AM_ManagedObject - " + columnname);
				return actualDSResName;
			}
			ArrayList<String> resourceidList = Collections.list(resourceids.elements());
			ps = AMConnectionPool.getPreparedStatement("SELECT "+columnname+" FROM AM_ManagedObject WHERE RESOURCEID " +  DBQueryUtil.getInPreparedStmt(resourceidList.size()));
			for(int i=0; i<resourceidList.size(); i++){
				ps.setLong(i+1, Long.parseLong(resourceidList.get(i)));
			}
            rs = ps.executeQuery();
			while (rs.next()) {
				actualDSResName.add(rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return actualDSResName;
	}
			
    
	public static void deletePCMapperEntry(long parentid , long childid) {
		try{
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=" + parentid + " AND CHILDID=" + childid);
		   	// The cache is updated only after the delete succeeds. If the delete throws, the cache
		   	// call is skipped.
		   	MOCacheProvider.safeOnParentChildDeleted(parentid, childid);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    public static void checkAndInsertGlobalConfigValue(String key, String value) {
    	if(!DBUtil.hasGlobalConfigValue(key)) {
    		try {
    			DBUtil.insertIntoGlobalConfig(key, value);
    		}
    		catch (Exception e) {
    			AMLog.debug("DBUtil :: checkAndInsertGlobalConfigValue():: "+key+" :: Exception occurred="+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    }
    
    @Deprecated
	public static boolean isParentMonitor(int moResId)  {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+moResId);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false; 
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}
	
	public static boolean isParentMonitor(Long moResId)  {
		ResultSet rs = null;
		try {
			// The object table is resolved per resource id, unlike the int overload.
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM "+AMSecondaryManagedObjectUtil.getMOTableName(moResId.longValue())+" mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+moResId);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false; 
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}
	
	public static List<String> getChildMonitorTypes(long resourceId) {
		List<String> childMonitors = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT mo.TYPE FROM AM_ManagedObject mo "
					+ "INNER JOIN AM_PARENTCHILDMAPPER pc ON pc.CHILDID=mo.RESOURCEID "
					+ "INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND pc.PARENTID=? GROUP BY mo.TYPE";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				childMonitors.add(rs.getString("TYPE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return childMonitors;
	}
	
	/**
	 * Returns the CI update scheduler, creating and starting it on first use.
	 */
	private static Scheduler getCIUpdateScheduler() {
		// The scheduler is found by name and created and started only when absent. Returns null if
		// lookup or creation throws.
		Scheduler schedular = null;
		try {
			schedular = Scheduler.getScheduler("CIUpdateTask");
			if (schedular == null) {
				schedular = Scheduler.createScheduler("CIUpdateTask");
				schedular.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return schedular;
	}

	/**
	 * Checks through reflection whether a helpdesk is integrated and CI sync is enabled.
	 */
	private static boolean isHelpDeskIntegratedWithCISync() {
		// This is checked before any reflective call, so the Free Edition never touches the
		// helpdesk classes.
		if (FreeEditionCheckUtil.isFreeEdition()) {
			AMLog.logCiSync("DBUtil.isHelpDeskIntegratedWithCISync() - CI Sync skipped: not supported in the Free Edition.");
			return false;
		}
		// Reflection failures are not caught here and reach the caller.
		Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
		boolean isHDIntegrated = (boolean) apmHelpDeskUtil.call("isHDIntegrated").get();
		if (isHDIntegrated) {
			Reflect ciSettingsCache = Reflect.on("com.me.apm.cmdb.APMHDSettingsUtil").call("getCiSettingsCache");
			return (boolean) ciSettingsCache.call("iscISyncEnabled").get();
		}
		return false;
	}

	/**
	 * Checks through reflection whether CI sync is allowed for the resource.
	 */
	private static boolean isCISyncAllowed(long resourceId) {
		Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
		return (boolean) apmHelpDeskUtil.call("isCISyncAllowed", resourceId).get();
	}
	
	public static void updateCIUsingScheduler(int resourceid) {
		updateCIUsingScheduler(resourceid, false);
	}
	
	public static void updateCIUsingScheduler(int resourceid, boolean isArgsUpdate) {
			if (isHelpDeskIntegratedWithCISync() && isCISyncAllowed(resourceid)) {
				Scheduler scheduler = getCIUpdateScheduler();
				// The task runs about 4000 ms after scheduling.
				scheduler.scheduleTask(new CIUpdateThread(resourceid, isArgsUpdate), System.currentTimeMillis() + 4000);
				}
	}
	
	public static void updateCIUsingScheduler(ArrayList<String> resIds) {
		updateCIUsingScheduler(resIds, false);
	}
	
	public static void updateCIUsingScheduler(ArrayList<String> resIds, boolean isArgsUpdate) {
		// Integration is checked once for the whole list, and permission is checked per resource.
		if(isHelpDeskIntegratedWithCISync()){
			Scheduler scheduler = getCIUpdateScheduler();
			for (int i = 0; i < resIds.size(); i++) {
				// A non-numeric id throws here and ends the loop, so later ids are not scheduled.
				int resourceId = Integer.parseInt(resIds.get(i));
				if(isCISyncAllowed(resourceId)){
					scheduler.scheduleTask(new CIUpdateThread(resourceId, isArgsUpdate), System.currentTimeMillis() + 4000);
				}
				else{
					AMLog.logCiSync("DBUtil.updateCIUsingScheduler() - CI Sync is not allowed for resourceId: "+resourceId);
				}
			}
		}
	}

	public static void deleteCIUsingScheduler(int resourceid, String resType) {
		// For "HAI" resources, the deletion task skips the per-resource permission check.
		if(isHelpDeskIntegratedWithCISync() && ("HAI".equalsIgnoreCase(resType) || isCISyncAllowed(resourceid))){
			Scheduler scheduler = getCIUpdateScheduler();
			scheduler.scheduleTask(new CIUpdateThread(resourceid, false, "deleteCI", resType), System.currentTimeMillis() + 4000);
		}
	}
	/**
	 * An unknown type yields an empty map. TYPEID is stored as an Integer and the other keys as
	 * Strings.
	 */
	public static HashMap<String,Object> getConfMonitorTypeDetails(String monType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
	    HashMap<String,Object> returnHash = new HashMap<String,Object>();
	    try {

	        String basetypeqry = "SELECT TYPEID, OPDELIMITER, AMCREATED, DCTYPE, DCCLASS, BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?";
	        ps = AMConnectionPool.getPreparedStatement(basetypeqry);
	        ps.setString(1, monType);
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	returnHash.put("TYPEID", rs.getInt("TYPEID"));
	        	returnHash.put("OPDELIMITER", rs.getString("OPDELIMITER"));
	        	returnHash.put("AMCREATED", rs.getString("AMCREATED"));
	        	returnHash.put("DCTYPE", rs.getString("DCTYPE"));
	        	returnHash.put("DCCLASS", rs.getString("DCCLASS"));
	        	returnHash.put("BASETYPE", rs.getString("BASETYPE"));
	        }
	    } catch (Exception exc) {
	        exc.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return returnHash;
	}

	public static String getUserName(HttpServletRequest request) {
    	int userId =  DelegatedUserRoleUtil.getLoginUserid(request);
    	String userName = "";
		// -1 means no logged-in user, so a fixed label is used.
		if (userId != -1) {
			userName = UserUtil.getUserNameForIds(String.valueOf(userId));
		} else {
			userName = "System Operation";
		}
		return userName;
    }
	
	/**
	 * A groupType of -1 matches any group type. Returns the first matching HAID, or -1 when none
	 * is found or a database error occurs.
	 */
	public static int getParentHaid(int resourceid, int groupType) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
		int parentId = -1;
	    try {
 
	    	StringBuilder sb = new StringBuilder("SELECT HAID FROM AM_PARENTCHILDMAPPER PCM, AM_HOLISTICAPPLICATION HA WHERE PCM.CHILDID=? AND PCM.PARENTID=HA.HAID ");
	    	if( groupType != -1 ) {
	    		sb.append(" AND HA.GROUPTYPE=?");
	    	}
	        ps = AMConnectionPool.getPreparedStatement(sb.toString());
	        ps.setInt(1, resourceid);
	        // Placeholder 2 exists only when the GROUPTYPE clause was appended, so both checks
	        // must stay in step.
	        if( groupType != -1 ) {
	        	ps.setInt(2,groupType);
	        }
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	parentId = rs.getInt("HAID");
	        }
	    } catch (NmsStorageException | UserTransactionException | SQLException e) {
	        e.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return parentId;
	}
	
	/**
	 * Adds to resids, as strings, every child whose type is in AM_ManagedResourceType. It recurses
	 * only into children whose type has a configured child type or is "HAI". The same set is
	 * returned.
	 */
	public static HashSet getAllChildMonitorIds(Vector parentIds,HashSet resids) {
		Vector childVector = new Vector();
		int initialCount = resids.size();
		ResultSet rs = null;
		boolean isChild = false;
		String condition = getRequiredCondn("PARENTID",parentIds);
		String query = "Select CHILDID, mo.TYPE from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE where  "+condition;
		try {
			rs = AMConnectionPool.getPreparedStatement(query).executeQuery();
			while(rs.next()) {
				resids.add(String.valueOf(rs.getLong(1)));
				// A row counts as new only when the set has grown past initialCount. initialCount
				// moves only when a child is recorded, so after a new id that is not a child,
				// every later row passes this test.
				if(resids.size()> initialCount ) {
					if ( ConfMonitorConfiguration.getInstance().getChildType(rs.getString(2)) !=null || "HAI".equals(rs.getString(2))) {
						childVector.add(String.valueOf(rs.getLong(1)));
						initialCount = resids.size();
						isChild = true;
					}
				}
			}
			// Recursion stops once a level records no child to descend into.
			if(isChild) {
				getAllChildMonitorIds(childVector, resids);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resids;
	}
	public static long getCPUCoreCountForResourceId(int resourceId) {
		// The default of 1 is kept only when no row comes back or the query fails. count(*)
		// returns a row, so a resource with no CPU cores yields 0.
		long cpuCoreCount = 1;
	    PreparedStatement ps = null;
		ResultSet rs = null;
	    try {
	        String basetypeqry = "SELECT count(*) FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.TYPE='CPU Core' AND AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID";
	        ps = AMConnectionPool.getPreparedStatement(basetypeqry);
	        ps.setInt(1, resourceId);
	        rs = AMConnectionPool.executeQuery(ps);
	        if (rs.next()) {
	        	cpuCoreCount = rs.getInt(1);
	        }
	    } catch (Exception exc) {
	        exc.printStackTrace();
	    } finally {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return cpuCoreCount;
	}
	
}
