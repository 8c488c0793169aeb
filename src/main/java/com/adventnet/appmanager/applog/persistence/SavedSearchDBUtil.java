package com.adventnet.appmanager.applog.persistence;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CRUD for WM_AL_SAVED_SEARCH; unlike RecentSearchDBUtil, SQL errors propagate to the caller.
 */
public class SavedSearchDBUtil {
	
	private static final String TABLE = "WM_AL_SAVED_SEARCH";
	private static final String SEARCH_ID = "SEARCH_ID";
	private static final String SEARCH_NAME = "SEARCH_NAME";
	private static final String SEARCH_QUERY = "SEARCH_QUERY";
	private static final String CREATED_TIME = "CREATED_TIME";
	private static final String MODIFIED_TIME = "MODIFIED_TIME";

	/**
	 * Insert a new saved search.
	 *
	 * @param savedSearch the saved search data
	 * @return the saved search with generated ID
	 */
	public static Map<String, Object> insertSavedSearch(Map<String, Object> savedSearch) throws Exception {

		String insertQuery = "INSERT INTO " + TABLE + " (" + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + CREATED_TIME + ", " + MODIFIED_TIME + ") VALUES (?, ?, ?, ?, ?)";
		PreparedStatement pStmt = null;

		try {
			// IDs of 1 or less are replaced by the distributed start resource ID plus 1, the same
			// scheme RecentSearchDBUtil uses.
			Long id=(long)DBQueryUtil.getIncrementedID(SEARCH_ID,TABLE);
			id = id > 1 ? id : Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())  +  1L;
			pStmt = AMConnectionPool.getPreparedStatement(insertQuery);
			pStmt.setLong(1, id);
			pStmt.setString(2, (String) savedSearch.get(SEARCH_NAME));
			pStmt.setString(3, (String) savedSearch.get(SEARCH_QUERY));
			// CREATED_TIME and MODIFIED_TIME must be Long values in the map; a missing time
			// unboxes null and throws NullPointerException, and any other type throws
			// ClassCastException.
			pStmt.setLong(4, (Long) savedSearch.get(CREATED_TIME));
			pStmt.setLong(5, (Long) savedSearch.get(MODIFIED_TIME));

			AMConnectionPool.executeUpdateStmt(pStmt);

			// Reads the row back so the caller gets the stored row, including the generated ID.
			return getSavedSearch(id);
		} finally {
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Update an existing saved search.
	 *
	 * @param searchId the search ID to update
	 * @param updateData map of field names to update values
	 * @return the updated saved search
	 */
	public static Map<String, Object> updateSavedSearch(Long searchId, Map<String, Object> updateData) throws Exception {

		// Only keys present in updateData are set; the placeholders and the values list are built
		// in the same order so their indexes line up.
		StringBuilder updateQuery = new StringBuilder("UPDATE " + TABLE + " SET ");
		List<Object> values = new ArrayList<>();
		boolean first = true;

		if (updateData.containsKey(SEARCH_NAME)) {
			updateQuery.append(SEARCH_NAME + " = ?");
			values.add(updateData.get(SEARCH_NAME));
			first = false;
		}

		if (updateData.containsKey(SEARCH_QUERY)) {
			if (!first) updateQuery.append(", ");
			updateQuery.append(SEARCH_QUERY + " = ?");
			values.add(updateData.get(SEARCH_QUERY));
			first = false;
		}

		if (updateData.containsKey(MODIFIED_TIME)) {
			if (!first) updateQuery.append(", ");
			updateQuery.append(MODIFIED_TIME + " = ?");
			values.add(updateData.get(MODIFIED_TIME));
		}

		// If updateData has none of the three keys, the statement becomes "SET  WHERE", which is
		// invalid SQL and fails at execution.
		updateQuery.append(" WHERE " + SEARCH_ID + " = ?");
		values.add(searchId);

		PreparedStatement pStmt = null;
		try {
			pStmt = AMConnectionPool.getPreparedStatement(updateQuery.toString());
			for (int i = 0; i < values.size(); i++) {
				pStmt.setObject(i + 1, values.get(i));
			}
			AMConnectionPool.executeUpdateStmt(pStmt);

			return getSavedSearch(searchId);
		} finally {
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Delete a saved search by ID.
	 *
	 * @param searchId the search ID to delete
	 */
	public static void deleteSavedSearch(Long searchId) throws Exception {
		String deleteQuery = "DELETE FROM " + TABLE + " WHERE " + SEARCH_ID + " = ?";
		PreparedStatement pStmt = null;

		try {
			pStmt = AMConnectionPool.getPreparedStatement(deleteQuery);
			pStmt.setLong(1, searchId);
			AMConnectionPool.executeUpdateStmt(pStmt);
		} finally {
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Delete saved searches by their IDs.
	 *
	 * @param searchIds the search IDs to delete
	 */
	public static void deleteSavedSearchBulk(List<Long> searchIds) throws Exception {

		// A null or empty list does nothing, which also avoids building an invalid empty IN ().
		if(searchIds != null && !searchIds.isEmpty()) {
			StringBuilder placeholders = new StringBuilder();
			for(int i=0; i < searchIds.size() ; i++) {
				if(i>0) {
					placeholders.append(", ");
				}
				placeholders.append("?");
			}
			
			// One "?" per ID, e.g. three IDs give "IN (?, ?, ?)", so the IDs bind as parameters
			// rather than being concatenated into the SQL.
			String deleteQuery = "DELETE FROM " + TABLE + " WHERE " + SEARCH_ID + " IN (" + placeholders + ")";
			PreparedStatement pStmt = null;

			try {
				pStmt = AMConnectionPool.getPreparedStatement(deleteQuery);
				for(int i=0; i < searchIds.size(); i++) {
					pStmt.setLong(i+1, searchIds.get(i));
				}
				AMConnectionPool.executeUpdateStmt(pStmt);
			} finally {
				AMConnectionPool.closePreparedStatement(pStmt);
			}
		}
		
	}

	/**
	 * Get a saved search by ID.
	 *
	 * @param searchId the search ID
	 * @return the saved search data, or an empty map if not found
	 */
	public static Map<String, Object> getSavedSearch(Long searchId) throws Exception {
		String selectQuery = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE + " WHERE " + SEARCH_ID + " = ?";

		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;

		try {
			pStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pStmt.setLong(1, searchId);
			rs = AMConnectionPool.executeQuery(pStmt);

			// A missing row yields an empty map, never null.
			Map<String, Object> result = new HashMap<>();
			if (rs.next()) {
				result = mapResultSetToMap(rs);
			}
			return result;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Get all saved searches.
	 *
	 * @return list of all saved searches
	 */
	public static List<Map<String, Object>> getAllSavedSearches() throws Exception {
		List<Map<String, Object>> result = new ArrayList<>();
		String selectQuery = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE + " ORDER BY " + CREATED_TIME + " DESC";

		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;

		try {
			pStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			rs = AMConnectionPool.executeQuery(pStmt);

			while (rs.next()) {
				result.add(mapResultSetToMap(rs));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}

		return result;
	}

	/**
	 * Check if a search name already exists.
	 *
	 * @param searchName the search name to check
	 * @param excludeSearchId optional search ID to exclude from check (for updates)
	 * @return true if name exists, false otherwise
	 */
	public static boolean isSavedSearchNameExists(String searchName, Long excludeSearchId) throws Exception {
		String selectQuery;
		if (excludeSearchId != null) {
			// Passing the row's own ID lets a rename keep its current name without the row
			// matching itself.
			selectQuery = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + SEARCH_NAME + " = ? AND " + SEARCH_ID + " != ?";
		} else {
			selectQuery = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + SEARCH_NAME + " = ?";
		}

		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;

		try {
			pStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pStmt.setString(1, searchName);
			if (excludeSearchId != null) {
				pStmt.setLong(2, excludeSearchId);
			}
			rs = AMConnectionPool.executeQuery(pStmt);

			if (rs.next()) {
				return rs.getInt(1) > 0;
			}
			return false;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Get the search name associated with a given query.
	 * Used to check if a query is already saved under another name.
	 *
	 * @param searchQuery the query string to check
	 * @param excludeSearchId optional search ID to exclude from check (for updates)
	 * @return the search name if query is already saved, null otherwise
	 */
	public static String getSavedSearchNameByQuery(String searchQuery, Long excludeSearchId) throws Exception {
		String selectQuery;
		if (excludeSearchId != null) {
			selectQuery = "SELECT " + SEARCH_NAME + " FROM " + TABLE + " WHERE " + SEARCH_QUERY + " = ? AND " + SEARCH_ID + " != ?";
		} else {
			selectQuery = "SELECT " + SEARCH_NAME + " FROM " + TABLE + " WHERE " + SEARCH_QUERY + " = ?";
		}

		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;

		try {
			pStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pStmt.setString(1, searchQuery);
			if (excludeSearchId != null) {
				pStmt.setLong(2, excludeSearchId);
			}
			rs = AMConnectionPool.executeQuery(pStmt);

			// Only the first match is returned when several saved searches share the same query.
			if (rs.next()) {
				return rs.getString(SEARCH_NAME);
			}
			return null;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Helper method to map ResultSet to Map.
	 */
	private static Map<String, Object> mapResultSetToMap(java.sql.ResultSet rs) throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put(SEARCH_ID, rs.getLong(SEARCH_ID));
		map.put(SEARCH_NAME, rs.getString(SEARCH_NAME));
		map.put(SEARCH_QUERY, rs.getString(SEARCH_QUERY));
		map.put(CREATED_TIME, rs.getLong(CREATED_TIME));
		map.put(MODIFIED_TIME, rs.getLong(MODIFIED_TIME));
		return map;
	}
}
