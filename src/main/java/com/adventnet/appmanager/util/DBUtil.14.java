package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBUtil {

    /**
     * Synchronized so that reading the next ID and inserting the row with it happen without
     * another call of this method in between.
     */
    public static synchronized void insertMSSQLDBDowntimeData(String resid, long down, int type) {
        String insertQuery = "";
        PreparedStatement ps = null;
        try {
			long maxId = getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData","ID");
            // Columns are ID, RESID, DOWNTIME, UPTIME, TYPE and a trailing -1. UPTIME 0 marks the
            // row as still open, which the lookups below depend on. TYPE is added as an int, so
            // the SQL stays numeric.
            insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData VALUES (?, ?, ?, 0, "+type+", -1)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setLong(1, maxId);
            ps.setLong(2, AMSecurityUtil.parseLong(resid));
            ps.setLong(3, down);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertMSSQLDBDowntimeData(String resid, long down) {
        insertMSSQLDBDowntimeData(resid, down, 1);
    }

	/**
	 * Returns DOWNTIME of the first open row, or 0 if none is found or on error. A type of 0 or
	 * less matches rows of any type.
	 */
	public static long getDowntimeForDatabaseByType(String resid, int type){
		long downtime = 0;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			String query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0";
			if (type > 0) {
				query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE = "+type;
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				downtime = rs.getLong("DOWNTIME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		return downtime;
	}

	/**
	 * If an open row of a type other than 2 exists, it is closed at the current time and a type-2
	 * row opens at that same instant, so there is no gap. If a type-2 row is already open, nothing
	 * is written. Otherwise a type-2 row opens now.
	 */
	public static void updateAndInsertMSSQLDBUnmanagedDowntimeData(String resid) {
		PreparedStatement ps = null;
        ResultSet rs = null;
		String query = "";
        try {
			query = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE != 2";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long curTime = System.currentTimeMillis();
				updateMSSQLDBDowntimeData(resid, rs.getLong("DOWNTIME"), curTime, 5);
				insertMSSQLDBDowntimeData(resid, curTime, 2);
			} else {
				long downtime = getDowntimeForDatabaseByType(resid, 2);
				if(downtime > 0){
					AMLog.debug("DBUtil::updateMSSQLDBDowntimeData():: The database is already in Unmanaged State");
				}else {
					insertMSSQLDBDowntimeData(resid, System.currentTimeMillis(), 2);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Closes the open row for the resource whose start time equals down by setting UPTIME to up.
     * Rows are matched by start time, not ID, so every row sharing that start time is closed. The
     * update is also recorded through EnterpriseUtil.addUpdateQueryToFile with its values as
     * strings and their column types.
     */
    public static void updateMSSQLDBDowntimeData(String resid, long down, long up, int currentSeverity) {
		PreparedStatement ps = null;
        try {
			String query = "update AM_Tabular_MO_DowntimeData set UPTIME = ? where RESID = ? and DOWNTIME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, up);
            ps.setLong(2, AMSecurityUtil.parseLong(resid));
            ps.setLong(3, down);
            AMConnectionPool.executeUpdateStmt(ps);
			EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(up), resid, String.valueOf(down)}, new String[]{"long", "long", "long"});
			// Only severity 1 opens a new type-1 row starting at up. Callers pass 5 to close a row
			// without reopening one.
			if (currentSeverity == 1){
				insertMSSQLDBDowntimeData(resid, up);
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * An empty list writes nothing. IDs are assigned consecutively from one getMaxIdWithMASRange
	 * call. For example, 250 resources give IDs maxId to maxId+249.
	 */
	public static void insertUnmanagedMSSQLDBDowntimeDataInBulk(List<Long> resourceIds, long down){
		if(!resourceIds.isEmpty()) {
			int batchCount = 0;
			PreparedStatement ps = null;
			try {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData VALUES (?, ?, ?, 0, 2, -1)";
				long maxId = getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData","ID");
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				long currTime = System.currentTimeMillis();
				for (Long resourceId : resourceIds) {
					ps.setLong(1, maxId++);
					ps.setLong(2, resourceId);
					ps.setLong(3, down);
					ps.addBatch();
					// Flushes every 100 rows and opens a fresh statement. With 250 resources this
					// gives batches of 100 and 100, and the last 50 are flushed after the loop.
					if (++batchCount >= 100) {
						AMConnectionPool.executeBatchandClose(ps);
						// Cleared before reassigning, so if getPreparedStatement throws, finally
						// does not close the statement already closed by executeBatchandClose.
						ps = null;
						batchCount = 0;
						ps = AMConnectionPool.getPreparedStatement(insertQuery);
					}
					// Any open type-1 row is closed at one shared timestamp, currTime. The new
					// type-2 row starts at down instead.
					long downtime = getDowntimeForDatabaseByType(String.valueOf(resourceId), 1);
					if (downtime > 0) {
						updateMSSQLDBDowntimeData(String.valueOf(resourceId), downtime, currTime, 5);
					}
				}
				if(batchCount > 0){
					AMConnectionPool.executeBatchandClose(ps);
					// Cleared so finally does not close the executed statement a second time.
					ps = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * @param resid
	 * @return true if the resourceid given is an EUM Parent Monitoring or False otherwise
	 */
	public static boolean isEUMParent(String resid){
		ResultSet rs = null;
		try {
			// A non-numeric resid throws, is caught, and returns false. The parsed Long is what
			// gets concatenated into the SQL.
			Long resourceId = Long.parseLong(resid);
			String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resourceId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				AMLog.debug("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}
    private static Map serverConfigMap = new HashMap();

	private static HashMap<String,Integer> serverConfigMinMap = new HashMap<String,Integer>();
	private static HashMap<String,Integer> serverConfigMaxMap = new HashMap<String, Integer>();
	/**
	 * null means the column check has not run yet. refreshMinMaxColumnPresence resets it.
	 */
	private static Boolean isMinMaxColumnPresent = null;
    //Loads all the server configurations to cache
    public static Map loadAllServerConfigsToCache() {
        ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE,MINVALUE,MAXVALUE from AM_SERVERCONFIG");
            while (rs.next()) {
                serverConfigMap.put(rs.getString("NAME"), rs.getString("VALUE"));
				serverConfigMinMap.put(rs.getString("NAME"), rs.getInt("MINVALUE"));
				serverConfigMaxMap.put(rs.getString("NAME"), rs.getInt("MAXVALUE"));
            }
			AMLog.debug(serverConfigMinMap);
			AMLog.debug(serverConfigMaxMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			AMConnectionPool.closeStatement(rs);
        }
        return serverConfigMap;

    }

    /**
     * A cached key is returned even when its stored value is null. A name with no row returns ""
     * and is not cached, so each such call queries the database again.
     */
    public static String getServerConfigValue(String key) {

        if (serverConfigMap.containsKey(key)) {
            return (String) serverConfigMap.get(key);
        }
		PreparedStatement ps = null;
        ResultSet rs = null;
        String retVal = "";
        try {
			// Checked once and reused until refreshMinMaxColumnPresence clears it. This selects
			// which SELECT runs.
			if (isMinMaxColumnPresent == null){
				boolean minExists = isColumnExists("AM_SERVERCONFIG", "MINVALUE");
				boolean maxExists = isColumnExists("AM_SERVERCONFIG", "MAXVALUE");
				isMinMaxColumnPresent = minExists && maxExists;
			}
			if (Boolean.TRUE.equals(isMinMaxColumnPresent)){
				ps = AMConnectionPool.getPreparedStatement("SELECT VALUE, MINVALUE, MAXVALUE FROM AM_SERVERCONFIG WHERE NAME=?");
			} else{
				ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_SERVERCONFIG WHERE NAME=?");
			}
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                serverConfigMap.put(key, retVal);
				if (Boolean.TRUE.equals(isMinMaxColumnPresent)){
					int minValue = rs.getInt("MINVALUE");
					int maxValue = rs.getInt("MAXVALUE");
					serverConfigMinMap.put(key, minValue);
					serverConfigMaxMap.put(key, maxValue);
				}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

	/**
	 * Forces the next uncached lookup to recheck whether the bound columns exist.
	 */
	public static void refreshMinMaxColumnPresence(){
		isMinMaxColumnPresent = null;
	}

	/**
	 * Returns a new map each call. It is empty when the name has no row or the query fails. The
	 * cache is used only when both bounds are present.
	 */
	public static HashMap<String,Integer> getServerConfigValueLimit(String key){
		HashMap<String, Integer> limitDetails = new HashMap<String, Integer>();

		// Check if both min and max values are available in cache maps
		if(serverConfigMinMap.containsKey(key) && serverConfigMaxMap.containsKey(key)){
			limitDetails.put("MINVALUE", serverConfigMinMap.get(key));
			limitDetails.put("MAXVALUE", serverConfigMaxMap.get(key));
			return limitDetails;
		}
		
		// If not in cache, query from database
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select MINVALUE,MAXVALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
				int minValue = rs.getInt("MINVALUE");
				int maxValue = rs.getInt("MAXVALUE");
				
				// Update cache maps
				serverConfigMinMap.put(key, minValue);
				serverConfigMaxMap.put(key, maxValue);
				
				limitDetails.put("MINVALUE", minValue);
				limitDetails.put("MAXVALUE", maxValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
		return limitDetails;
	}

    /**
     * Changes only the in-memory cache. AM_SERVERCONFIG is left as it is.
     */
    public static void setServerConfigValue(String key, String value) {
        serverConfigMap.put(key, value);
    }

    /**
     * True only for "true" in any letter case. A missing name yields "", which gives false. A null
     * cached value throws, is caught, and also gives false.
     */
    public static boolean getServerConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            if (getServerConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the configured interval for Oracle Alert Log History collection.
     * Default value is 1 if not configured or invalid.
     *
     * @return The configured alert log history interval
     */
    public static int getOracleAlertLogHistoryInterval() {
        int interval = 1;
        try {
            String value = getServerConfigValue("am.oracle.alertloghistory.interval");
            if (value != null && value.trim().length() > 0) {
                int parsed = Integer.parseInt(value.trim());
                if (parsed > 0) {
                    interval = parsed;
                }
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getOracleAlertLogHistoryInterval() : Invalid interval configured, using default. Error: " + e.getMessage());
        }
        return interval;
    }

    public static boolean hasServerConfigValue(String key) {
		// A name cached with a null value still goes to the database. Query errors return false.
		if(serverConfigMap.get(key) != null){
			return true;
		}
        boolean toreturn = false;
        ResultSet rs = null;
		PreparedStatement ps = null;
        try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME = ? ");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                serverConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return toreturn;
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type) {
        insertOrUpdateServerConfigValue(key, value, type,false,-1,false,"ALL");
    }
    
    public static void insertOrUpdateServerConfigValue(String key, String value, int type,boolean showkeyinUI,boolean keyrequireRestart,String servertype) {
    	insertOrUpdateServerConfigValue(key, value, type,showkeyinUI,-1,keyrequireRestart,servertype);
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type,boolean showkeyinUI,int keyorder,boolean keyrequireRestart,String servertype) {
        // If the row appears between this check and the insert, the duplicate handling in
        // insertIntoServerConfig turns the insert into an update.
        if (hasServerConfigValue(key)) {
            updateServerConfigValue(key, value);
        } else {
            insertIntoServerConfig(key, value, type,showkeyinUI,keyorder,keyrequireRestart,servertype);
        }
    }

    public static void updateServerConfigValue(String key, String value) {
		PreparedStatement ps = null;
        try {
			ps = AMConnectionPool.getPreparedStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            AMConnectionPool.executeUpdateStmt(ps);
            // The cache takes the value even when no row had this name.
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * Only the non-null bounds are written. With both null, no statement runs and false is
	 * returned. The caches change before the update runs, so they hold the new bounds even if it
	 * matches no row or fails. Returns true only when a row changed.
	 */
	public static boolean updateServerConfigMinMaxValue(String key, Integer minValue, Integer maxValue) {
		PreparedStatement ps = null;
		boolean isUpdated = false;
		try {
			if (minValue != null && maxValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MINVALUE = ?, MAXVALUE = ? WHERE NAME = ?");
				ps.setInt(1, minValue);
				ps.setInt(2, maxValue);
				ps.setString(3, key);
				serverConfigMinMap.put(key, minValue);
				serverConfigMaxMap.put(key, maxValue);
			} else if (minValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MINVALUE = ? WHERE NAME = ?");
				ps.setInt(1, minValue);
				ps.setString(2, key);
				serverConfigMinMap.put(key, minValue);
			} else if (maxValue != null) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVERCONFIG SET MAXVALUE = ? WHERE NAME = ?");
				ps.setInt(1, maxValue);
				ps.setString(2, key);
				serverConfigMaxMap.put(key, maxValue);
			}
			if (ps != null) {
				int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
				isUpdated = rowsUpdated > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUpdated;
	}

	public static void deleteServerConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            AMConnectionPool.executeUpdateStmt(ps);
            // Only the value cache is cleared. The min and max caches keep their entries for this
            // name.
            if (serverConfigMap.containsKey(key)) {
                serverConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoServerConfig(String key, String value, int type) {
        insertIntoServerConfig(key, value, type,false,-1,false,"ALL");
    }
    public static void insertIntoServerConfig(String key, String value, int type,boolean showkeyinUI,boolean keyrequireRestart,String servertype) {
        insertIntoServerConfig(key, value, type,showkeyinUI,-1,keyrequireRestart,servertype);
    }
	/**
	 * A keyorder of -1 takes the next KEYORDERINUI from DBQueryUtil.getIncrementedID. A duplicate
	 * is recognised only by "Duplicate" or "duplicate" in the exception message. It then updates
	 * VALUE alone, and the row's other columns stay as they were.
	 */
	public static void insertIntoServerConfig(String key, String value, int type,boolean showkeyinUI,int keyorder,boolean keyrequireRestart,String servertype) {
		PreparedStatement psExec = null;
        try {
			
			psExec = AMConnectionPool.getPreparedStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) VALUES (?,?,?,?,?,?,?)");
			psExec.setString(1, key);
			psExec.setString(2, value);
			psExec.setInt(3, type);
			psExec.setBoolean(4, showkeyinUI);
			if(keyorder == -1){
			psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI","AM_SERVERCONFIG"));
			}else{
			psExec.setInt(5, keyorder);
			}
			psExec.setBoolean(6,keyrequireRestart);
			psExec.setString(7, servertype);
			psExec.execute();
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateServerConfigValue(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally{
			AMConnectionPool.closePreparedStatement(psExec);
        }
    }

	/**
	 * Same as the previous overload, plus bounds. The bound caches are not filled here.
	 */
	public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI,
			int keyorder, boolean keyrequireRestart, String servertype, int minValue, int maxValue) {
		PreparedStatement psExec = null;
		try {
			
			psExec = AMConnectionPool.getPreparedStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE,MINVALUE,MAXVALUE) VALUES (?,?,?,?,?,?,?,?,?)");
			psExec.setString(1, key);
			psExec.setString(2, value);
			psExec.setInt(3, type);
			psExec.setBoolean(4, showkeyinUI);
			if(keyorder == -1){
			psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI","AM_SERVERCONFIG"));
			}else{
			psExec.setInt(5, keyorder);
			}
			psExec.setBoolean(6,keyrequireRestart);
			psExec.setString(7, servertype);
			psExec.setInt(8, minValue);
			psExec.setInt(9, maxValue);
			psExec.execute();
			serverConfigMap.put(key, value);
		} catch (Exception e) {
			if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
				try {
					updateServerConfigValue(key, value);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				e.printStackTrace();
			}
		} finally{
			AMConnectionPool.closePreparedStatement(psExec);
		}
	}

    /** 
     * This method is used to get the managed server id for the host
     * upon which the monitor is being added.
     * 
     * @param map
     *        This is a Map containing all the service details 
     *
     * @return The managed server id, or -1 if none is found
     */ 
    public static int getMASIdtoAddServiceMonitor(HashMap<String,String> map) {
        // Returns -1 in these cases: the host is blank, os is one of Constants.serverTypes, no
        // host monitor matches, or the query fails. When resolution fails, only the raw host name
        // is searched.
        int masId = -1;
        int hostMonitorResId = -1;
        String hostIP = null;
        String qualHostName = null;
        String montype = map.get("type");
        String os = map.get("os");
        String host = map.get("host");
        String port = map.get("port");
        Boolean isqualHostName = false;
        Boolean ishostIP = false;
        ResultSet rs = null;
        PreparedStatement ps = null;

        if(host == null || host.trim().length() == 0) {
            return masId;
        }
        if(os != null && Constants.serverTypes.indexOf(os) != -1)
        {
            return masId;
        }
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            hostIP = inetAddr.getHostAddress();
            qualHostName = inetAddr.getCanonicalHostName();
        }catch (Exception ex) {
            AMLog.debug("AAM-AddMonitor: could not resolve host " + host + " while adding a monitor");
        }
        try{
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT RESOURCEID,amo.RESOURCENAME FROM CollectData cd,AM_ManagedObject amo WHERE amo.RESOURCENAME=cd.RESOURCENAME AND COMPONENTNAME='HOST' AND (");
            queryBuff.append("cd.RESOURCENAME=?");
            if(qualHostName != null && qualHostName.length() >0){
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=?");
                isqualHostName = true;
            }
            if(hostIP != null && hostIP.length() >0){
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=?");
                ishostIP = true;
            }
            queryBuff.append(")");
            AMLog.debug("AAM-AddMonitor: query that to be executed to find the host " + queryBuff);
			ps = AMConnectionPool.getPreparedStatement(queryBuff.toString());
            // Placeholders are positional, so where each name goes depends on which optional names
            // were appended. With only an IP appended, the IP goes to parameter 2.
            ps.setString(1, host);
            if(isqualHostName){
                ps.setString(2, qualHostName);
                if(ishostIP){
                    ps.setString(3, hostIP);
                }
            } else {
                if(ishostIP){
                    ps.setString(2, hostIP);
                }
            }

			rs = AMConnectionPool.executeQuery(ps);
            // Only the first match is used.
            if(rs.next()) {
                hostMonitorResId = rs.getInt(1);
                String resourceName = rs.getString(2);
                AMLog.debug("AAM-AddMonitor: host monitor resourceid " + hostMonitorResId + "  resourcename " + resourceName);
            }
        }catch(Exception e) {
            e.getMessage();
        }finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            // Runs after the statement is closed, and also when the query failed, in which case
            // the ID is still -1 and the lookup is skipped.
            if(hostMonitorResId != -1) {
                masId = EnterpriseUtil.getManagedServerIndex(hostMonitorResId);
                AMLog.debug("AAM-AddMonitor: selected managed server id is " + masId);
            }
        }
        return masId;
    }
}
