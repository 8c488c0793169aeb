/*
 * Static JDBC helpers for VMware monitors: they insert a vCenter's map location and discovery
 * arguments, read the group type of each listed VMware group from AM_HOLISTICAPPLICATION, and set
 * a vCenter's UUID. Each method gets its own prepared statement from AMConnectionPool and closes
 * it in finally, and no state is shared between calls.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class VMWareDAO {
	
	private static final String VCENTER_LOCATION_INSERT_QUERY = "INSERT INTO AM_GMapCountryResourceRel VALUES (?,?)";
	
	/**
	 * Eleven positional values in the table's column order; the fifth placeholder is wrapped by
	 * DBQueryUtil.encodetoBytes to match the byte array bound for the password.
	 */
	private static final String VCENTER_ARGS_INSERT_QUERY = "INSERT INTO AM_VCENTER_ARGS VALUES (?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?,?,?,?)"; // NO I18N
	
	private static final String VMWARE_HAID_TYPES_QUERY = "SELECT HAID, GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE GROUPTYPE IN (3, 1010, 1009, 1012)";

	/**
	 * Inserts one row linking the resource to the location id; SQL errors propagate to the caller.
	 */
	public static void insertVcenterGmapLocation(int resourceId, int locationId) throws SQLException, NmsStorageException, UserTransactionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(VCENTER_LOCATION_INSERT_QUERY);
			ps.setInt(1, resourceId);
			ps.setInt(2, locationId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static void insertVcenterDiscoverArgs(int resourceId, String vcHost, int vcPort, String userName, String password, int pollIntervalInSeconds) throws NmsStorageException, UserTransactionException, SQLException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(VCENTER_ARGS_INSERT_QUERY); // NO I18N
			ps.setInt(1, resourceId);
			ps.setString(2, vcHost);
			ps.setInt(3, vcPort);
			ps.setString(4, userName);
			// getBytes uses the platform default charset, and a null password throws
			// NullPointerException before any insert.
			ps.setBytes(5, password.getBytes());
			ps.setInt(6, pollIntervalInSeconds);
			// The remaining columns get fixed defaults: two zeros, "SSL" and two empty strings.
			ps.setInt(7, 0);
			ps.setInt(8, 0);
			ps.setString(9, "SSL"); // NO I18N
			ps.setString(10, "");
			ps.setString(11, "");
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Maps each HAID to its GROUPTYPE for the four listed types; a repeated HAID keeps the last
	 * row read. On error it logs and returns whatever was read, possibly an empty map.
	 */
	public static Map<Integer, Integer> getVMwareHaidGroupType() {
		Map<Integer, Integer> haidVsGrouptype = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(VMWARE_HAID_TYPES_QUERY); // No I18N
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				haidVsGrouptype.put(rs.getInt("HAID"), rs.getInt("GROUPTYPE"));
			}
		} catch (NullPointerException | NmsStorageException | UserTransactionException | SQLException ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return haidVsGrouptype;
	}
	
	/**
	 * Null or empty UUIDs are rejected before any database access; true only when at least one row
	 * was updated, and any exception gives false.
	 */
	public static boolean updateVcenterUUID(long resourceId, String uuid) {
		if (uuid == null || uuid.isEmpty()) {
			AMLog.debug("VMWareDAO :: updateVcenterUUID :: UUID is null or empty. resourceId : " + resourceId + ", UUID : " + uuid);
			return false;
		}
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_VCENTER_ARGS SET UUID = ? WHERE RESID = ?"); // No I18N
			ps.setString(1, uuid);
			// The cast keeps only the low 32 bits, so the id must fit in an int to match the
			// intended row.
			ps.setInt(2, (int) resourceId);
			int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
			if (rowsAffected <= 0) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("VMWareDAO :: updateVcenterUUID :: Exception while updating UUID. Exception : " + ex.getMessage());
			ex.printStackTrace(); // NO OUTPUTSTREAMCHECK
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

}
