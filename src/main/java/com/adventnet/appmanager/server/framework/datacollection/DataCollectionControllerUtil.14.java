package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class DataCollectionControllerUtil {

	/**
	 * Keyed by the resource id as a String. Each value is a Hashtable with Long StartTime and
	 * EndTime and an optional TaskDescription. messageTableForEndTime is keyed by Long instead.
	 */
	public static Hashtable resunderMaintenance;
	private static Hashtable messageTableForEndTime;

	public static String retrieveMaintenanceEndTimeForMonitorGroup(Long resourceid) {
		String message = "";
		try {
			// A null id or an id with no entry gives the empty string, not null.
			if (resourceid == null || !messageTableForEndTime.containsKey(resourceid)) {
				return message;
			}
			Hashtable h = new Hashtable();
			h = (Hashtable) messageTableForEndTime.get(resourceid);
			// Renders EndTime as a medium date with a short time in the default locale. A missing
			// or non-Long EndTime throws, and the catch then returns the empty string.
			String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long) h.get("EndTime")).longValue()));
			message = endtime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public static void handleMSSQLDatabaseMaintenance(String taskId, Long resId, boolean isUnderMaintenance, int reasonID) {
		try {
			// The whole database cascade is switched off unless this global setting is true.
			if (!DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
				return;
			}
			
			// Check if parent monitor is an MSSQL server
			String monType = DBUtil.getMonitorTypeforResourceID(resId.intValue());
			if ((monType == null) || monType.trim().isEmpty() || !monType.equalsIgnoreCase("MSSQL-DB-server")) {
				return;
			}

			AMLog.logDowntimeScheduler("[DowntimeSchedulerHandler handleMSSQLDatabaseMaintenance] Uptime report changes started for the resourceID : " + resId + ", taskId : " + taskId);

			Vector databaseResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resId), "DataBase");
			if (databaseResIDs == null || databaseResIDs.isEmpty()) {
				return;
			}
			
			if (isUnderMaintenance) {
				// A negative reasonID means the caller has no reason, so it is looked up from the
				// task. A non-numeric taskId throws here and the outer catch skips the cascade.
				if (reasonID < 0 && taskId != null) {
					reasonID = DBUtil.getReasonIDForResourceID(resId, Integer.parseInt(taskId));
				}
				checkMaintenanceForMSSQLDatabases(resId, databaseResIDs, reasonID);
			} else {
				checkMaintenanceUpTimeForMSSQLDatabases(resId, databaseResIDs);
			}
			
		} catch (Exception e) {
			AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: Exception occurred in handleMSSQLDatabaseMaintenance for the resource : " + resId + " => " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void checkMaintenanceForMSSQLDatabases(long parentID, Vector childMOResIDs, int reasonID) {
		ResultSet select = null;
		PreparedStatement ps = null;

		List<Object[]> updateBatchData = new ArrayList<Object[]>();
		List<Object[]> insertBatchData = new ArrayList<Object[]>();
		List<String> updateQueryListToSync = new ArrayList<String>();
		Set<Long> processedResIDs = new HashSet<Long>();

		try {
			Hashtable h = (Hashtable) resunderMaintenance.get(String.valueOf(parentID));
			if (h == null) {
				AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Maintenance window not found for parentID: " + parentID);
				return;
			}
			
			long startMain = (Long) h.get("StartTime");
			long endMain = (Long) h.get("EndTime");
			String taskDesc = h.containsKey("TaskDescription") ? ((String) h.get("TaskDescription")).trim().replaceAll("\\s+", " ") : null;
			
			// Picks only the latest row per database (no row with a later DOWNTIME) and only
			// databases whose parent is parentID. With 3 children, parameters 1-3 are the child
			// ids and parameter 4 is the parent.
			String selectQuery = "SELECT AD.RESID, AD.DOWNTIME, AD.UPTIME, AD.TYPE " +
					"FROM AM_Tabular_MO_DowntimeData AD " +
					"WHERE AD.RESID " + DBQueryUtil.getInPreparedStmt(childMOResIDs.size()) +
					" AND AD.RESID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID=?) " +
					"AND NOT EXISTS (SELECT 1 FROM AM_Tabular_MO_DowntimeData AS AD2 " +
					"WHERE AD2.RESID = AD.RESID AND AD2.DOWNTIME > AD.DOWNTIME)";
			
			ps = AMConnectionPool.getConnection().prepareStatement(selectQuery);
			for (int i = 0; i < childMOResIDs.size(); i++) {
				ps.setLong(i + 1, Long.parseLong((String) childMOResIDs.get(i)));
			}
			ps.setLong(childMOResIDs.size() + 1, parentID);
			
			select = AMConnectionPool.executeQuery(ps);
			// IDs for the first insert batch are handed out locally from this maximum, one per
			// queued row.
			long nextId = DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID");
			
			// Get current time once for all operations - maintenance is starting now
			long currTime = System.currentTimeMillis(); 

			while (select.next()) {
				long resid = select.getLong("RESID");
				long downtime = select.getLong("DOWNTIME");
				long uptime = select.getLong("UPTIME");
				int type = select.getInt("TYPE");
				AMLog.info("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Query OUTPUT: RESID=" + resid + ", DOWNTIME=" + downtime + ", UPTIME=" + uptime + ", TYPE=" + type);

				// UPTIME 0 marks an open record. A Down or Unmanaged row is closed at currTime and
				// the maintenance row opens at the same currTime, so the two periods neither
				// overlap nor leave a gap.
				if (uptime == 0) {
					// Database is currently open-ended
					if (type == 1 || type == 2) {
						// Type 1 (Down) or Type 2 (Unmanaged)
						updateBatchData.add(new Object[] { currTime, resid, downtime });
						updateQueryListToSync.add("update AM_Tabular_MO_DowntimeData set UPTIME = " + currTime + " where RESID = " + resid + " and DOWNTIME = " + downtime);
						
						// Debug: Calculate how long downtime started before scheduled maintenance
						AMLog.info("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] BEFORE SCHEDULED MAINTENANCE : For database " + resid + " DOWNTIME started @ " + FormatUtil.formatDT(downtime + "") + " and took " + (startMain - downtime) + " ms");
						
						// Insert maintenance record - maintenance starts at current time
						insertBatchData.add(new Object[] { nextId++, resid, currTime, reasonID });
					} else {
						// Type 3 (Maintenance) - already in maintenance, nothing to do
						AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] TYPE = 3 (Maintenance), skipping for resid: " + resid);
					}
					
				} else {
					// Database has a closed downtime record (uptime > 0)
					if (System.currentTimeMillis() >= startMain && System.currentTimeMillis() < endMain) {
						// We are within the maintenance window
						long downTime = (startMain <= uptime && uptime <= System.currentTimeMillis()) ? 
								System.currentTimeMillis() : startMain;
						insertBatchData.add(new Object[] { nextId++, resid, downTime, reasonID });
					}
				}
				
				// Recorded even when nothing was queued (already type 3, or outside the window),
				// so the fallback loop below does not add a second row for it.
				processedResIDs.add(resid);
			}

			// Open rows are closed before the maintenance rows are inserted. The literal SQL list
			// is handed to the executor with the batch.
			if (!updateBatchData.isEmpty()) {
				String updateQuery = "UPDATE AM_Tabular_MO_DowntimeData SET UPTIME = ? WHERE RESID = ? AND DOWNTIME = ?";
				AMBatchStmtExecutor.executeBatchUpdate(updateQuery, updateBatchData, updateQueryListToSync);
			}

			if (!insertBatchData.isEmpty()) {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 3, ?)";
				AMBatchStmtExecutor.executeBatchUpdate(insertQuery, insertBatchData, new ArrayList<String>());

				// Insert maintenance notes for tracking
				if (taskDesc != null && !taskDesc.isEmpty()) {
					for (Object[] data : insertBatchData) {
						long resid = (long) data[1];
						long downTime = (long) data[2];
						int reason = (int) data[3]; 
						ReportUtil.insertDowntimeNote(taskDesc, reason, resid, downTime);
					}
				}
			}

			// Handle databases that didn't have any previous downtime records
			List<Object[]> remainingInsertData = new ArrayList<Object[]>();
			// Re-read after the first insert batch so that the fallback IDs start above the rows
			// just written.
			nextId = DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID");

			// Databases with no downtime row at all get a maintenance row starting at currTime.
			for (Object resIdObj : childMOResIDs) {
				long resid = Long.parseLong((String) resIdObj);
				if (!processedResIDs.contains(resid)) {
					remainingInsertData.add(new Object[] { nextId++, resid, currTime, reasonID });
				}
			}

			if (!remainingInsertData.isEmpty()) {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 3, ?)";
				AMBatchStmtExecutor.executeBatchUpdate(insertQuery, remainingInsertData, new ArrayList<String>());

				if (taskDesc != null && !"".equals(taskDesc)) {
					for (Object[] data : remainingInsertData) {
						long resid = (long) data[1];
						long downTime = (long) data[2];
						int reason = (int) data[3];
						ReportUtil.insertDowntimeNote(taskDesc, reason, resid, downTime);
					}
				}
			}

		} catch (Exception exx) {
			AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Exception occurred: " + exx.getMessage());
			exx.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(select, ps);
		}
	}


	/**
	 * Ends maintenance for the databases of a server. Open type-3 rows are closed, then an
	 * Unmanaged (2) row opens for databases with DCSTARTED=2, or a Down (1) row if the latest
	 * availability event has severity "1". Databases that are up get no new row.
	 */
	public static void checkMaintenanceUpTimeForMSSQLDatabases(long resID, Vector databaseResIDs) {
		PreparedStatement ps = null;
		ResultSet select = null;

		List<Object[]> updateTypeBatchData = new ArrayList<Object[]>();
		List<Object[]> insertUnmanagedBatchData = new ArrayList<Object[]>();
		List<Object[]> insertDownBatchData = new ArrayList<Object[]>();
		List<String> updateQueryListToSync = new ArrayList<String>(); // Collect queries for sync

		try {

			
			//fetch unmanaged databases among the given ones
		Set<Long> unmanagednodeResIds = new HashSet<>();
		PreparedStatement unmanagedPs = null;
		ResultSet unmanagedRs = null;
		// A failure here only leaves the set empty, so every database falls through to the
		// availability check.
		try {
		    String unmanageQuery = "select RESOURCEID from AM_ManagedObject where DCSTARTED=2 AND RESOURCEID "+DBQueryUtil.getInPreparedStmt(databaseResIDs.size());
		    unmanagedPs = AMConnectionPool.getConnection().prepareStatement(unmanageQuery);
		    for (int i = 0; i < databaseResIDs.size(); i++) {
		        unmanagedPs.setLong(i + 1, Long.parseLong((String) databaseResIDs.get(i)));
		    }
		    unmanagedRs = AMConnectionPool.executeQuery(unmanagedPs);
		    while (unmanagedRs.next()) {
		        unmanagednodeResIds.add(unmanagedRs.getLong("RESOURCEID"));
		    }
		} catch (Exception e) {
		    AMLog.debug("[DataCollectionControllerUtil checkMaintenanceUpTimeForMSSQLDatabases] Error fetching unmanaged nodes: " + e.getMessage());
		    e.printStackTrace();
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(unmanagedRs, unmanagedPs);
		}

			// Defaults to now and is replaced by the start of the server's latest open maintenance
			// row. Database maintenance is closed at that time, and the new rows open at that
			// time.
			long parentDownTime = System.currentTimeMillis();
			try {
				select = AMConnectionPool.executeQueryStmt("SELECT DOWNTIME FROM AM_Tabular_MO_DowntimeData WHERE RESID=" + resID + " AND TYPE=3 AND UPTIME=0 ORDER BY DOWNTIME DESC");
				if (select.next()) {
					parentDownTime = select.getLong("DOWNTIME");
				}
			} catch (Exception e) {
				AMLog.debug("[DataCollectionControllerUtil checkMaintenanceUpTimeForMSSQLDatabases] Error while fetching parent downtime, Error Message : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(select); // Ensure select ResultSet is closed
			}
			
			// Only open maintenance rows are selected, joined to get each database's type for the
			// availability lookup.
			String selectQuery = "SELECT mod.RESID, mod.DOWNTIME, mod.UPTIME, mod.TYPE,AM_ManagedObject.TYPE as resType FROM AM_Tabular_MO_DowntimeData mod,AM_ManagedObject where mod.RESID "+ DBQueryUtil.getInPreparedStmt(databaseResIDs.size())+"  and mod.UPTIME ='0' and AM_ManagedObject.RESOURCEID=mod.RESID and mod.TYPE='3' ";
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			for (int i = 0; i < databaseResIDs.size(); i++) {
				ps.setLong(i + 1, Long.parseLong((String) databaseResIDs.get(i)));
			}
			select = AMConnectionPool.executeQuery(ps);

			// Process the selected rows
			while (select.next()) {
				int type = select.getInt("TYPE");
				if (type == 3) {
					Long resid = select.getLong("RESID");
					long downtime = select.getLong("DOWNTIME");
					updateTypeBatchData.add(new Object[]{parentDownTime, resid, downtime});
					String updateQuery = "UPDATE AM_Tabular_MO_DowntimeData set UPTIME=" + parentDownTime + " where RESID = " + resid +" and UPTIME ='0' and TYPE= '3' and DOWNTIME=" +downtime;
					updateQueryListToSync.add(updateQuery);
					
					if(unmanagednodeResIds.contains(resid)) {
						// The ID is fetched from the table for each row rather than counted up
						// locally.
						insertUnmanagedBatchData.add(new Object[]{DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID"), resid, parentDownTime});
					}
					else {
						String resType = select.getString("resType");
						String availid = resid + "_" + AMAttributesCache.getAvailabilityId(resType);
						HashMap availEntitys = FaultUtil.getLatestEvent(availid);
						String availstatusStr = (String) availEntitys.get("SEVERITY");
						// A missing SEVERITY throws here, and the outer catch then skips every
						// batch below, including the updates.
						if (availstatusStr.equals("1")) {
							insertDownBatchData.add(new Object[]{DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID"), resid, parentDownTime});
						}
					}
				}
			}
			String updateTypeQuery = "UPDATE AM_Tabular_MO_DowntimeData set UPTIME=? where RESID=? and UPTIME=0 and TYPE=3 and DOWNTIME=?";
			AMBatchStmtExecutor.executeBatchUpdate(updateTypeQuery, updateTypeBatchData, updateQueryListToSync);
			// Execute batch for unmanaged inserts
			String insertUnmanagedQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 2, -1)";
			AMBatchStmtExecutor.executeBatchUpdate(insertUnmanagedQuery, insertUnmanagedBatchData,new ArrayList<String>());

			// Execute batch for inserting new down records
			String insertDownQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 1, -1)";
			AMBatchStmtExecutor.executeBatchUpdate(insertDownQuery, insertDownBatchData, new ArrayList<String>());
		
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			 AMConnectionPool.closeResultSetandPrepStmt(select, ps);
		}
	}
	
	/**
	 * Each MSSQL server is paired with each of its mapped task ids. Servers present in
	 * resunderMaintenance are added to the caller's list and handled with reasonID -1, so the
	 * reason comes from the task. A server with several tasks is added and handled once per task.
	 */
	public static void updateDatabaseDowntimeForUnderMaintenanceMSSQL(List<Long> listOfSQLResIDsInMaintenance) {
	    ResultSet rs_downtimeQuery = null;
	    try {
	        String downtimeQuery = "SELECT MO.RESOURCEID, TASKID"
	        		+ " FROM AM_ManagedObject MO"
	        		+ " JOIN AM_TASKIDRESOURCEIDMAPPER TRM ON TRM.RESOURCEID=MO.RESOURCEID AND MO.TYPE='MSSQL-DB-server'"
	        		+ " GROUP BY MO.RESOURCEID, TASKID";
	        rs_downtimeQuery = AMConnectionPool.executeQueryStmt(downtimeQuery);
	        while (rs_downtimeQuery.next()) {
	            long resId = rs_downtimeQuery.getLong("RESOURCEID");
	            int taskId = rs_downtimeQuery.getInt("TASKID");
	            if(resunderMaintenance.containsKey(String.valueOf(resId))) {
	            	listOfSQLResIDsInMaintenance.add(resId);
	            	handleMSSQLDatabaseMaintenance(String.valueOf(taskId),resId,true, -1);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases in under maintenance: " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSet(rs_downtimeQuery);
	    }
	}

	/**
	 * For each unmanaged server, all of its databases are passed to the bulk insert with the
	 * current time. A failure for one server is logged and the loop goes on with the next.
	 */
	public static void updateDatabaseDowntimeForUnmanagedMSSQL(List<Long> listOfSQLResIDs) {
		try {
	        for (Long resID : listOfSQLResIDs) {
	            if (DBUtil.isUnManaged(String.valueOf(resID))) {
	        	PreparedStatement ps = null;
				ResultSet rs_downtimeQuery = null;
				List<Long> resourceIds = new ArrayList<Long>();
	        	try {
	    			String unmanageQuery = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID=?)";
	    			ps = AMConnectionPool.getConnection().prepareStatement(unmanageQuery);
	    			ps.setLong(1, resID);
	    			rs_downtimeQuery = AMConnectionPool.executeQuery(ps);
	    			while (rs_downtimeQuery.next()) {
	    				resourceIds.add(rs_downtimeQuery.getLong("RESOURCEID"));
	    			}
	    			DBUtil.insertUnmanagedMSSQLDBDowntimeDataInBulk(resourceIds, System.currentTimeMillis());
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases in unmanaged state : " + e.getMessage());
	    		} finally {
	    			AMConnectionPool.closeResultSetandPrepStmt(rs_downtimeQuery, ps);
	    		}
	            }
	        }	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Uses one query for all the given servers, and only child databases with DCSTARTED=2 are
	 * passed on. The last id read is kept only in databaseResourceID.
	 */
	public static void updateDowntimeForUnmanagedDatabases(List<Long> listOfSQLResIDs) {
		ResultSet rs_downtimeQuery = null;
		PreparedStatement ps_unmanageQuery = null;
		long databaseResourceID = -1;
		try {
			String unmanageQuery = "SELECT RESOURCEID FROM AM_ManagedObject where DCSTARTED=2 AND RESOURCEID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID "+ DBQueryUtil.getInPreparedStmt(listOfSQLResIDs.size()) + ")";
			ps_unmanageQuery = AMConnectionPool.getPreparedStatement(unmanageQuery);
			int i = 0;
			for(Long resourceId : listOfSQLResIDs){
				i++;
				ps_unmanageQuery.setLong(i, resourceId);
			}
			rs_downtimeQuery = AMConnectionPool.executeQuery(ps_unmanageQuery);
			List<Long> resourceIds = new ArrayList<Long>();
			while (rs_downtimeQuery.next()) {
				databaseResourceID = rs_downtimeQuery.getLong("RESOURCEID");
				resourceIds.add(databaseResourceID);
			}
			DBUtil.insertUnmanagedMSSQLDBDowntimeDataInBulk(resourceIds, System.currentTimeMillis()); // calling in bulk
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases which are down : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs_downtimeQuery, ps_unmanageQuery);
		}
	}
}
