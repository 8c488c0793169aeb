package com.me.apm.views.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Data Access Object for AM_VIEWS_FILTERS table.
 * Handles all database operations related to view-specific filters.
 */
public class ViewsFiltersDAO {
	
	private static final String TABLE_VIEWS_FILTERS = "AM_VIEWS_FILTERS";
	private static final String COL_VIEW_ID = "VIEW_ID";
	private static final String COL_FILTERS = "FILTERS";
	
	/**
	 * Retrieves filters for a specific view from database.
	 * 
	 * @param viewId the ID of the view
	 * @return the stored filter configuration, or null if no filters exist
	 * @throws Exception if database operation fails
	 */
	public String getFilters(Long viewId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String query = "SELECT " + COL_FILTERS +
				" FROM " + TABLE_VIEWS_FILTERS +
				" WHERE " + COL_VIEW_ID + " = ?";
			
			ps = AMConnectionPool.getPreparedStatement(query);
			// A null viewId fails here on unboxing before any query runs, and the resulting
			// exception is wrapped and rethrown as a database failure by the catch below.
			ps.setLong(1, viewId);
			
			rs = AMConnectionPool.executeQuery(ps);
			
			// At most the first matching row is read, so if several rows share a VIEW_ID, only one
			// of them is returned, and which one depends on the database's row order.
			if (rs.next()) {
				String filtersStr = rs.getString(COL_FILTERS);
				return filtersStr;
			}
			
			// No filters found - return null (not an error)
			return null;
			
		} catch (Exception e) {
			AMLog.debug("ViewsFiltersDAO :: getFilters() :: Error retrieving filters for viewId=" + 
				viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to retrieve filters from database: " + e.getMessage(), e);
			
		} finally {
			// This runs on every path, including the early return inside the loop, so the result
			// set and statement are released whether or not a row was found.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Saves or updates filters for a specific view in database.
	 * Any existing filters are deleted before the new record is inserted.
	 * 
	 * @param viewId the ID of the view
	 * @param filters the filter configuration to store
	 * @return true if the record was inserted, false otherwise
	 * @throws Exception if filters is null or database operation fails
	 */
	public boolean saveOrUpdateFilters(Long viewId, String filters) throws Exception {
		// A null value is rejected here, before the existing row is deleted, so a null argument
		// never clears a view's stored filters.
		if (filters == null) {
			AMLog.debug("ViewsFiltersDAO :: saveOrUpdateFilters() :: filters argument is null for viewId=" + viewId);
			throw new Exception("Filters cannot be null");
		}
		
		PreparedStatement ps = null;
		
		try {
			// Delete existing filters for this view (if any)
			deleteFilters(viewId);
			
			// Insert new filters
			String insertQuery = "INSERT INTO " + TABLE_VIEWS_FILTERS +
				" (" + COL_VIEW_ID + ", " + COL_FILTERS + ")" +
				" VALUES (?, ?)";
			
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1, viewId);
			ps.setString(2, filters);
			
			// A count of zero returns false instead of throwing, so callers must check the result
			// to detect a failed save.
			int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
			
			if (rowsAffected > 0) {
				AMLog.info("ViewsFiltersDAO :: saveOrUpdateFilters() :: Successfully saved filters for viewId=" + viewId);
				return true;
			}
			
			AMLog.debug("ViewsFiltersDAO :: saveOrUpdateFilters() :: Failed to save filters for viewId=" + viewId);
			return false;
			
		} catch (Exception e) {
			AMLog.debug("ViewsFiltersDAO :: saveOrUpdateFilters() :: Error saving filters for viewId=" + 
				viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to save filters to database: " + e.getMessage(), e);
			
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Deletes filters for a specific view from database.
	 * 
	 * @param viewId the ID of the view
	 * @return true if deletion was successful, false if no records found
	 * @throws Exception if database operation fails
	 */
	public boolean deleteFilters(Long viewId) throws Exception {
		PreparedStatement ps = null;
		
		try {
			String query = "DELETE FROM " + TABLE_VIEWS_FILTERS +
				" WHERE " + COL_VIEW_ID + " = ?";
			
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, viewId);
			
			// A count of zero is treated as a normal case rather than an error, because
			// saveOrUpdateFilters calls this method for views that may have no row yet.
			int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
			
			if (rowsAffected > 0) {
				AMLog.info("ViewsFiltersDAO :: deleteFilters() :: Successfully deleted filters for viewId=" + viewId);
				return true;
			}
			
			AMLog.debug("ViewsFiltersDAO :: deleteFilters() :: No filters found to delete for viewId=" + viewId);
			return false;
			
		} catch (Exception e) {
			AMLog.debug("ViewsFiltersDAO :: deleteFilters() :: Error deleting filters for viewId=" + 
				viewId + ": " + e.getMessage(), e);
			throw new Exception("Failed to delete filters from database: " + e.getMessage(), e);
			
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
