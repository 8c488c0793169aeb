/*
 * Reads and writes rows of AM_VIEWS_USER_MAPPING, each linking a view ID to a target given as a
 * type string plus an ID string. Every public method builds a parameterized SQL statement from the
 * shared column constants, runs it through AMConnectionPool, and closes the statement, plus any
 * result set, in a finally block. Failures are logged at debug level and rethrown as a plain
 * Exception that wraps the original cause. The class holds no state beyond constant names, so its
 * methods can be called in any order. Rows read back are turned into ViewUserMappingDTO objects by
 * one private helper.
 */
package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.views.model.ViewUserMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for AM_VIEWS_USER_MAPPING table.
 * Handles all database operations related to view-user/group mappings.
 */
public class ViewsUserMappingDAO {

	/**
	 * Table and column names shared by every query and by the row-extraction helper, so a schema
	 * rename needs changing only here.
	 */
	private static final String TABLE_USER_MAPPING = "AM_VIEWS_USER_MAPPING";
	private static final String COL_VIEW_ID = "VIEW_ID";
	private static final String COL_TARGET_TYPE = "TARGET_TYPE";
	private static final String COL_TARGET_ID = "TARGET_ID";

	/**
	 * Adds a single view-user mapping to database.
	 */
	public boolean addMapping(ViewUserMappingDTO mapping) throws Exception {
		PreparedStatement ps = null;

		try {
			String query = "INSERT INTO " + TABLE_USER_MAPPING +
					" (" + COL_VIEW_ID + ", " + COL_TARGET_TYPE + ", " + COL_TARGET_ID + ")" +
					" VALUES (?, ?, ?)";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapping.getViewId());
			ps.setString(2, mapping.getTargetType());
			ps.setString(3, mapping.getTargetId());

			// True only when the insert reports at least one affected row; a zero count returns
			// false without any log line.
			int affectedRows = AMConnectionPool.executeUpdateStmt(ps);
			if (affectedRows > 0) {
				AMLog.info("ViewsUserMappingDAO :: addMapping() :: Successfully added mapping for viewId=" +
						mapping.getViewId() + ", targetType=" + mapping.getTargetType() +
						", targetId=" + mapping.getTargetId());
				return true;
			}

			return false;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: addMapping() :: Error adding mapping for viewId=" +
					mapping.getViewId() + ": " + e.getMessage(), e);
			throw new Exception("Failed to add user mapping to database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Adds multiple view-user mappings in a batch.
	 */
	public boolean addMappings(List<ViewUserMappingDTO> mappings) throws Exception {
		PreparedStatement ps = null;

		try {
			String query = "INSERT INTO " + TABLE_USER_MAPPING +
					" (" + COL_VIEW_ID + ", " + COL_TARGET_TYPE + ", " + COL_TARGET_ID + ")" +
					" VALUES (?, ?, ?)";

			// One statement is prepared once and reused for every row of the batch.
			ps = AMConnectionPool.getPreparedStatement(query);

			for (ViewUserMappingDTO mapping : mappings) {
				// Each pass overwrites all three parameters before addBatch records them, so no
				// value carries over from the previous mapping.
				ps.setLong(1, mapping.getViewId());
				ps.setString(2, mapping.getTargetType());
				ps.setString(3, mapping.getTargetId());
				ps.addBatch();
			}

			// The per-row counts in the returned array are not inspected; only its length is
			// logged, so any run that does not throw returns true.
			int[] affectedRows = AMConnectionPool.executeBatch(ps);
			AMLog.info("ViewsUserMappingDAO :: addMappings() :: Successfully added " +
					affectedRows.length + " mappings");
			return true;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: addMappings() :: Error adding multiple mappings: " +
					e.getMessage(), e);
			throw new Exception("Failed to add user mappings to database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Retrieves all user mappings for a specific view.
	 */
	public List<ViewUserMappingDTO> getMappingsByViewId(Long viewId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Created before the query runs, so a view with no mappings yields an empty list rather
		// than null.
		List<ViewUserMappingDTO> mappings = new ArrayList<>();

		try {
			// Selecting all columns is harmless because extractMappingFromResultSet reads only the
			// three named columns.
			String query = "SELECT * FROM " + TABLE_USER_MAPPING +
					" WHERE " + COL_VIEW_ID + " = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, viewId);

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				mappings.add(extractMappingFromResultSet(rs));
			}

			AMLog.debug("ViewsUserMappingDAO :: getMappingsByViewId() :: Found " + mappings.size() +
					" mappings for viewId=" + viewId);
			return mappings;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: getMappingsByViewId() :: Error retrieving mappings for viewId=" +
					viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to retrieve user mappings from database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Retrieves all view IDs that a user or group has access to.
	 */
	public List<Long> getViewIdsByTarget(String targetType, String targetId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> viewIds = new ArrayList<>();

		try {
			// No DISTINCT, so a target mapped to the same view in two rows returns that view ID
			// twice.
			String query = "SELECT " + COL_VIEW_ID + " FROM " + TABLE_USER_MAPPING +
					" WHERE " + COL_TARGET_TYPE + " = ? AND " + COL_TARGET_ID + " = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, targetType);
			ps.setString(2, targetId);

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// getLong returns 0 for a SQL NULL, so a row with no VIEW_ID would appear as view
				// 0.
				viewIds.add(rs.getLong(COL_VIEW_ID));
			}

			AMLog.debug("ViewsUserMappingDAO :: getViewIdsByTarget() :: Found " + viewIds.size() +
					" views for targetType=" + targetType + ", targetId=" + targetId);
			return viewIds;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: getViewIdsByTarget() :: Error retrieving view IDs for targetType=" +
					targetType + ": " + e.getMessage(), e);
			throw new Exception("Failed to retrieve view IDs by target from database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Checks if a user or group has access to a specific view.
	 */
	public boolean hasAccess(Long viewId, String targetType, String targetId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// COUNT(*) always yields exactly one row, so the result is the count compared with
			// zero: two matching rows give 2 and return true, none give 0 and return false.
			String query = "SELECT COUNT(*) FROM " + TABLE_USER_MAPPING +
					" WHERE " + COL_VIEW_ID + " = ? AND " + COL_TARGET_TYPE + " = ? AND " + COL_TARGET_ID + " = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, viewId);
			ps.setString(2, targetType);
			ps.setString(3, targetId);

			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getInt(1) > 0;
			}

			// Reached only if the driver returns no row for the count query.
			return false;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: hasAccess() :: Error checking access for viewId=" +
					viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to check user access in database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Deletes a specific view-user mapping.
	 */
	public boolean deleteMapping(ViewUserMappingDTO mapping) throws Exception {
		PreparedStatement ps = null;

		try {
			// All three columns must match, and every row that matches is removed, including
			// duplicates, yet the method still reports only true or false.
			String query = "DELETE FROM " + TABLE_USER_MAPPING +
					" WHERE " + COL_VIEW_ID + " = ? AND " + COL_TARGET_TYPE + " = ? AND " +
					COL_TARGET_ID + " = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, mapping.getViewId());
			ps.setString(2, mapping.getTargetType());
			ps.setString(3, mapping.getTargetId());

			int affectedRows = AMConnectionPool.executeUpdateStmt(ps);
			if (affectedRows > 0) {
				AMLog.info("ViewsUserMappingDAO :: deleteMapping() :: Successfully deleted mapping for viewId=" +
						mapping.getViewId() + ", targetType=" + mapping.getTargetType() +
						", targetId=" + mapping.getTargetId());
				return true;
			}

			AMLog.debug("ViewsUserMappingDAO :: deleteMapping() :: No mapping found to delete");
			return false;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: deleteMapping() :: Error deleting mapping for viewId=" +
					mapping.getViewId() + ": " + e.getMessage(), e);
			throw new Exception("Failed to delete user mapping from database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deletes all mappings for a specific view.
	 */
	public boolean deleteMappingsByViewId(Long viewId) throws Exception {
		PreparedStatement ps = null;

		try {
			String query = "DELETE FROM " + TABLE_USER_MAPPING +
					" WHERE " + COL_VIEW_ID + " = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, viewId);

			// Removes every mapping of the view in one statement, whatever the target type.
			int affectedRows = AMConnectionPool.executeUpdateStmt(ps);
			// The count is logged even when it is zero; zero rows returns false and is not treated
			// as an error.
			AMLog.info("ViewsUserMappingDAO :: deleteMappingsByViewId() :: Deleted " + affectedRows +
					" mappings for viewId=" + viewId);
			return affectedRows > 0;

		} catch (Exception e) {
			AMLog.debug("ViewsUserMappingDAO :: deleteMappingsByViewId() :: Error deleting mappings for viewId=" +
					viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to delete user mappings from database: " + e.getMessage(), e);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Helper method to extract ViewUserMappingDTO from ResultSet.
	 */
	private ViewUserMappingDTO extractMappingFromResultSet(ResultSet rs) throws SQLException {
		// Reads only the row the cursor is on, so the caller must already have advanced it with
		// next().
		ViewUserMappingDTO mapping = new ViewUserMappingDTO();
		mapping.setViewId(rs.getLong(COL_VIEW_ID));
		mapping.setTargetType(rs.getString(COL_TARGET_TYPE));
		mapping.setTargetId(rs.getString(COL_TARGET_ID));
		return mapping;
	}
}
