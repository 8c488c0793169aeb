// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the product's storage of log types and log profiles.
package com.site24x7.applog.wrapper.interfaces;

import com.site24x7.applog.wrapper.config.LogTypeConfig;
import com.site24x7.applog.wrapper.exceptions.Site24x7WrapperException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface PersistenceProvider {

    void updateLogTypeDataIntoDB(Map<String, Object> logData) throws Exception;

    Map<String, Object> getLogTypeQueryData(Long logTypeId) throws Exception;

    Map<String, Object> getLogTypeQueryData(String logType) throws Exception;

    Map<String, Object> getLogProfileData(Long profileId) throws Exception;

    void updateRowData(Map<String, Object> logData) throws Exception;

    List<Map<String, Object>> getGroupActiveMonitorsData(List<Long> monitorGroupIds) throws Exception;

    void addLogProfileMapperData(List<Map<String, Object>> profileMapperData, Map<String, Object> logProfileData) throws Exception;

    void addLogProfileMapper(List<Map<String, Object>> profileMapperData) throws Exception;

    List<Map<String, Object>> getLogProfileMapper(Long profileId) throws Exception;

    List<Map<String, Object>> getMonitorGroupsForAssociatedProfiles(Long profileId) throws Exception;

    List<Map<String, Object>> getMonitorsForAssociatedProfiles(Long profileId) throws Exception;

    void deleteLogProfileMapper(Long profileId) throws Exception;

    void deleteLogTypeProfile(Long profileId) throws Exception;

    Object getAllAgentConfig() throws Exception;

    List<Map<String, Object>> getRowObjectFromDataObject(Object dataObject, String tablename) throws Exception;

    Map<String, Object> getLogTypeData(String logType) throws Exception;

    Map<String, Object> getDeletedLogTypeData(String logTypeId) throws Exception;

    Map<String, Object> addNewLogTypeData(Map<String, Object> logTypeConfig) throws Exception;

    Map<String, Object> getLogTypeConfigData(Long logTypeId) throws Exception;

    void updateLogTypeConfigData(Map<String, Object> logTypeConfig) throws Exception;

    Map<String, Object> getLogProfileBasedLogType(Long logTypeId) throws Exception;

    List<Map<String, Object>> getDeletedLogProfiles(Long logTypeId) throws Exception;

    void updateLogTypeDeletedTime(Map<String, Object> logTypeId) throws Exception;

    Properties deleteRelatedTemplate(long templateId) throws Exception;

    String getMonitorLogTimeZone(Long profileId, Long monitorId) throws Exception;

    List<Map<String, Object>> getLogProfilesForAssociatedLogTypes(Long logTypeId) throws Exception;

    List<Map<String, Object>> getAllLogProfiles() throws Exception;

    List<Map<String, Object>> getLogProfilesForGivenIds(List<Long> logProfileIds) throws Exception;

    Map<String, Object> getLogTypeRowFromLogProfileDataObject(Map<String, Object> logTypeRow, Long logTypeId) throws Exception;

    List<Map<String, Object>> getLogProfilesMappedMonitorGroup(List<Long> remainingMonitorIds) throws Exception;

    List<Map<String, Object>> getLogProfilesMappedMonitors(List<Long> monitorIds) throws Exception;

    List<Map<String, Object>> getLogProfilesWithLogTypes(List<Long> profileIds) throws Exception;

    Map<String, Object> getLogTypeRowFromProfileData(Long logTypeId, Map<String, Object> logTypeRow) throws Exception;

    Map<String, Object> getLogProfileSettings(Long profileId) throws Exception;

    boolean isMonitorPresent(Long profileId, Long monitorId, boolean checkInGroup) throws Exception;

    boolean isMonitorGroupPresent(Long profileId, Long monGrpId) throws Exception;

    boolean isPluginAssociated(Long profileId, Long pluginId) throws Exception;

    String getLogTimeZone(Long profileId) throws Exception;

    Map<String, Object> getDfsFileInfo(Long dfsId) throws Exception;

    Map<Long, String> getMonitorsMappedToLogType(Long logTypeId) throws Exception;

    Map<String, Object> getDependentLogProfilesWithMapping(Long resourceId) throws Exception;

    Set<Long> deleteDependentResourceProfileMappings(Long userid, List<Long> serverMonitorIds, Long resourceId, List<String> excludeProfiles, Map<String, Object> logProfileData) throws Exception;

    Map<String, Object> addOrUpdateDependentProfileConfig(Long userid, List<Long> serverMonIds, Long resourceId, int resourceType, List<String> profilesArray) throws Exception;

    Map<Long, List<String>> getDependentResourceIds(Map<String, Object> logProfileSettings, List<Long> serverIdsList) throws Exception;

    List<Map<String, Object>> getSysGenClusterGroups(List<Long> monitors) throws Exception;

    List<Map<String, Object>> getClusterIdOfServerMonitors(List<Long> monitors) throws Exception;

    Map<String, Object> getAgentConfigData(Long monitorId, Object obj) throws Exception;

    Map<Long, Map<String, Long>> getAllLogTypeUsage(Long userId) throws Exception;

    ArrayList<Long> getMSPCustomerResourceIds(Long userId) throws Exception;

    void maxResourceCountValidation(String tableName, String columname, String resourceName, int maxResourceCount) throws Site24x7WrapperException;

    void deleteMSPAdminAppLogResource(Long userId, Long resourceId) throws Exception;

    void addMSPResourceMapping(Long mspCustomerUserId, LogTypeConfig logTypeConfig);

    void deleteMappedScheduledReports(Long logTypeId) throws Exception;

    void deleteMappedPublicReportsView(Long logTypeId) throws Exception;

    boolean deleteCustomParser(Long fileId) throws Exception;

    void updateLogTypeDisplayNameInRelatedTemplates(Long logTypeId, String oldDisplayName, String newDisplayName);

    boolean isLogTypeExists(long userid, String logType, String displayName, boolean includeDeleted) throws Exception;

    List<Map<String, Object>> getOldMonitorGroupIds(List<Long> oldProfileMonitorIds, List<Long> newProfileMonitorIds) throws Exception;

    List<Map<String, Object>> getOldMonitorIds(List<Long> oldProfileMonitorIds, List<Long> newProfileMonitorIds) throws Exception;

    Map<String, Object> getMonitorRow(long urlid);

    void validateLogTypeDisplayName(Long logTypeId, String logDisName) throws Site24x7WrapperException;

    Map<String, Object> addProfileDataRow(Map<String, Object> logProfileData) throws Site24x7WrapperException;

    List<Map<String, Object>> getLogTypesList(boolean includeAllowLogtype) throws Site24x7WrapperException;

    List<Map<String, Object>> getLogTypeProfilesWithMapper() throws Site24x7WrapperException;

    List<Map<String, Object>> getLogProfilesGroupMonitorList();

    List<Map<String, Object>> getAllAgentConfigData();

    Map<String, Object> getMonitorDetailsById(Long monitorId);

    List<Long> getMonitorGroupIds(Long monitorId) throws Exception;

    List<Map<String, Object>> getProfilesForMonitor(Long monitorid, List<Long> logTypeIds);

    List<Map<String, Object>> getProfilesForMonitorGroups(Long monitorid, List<Long> logTypeIds);

    List<Map<String, Object>> getLogProfilesForDependentMonitorQuery(Long monitorid, List<Long> logTypeIds);
}

