package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the custom fields (AM_MYFIELDS_METADATA) and the locations (AM_MYFIELDS_LOCATION) of the central (admin)
 * server queued for the managed servers, in AM_MAS_SYNCHDETAILS as the downtime schedules are (DowntimeScheduleUtil):
 * one row per managed server and field, STATUS 'TOSYNCH' and LASTTASKACTION 1 (create), 2 (edit) or 3 (delete).
 * TASKTYPE is FIELD_TASKTYPE for a field and LOCATION_TASKTYPE for a location.
 */
public final class MyFieldSyncUtil {

	public static final int FIELD_TASKTYPE = 3;
	public static final int LOCATION_TASKTYPE = 4;

	private MyFieldSyncUtil() {
	}

	/**
	 * Queues the field (or, for the *_LOCATION actions, the location) fieldId for every managed server. actionType
	 * is one of MyFields' actions: CREATE, EDIT, DELETE, EDIT_LOCATION, DELETE_LOCATION, ...
	 */
	public static void SyncFieldToManagedServer(int fieldId, String actionType) throws SQLException {
		// A null actionType becomes "", which maps to FIELD_TASKTYPE with action 1 (create).
		String action = actionType == null ? "" : actionType.toUpperCase();
		int taskType = action.endsWith("LOCATION") ? LOCATION_TASKTYPE : FIELD_TASKTYPE; //No i18N
		// For example, "DELETE_LOCATION" gives LOCATION_TASKTYPE and 3, and "EDIT_LOCATION" gives
		// LOCATION_TASKTYPE and 2. Any action not starting with DELETE, EDIT or UPDATE counts as a
		// create.
		int lastAction = action.startsWith("DELETE") ? 3 : (action.startsWith("EDIT") || action.startsWith("UPDATE")) ? 2 : 1; //No i18N
		// All ids are read and the result set is closed before any queue call opens statements of
		// its own.
		List<Long> servers = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ID from AM_MAS_SERVER");//No i18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				servers.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// With no managed servers nothing is queued, and the log reports 0.
		for (Long server : servers) {
			queue(server, fieldId, taskType, lastAction);
		}
		AMLog.debug("MyFieldSyncUtil : field " + fieldId + " (" + actionType + ") queued for " + servers.size() + " managed servers");//No i18N
	}

	/** Queues every custom field and location for the managed server serverid that was just added. */
	public static void syncDataForNewlyAddedManagedServer(String serverid) throws SQLException {
		// A null serverid throws NullPointerException, and a non-numeric one throws
		// NumberFormatException rather than SQLException.
		long server = Long.parseLong(serverid.trim());
		for (Integer id : ids("select FIELDID from AM_MYFIELDS_METADATA")) {//No i18N
			queue(server, id, FIELD_TASKTYPE, 1);
		}
		for (Integer id : ids("select LOCATIONID from AM_MYFIELDS_LOCATION")) {//No i18N
			queue(server, id, LOCATION_TASKTYPE, 1);
		}
	}

	private static List<Integer> ids(String query) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}

	/**
	 * This is an update-then-insert that keeps one row per server, task and type. A row still
	 * waiting takes the latest action, so a create followed by a delete before the sync leaves 3.
	 */
	private static void queue(long server, int taskId, int taskType, int lastAction) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("update AM_MAS_SYNCHDETAILS set STATUS='TOSYNCH', LASTTASKACTION=? where TASKTYPE=? and MASID=? and TASKID=?");//No i18N
			ps.setInt(1, lastAction);
			ps.setInt(2, taskType);
			ps.setLong(3, server);
			ps.setLong(4, taskId);
			int updated = ps.executeUpdate();
			// The statement is nulled after closing so the finally block does not close it a
			// second time.
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			if (updated == 0) {
				// Only reached when no row matched, so a new row starts with LASTSYNCHTIME 0.
				ps = AMConnectionPool.getPreparedStatement("insert into AM_MAS_SYNCHDETAILS (MASID, TASKID, TASKTYPE, STATUS, LASTTASKACTION, LASTSYNCHTIME) values (?, ?, ?, 'TOSYNCH', ?, 0)");//No i18N
				ps.setLong(1, server);
				ps.setLong(2, taskId);
				ps.setInt(3, taskType);
				ps.setInt(4, lastAction);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
}
