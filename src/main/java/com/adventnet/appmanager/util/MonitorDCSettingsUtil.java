/*
 * Stores per-resource data collection settings as key/value rows in AM_MONITOR_DC_SETTINGS and
 * keeps MonitorDCSettingsCacheHandler's cache in step after each successful insert, update and
 * delete. Single-value reads go to the cache first and fall back to the database, caching any row
 * found. The "AndSynch" variants write locally first and sync only if that write succeeds: an
 * admin server queues tasks to managed servers, and a managed server forwards monitor-level
 * changes to the admin server. processMonitorDCSettingsSynchReq handles those incoming requests
 * and applies them locally.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonObject;
import com.calvodex.metrack.util.TrackerErrorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorDCSettingsUtil {

	// IBMi Monitor Template ID
	private static Long as400TemplateId = 0l;
	/**
	 * Endpoint named in the sync tasks that an admin server queues for its managed servers.
	 */
	public static final String MONITOR_DC_SETTINGS_REQUESTURI = "/AppManager/json/monitorDcSettings";
	/**
	 * Endpoint a managed server uses when forwarding a monitor-level change to the admin server.
	 */
	public static final String MONITOR_DC_SETTINGS_SYNCH_REQUESTURI = "/AppManager/json/ApmAdminServices/monitorDcSettings";
	
	/**
	 * This method will insert the monitor details in AM_MONITOR_DC_SETTINGS table.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @param settingsValue
	 * @return
	 */
	public static Boolean insertMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue){
		PreparedStatement ps = null;
		try {
			// Updating cleanup interval for AM_HOSTERRORLOGDATACOLLECTED
			if("Errpt_ErrptRetentionPeriod".equals(settingsKey)) {
				// The retention value is in days and is stored as hours, so "7" becomes 168. A
				// non-numeric value throws NumberFormatException, which is caught below, so no row
				// is inserted and false is returned. The cleanup schedule is written before the
				// settings row, so it stays changed even if the insert then fails.
				int cleanupInterval = Integer.parseInt(settingsValue) * 24;
				AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL="+cleanupInterval+" WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
				AMLog.debug("MonitorDCSettingsUtil :: insertMonitorDCSettings() :: Errpt cleanup updated to "+cleanupInterval+" hours.");
			}
			// Plain insert with no existence check. Callers that may already have a row for this
			// resource, type and key go through insertOrUpdateMonitorDCSettings.
			String insertQuery = "INSERT INTO AM_MONITOR_DC_SETTINGS (RESOURCEID, RESOURCETYPE, SETTINGS_KEY, SETTINGS_VALUE) VALUES (?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1, resourceID);
			ps.setString(2, resourceType);
			ps.setString(3, settingsKey);
			ps.setString(4, settingsValue);
			AMConnectionPool.executeUpdateStmt(ps);
			// The cache is touched only after the database write returns without an exception, so
			// a failed write leaves the cached value as it was.
			MonitorDCSettingsCacheHandler.insertOrUpdateMonitorDCSettingsCache(resourceID, resourceType, settingsKey, settingsValue);
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: insertMonitorDCSettings() :: Error while inserting the monitor dc settings details in AM_MONITOR_DC_SETTINGS table. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Sync runs only when the local insert returned true. The result is then the sync result, so
	 * true means both steps succeeded.
	 */
	public static Boolean insertAndSynchMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue, Boolean isMonitorType){
		if(insertMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue)) {
			return synchMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue, isMonitorType);
		}
		return false;
	}
	
	/**
	 * This method will update the monitor details in AM_MONITOR_DC_SETTINGS table.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @param settingsValue
	 * @return
	 */
	public static Boolean updateMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue){
		PreparedStatement ps = null;
		try {
			// Updating cleanup interval for AM_HOSTERRORLOGDATACOLLECTED
			if("Errpt_ErrptRetentionPeriod".equals(settingsKey)) {
				int cleanupInterval = Integer.parseInt(settingsValue) * 24;
				AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL="+cleanupInterval+" WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
				AMLog.debug("MonitorDCSettingsUtil :: updateMonitorDCSettings() :: Errpt cleanup updated to "+cleanupInterval+" hours.");
			}
			// The affected-row count is not checked. When no row matches, this still returns true
			// and the value still goes into the cache.
			String selectQuery = "UPDATE AM_MONITOR_DC_SETTINGS SET SETTINGS_VALUE = ? WHERE RESOURCEID = ? AND RESOURCETYPE = ? AND SETTINGS_KEY = ?";
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			ps.setString(1, settingsValue);
			ps.setLong(2, resourceID);	
			ps.setString(3, resourceType);
			ps.setString(4, settingsKey);
			AMConnectionPool.executeUpdateStmt(ps);
			MonitorDCSettingsCacheHandler.insertOrUpdateMonitorDCSettingsCache(resourceID, resourceType, settingsKey, settingsValue);
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: updateMonitorDCSettings() :: Error while updating monitor dc setting key in AM_MONITOR_DC_SETTINGS table. Resource Id: "+resourceID+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Same pattern as insertAndSynchMonitorDCSettings: a local update first, then sync only on
	 * success.
	 */
	public static Boolean updateAndSynchMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue, Boolean isMonitorType){
		if(updateMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue)) {
			return synchMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue, isMonitorType);
		}
		return false;
	}
	
	/**
	 * This method will insert or update the monitor details in AM_MONITOR_DC_SETTINGS table.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @param settingsValue
	 * @return
	 */
	public static Boolean insertOrUpdateMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue){
		// The existence check goes through getMonitorDCSettings, so a cached value alone is enough
		// to choose the update path.
		if(hasMonitorDCSettings(resourceID, resourceType, settingsKey)) {
			return updateMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue);
		} else {
			return insertMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue);
		}
	}

	public static Boolean insertOrUpdateAndSynchMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue, Boolean isMonitorType){
		// Chooses between the update and insert paths as above. Each path does its own sync after
		// its local write succeeds.
		if(hasMonitorDCSettings(resourceID, resourceType, settingsKey)) {
			return updateAndSynchMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue, isMonitorType);
		} else {
			return insertAndSynchMonitorDCSettings(resourceID, resourceType, settingsKey, settingsValue, isMonitorType);
		}
	}
	
	/**
	 * This method will check whether the given monitor details are present in AM_MONITOR_DC_SETTINGS table  or not.
	 * If data is present then it will return true.
	 * Else it will return false.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @return
	 */
	public static Boolean hasMonitorDCSettings(Long resourceID, String resourceType, String settingsKey) {
		// A row whose SETTINGS_VALUE is NULL reads back as null, so it counts as absent here and
		// insertOrUpdate takes the insert path for it.
		String settingsValue = getMonitorDCSettings(resourceID, resourceType, settingsKey);
		return settingsValue != null;
	}
	
	/**
	 * This method will get the settings value of the given monitor details from AM_MONITOR_DC_SETTINGS table.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @return
	 */
	public static String getMonitorDCSettings(Long resourceID, String resourceType, String settingsKey) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// A null from the cache means a miss, so the lookup falls through to the database.
			String settingsValue = MonitorDCSettingsCacheHandler.getMonitorDCSettingsCache(resourceID, resourceType, settingsKey);
			if(settingsValue != null) {
				return settingsValue;
			}
			ps = AMConnectionPool.getPreparedStatement("SELECT SETTINGS_VALUE FROM AM_MONITOR_DC_SETTINGS WHERE RESOURCEID = ? AND RESOURCETYPE = ? AND SETTINGS_KEY = ?");
			ps.setLong(1, resourceID);
			ps.setString(2, resourceType);
			ps.setString(3, settingsKey);
			rs = AMConnectionPool.executeQuery(ps);
			// Only rows that are found get cached, so a key with no row queries the database on
			// every call. No row, or any exception, ends in the null return below.
			if(rs.next()) {
				settingsValue = rs.getString("SETTINGS_VALUE");
				MonitorDCSettingsCacheHandler.insertOrUpdateMonitorDCSettingsCache(resourceID, resourceType, settingsKey, settingsValue);
				return settingsValue;
			}
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: getMonitorDCSettings() :: Error while get monitor dc setting key value in AM_MONITOR_DC_SETTINGS table. Resource Id: "+resourceID+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
	
	/**
	 * This method will return the available settings key value from cache.
	 * @param resourceType
	 * @param metricType
	 * @param monitorTypeTemplateId 
	 * @return
	 */
	public static JsonObject getMonitorTypeDCSettingsDetails(String resourceType, String metricType, Long monitorTypeTemplateId) {
		JsonObject monitorDCSettings = new JsonObject();
		try {
			// Lists the keys mapped for this resource type and metric type, then resolves each
			// key's value. The template id is passed as both the resource id and the template id.
			// With no mapping, or on error, the JSON comes back empty or partly filled.
			List<String> settingsList = MonitorDCSettingsCacheHandler.getMonitorDCSettingsMapping(resourceType, metricType);
			if(SecurityUtil.isValid(settingsList)) {
				for(String availableSettings : settingsList) {
					monitorDCSettings.addProperty(availableSettings, MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(monitorTypeTemplateId, resourceType, monitorTypeTemplateId, availableSettings));
				}
			}
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: getMonitorTypeDCSettingsDetails() :: Error while getting the Monitor DC Settings. ResourceType: "+resourceType+" :: Metric Type: "+metricType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return monitorDCSettings;
	}
	
	/**
	 * This method will return the data for the settings key.
	 * @param resourceId
	 * @param resourceType
	 * @param monitorTypeTemplateResId 
	 * @param settingsKey
	 * @param isEdit
	 * @return
	 */
	public static String getMonitorDCSettingsForUI(Long resourceId, String resourceType, Long monitorTypeTemplateResId, String settingsKey, boolean isEdit) {
		// A value that SecurityUtil.isValid rejects, including null, is shown as "-".
		String settingsValue = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(resourceId, resourceType, monitorTypeTemplateResId, settingsKey);
		if(SecurityUtil.isValid(settingsValue)) {
			if(!isEdit) {
				// For display only, "TRUE" becomes "Enabled" and "false" becomes "Disabled". Other
				// values such as "30" pass through unchanged. In edit mode the raw value is
				// returned so the form can submit it back.
				settingsValue = "true".equalsIgnoreCase(settingsValue) ? "Enabled" : ("false".equalsIgnoreCase(settingsValue) ? "Disabled" : settingsValue);
			}
		} else {
			settingsValue = "-";
		}
		return settingsValue;
	}
	public static Boolean deleteMonitorDCSettings(Long resourceID) {
		// The resource type is looked up from the database, and all keys of that type for the
		// resource are deleted.
		return deleteMonitorDCSettings(resourceID, DBQueryUtil.getMonitorSubGroupType(resourceID), null);
	}
	
	public static Boolean deleteMonitorDCSettings(Long resourceID, String resourceType) {
		return deleteMonitorDCSettings(resourceID, resourceType, null);
	}
	/**
	 * This method will delete the monitor details in AM_MONITOR_DC_SETTINGS table.
	 * @param resourceID
	 * @param resourceType
	 * @param settingsKey
	 * @return
	 */
	public static Boolean deleteMonitorDCSettings(Long resourceID, String resourceType, String settingsKey) {
		PreparedStatement ps = null;
		try {
			// The counter keeps placeholder indexes aligned with the optional clauses. For
			// example, with a blank type and a valid key, the query ends "RESOURCEID = ? AND
			// SETTINGS_KEY = ?" and the key is bound at index 2.
			int column = 1;
			Boolean isValidResourceType = SecurityUtil.isValid(resourceType);
			Boolean isValidSettingsKey = SecurityUtil.isValid(settingsKey);
			// These lists mirror every bound value and its type in placeholder order, so a managed
			// server can record the same statement through addUpdateQueryToFile.
			ArrayList<String> params = new ArrayList<String>();
			ArrayList<String> paramsType = new ArrayList<String>();
			StringBuffer deleteQuery = new StringBuffer();
			// If neither the type nor the key is valid, every row for the resource is deleted.
			deleteQuery.append("DELETE FROM AM_MONITOR_DC_SETTINGS WHERE RESOURCEID = ?");
			if(isValidResourceType) {
				deleteQuery.append(" AND RESOURCETYPE = ?");
			}
			if(isValidSettingsKey) {
				deleteQuery.append(" AND SETTINGS_KEY = ?");
			}
			ps = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
			ps.setLong(column++, resourceID);
			params.add(String.valueOf(resourceID));
			paramsType.add("long");
			if(isValidResourceType) {
				ps.setString(column++, resourceType);
				params.add(String.valueOf(resourceType));
				paramsType.add("string");
			}
			if(isValidSettingsKey) {
				ps.setString(column++, settingsKey);
				params.add(String.valueOf(settingsKey));
				paramsType.add("string");
			}
			AMConnectionPool.executeUpdateStmt(ps);
			// The cache delete receives the original type and key arguments, null or blank
			// included, not just those used in the query.
			MonitorDCSettingsCacheHandler.deleteMonitorDCSettingsCache(resourceID, resourceType, settingsKey);
			if(EnterpriseUtil.isManagedServer()) {
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery.toString(), params.toArray(new String[0]), paramsType.toArray(new String[0]));
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: deleteMonitorDCSettings() :: Error while deleting the monitor dc settings details in AM_MONITOR_DC_SETTINGS table. Resource Id: "+resourceID+" :: resourceType: "+resourceType+" :: Settings key: "+settingsKey+" :: Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * This method will refresh/re-build the AM_MONITOR_DC_SETTINGS Cache.
	 * @return
	 */
	public static Boolean refreshMonitorDCSettingsCache() {
		ResultSet rs = null;
		try {
			// Rows are only upserted into the cache. The cache is not cleared first, so this
			// method removes no cached entry that has no row.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, RESOURCETYPE, SETTINGS_KEY, SETTINGS_VALUE FROM AM_MONITOR_DC_SETTINGS");
			while(rs.next()) {
				MonitorDCSettingsCacheHandler.insertOrUpdateMonitorDCSettingsCache(rs.getLong("RESOURCEID"), rs.getString("RESOURCETYPE"), rs.getString("SETTINGS_KEY"), rs.getString("SETTINGS_VALUE"));
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: refreshMonitorDCSettingsCache() :: Error while refreshing the Monitor DC Settings. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}

	public static Boolean synchMonitorDCSettings(Long resourceID, String resourceType, String settingsKey, String settingsValue, Boolean isMonitorType) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("MonitorType", resourceType);
			params.put("SettingsKey", settingsKey);
			params.put("SettingsValue", settingsValue);
			// On a server that is neither admin nor managed, nothing is sent and the method still
			// returns true.
			if(EnterpriseUtil.isAdminServer()) {
				Vector serverids = MASSyncUtil.getallServerIDS();
				// A monitor-type setting goes to every managed server with ResourceId "0". The
				// receiver resolves its own template id from the MonitorType value.
				if(isMonitorType) {
					params.put("configureBy", "MonitorType");	
					params.put("ResourceId", "0");
					for(int i = 0; i< serverids.size(); i++) {
						MASSyncUtil.addTasktoSync(params,  MONITOR_DC_SETTINGS_REQUESTURI, serverids.get(i).toString(), "POST",12 ,2);
					}
				} else {
					params.put("configureBy", "Monitor");
					// Resource ids are partitioned by server, and the quotient gives the owning
					// server id. With RANGE equal to R, ids from 3R to 4R-1 map to server 3, and
					// only that server gets the task.
					long id = resourceID / EnterpriseUtil.RANGE;
					for(int i = 0; i < serverids.size(); i++) {
						// Server ids are compared as longs after conversion to text, since the
						// Vector holds untyped elements.
						if(id == Long.parseLong(String.valueOf(serverids.get(i)))) {
							params.put("ResourceId", String.valueOf(resourceID));
							MASSyncUtil.addTasktoSync(params,  MONITOR_DC_SETTINGS_REQUESTURI, serverids.get(i).toString(), "POST",12 ,2);
						}
					}
				}
			} else if(EnterpriseUtil.isManagedServer() && !isMonitorType) {
				params.put("ResourceId", String.valueOf(resourceID));
				params.put("configureBy", "Monitor");
				TrackerErrorUtil.synchMETrackerDetailsToAdminServer(MONITOR_DC_SETTINGS_SYNCH_REQUESTURI, params);
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: synchMonitorDCSettings() :: Error while synching the monitor dc settings details in AM_MONITOR_DC_SETTINGS table. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	public static Boolean synchAllMonitorDCSettingsToMAS(String serverid) {
		ResultSet rs = null;
		try {
			// Selects every setting that belongs to a resource whose TYPE ends with "TEMPLATE".
			// Each one is sent as a monitor-type setting to the given server.
			rs = AMConnectionPool.executeQueryStmt("SELECT MDC.RESOURCEID, MDC.RESOURCETYPE, MDC.SETTINGS_KEY, MDC.SETTINGS_VALUE FROM AM_MONITOR_DC_SETTINGS MDC INNER JOIN AM_ManagedObject MO ON MDC.RESOURCEID = MO.RESOURCEID WHERE MO.TYPE LIKE '%TEMPLATE'");
			while(rs.next()) {
				// The per-row try means one failing row is logged and skipped, and the remaining
				// rows are still queued.
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("configureBy", "MonitorType");	
					params.put("MonitorType", rs.getString("RESOURCETYPE"));
					params.put("SettingsKey", rs.getString("SETTINGS_KEY"));
					params.put("SettingsValue", rs.getString("SETTINGS_VALUE"));
					params.put("ResourceId", "0");
					MASSyncUtil.addTasktoSync(params,  MONITOR_DC_SETTINGS_REQUESTURI, serverid, "POST",12 ,2);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: synchAllMonitorDCSettingsToMAS() :: Error while synching the monitor dc settings details in AM_MONITOR_DC_SETTINGS table to new Managed Server. Error message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}

	public static String processMonitorDCSettingsSynchReq(HttpServletRequest request, HttpServletResponse response){
		Boolean status = false;
		JsonObject apiResponse = new JsonObject();
		try {
			String configureBy = request.getParameter("configureBy");
			String monitorType = request.getParameter("MonitorType");
			String settingsKey = request.getParameter("SettingsKey");
			// If any of the three parameters is rejected, status stays false and the response
			// still reports code 4000.
			if(SecurityUtil.isValid(configureBy) && SecurityUtil.isValid(monitorType) && SecurityUtil.isValid(settingsKey)) {
				String settingsValue = request.getParameter("SettingsValue");
				Long resourceId = 0l;
				if("MonitorType".equalsIgnoreCase(configureBy)) {
					// For a monitor-type update, the local template id becomes the target. Each
					// monitor of that type first has its own row for this key deleted.
					resourceId = DBQueryUtil.getMonitorTypeTemplateId(monitorType);
					ArrayList<Long> monitorList = DBQueryUtil.getMonitorListForSubGroupType(monitorType);
					if(SecurityUtil.isValid(monitorList)) {
						for(Long monitorResourceId : monitorList) {
							deleteMonitorDCSettings(monitorResourceId, monitorType, settingsKey);
						}
					}
				} else if("Monitor".equalsIgnoreCase(configureBy)) {
					// A missing or non-numeric ResourceId throws here. The catch then returns only
					// response-code 4444, with no STATUS field.
					resourceId = Long.valueOf(request.getParameter("ResourceId"));
				}
				// A resource id of 0, or a configureBy value matching neither branch, leaves
				// status false, and nothing is written.
				if(resourceId > 0) {
					status = insertOrUpdateMonitorDCSettings(resourceId, monitorType, settingsKey, settingsValue);
				}
			}
			apiResponse.addProperty("STATUS", status);
			// Code 4000 is sent on both success and failure. STATUS and MESSAGE tell them apart.
			apiResponse.addProperty("response-code", "4000");
			apiResponse.addProperty("MESSAGE", (status) ? "am.webclient.oauthprovider.api.success" : "am.webclient.oauthprovider.api.dataProcessingError");
		} catch (Exception ex) {
			AMLog.debug("MonitorDCSettingsUtil :: processMonitorDCSettingsSynchReq() :: Error while processing Synch request for the monitor dc settings details in AM_MONITOR_DC_SETTINGS table. Error message :: "+ex.getMessage());
			ex.printStackTrace();
			apiResponse.addProperty("response-code", "4444");
		}
		return apiResponse.toString();
	}
	
	/**
	 * This method will get the Monitor Template Id of IBMi.
	 * @return
	 */
	public static Long getAs400TemplateId() {
		// Only a positive id is kept, so a lookup that gives 0 or less is retried on the next
		// call.
		if(as400TemplateId > 0l) {
			return as400TemplateId;
		}
		as400TemplateId = DBQueryUtil.getMonitorTypeTemplateId("AS400");
		return as400TemplateId;
	}
	
	/**
	 * This method wll return the value of the IBMi Permission Key value.
	 * Possible values are 'true' or 'false'.
	 * @param permissionKey
	 * @return
	 */
	public static Boolean getIBMiPermissionValue(String permissionKey) {
		// The AS400 template id is passed as both the resource id and the template id. A missing
		// or rejected value yields false, and only a case-insensitive "true" yields true.
		String value = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(getAs400TemplateId(), "AS400", getAs400TemplateId(), permissionKey);
		if(SecurityUtil.isValid(value)) {
			return "true".equalsIgnoreCase(value);
		}
		return false;
	}

}
