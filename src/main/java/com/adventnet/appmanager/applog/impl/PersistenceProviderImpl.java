/*
 * Implements the applog wrapper's PersistenceProvider by turning each request into criteria for
 * ApplogDBUtil: a plain column-to-value map for simple lookups, or a list of QueryCriteria
 * (column, operator, value) when IS_NULL or IS_NOT_NULL tests are needed. Log types are filtered
 * by DELETED_TIME to separate live rows from deleted ones and, in several lookups, by INTERNAL
 * being false. Profiles, profile mapper rows and DFS file details are keyed by PROFILE_ID or
 * DFS_ID. The usage summary is the one method that runs SQL itself through AMConnectionPool. Many
 * interface methods have empty bodies or return null, false or an empty list.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.applog.persistence.ApplogDBUtil.CriteriaOperator;
import com.adventnet.appmanager.applog.persistence.ApplogDBUtil.QueryCriteria;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.site24x7.applog.wrapper.config.LogTypeConfig;
import com.site24x7.applog.wrapper.exceptions.Site24x7WrapperException;
import com.site24x7.applog.wrapper.interfaces.PersistenceProvider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Has no fields, so each call builds its own criteria and no state is shared between calls.
 */
public class PersistenceProviderImpl implements PersistenceProvider {

	@Override
	public void updateLogTypeDataIntoDB(Map<String, Object> logData) throws Exception {
	}

	@Override
	public Map<String, Object> getLogTypeQueryData(Long logTypeId) throws Exception {
		// The three criteria go together to getAppLogtypeConfigAdvanced; the String overload below
		// builds the same list but matches LOGTYPE instead of LOGTYPE_ID.
		List<QueryCriteria> queryCriteriaList = new ArrayList<>();
		// IS_NULL takes no operand, so its value is null; getDeletedLogTypeData uses IS_NOT_NULL
		// on the same column, so this keeps only live log types.
		QueryCriteria criteria1 = new QueryCriteria("DELETED_TIME", CriteriaOperator.IS_NULL, null);
		queryCriteriaList.add(criteria1);
		QueryCriteria criteria2 = new QueryCriteria("INTERNAL", CriteriaOperator.EQUALS, false);
		queryCriteriaList.add(criteria2);
		QueryCriteria criteria3 = new QueryCriteria("LOGTYPE_ID", CriteriaOperator.EQUALS, logTypeId);
		queryCriteriaList.add(criteria3);
		return ApplogDBUtil.getAppLogtypeConfigAdvanced(queryCriteriaList);
	}
	
	@Override
	public Map<String, Object> getLogTypeQueryData(String logType) throws Exception {
		List<QueryCriteria> queryCriteriaList = new ArrayList<>();
		QueryCriteria criteria1 = new QueryCriteria("DELETED_TIME", CriteriaOperator.IS_NULL, null);
		queryCriteriaList.add(criteria1);
		QueryCriteria criteria2 = new QueryCriteria("INTERNAL", CriteriaOperator.EQUALS, false);
		queryCriteriaList.add(criteria2);
		QueryCriteria criteria3 = new QueryCriteria("LOGTYPE", CriteriaOperator.EQUALS, logType);
		queryCriteriaList.add(criteria3);
		return ApplogDBUtil.getAppLogtypeConfigAdvanced(queryCriteriaList);
	}

	@Override
	public Map<String, Object> getLogProfileData(Long profileId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("PROFILE_ID", profileId);

		return ApplogDBUtil.getAppLogtypeProfile(criteria);
	}

	@Override
	public void updateRowData(Map<String, Object> logData) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		// Null or empty data is rejected before any update; the row to update is chosen by the
		// PROFILE_ID inside logData itself, so logData must carry it.
		if (logData != null && !logData.isEmpty()) {
			criteria.put("PROFILE_ID", logData.get("PROFILE_ID"));
			ApplogDBUtil.updateAppLogtypeProfile(logData, criteria);
		} else {
			throw new IllegalArgumentException("Log data cannot be null or empty");
		}
	}

	@Override
	public List<Map<String, Object>> getGroupActiveMonitorsData(List<Long> monitorGroupIds) throws Exception {

		return ApplogDBUtil.getGroupActiveMonitorsQuery(monitorGroupIds);
	}

	@Override
	public void addLogProfileMapperData(List<Map<String, Object>> profileMapperData, Map<String, Object> logProfileData)
			throws Exception {
		// Mapper rows are inserted before the profile row is updated; updateRowData throws
		// IllegalArgumentException on null or empty logProfileData, and by then the insert has
		// already run.
		ApplogDBUtil.insertBulkDataForApplogProfileMapper(profileMapperData);
		updateRowData(logProfileData);
	}

	@Override
	public void addLogProfileMapper(List<Map<String, Object>> profileMapperData) throws Exception {
		ApplogDBUtil.insertBulkDataForApplogProfileMapper(profileMapperData);
	}
	
	@Override
	public List<Map<String, Object>> getLogProfileMapper(Long profileId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("PROFILE_ID", profileId);
		return ApplogDBUtil.getApplogProfileMapper(criteria);
	}
	

	@Override
	public List<Map<String, Object>> getMonitorGroupsForAssociatedProfiles(Long profileId) throws Exception {
		return ApplogDBUtil.getMonitorsListByLogProfileIDMappedByGroup(profileId);
	}

	@Override
	public List<Map<String, Object>> getMonitorsForAssociatedProfiles(Long profileId) throws Exception {
		return ApplogDBUtil.getMonitorsListByLogProfileId(profileId);
	}

	@Override
	public void deleteLogProfileMapper(Long profileId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("PROFILE_ID", profileId);
		ApplogDBUtil.deleteApplogProfileMapper(criteria);
	}

	@Override
	public void deleteLogTypeProfile(Long profileId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();

		criteria.put("PROFILE_ID", profileId);
		ApplogDBUtil.deleteAppLogtypeProfile(criteria);
	}

	@Override
	public Object getAllAgentConfig() throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getRowObjectFromDataObject(Object dataObject, String tablename) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> getLogTypeData(String logType) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		// This map form passes DELETED_TIME with a null value instead of an IS_NULL criterion;
		// HashMap allows null values, so the key is kept.
		criteria.put("DELETED_TIME", null);
		criteria.put("INTERNAL", false);
		criteria.put("LOGTYPE", logType);
		Map<String, Object> logTypeData = ApplogDBUtil.getAppLogtypeConfig(criteria);
		return logTypeData;
	}

	/**
	 * Looks up the deleted, non-internal log type with the given logTypeId.
	 */
	@Override
	public Map<String, Object> getDeletedLogTypeData(String logTypeId) throws Exception {
		List<QueryCriteria> queryCriteriaList = new ArrayList<>();
		QueryCriteria criteria1 = new QueryCriteria("DELETED_TIME", CriteriaOperator.IS_NOT_NULL, null);
		queryCriteriaList.add(criteria1);
		QueryCriteria criteria2 = new QueryCriteria("INTERNAL", CriteriaOperator.EQUALS, false);
		queryCriteriaList.add(criteria2);
		// Long.valueOf throws NumberFormatException for a null or non-numeric id such as "12a"
		// before any query runs; "42" becomes 42L.
		QueryCriteria criteria3 = new QueryCriteria("LOGTYPE_ID", CriteriaOperator.EQUALS, Long.valueOf(logTypeId));
		queryCriteriaList.add(criteria3);
		Map<String, Object> logTypeData = ApplogDBUtil.getAppLogtypeConfigAdvanced(queryCriteriaList);
		return logTypeData;
	}

	@Override
	public Map<String, Object> addNewLogTypeData(Map<String, Object> logTypeConfig) throws Exception {
		// After the insert, the row is read back by its LOGTYPE value alone, with no DELETED_TIME
		// or INTERNAL filter, and whatever getAppLogtypeConfig finds for that name is returned.
		ApplogDBUtil.createAppLogtypeConfig(logTypeConfig);
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("LOGTYPE", logTypeConfig.get("LOGTYPE"));
		Map<String, Object> logTypeData = ApplogDBUtil.getAppLogtypeConfig(criteria);
		return logTypeData;
	}

	@Override
	public Map<String, Object> getLogTypeConfigData(Long logTypeId) throws Exception {
		// Unlike getLogTypeQueryData there is no INTERNAL filter here, so internal log types are
		// found too as long as they are not deleted.
		QueryCriteria creteria = new QueryCriteria("LOGTYPE_ID", CriteriaOperator.EQUALS, logTypeId);
		QueryCriteria deletedTimeCriteria = new QueryCriteria("DELETED_TIME", CriteriaOperator.IS_NULL, null);
		List<QueryCriteria> queryCriteriaList = new ArrayList<>();
		queryCriteriaList.add(creteria);
		queryCriteriaList.add(deletedTimeCriteria);
		Map<String, Object> logTypeConfig = ApplogDBUtil.getAppLogtypeConfigAdvanced(queryCriteriaList);
		return logTypeConfig;
	}

	@Override
	public void updateLogTypeConfigData(Map<String, Object> logTypeConfig) throws Exception {
		// The row to update is chosen by the LOGTYPE_ID inside logTypeConfig itself; null or empty
		// input throws IllegalArgumentException.
		if (logTypeConfig != null && !logTypeConfig.isEmpty()) {
			Map<String, Object> criteria = new HashMap<>();
			criteria.put("LOGTYPE_ID", logTypeConfig.get("LOGTYPE_ID"));
			ApplogDBUtil.updateAppLogtypeConfig(logTypeConfig, criteria);
		} else {
			throw new IllegalArgumentException("LogTypeConfig cannot be null or empty");
		}
	}

	@Override
	public Map<String, Object> getLogProfileBasedLogType(Long logTypeId) throws Exception {
		// A null id is rejected instead of being passed on as a criterion value.
		if (logTypeId == null) {
			throw new IllegalArgumentException("LogTypeId cannot be null");
		} else {
			Map<String, Object> criteria = new HashMap<>();
			criteria.put("LOGTYPE_ID", logTypeId);
			return ApplogDBUtil.getAppLogtypeProfile(criteria);
		}
	}

	@Override
	public List<Map<String, Object>> getDeletedLogProfiles(Long logTypeId) throws Exception {
		if (logTypeId == null) {
			throw new IllegalArgumentException("LogTypeId cannot be null");
		}
		// The criteria hold only LOGTYPE_ID and no deleted-state test, so this runs the same
		// lookup as getLogProfilesForAssociatedLogTypes.
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("LOGTYPE_ID", logTypeId);
		List<Map<String, Object>> logProfileDataList = ApplogDBUtil.getAppLogProfileListBasedOnLogType(criteria);
		// An empty result is turned into null, so callers must check for null rather than for an
		// empty list.
		if (logProfileDataList != null && !logProfileDataList.isEmpty()) {
			return logProfileDataList;
		}
		return null;
	}

	@Override
	public void updateLogTypeDeletedTime(Map<String, Object> logTypeId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		// The argument is a row map whose LOGTYPE_ID picks the row passed to
		// deleteAppLogtypeConfig; a null map throws NullPointerException here.
		criteria.put("LOGTYPE_ID", logTypeId.get("LOGTYPE_ID"));
		ApplogDBUtil.deleteAppLogtypeConfig(criteria);
	}

	@Override
	public Properties deleteRelatedTemplate(long templateId) throws Exception {
		return null;
	}

	@Override
	public String getMonitorLogTimeZone(Long profileId, Long monitorId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("PROFILE_ID", profileId);
		criteria.put("MONITOR_ID", monitorId);
		// The monitor's settings are looked up under both PROFILE_ID and MONITOR_ID; a null or
		// empty result, or a row without LOG_TIMEZONE, gives null.
		Map<String, Object> monitorLogData = ApplogDBUtil.getLogprofileMonitorConfig(criteria);
		String logTimeZone = null;
		if (monitorLogData != null && !monitorLogData.isEmpty()) {
			// The cast expects LOG_TIMEZONE to be a String; any other type throws
			// ClassCastException.
			logTimeZone = (String) monitorLogData.get("LOG_TIMEZONE");
		}
		return logTimeZone;
	}

	@Override
	public List<Map<String, Object>> getLogProfilesForAssociatedLogTypes(Long logTypeId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("LOGTYPE_ID", logTypeId);
		return ApplogDBUtil.getAppLogProfileListBasedOnLogType(criteria);
	}

	@Override
	public List<Map<String, Object>> getAllLogProfiles() throws Exception {
		// Reuses the log-type lookup with an empty criteria map, so no LOGTYPE_ID condition is
		// added.
		Map<String, Object> criteria = new HashMap<>();
		return ApplogDBUtil.getAppLogProfileListBasedOnLogType(criteria);
	}

	@Override
	public List<Map<String, Object>> getLogProfilesForGivenIds(List<Long> logProfileIds) throws Exception {
		// A null or empty id list falls back to getAllLogProfiles instead of returning nothing.
		if (logProfileIds != null && !logProfileIds.isEmpty()) {
			return ApplogDBUtil.getAppLogProfileListForGivenIds(logProfileIds);
		}
		return getAllLogProfiles();
	}

	@Override
	public Map<String, Object> getLogTypeRowFromLogProfileDataObject(Map<String, Object> logTypeRow, Long logTypeId)
			throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getLogProfilesMappedMonitorGroup(List<Long> remainingMonitorIds) throws Exception {
		// The ids given here go to the monitor-group lookup, not to the monitor lookup that
		// getLogProfilesMappedMonitors uses.
		return ApplogDBUtil.getLogProfilesByMonitorGroupIds(remainingMonitorIds);
	}

	@Override
	public List<Map<String, Object>> getLogProfilesMappedMonitors(List<Long> monitorIds) throws Exception {
		return ApplogDBUtil.getLogProfilesByMonitorIds(monitorIds);
	}

	@Override
	public List<Map<String, Object>> getLogProfilesWithLogTypes(List<Long> profileIds) throws Exception {
		return ApplogDBUtil.getLogProfilesWithLogType(profileIds);
	}

	@Override
	public Map<String, Object> getLogTypeRowFromProfileData(Long logTypeId, Map<String, Object> logTypeRow)
			throws Exception {
		// logTypeRow is not used; the row is fetched by LOGTYPE_ID with no deleted or internal
		// filter.
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("LOGTYPE_ID", logTypeId);
		return ApplogDBUtil.getAppLogtypeConfig(criteria);
	}
	
	@Override
	public Map<String, Object> getLogProfileSettings(Long profileId) throws Exception {
		// The result has PROFILE_ROW and LOGTYPE_ROW keys when the profile exists, and is an empty
		// map otherwise.
		Map<String, Object> logProfileSettings = new HashMap<>();
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("PROFILE_ID", profileId);
		Map<String, Object> logProfileData = ApplogDBUtil.getAppLogtypeProfile(criteria);
		if (logProfileData != null && !logProfileData.isEmpty()) {
			// The cast expects LOGTYPE_ID to come back as a Long; the log type row is read through
			// getLogTypeConfigData, so only a log type that is not deleted is matched.
			Long logTypeId = (Long) logProfileData.get("LOGTYPE_ID");
			Map<String, Object> logTypeData = getLogTypeConfigData(logTypeId);
			logProfileSettings.put("PROFILE_ROW", logProfileData);
			logProfileSettings.put("LOGTYPE_ROW", logTypeData);
		}
		return logProfileSettings;
	}

	@Override
	public boolean isMonitorPresent(Long profileId, Long monitorId, boolean checkInGroup) throws Exception {
		return false;
	}

	@Override
	public boolean isMonitorGroupPresent(Long profileId, Long monGrpId) throws Exception {
		return false;
	}

	@Override
	public boolean isPluginAssociated(Long profileId, Long pluginId) throws Exception {
		return false;
	}

	@Override
	public String getLogTimeZone(Long profileId) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> getDfsFileInfo(Long dfsId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("DFS_ID", dfsId);
		return ApplogDBUtil.getDfsFileDetails(criteria);
	}

	@Override
	public Map<Long, String> getMonitorsMappedToLogType(Long logTypeId) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> getDependentLogProfilesWithMapping(Long resourceId) throws Exception {
		return null;
	}

	@Override
	public Set<Long> deleteDependentResourceProfileMappings(Long userid, List<Long> serverMonitorIds, Long resourceId,
			List<String> excludeProfiles, Map<String, Object> logProfileData) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> addOrUpdateDependentProfileConfig(Long userid, List<Long> serverMonIds,
			Long resourceId, int resourceType, List<String> profilesArray) throws Exception {
		return null;
	}

	@Override
	public Map<Long, List<String>> getDependentResourceIds(Map<String, Object> logProfileSettings,
			List<Long> serverIdsList) throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getSysGenClusterGroups(List<Long> monitors) throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getClusterIdOfServerMonitors(List<Long> monitors) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> getAgentConfigData(Long monitorId, Object obj) throws Exception {
		// obj is not used; only monitorId drives the lookup.
		return ApplogDBUtil.getApplogAgentData(monitorId);
	}

	@Override
	public Map<Long, Map<String, Long>> getAllLogTypeUsage(Long userId) throws Exception {
		// Maps each LOGTYPE_ID to a one-entry map whose "actual" key holds the summed USAGE;
		// userId is not used and the query has no WHERE clause, so every usage row is read and
		// summed here.
		Map<Long, Map<String, Long>> allLogUsageMap = new HashMap<>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String logs = "SELECT LOGTYPE_ID, USAGE FROM WM_APPLOG_LOGS_USAGE";

		try {
			pstmt = AMConnectionPool.getPreparedStatement(logs);
			rs = AMConnectionPool.executeQuery(pstmt);
			// Sum the usage rows per log type
			while (rs.next()) {
				// A failure on one row is logged and the loop moves on, so one bad row does not
				// lose the rest of the totals.
				try {
					// getLong returns 0 for SQL NULL, so a null LOGTYPE_ID is grouped under 0 and
					// a null USAGE adds 0.
					Long logTypeId = rs.getLong("LOGTYPE_ID");
					Long logUsed = rs.getLong("USAGE");

					// Example: rows (5, 100) then (5, 30) give {5: {actual: 130}}; the first row
					// creates the inner map, the second adds to it and skips the creation step.
					if (allLogUsageMap.containsKey(logTypeId)) {
						Map<String, Long> licenseMap = allLogUsageMap.get(logTypeId);
						licenseMap.put("actual", licenseMap.get("actual") + logUsed);
						continue;
					}

					Map<String, Long> licenseMap = new HashMap<>();
					licenseMap.put("actual", logUsed);

					allLogUsageMap.put(logTypeId, licenseMap);
				} catch (Exception e) {
					AMLog.logApplogAgentErr("Error processing log type usage record: " + e.getMessage(), e);
				}
			}
		} catch (SQLException e) {
			// SQL and other errors are logged and rethrown to the caller; the finally block still
			// runs.
			AMLog.logApplogAgent("PersistenceProviderImpl :: Unable to get actual log type usage. SQLException ::" + e.getMessage());
			throw e;
		} catch (Exception e) {
			AMLog.logApplogAgentErr("PersistenceProviderImpl :: Unable to get actual log type usage. Exception ::" + e.getMessage(), e);
			throw e;
		} finally {
			// Runs on success and on failure; rs or pstmt may still be null here if
			// getPreparedStatement or executeQuery threw.
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
		return allLogUsageMap;
	}

	@Override
	public ArrayList<Long> getMSPCustomerResourceIds(Long userId) throws Exception {
		return null;
	}

	@Override
	public void maxResourceCountValidation(String tableName, String columname, String resourceName,
			int maxResourceCount) throws Site24x7WrapperException {
	}

	@Override
	public void deleteMSPAdminAppLogResource(Long userId, Long resourceId) throws Exception {
	}

	@Override
	public void addMSPResourceMapping(Long mspCustomerUserId, LogTypeConfig logTypeConfig) {
	}

	@Override
	public void deleteMappedScheduledReports(Long logTypeId) throws Exception {
	}

	@Override
	public void deleteMappedPublicReportsView(Long logTypeId) throws Exception {
	}

	@Override
	public boolean deleteCustomParser(Long fileId) throws Exception {
		Map<String, Object> criteria = new HashMap<>();
		// fileId is used as the DFS_ID key, the same key getDfsFileInfo reads by.
		criteria.put("DFS_ID", fileId);
		return ApplogDBUtil.deleteDfsFileDetails(criteria);
	}

	@Override
	public void updateLogTypeDisplayNameInRelatedTemplates(Long logTypeId, String oldDisplayName,
			String newDisplayName) {
	}

	@Override
	public boolean isLogTypeExists(long userid, String logType, String displayName, boolean includeDeleted)
			throws Exception {
		Map<String, Object> row = null;
		// Criteria are added only for arguments that are set: non-empty logType, positive userid,
		// non-empty displayName. Example: logType "apache", userid 0, displayName null and
		// includeDeleted false give two criteria, LOGTYPE equal to "apache" and DELETED_TIME IS
		// NULL.
		List<QueryCriteria> queryCriteriaList = new ArrayList<>();
		if (logType != null && !logType.isEmpty()) {
			QueryCriteria creteria = new QueryCriteria("LOGTYPE", CriteriaOperator.EQUALS, logType);
			queryCriteriaList.add(creteria);
		}
		if (userid > 0) {
			QueryCriteria userIdCriteria = new QueryCriteria("USER_ID", CriteriaOperator.EQUALS, userid);
			queryCriteriaList.add(userIdCriteria);
		}
		if (displayName != null && !displayName.isEmpty()) {
			QueryCriteria displayNameCriteria = new QueryCriteria("DISPLAYNAME", CriteriaOperator.EQUALS, displayName);
			queryCriteriaList.add(displayNameCriteria);
		}
		// When includeDeleted is false this adds DELETED_TIME IS NULL, so deleted rows are
		// excluded. When it is true, deleted rows also count.
		if (!includeDeleted) {
			QueryCriteria deletedTimeCriteria = new QueryCriteria("DELETED_TIME", CriteriaOperator.IS_NULL, null);
			queryCriteriaList.add(deletedTimeCriteria);
		}
		row = ApplogDBUtil.getAppLogtypeConfigAdvanced(queryCriteriaList);

		// Any non-empty row counts as a match; its content is not examined.
		if (row != null && !row.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public List<Map<String, Object>> getOldMonitorGroupIds(List<Long> oldProfileMonitorIds,
			List<Long> newProfileMonitorIds) throws Exception {
		// Only oldProfileMonitorIds is passed on; newProfileMonitorIds is not used, and the lookup
		// is the same one getGroupActiveMonitorsData uses.
		return ApplogDBUtil.getGroupActiveMonitorsQuery(oldProfileMonitorIds);
	}
	
	@Override
	public List<Map<String, Object>> getOldMonitorIds(List<Long> oldProfileMonitorIds,
			List<Long> newProfileMonitorIds) throws Exception {
		return null;
	}


	@Override
	public Map<String, Object> getMonitorRow(long urlid) {
		return null;
	}

	@Override
	public void validateLogTypeDisplayName(Long logTypeId, String logDisName) throws Site24x7WrapperException {
	}

	@Override
	public Map<String, Object> addProfileDataRow(Map<String, Object> logProfileData) throws Site24x7WrapperException {
		return ApplogDBUtil.createAppLogtypeProfile(logProfileData);
	}

	@Override
	public List<Map<String, Object>> getLogTypesList(boolean includeAllowLogtype) throws Site24x7WrapperException {
		// includeAllowLogtype is not used, so both values give the same list.
		return ApplogDBUtil.getAppLogtypeList() ;
	}
	
	@Override
	public List<Map<String, Object>> getLogTypeProfilesWithMapper() throws Site24x7WrapperException {
		return ApplogDBUtil.getLogProfilesMonitorList();
	}

	@Override
	public List<Map<String, Object>> getLogProfilesGroupMonitorList() {
		return ApplogDBUtil.getLogProfilesGroupMonitorList();
	}

	@Override
	public List<Map<String, Object>> getAllAgentConfigData() {
		return ApplogDBUtil.getApplogAgentDataList();
	}

	@Override
	public Map<String, Object> getMonitorDetailsById(Long monitorId) {
		return ApplogDBUtil.getMonitorDetailsById(monitorId);
	}

	@Override
	public List<Long> getMonitorGroupIds(Long monitorId) throws Exception{
		return ApplogDBUtil.getMonitorGroupIds(monitorId);
	}

	@Override
	public List<Map<String, Object>> getProfilesForMonitor(Long monitorid, List<Long> logTypeIds) {
		return ApplogDBUtil.getProfilesForMonitor(monitorid,logTypeIds);
	}

	@Override
	public List<Map<String, Object>> getProfilesForMonitorGroups(Long monitorid, List<Long> logTypeIds) {
		// Returns an empty list rather than null, so callers can iterate without a null check.
		return Collections.emptyList();
	}

	@Override
	public List<Map<String, Object>> getLogProfilesForDependentMonitorQuery(Long monitorid, List<Long> logTypeIds) {
		return null;
	}

}
