/*
 * Keeps a table of recent search query strings, each stamped with the time it was last added.
 * addRecentSearch deletes any row holding the same query and then inserts a fresh one, so adding a
 * query again replaces its old row. getRecentSearches reads rows newest first, and
 * trimRecentSearches deletes rows older than the Nth newest, where N comes from
 * getMaxRecentSearches. Adding does not trim, so callers run trimRecentSearches on their own.
 * Every method catches and logs its own exceptions and never throws.
 */
package com.adventnet.appmanager.applog.persistence;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentSearchDBUtil {
	
	/**
	 * SQL is built by joining these constants, while caller values are always bound as statement
	 * parameters.
	 */
	private static final String TABLE = "WM_AL_RECENT_SEARCH";
	private static final String COL_SEARCH_ID = "SEARCH_ID";
	private static final String COL_SEARCH_QUERY= "SEARCH_QUERY";
	private static final String COL_SEARCH_TIME = "SEARCH_TIME";
	private static final String CONFIG_KEY_MAX_RECENT = "am.applog.recentsearch.max";
	private static final int DEFAULT_MAX_RECENT_SEARCHES = 20;

	/**
	 * Reads the maximum number of recent searches from global config.
	 * Falls back to DEFAULT_MAX_RECENT_SEARCHES if not found or invalid.
	 */
	public static int getMaxRecentSearches() {
		try {
			// The configured value is read with the default of 20 passed alongside it.
			String val = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(CONFIG_KEY_MAX_RECENT,
					String.valueOf(DEFAULT_MAX_RECENT_SEARCHES));
			if (val == null || val.trim().isEmpty()) {
				return DEFAULT_MAX_RECENT_SEARCHES;
			}
			int parsed = Integer.parseInt(val.trim());
			// Zero or a negative number falls back to 20, " 50 " gives 50, and text such as "abc"
			// throws NumberFormatException, which the catch turns into 20.
			return parsed > 0 ? parsed : DEFAULT_MAX_RECENT_SEARCHES;
		} catch (Exception e) {
			AMLog.logApplogAgentErr("RecentSearchDBUtil :: getMaxRecentSearches :: failed to read GlobalConfig, using default", e);
			return DEFAULT_MAX_RECENT_SEARCHES;
		}
	}

	/**
	 * Adds a new search to the recent searches table.
	 * If the query already exists, it updates the timestamp.
	 */
	public static void addRecentSearch(String searchQuery) {
		PreparedStatement pStmt = null;
		try {
			// Remove any existing entry for the same query
			String deleteQuery = "DELETE FROM " + TABLE + " WHERE " + COL_SEARCH_QUERY + " = ?";
			// The delete must run before the insert; in the other order it would remove the row
			// just added.
			pStmt = AMConnectionPool.getPreparedStatement(deleteQuery);
			pStmt.setString(1, searchQuery);
			AMConnectionPool.executeUpdateStmt(pStmt);
			// The delete statement is closed here because pStmt is then reused for the insert, and
			// the finally block closes only that one.
			AMConnectionPool.closePreparedStatement(pStmt);
			Long id=(long)DBQueryUtil.getIncrementedID(COL_SEARCH_ID,TABLE);
			// A generated id of 1 or less is replaced by the distributed start resource id plus
			// one, for example "5000" gives 5001.
			id = id > 1 ? id : Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())  +  1L;

			// Insert new search
			String insertQuery = "INSERT INTO " + TABLE + " (" + COL_SEARCH_ID + ", " + COL_SEARCH_QUERY + ", " + COL_SEARCH_TIME + ") VALUES (?, ?, ?)";
			pStmt = AMConnectionPool.getPreparedStatement(insertQuery);
			pStmt.setLong(1, id);
			pStmt.setString(2, searchQuery);
			// The time is in epoch milliseconds, the column by which reads and trims order rows.
			pStmt.setLong(3, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(pStmt);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error adding recent search: " + searchQuery, e);
		} finally {
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Fetches the most recent searches.
	 */
	public static List<Map<String, Object>> getRecentSearches(int limit) {
		List<Map<String, Object>> searches = new ArrayList<>();
		// The query has no SQL limit, so the loop below stops after `limit` rows. With 25 rows and
		// a limit of 20 the 20 newest are returned, and a limit of 0 or less returns none.
		String query = "SELECT " + COL_SEARCH_QUERY + ", " + COL_SEARCH_TIME + " FROM " + TABLE + " ORDER BY " + COL_SEARCH_TIME + " DESC";
		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try {
			pStmt = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(pStmt);
			int count = 0;
			while (rs.next() && count < limit) {
				Map<String, Object> row = new HashMap<>();
				row.put(COL_SEARCH_QUERY, rs.getString(COL_SEARCH_QUERY));
				row.put(COL_SEARCH_TIME, rs.getLong(COL_SEARCH_TIME));
				searches.add(row);
				count++;
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error fetching recent searches", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}
		// The list is empty rather than null when there are no rows or the query failed.
		return searches;
	}

	/**
	 * Clears all recent searches.
	 */
	public static void clearRecentSearches() {
		String query = "DELETE FROM " + TABLE;
		PreparedStatement pStmt = null;
		try {
			pStmt = AMConnectionPool.getPreparedStatement(query);
			AMConnectionPool.executeUpdateStmt(pStmt);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error clearing recent searches", e);
		} finally {
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}

	/**
	 * Trims oldest records if count exceeds configured maximum.
	 */
	public static void trimRecentSearches() {
		// With 25 rows and a maximum of 20, the loop below stops at the 20th newest row and takes
		// its time as the threshold. With fewer than 20 rows the threshold stays null and nothing
		// is deleted.
		int maxRecent = getMaxRecentSearches();
		PreparedStatement pStmt = null;
		java.sql.ResultSet rs = null;
		try {
			// Find the SEARCH_TIME threshold of the maxRecent-th most recent record
			String thresholdQuery = "SELECT " + COL_SEARCH_TIME + " FROM " +TABLE + " ORDER BY " +COL_SEARCH_TIME + " DESC";
			pStmt = AMConnectionPool.getPreparedStatement(thresholdQuery);
			rs = AMConnectionPool.executeQuery(pStmt);
			int count = 0;
			Long thresholdTime = null;
			while (rs.next()) {
				count++;
				if (count == maxRecent) {
					thresholdTime = rs.getLong("SEARCH_TIME");
					break;
				}
			}

			// The first statement and its result set are closed here because pStmt is reassigned to
			// the delete below; the finally block only closes the last one.
			AMConnectionPool.closeResultSet(rs);
			// Setting rs to null keeps the finally block from closing the same result set a second
			// time.
			rs = null;
			AMConnectionPool.closePreparedStatement(pStmt);

			if (thresholdTime != null) {
				// The comparison is strict, so rows sharing the threshold time are kept, and more
				// than the maximum can remain when times tie.
				String deleteQuery = "DELETE FROM " + TABLE + " WHERE " + COL_SEARCH_TIME + " < ?";
				pStmt = AMConnectionPool.getPreparedStatement(deleteQuery);
				pStmt.setLong(1, thresholdTime);
				AMConnectionPool.executeUpdateStmt(pStmt);
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error trimming recent searches", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(pStmt);
		}
	}
}
