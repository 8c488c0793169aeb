package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DataCollectionControllerUtil {

	public static void clearMSSQLDatabaseDowntimeData() {
		String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) VALUES (?, ?, ?, '0', '1', '-1')";
		// One row per database resource with its latest DOWNTIME, newest first.
		String selectQuery = "SELECT MO.RESOURCEID, MO.DCSTARTED, MAX(MD.DOWNTIME) AS MAX_DOWNTIME FROM AM_ManagedObject MO JOIN AM_Tabular_MO_DowntimeData MD ON MD.RESID=MO.RESOURCEID JOIN AM_DATABASES AD ON MD.RESID=AD.DATABASEID GROUP BY MO.RESOURCEID, MO.DCSTARTED ORDER BY MAX_DOWNTIME DESC";

		int batchCount = 0;
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		PreparedStatement insertStmt = null;
		try {
			long curTime = System.currentTimeMillis();
			selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			rs = selectStmt.executeQuery();
			insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
			while (rs.next()) {
				long resId = rs.getLong("RESOURCEID");
				long downTime = rs.getLong("MAX_DOWNTIME");
				int dcStarted = rs.getInt("DCSTARTED");
				String availId = String.valueOf(Constants.getAvailIDforResourceID(resId + ""));
				HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(resId + "_" + availId);
				int currentSeverity = 5; // Default severity when no event exists
				if (latestEventDetails != null) {
					// A missing or non-numeric SEVERITY throws here and ends the whole run in the
					// catch below, dropping rows queued since the last flush.
					currentSeverity = Integer.parseInt(latestEventDetails.get("SEVERITY"));
				}
				DBUtil.updateMSSQLDBDowntimeData(resId + "", downTime, curTime, currentSeverity);
				if (isDatabaseInDownOrUnmanagedState(resId, dcStarted)) {
					insertStmt.setLong(1, DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID"));
					insertStmt.setLong(2, resId);
					insertStmt.setLong(3, downTime);
					insertStmt.addBatch();
					batchCount++;
				}
				// Flush every 100 queued rows. executeBatchandClose also closes the statement, so
				// a fresh one is prepared for the remaining rows.
				if (batchCount >= 100) {
					AMConnectionPool.executeBatchandClose(insertStmt);
					// Nulled so the finally block does not close an already closed statement.
					insertStmt = null;
					batchCount = 0;
					insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
				}
			}
			if (batchCount > 0) {
				AMConnectionPool.executeBatchandClose(insertStmt);
				insertStmt = null;
			}
		} catch (Exception e) {
			AMLog.debug("[DataCollectionControllerUtil clearMSSQLDatabaseDowntimeData] Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(insertStmt);
			AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
		}
	}
	
	private static boolean isDatabaseInDownOrUnmanagedState(long resId, int dcStarted) {
	    // A DCSTARTED of 2 counts as down without any event lookup.
	    if (dcStarted == 2) {
	        return true; // Unmanaged
	    }

	    try {
	        String availid = resId + "_" + AMAttributesCache.getAvailabilityId("DataBase");
	        HashMap availEntity = FaultUtil.getLatestEvent(availid);

	        if (availEntity == null) {
	            return false; // No availability data found
	        }

	        Object severityObj = availEntity.get("SEVERITY");
	        if (severityObj == null) {
	            return false; // No severity recorded
	        }

	        String severity = severityObj.toString();
	        return "1".equals(severity); // Returning true if severity is "1" (down)

	    } catch (Exception e) {
	        AMLog.debug("[DataCollectionControllerUtil isDatabaseInDownOrUnmanagedState] Error checking availability: " + e.getMessage());
	    }

	    // Reached only when the lookup throws.
	    return false;
	}
	
	public static void addMSSQLDatabaseDowntimeData(){
		try {
			List<Long> listOfSQLResIDsInMaintenance = new ArrayList<>();
			updateDatabaseDowntimeForUnderMaintenanceMSSQL(listOfSQLResIDsInMaintenance);
			Long[] listOfSQLResIDsArr = DBUtil.getResourceIdForType(new String[] { "MSSQL-DB-server" });
			// Copied into an ArrayList because the fixed-size list from Arrays.asList cannot take
			// removeAll. A null result gives an empty list.
			List<Long> listOfSQLResIDs = listOfSQLResIDsArr != null ? new ArrayList<>(Arrays.asList(listOfSQLResIDsArr)) : new ArrayList<>();
			// Only IDs the maintenance update added to the list are removed, so the two updates
			// below skip those resources.
			listOfSQLResIDs.removeAll(listOfSQLResIDsInMaintenance);
			updateDatabaseDowntimeForUnmanagedMSSQL(listOfSQLResIDs);
			updateDowntimeForUnmanagedDatabases(listOfSQLResIDs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
