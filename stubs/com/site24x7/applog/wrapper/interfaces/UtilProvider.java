// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the product utilities the wrapper calls back.
package com.site24x7.applog.wrapper.interfaces;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public interface UtilProvider {

    String getMonitorKey(Long zuid, Long resourceID);

    String getParentAPIKey(Long zuid);

    Long getUserIdFromAPIKey(String apiKey);

    ResourceProvider getResourceProvider(Locale locale);

    boolean compareVersions(String version1, String version2);

    boolean isLocalGrid();

    String getHostName();

    String getDBEncrypter(Long userID, String data);

    String getDecrypter(Long userID, String data);

    Long getDependentServerId(Long serviceID, String serviceType) throws Exception;

    void scheduleLogTypeDiscoveryTask(Long serviceID, String serviceType);

    boolean isRestrictedUser();

    String getServerSecretKey(Long userID);

    String getSystemValue(String key);

    String getGlobalVariableValue(String key);

    boolean isZohoCorpUser();

    String getServerType(Long resourceId);

    List<String> getBlockedLogTypesFromCache(Long userId) throws Exception;

    List<String> getMaxUploadLogTypesFromCache(Long userId) throws Exception;

    Long getRemainingLogLimit(Long userId) throws Exception;

    String getLogsZaaid(Long userId) throws Exception;

    JSONObject createOrgJSONObject(String jsonString);

    JSONObject createOrgJSONObject(HashMap<String,String> jsonString);

    JSONObject createOrgJSONObjectMap(HashMap<String,HashMap<String,String>> jsonString);

    JSONArray createOrgJSONArray(String data);

    JSONObject createOrgJSONObject();

    JSONArray createOrgJSONArray();

    Matcher getSecureRegexMatcher(Pattern regexPattern, String inputString);

    void enablePodLogsForCluster(Long clusterId) throws Exception;

    Map<String, String> getAppLogConfigurationInRedis(Long clusterId);

    long getDashboardId(Long monitorId);

    boolean isAlertConfigured(Long monitorId);

    boolean isSavedSearchConfigured(Long monitorId);

    Long getUserLicense(Long custId);

    JSONObject getCurrentStatus(Long resourceId, Long monitorGroupId);

    String format(long value, ResourceProvider resourceProvider);

    void addResourceToAccess(Long resourceId, Long zuid);

    void sendWmsRequest(String monitorId, HashMap<String, Object> actionDetailsPojo);

    Long getMonitorConfigSyncInterval();

    Map<String,String> getAppLogConfigurationData(Long resourceId,String DeviceKey);

    List<Long> getTagIdsForMonitor(Long resourceId);

    HashMap<String, Properties> getAssociatedLogTags(List<Long> tagIdList) throws Exception;

    boolean isPodLogsEnabledForCluster(Long clusterId);
}

