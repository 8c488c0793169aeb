/*
 * Supplies the utility hooks that a log-handling library calls through its interface, mostly
 * answering with fixed values: null, false, zero, an empty string or collection, or the input
 * handed back unchanged. Only two methods do real work. sendWmsRequest pulls a configuration JSON
 * string out of a request map, uses its confType as the sub-action, and hands a built action
 * object to ServerAgentUtil. getAppLogConfigurationData builds a small settings map from the
 * stored config that ApplogDBUtil returns. No fields are kept, so the methods share no state and
 * can be called in any order.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.site24x7.applog.wrapper.interfaces.ResourceProvider;
import com.site24x7.applog.wrapper.interfaces.UtilProvider;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilProviderImpl implements UtilProvider{
    
    @Override
    public String getMonitorKey(Long zuid, Long resourceID){
        // The key is the resource id as text, for example 42L gives "42"; zuid is not read, and a
        // null resourceID throws NullPointerException.
        return resourceID.toString();
    }

    @Override
    public String getParentAPIKey(Long zuid){
        return null;
    }

    @Override
    public Long getUserIdFromAPIKey(String apiKey){
         return null;
    }
    
    @Override
    public ResourceProvider getResourceProvider(Locale locale) {
            return null;
    }
    
    @Override
    public boolean compareVersions(String version1, String version2){
        return false;
    }
    
    @Override
    public boolean isLocalGrid(){
        return false;
    }
    
    @Override
    public String getHostName() {
        return null;
    }
    
    @Override
    public String getDBEncrypter(Long userID, String data){
        // The data is returned as given, so this and getDecrypter are both identity functions and
        // any encrypt then decrypt pair gives back the original string.
        return data;
    }
    
    @Override
    public String getDecrypter(Long userID, String data){
        return data;
    }
    
    @Override
    public Long getDependentServerId(Long serviceID, String serviceType) throws Exception{
        // The dependent server id is the service id itself; serviceType is not read.
        return serviceID;
    }
    
    @Override
    public void scheduleLogTypeDiscoveryTask(Long serviceID, String serviceType){
    }
    
    @Override
    public boolean isRestrictedUser(){
        return false;
    }
    
    @Override
    public String getServerSecretKey(Long userID){
        return null;
    }
    
    @Override
    public String getSystemValue(String key) {
        return null;
    }
    
    @Override
    public String getGlobalVariableValue(String key) {
        return null;
    }
      
    @Override
    public boolean isZohoCorpUser(){
        return false;
    }
    
    @Override
    public String getServerType(Long resourceId){
        return null;
    }
    
    @Override
    public List<String> getBlockedLogTypesFromCache(Long userId) throws Exception{
        // A new empty list is returned on each call, unlike the neighbouring cache getters, which
        // return null.
        return new ArrayList<>();  
    }
    
    @Override
    public List<String> getMaxUploadLogTypesFromCache(Long userId) throws Exception{
        return null;
    }
    
    @Override
    public Long getRemainingLogLimit(Long userId) throws Exception{
        return null;
    }
    
    @Override
    public String getLogsZaaid(Long userId) throws Exception{
        return null;
    }
     
    @Override
    public JSONObject createOrgJSONObject(String jsonString){
        // Parsing is done by org.json, which throws a JSONException for text that is not a valid
        // JSON object.
        return new JSONObject(jsonString);
    }
    
     @Override
    public JSONObject createOrgJSONObject(HashMap<String,String> jsonString){
        // Each map entry becomes a key of the JSON object with its string value.
        return new JSONObject(jsonString);
    }
    
     @Override
    public JSONObject createOrgJSONObjectMap(HashMap<String,HashMap<String,String>> jsonString){
        // Inner maps are wrapped as nested JSON objects, so {a={b=c}} becomes {"a":{"b":"c"}}.
        return new JSONObject(jsonString);
    }
    
   
    @Override
    public JSONArray createOrgJSONArray(String data){
        return new JSONArray(data);
    }
    
    @Override
    public JSONObject createOrgJSONObject(){
        return new JSONObject();
    }
    
    @Override
    public JSONArray createOrgJSONArray(){
        return new JSONArray();
    }
  
    @Override
    public Matcher getSecureRegexMatcher(Pattern regexPattern, String inputString){
        // This is a plain Pattern.matcher call, with no limit placed on the input.
        return regexPattern.matcher(inputString);
    }
    
    @Override
    public void enablePodLogsForCluster(Long clusterId) throws Exception{
       
    }
    
    @Override
    public Map<String, String> getAppLogConfigurationInRedis(Long clusterId){
        return null;
    }
    
    @Override
    public long getDashboardId(Long monitorId){
        return 0;
    }
    
    @Override
    public boolean isAlertConfigured(Long monitorId){
        return false;
    }
    
    @Override
    public boolean isSavedSearchConfigured(Long monitorId){
        return false;
    }
    
    @Override
    public Long getUserLicense(Long custId){
        return null;
    }
    
    @Override
    public JSONObject getCurrentStatus(Long resourceId, Long monitorGroupId){
        return null;
    }
    @Override
    public String format(long value, ResourceProvider resourceProvider) {
		// Every value formats to the empty string, and resourceProvider is not read.
		return "";
	}
    
    @Override
    public void addResourceToAccess(Long resourceId, Long zuid){
        
    }
    
    @Override
    public void sendWmsRequest(String monitorId, HashMap<String, Object> actionDetailsPojo) {
        // The whole body sits in one try, so a bad cast, bad JSON or a non-numeric monitorId is
        // logged here and the method never throws to its caller.
        try {
            // Missing input is logged and the request is dropped without reaching ServerAgentUtil.
            if (monitorId == null || actionDetailsPojo == null || actionDetailsPojo.isEmpty()) {
                AMLog.logApplogAgent(" UtilProviderImpl :: sendWmsRequest :: agentuid or requestDetailsMap is null/empty " + monitorId + " requetMap " + actionDetailsPojo);
                return;
            }

            // The configuration must be stored as a String under this key; any other type fails
            // the cast and ends in the catch below.
            String applogConfigInfo = (String) actionDetailsPojo.get("APPLOG_CONFIGURATION");

            if (applogConfigInfo == null || applogConfigInfo.isEmpty()) {
                AMLog.logApplogAgent("UtilProviderImpl :: sendWmsRequest :: applogConfigInfo is null or empty for agentuid: " + monitorId);
                return;
            }

            String requestSubActionType = "";
            JSONObject configInfo = new JSONObject(applogConfigInfo);
            // optString turns a missing confType into "", which the next check rejects.
            requestSubActionType = configInfo.optString("confType", "");

            if (requestSubActionType == null || requestSubActionType.isEmpty()) {
                AMLog.logApplogAgent("UtilProviderImpl :: sendWmsRequest :: requestSubActionType is null or empty for agentuid: " + monitorId);
                return;
            }

            // The action is always APPLOG_CONFIGURATION, and monitorId "1001" becomes resource id
            // 1001L. The whole request map, including the APPLOG_CONFIGURATION entry, is passed on
            // as request data.
            ActionDetailsPojo requestDetailsPojo = ActionDetailsPojo.builder()
                .setAction(ServerAgentWMSActions.APPLOG_CONFIGURATION)
                .setResourceId(Long.parseLong(monitorId))
                .setRequestData(actionDetailsPojo)
                .setSubActionType(requestSubActionType)
                .build();

            new ServerAgentUtil().triggerApplogActions(requestDetailsPojo);
        } catch (Exception e) {
            AMLog.logApplogAgentErr(" UtilProviderImpl :: sendWmsRequest() :: Exception occurred while sending WMS request for applog configuration. ", e);
        }
    }
    @Override
    public Long getMonitorConfigSyncInterval(){
        return null;
    }
    @Override 
    public Map<String,String> getAppLogConfigurationData(Long resourceId,String DeviceKey){
        // isEnabled is "true" for every resource; resourceId and DeviceKey are not read.
        Map<String, String> configMap= new java.util.HashMap<>();
        configMap.put("isEnabled", "true");

        Map<String, String> logTypeConfig = ApplogDBUtil.getApplogConfigData();
        // logSearchDays is added only when the stored config has entries, and it falls back to "7"
        // if retentionDays is absent. For example {retentionDays=30} gives {isEnabled=true,
        // logSearchDays=30}, while a null or empty config gives {isEnabled=true} alone.
        if (logTypeConfig != null && !logTypeConfig.isEmpty()) {
            // put the values in configMap
            configMap.put("logSearchDays", logTypeConfig.getOrDefault("retentionDays", "7"));
        }

        return configMap;
    }

    @Override
    public List<Long> getTagIdsForMonitor(Long resourceId){
        return new ArrayList<>();
    }
    @Override
    public HashMap<String, Properties> getAssociatedLogTags(List<Long> tagIdList) throws Exception {
        return new HashMap<>();
    }
    @Override
    public boolean isPodLogsEnabledForCluster(Long clusterId){
        return false;
    }

}
