/*
 * Exposes APM agent configuration profile operations as static calls. Each call parses JSON input,
 * delegates storage to APMInsightAgentConfigProfileUtil and records creates, updates, deletes and
 * associations in the audit trail. Lookups pass straight through to the util.
 * associateConfigWithApp also applies per-application settings from its JSON input (custom
 * instrumentation, auto-scaling and RUM injection) and audits each setting whose value changed.
 */
package com.calvodex.apminsight.apm.server.api;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apminsight.apm.util.APMInsightAgentConfigProfileUtil;
import com.calvodex.apminsight.apm.util.ApmInsightCustomInstrumentUtil;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class APMInsightAPI {
	
	/**
	 * Any exception, from parsing through auditing, is logged and yields null, so callers must
	 * treat null as failure. Only the agent_config member of the input is handed to the util.
	 */
	public static JSONObject createAgentConfigProfile(String jsonString){
		JSONObject result = null;
		try {
			JSONParser parser = new JSONParser();
			JSONObject json  = (JSONObject) parser.parse(jsonString);
			// The name and type are taken out of the parsed object and passed as separate
			// arguments.
			String profileName = (String) json.remove("profile_name");
			String agentType = (String) json.remove("agent_type");
			result = APMInsightAgentConfigProfileUtil.createNewAPMAgentConfigurationProfile(profileName, agentType, json.get("agent_config"));
			
			AuditUtil auditUtil = new AuditUtil();
			// The audit entry uses the id the util placed under profile_id in its result.
			auditUtil.addChangestoAudit(253, (Long)result.get("profile_id"), "apminsight.agentconfig.profile.audit.created", new String[] { profileName,agentType }, System.currentTimeMillis());
		} catch (Exception e) {
			AMLog.debug("[APMInsightAPI] : [createAgentConfigProfile] Exception in parsing agent configuration."+e.getMessage());
			e.printStackTrace();
		}
		return result;	
	}
	
	/**
	 * Only a ParseException is caught, and it leaves the empty object as the result. Errors from
	 * the util or the audit step propagate to the caller.
	 */
	public static JSONObject updateAgentConfigProfile(Long profileId, String jsonString) throws Exception{
		JSONObject result = new JSONObject();
		try {
			JSONParser parser = new JSONParser();
			JSONObject profileJSON  = (JSONObject) parser.parse(jsonString);
			String profileName = (String) profileJSON.get("profile_name");
	        String agentType = (String) profileJSON.get("agent_type");
			// Unlike create, the whole parsed object goes to the util, name and type included.
			result = APMInsightAgentConfigProfileUtil.updateAPMAgentConfigProfile(profileId, profileJSON);
			
			AuditUtil auditUtil = new AuditUtil();
			auditUtil.addChangestoAudit(253, (Long)result.get("profile_id"), "apminsight.agentconfig.profile.audit.updated", new String[] {  profileName, agentType   }, System.currentTimeMillis());
		} catch (ParseException e) {
			AMLog.debug("[APMInsightAPI] : [createAgentConfigProfile] Exception in parsing update configuration - input json."+e.getMessage());
			e.printStackTrace();
		}
		return result;	
	}
	
	public static JSONObject getDefaultConfigProfile(String agentType){
		return APMInsightAgentConfigProfileUtil.checkAndCreateDefaultAPMAgentConfigurationProfile(agentType);
	}
	
	public static List<JSONObject> getApmAgentConfigProfileList(){
		return APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfilesList();
	}
	
	public static List<JSONObject> getApmAgentConfigProfileList(String agentType){
		return APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfilesList(agentType);
	}
	
	public static JSONObject getApmAgentConfigProfile(Long profileId) throws Exception{
		return APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileById(profileId);
	}
	
	public static List<JSONObject> getApmAgentConfigProfileListShort(){
		return APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfilesListShort();
	}
	
	public static List<JSONObject> getApmAgentConfigProfileListShort(String agentType){
		return APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfilesListShort(agentType);
	}
	
	/**
	 * A null id is only logged, and the call returns an empty object.
	 */
	public static JSONObject deleteApmAgentConfigProfile(Long profileId) throws Exception {
		JSONObject result = new JSONObject();
		if (profileId != null ) {
			result = APMInsightAgentConfigProfileUtil.deleteApmAgentConfigurationProfile(profileId);
			// The audit is written only when the util's result carries the id, name and type. A
			// result lacking any of them is returned without an audit entry.
			if ( result.containsKey("profile_id") && result.containsKey("profile_name") && result.containsKey("agent_type")  ) {
				String profileName = (String) result.get("profile_name");
		        String agentType = (String) result.get("agent_type");
				
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(253, (Long)result.get("profile_id"), "apminsight.agentconfig.profile.audit.deleted", new String[] {  profileName, agentType   }, System.currentTimeMillis());
			}
		}else {
			AMLog.debug("[APMInsightAPI] : [deleteApmAgentConfigProfile] profile Id  "+profileId + "  seems incorrect.");
		}
		
		
		return result;
	}

	/**
	 * Returns an empty object on success; any failure, including one during association, is logged and
	 * rethrown to the caller.
	 */
	public static Object associateConfigWithApp( Long appId, Long profileId,String jsonInput,Integer type) throws Exception {
		try{
		// The profile is associated and audited before the JSON input is parsed, so malformed
		// input throws after the association call has already run.
		APMInsightAgentConfigProfileUtil.associateConfigProfileWithMonitor(profileId, appId);

			String monitorName = DBQueryUtil.getDisplayNameFromIds(appId+"");
			JSONObject profileJSON = APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileShortById(profileId);
			String profileName = (String) profileJSON.get("name");
			AuditUtil auditUtil = new AuditUtil();
			auditUtil.addChangestoAudit(253, profileId, "apminsight.agentconfig.profile.audit.associated", new String[] {  profileName, monitorName  }, System.currentTimeMillis());

		Map<String,Object> inputParams = new HashMap<>();
		JSONParser parser = new JSONParser();
		JSONObject inputJson  = (JSONObject) parser.parse(jsonInput);
		// The current configuration is read before updateAppConfig below, so the audits can
		// compare the old values with the new ones.
		ApplicationConfig appconfig = InsightUtilApi.getAppConfig(appId);

			// An empty JSON object leaves the instrumentation and the application configuration
			// untouched.
			if (!inputJson.isEmpty()) {
				if(inputJson.get("instrumentation")!=null) {
					inputParams.put("instrumentation_type", type);
					inputParams.put("custom_instrumentation", inputJson.get("instrumentation"));
					ApmInsightCustomInstrumentUtil.updateClientCustomInstrument(inputParams, appId);
				}
				String appName = APMInsightDBUtil.getApplicationInfo(appId).getApplicationName();
				Object autoscale = inputJson.get("autoscale");
				Object autorum = inputJson.get("autorum");
				// A missing key counts as false, and Boolean.parseBoolean ignores case. For
				// example, "TRUE" enables the setting, while "yes" or a missing autoscale turns
				// auto-scaling off whenever the input object is non-empty.
				boolean isAutoScaleEnabled = autoscale != null && Boolean.parseBoolean(autoscale.toString());
				boolean isRUMInjectionEnabled = autorum != null && Boolean.parseBoolean(autorum.toString());
				
				JSONObject newConfig = new JSONObject();
				newConfig.put("autoScale", isAutoScaleEnabled);
				newConfig.put("rumInjectionAllowed",isRUMInjectionEnabled);
				InsightUtilApi.updateAppConfig(appId,newConfig);

					// An audit entry is written only when a previous configuration exists and the
					// value actually changed. For example, an old autoscale of true with an input
					// of false records the disabled message.
					if (appconfig != null && appconfig.isAutoScaleEnabled() != isAutoScaleEnabled) { // NO I18N
						auditUtil.addChangestoAudit(270, appId, isAutoScaleEnabled ? "apminsight.autoscaling.audit.enabled" : "apminsight.autoscaling.audit.disabled", new String[] { appName }, System.currentTimeMillis());
					}
					if (appconfig != null && appconfig.isRumInjectionEnabled() != isRUMInjectionEnabled) { // NO I18N
						auditUtil.addChangestoAudit(270, appId, isRUMInjectionEnabled ? "apminsight.ruminjection.allowed.audit.enabled" : "apminsight.ruminjection.allowed.audit.disabled", new String[] { appName }, System.currentTimeMillis());
					}
			}
		} catch (Exception e) {
			AMLog.debug("[APMInsightAPI] : [associateConfigWithApp] Exception in associating APM Agent configuration profile and Instrumenting packages with application."+"Error Message "+e);
			throw e;
		}
		return new JSONObject();
	}
	
}
