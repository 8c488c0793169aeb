/*
 * Keeps, per inventory name, one JSON array of per-resource records in the METRACK_CLOUD table
 * (NAME to JSON text in VALUE) and, on a managed server, forwards those records to the admin
 * server. checkCacheAndInsertOrUpdate decides whether a resource's record is due, using its
 * DateCollected timestamp and a two-week window. insertOrUpdateData then stamps and pushes the
 * record through checkAndPushToAdminServer, replaces or appends it in the array and writes the
 * whole array back. checkPushForAdminServer re-sends a cached record whose AdminServerSyncTime is
 * empty or older than its DateCollected. Every timestamp is read and written with the shared
 * formatter, and callers get back the array they should keep as their cache.
 */
package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.net.HttpURLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudInventoryUtil { 
	/**
	 * Shared by DateCollected and AdminServerSyncTime: day, short month name, four-digit year,
	 * then 24-hour time; month names are parsed in the JVM default locale.
	 */
	public static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
	
	/**
	 * The class has no instance fields, so every returned instance behaves the same.
	 */
	public static CloudInventoryUtil getInstance() {
		return new CloudInventoryUtil();
	}
	
	/**
	 * Returns true outright when not a managed server; otherwise returns the admin server's
	 * answer, where Boolean.valueOf yields true only for a body of "true" (any case), so any other
	 * body or any failure gives false.
	 */
	public boolean checkUsageStatisticsInAdminServer(long resourceID) {
		if (EnterpriseUtil.isManagedServer()) {
			HTTPResponse rsp = null;
			boolean usageStatistics = false;
			try {
				String requestUri = "/AppManager/json/ApmAdminServices/fetchCloudInventoryData";
				Map<String, String> paramMap = new HashMap<>();
				paramMap.put("resID", String.valueOf(resourceID));
				paramMap.put("method", "getUsageStatistics");
				rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
				if (rsp != null && rsp.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String usageStats = new String(rsp.getData()).trim();
					usageStatistics = Boolean.valueOf(usageStats);
				} else {
					// Records the admin server as down so later isAdminServerRunning checks can
					// skip pushing.
					EnterpriseUtil.setAdminServerStatus(false);
					AMLog.logCloudMonitorDebug(
							"CloudInventoryUtil::ResourceID[" + resourceID + "]::checkUsageStatisticsInAdminServer()::Admin server down. Unable to send data. ResponseCode="+rsp.getResponseCode());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logCloudMonitorDebug(
						"CloudInventoryUtil::ResourceID[" + resourceID + "]::checkUsageStatisticsInAdminServer()::Error getting usagestatistics from admin server::Error - "+ex.getMessage());
			} finally {
				// Runs on success and failure alike so the response stream is released either way.
				try {
					if (rsp != null) {
						rsp.getInputStream().close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logCloudMonitorDebug(
							"CloudInventoryUtil::ResourceID[" + resourceID + "]::checkUsageStatisticsInAdminServer()::Error closing input stream::Error - "+ex.getMessage());
				}
			}
			return usageStatistics;
		}
		return true;
	}
	
	/**
	 * Returns false when the resource has no creation time (0); otherwise true for a null or empty
	 * cache, a resource with no entry, or an entry at least two weeks old.
	 */
	public boolean checkCacheAndInsertOrUpdate(JSONArray meTrackerCache, long resourceID) {
		boolean insertOrUpdate = false;
		long createdTime = ConfMonitorUtil.getCreationTime(String.valueOf(resourceID));
		try {
			if (createdTime != 0) {
				if (meTrackerCache == null || meTrackerCache.length() == 0) {
					insertOrUpdate = true;
				} else {
					int index = getIndexInCache(meTrackerCache, resourceID);
					if (index != -1) {
						// refresh once the cached data is at least two weeks old
						LocalDate afterTwoWeeks = getLastUpdatedDate(meTrackerCache, resourceID, index).toLocalDate().plusWeeks(2);
						// Compares dates only, ignoring time of day: a record collected on the 1st
						// gives afterTwoWeeks on the 15th, so polls on the 14th return false and
						// on the 15th or later return true. An unparseable DateCollected yields
						// null, the exception is caught below and the result stays false.
						if (afterTwoWeeks.isEqual(LocalDate.now()) || LocalDate.now().isAfter(afterTwoWeeks)) {
							insertOrUpdate = true;
						}
					}
					else {
						insertOrUpdate = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::checkCacheAndInsertOrUpdate()::Error checking insert/update for current poll::Error - "+ex.getMessage());
		}
		return insertOrUpdate;
	}

	/**
	 * Returns the array as written, or an empty one if the first steps fail.
	 */
	public JSONArray insertOrUpdateData(JSONArray meTrackerCacheData, long resourceID, JSONObject jsonString,
			String inventoryName, String methodName) {
		JSONObject newjsonString;
		JSONArray meTrackerCache = new JSONArray();
		try {
			newjsonString = checkAndPushToAdminServer(jsonString, methodName, resourceID);
			// Whether a row exists for this inventory name picks insert or update; the row is read
			// only for that check, and the caller's array is what gets written.
			if (getLastUpdatedData(inventoryName, resourceID) == null) {
				// With no row yet, the stored array starts out holding just this record.
				meTrackerCache.put(newjsonString);
				insertIntoMETrackCloudTable(meTrackerCache, inventoryName, resourceID);
			} else {
				meTrackerCache = meTrackerCacheData;
				int index = getIndexInCache(meTrackerCache, resourceID);
				if (index == -1) {
					meTrackerCache.put(newjsonString);
				} else {
					// Replacing at the found index keeps a single record per ResourceId.
					meTrackerCache.put(index, newjsonString);
				}
				updateMETrackCloudTable(meTrackerCache, inventoryName, resourceID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::insertOrUpdateData()::Error fetching/updating inventory data::Error - "+ex.getMessage());
		}
		return meTrackerCache;
	}
	
	/**
	 * Acts only on a managed server with the admin server up and a cache entry for the resource;
	 * otherwise returns the array unchanged.
	 */
	public JSONArray checkPushForAdminServer(JSONArray meTrackerCacheData, long resourceID, String inventoryName, String methodName) {
		JSONArray meTrackerCache = meTrackerCacheData;
		if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
			int index = getIndexInCache(meTrackerCache, resourceID);
			if (index != -1) {
				try {
					boolean toPush = false;
					JSONObject jObject = meTrackerCache.getJSONObject(index);
					// A missing or empty sync time means the record was never sent or its last
					// push failed, so it is pushed.
					if (jObject.has("AdminServerSyncTime") && jObject.getString("AdminServerSyncTime") != null && !"".equals(jObject.getString("AdminServerSyncTime"))) {
						LocalDateTime adminSyncTime = LocalDateTime.parse(jObject.getString("AdminServerSyncTime"), formatter);
						LocalDateTime dateCollected = getLastUpdatedDate(meTrackerCache, resourceID, index);
						// Pushes only when the data was collected after the last successful sync.
						if (adminSyncTime.isBefore(dateCollected)) {
							toPush = true;
						}
					} else {
						toPush = true;
					}
					if (toPush) {
						// Stamped before sending so the pushed JSON carries its own sync time.
						jObject.put("AdminServerSyncTime", LocalDateTime.now().format(formatter));
						int statusCode = pushToAdminServer(jObject, methodName, resourceID);
						if (statusCode != HttpURLConnection.HTTP_OK) {
							// Clearing the stamp makes the next call treat the record as unsynced
							// and retry.
							jObject.put("AdminServerSyncTime", "");
						} else {
							meTrackerCache.put(index, jObject);
							// The row may not exist yet, so its presence picks update or insert.
							if (getLastUpdatedData(inventoryName, resourceID) != null) {
								updateMETrackCloudTable(meTrackerCache, inventoryName, resourceID);
							} else {
								insertIntoMETrackCloudTable(meTrackerCache, inventoryName, resourceID);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return meTrackerCache;
	}

	/**
	 * Linear scan returning the first matching index, or -1; entries that are not objects or lack
	 * an integer ResourceId are logged and skipped.
	 */
	public int getIndexInCache(JSONArray meTrackerCache, long resourceID) {
		int index = -1;
		if (meTrackerCache != null) {
			for (int ind = 0; ind < meTrackerCache.length(); ind++) {
				try {
					JSONObject jsonObject = meTrackerCache.getJSONObject(ind);
					if (jsonObject.getInt("ResourceId") == resourceID) {
						index = ind;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logCloudMonitorDebug(
							"CloudInventoryUtil::ResourceID[" + resourceID + "]::getIndexInCache()::Error parsing cache data::Error - "+ex.getMessage());
				}
			}
		}
		return index;
	}

	/**
	 * Returns null when the entry or its DateCollected cannot be read or parsed.
	 */
	public LocalDateTime getLastUpdatedDate(JSONArray meTrackerCache, long resourceID, int index) {
		LocalDateTime localDate = null;
		try {
			JSONObject jsonObject = meTrackerCache.getJSONObject(index);
			localDate = LocalDateTime.parse(jsonObject.getString("DateCollected"), formatter);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::getLastUpdatedDate()::Error getting collected date from cache::Error - "+ex.getMessage());
		}
		return localDate;
	}

	/**
	 * One row per inventory name holds records for all resources; resourceID appears only in the
	 * log text. Returns null both when no row exists and on a database error, so callers then take
	 * the insert path.
	 */
	public JSONArray getLastUpdatedData(String inventoryName, long resourceID) {
		String getInventoryQuery = "select VALUE from METRACK_CLOUD where NAME=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray meTrackerData = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(getInventoryQuery);
			ps.setString(1, inventoryName);
			rs = ps.executeQuery();
			if (rs.next()) {
				// The stored VALUE must be JSON array text; otherwise parsing throws and null is
				// returned.
				meTrackerData = new JSONArray(rs.getString(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::getLastUpdatedData()::Error getting last updated data::Error - "+ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return meTrackerData;
	}

	/**
	 * Serializes the whole array into a new row; failures are only logged, so callers cannot tell
	 * whether the row was written.
	 */
	public void insertIntoMETrackCloudTable(JSONArray meTrackerCache, String inventoryName, long resourceID) {
		String insertQuery = "INSERT INTO METRACK_CLOUD(NAME,VALUE) VALUES(?,?)";
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(insertQuery);
			preparedStatement.setString(1, inventoryName);
			preparedStatement.setString(2, meTrackerCache.toString());
			preparedStatement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::insertIntoMETrackCloudTable()::Error inserting to metrack_cloud::Error - "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Overwrites the entire stored array for the name, not just one resource's record.
	 */
	public void updateMETrackCloudTable(JSONArray meTrackerCache, String inventoryName, long resourceID) {
		String updateQuery = "UPDATE METRACK_CLOUD SET VALUE=? WHERE NAME=?";
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(updateQuery);
			preparedStatement.setString(1, meTrackerCache.toString());
			preparedStatement.setString(2, inventoryName);
			preparedStatement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::updateMETrackCloudTable()::Error updating metrack_cloud::Error - "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Changes and returns the same object: on success it carries the push time, on a failed push
	 * an empty AdminServerSyncTime so checkPushForAdminServer retries it later.
	 */
	public JSONObject checkAndPushToAdminServer(JSONObject jsonString, String methodName, long resourceID) {
		if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
			try {
				jsonString.put("AdminServerSyncTime", LocalDateTime.now().format(formatter));
				int statusCode = pushToAdminServer(jsonString, methodName, resourceID);
				if (statusCode != HttpURLConnection.HTTP_OK) {
					jsonString.put("AdminServerSyncTime", "");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logCloudMonitorDebug(
						"CloudInventoryUtil::ResourceID[" + resourceID + "]::checkAndPushToAdminServer()::Error getting AdminServerSyncTime from JSONObject::Error - "+ex.getMessage());
			}
		}
		return jsonString;
	}
	
	/**
	 * Sends the record, resource id and method name as request parameters and returns the HTTP
	 * status, or -1 when no status is obtained.
	 */
	public int pushToAdminServer(JSONObject jsonString, String methodName, long resourceID) {
		HTTPResponse rsp = null;
		int response = -1;
		try {
			String requestUri = "/AppManager/json/ApmAdminServices/fetchCloudInventoryData";
			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("inventoryData", jsonString.toString());
			paramMap.put("resID", String.valueOf(resourceID));
			paramMap.put("method", methodName);
			
			rsp = new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
			response = rsp.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				// Any non-200 status, not just a lost connection, marks the admin server as down.
				EnterpriseUtil.setAdminServerStatus(false);
				AMLog.logCloudMonitorDebug(
						"CloudInventoryUtil::ResourceID[" + resourceID + "]::pushToAdminServer()::Admin server down. Unable to send data to admin server. ResponseCode="+response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CloudInventoryUtil::ResourceID[" + resourceID + "]::pushToAdminServer()::Error sending data to admin server::Error - "+ex.getMessage());
		} finally {
			try {
				if (rsp != null) {
					rsp.getInputStream().close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logCloudMonitorDebug(
						"CloudInventoryUtil::ResourceID[" + resourceID + "]::pushToAdminServer()::Error closing input stream::Error - "+ex.getMessage());
			}
		}
		return response;
	}
}
