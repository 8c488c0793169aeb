/*
 * Builds a monitor's working context from an input JSON. init reads the ids, then loads the config
 * row, auth data and advanced settings in that order, then merges input_params and custom_params.
 * loadAuthData needs the cfConfigRow and cfMonitorType that loadConfigData sets, so that order
 * matters. inputJson collects keys from config, user config, auth data and input params, and later
 * sources overwrite earlier ones on shared keys. With monitorid 0 or no monitortype, nothing is
 * loaded and the object keeps its empty JSON objects and null references.
 */
package com.adventnet.cf.core.objects;

import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.core.action.util.CFSettings;
import com.adventnet.cf.core.action.util.CFUtil;
import com.adventnet.cf.core.auth.CFAuthType;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CFMonitorObject 
{

	public CFAuthType cfAuthType;
	public CFMonitorType cfMonitorType;
	public CFSettings cfSettings;
	
	public JSONObject authdata;
	public JSONObject cfConfigRow;
	public JSONObject configdata;
	public JSONObject userconfigdata;
	public JSONObject inputJson;
	public HashMap<String,Object> customParams;
	
	public boolean printlogs=false;
	
	public Long monitorid,parentid;
	
	public String monitortype;

	Long ct;
	
	Set<Integer> monitoredServices;
	
	/**
	 * Null or empty input skips init, so monitorid, monitortype and ct stay null.
	 */
	public CFMonitorObject(JSONObject obj)
	{
		this.authdata=new JSONObject();
		this.configdata=new JSONObject();
		this.userconfigdata =  new JSONObject();
		this.inputJson = new JSONObject();
		this.customParams = new HashMap();
		this.monitoredServices = new HashSet();
		
		if(obj!=null && !obj.isEmpty())
		{
			init(obj);
		}
		else
		{
			CFUtil.printLogs("Exception in CFDiscovery : Input JSON is null");
		}
		
	}
	
	public void init(JSONObject obj)
	{
		monitorid = obj.optLong("monitorid", 0l);
		monitortype = (String) getFromObject( obj, "monitortype", null);
		parentid=obj.optLong("parentid", 0l);
		
		// printlogs is only set in the else branch, so this call gets its default false.
		if(monitorid.longValue()==0 || monitortype==null)
		{
			CFUtil.printLogs(this.printlogs, "Exception in CFDiscovery : Empty Id : "+this.monitorid+": "+this.monitortype);
		}
		else
		{
			this.printlogs= CFUtil.isPrintLogsEnabled(monitorid);

			// Without ct the collection time is the current time.
			this.ct=(Long) obj.optLong("ct", System.currentTimeMillis());

			this.loadConfigData(obj);

			this.loadAuthData();

			this.loadAdvanceConfigurationSettings(obj);

			if(obj.has("input_params"))
			{
				this.setInputJson(obj.getJSONObject("input_params"));
			}
			
			if(obj.has("custom_params"))
			{
				this.setCustomParams(obj.getJSONObject("custom_params"));
			}
		}
		
	}

	private Object getFromObject(JSONObject obj, String key, Object def)
	{
		return (obj.has(key)?obj.get(key):def);
	}
	
	public void loadConfigData(JSONObject obj)
	{
		// loadAuthData later reads getMonitorType from this entry.
		this.cfMonitorType = CFConstants.RESOURCE_TYPE_MAP.get(this.monitortype);
		if(obj.has("configdata"))
		{

			this.cfConfigRow=obj.getJSONObject("configdata");

		}
		else
		{

			this.cfConfigRow=AbstractUtilService.db().fetchCloudConfigRow(monitorid);

		}
		
		// The value is turned into text and parsed again, so it works whether the row holds an
		// array or its JSON text. The key is required, because get throws when it is absent.
		JSONArray jarr = new JSONArray(""+cfConfigRow.get("MONITORED_SERVICES"));
		
		// Duplicate ids collapse, so "[1,3,3]" gives {1,3}.
		this.monitoredServices = IntStream.range(0,jarr.length()).map(jarr::getInt).boxed().collect(Collectors.toSet());

		this.loadConfigRowData();

	}
	
	
	public void loadConfigRowData()
	{
		if(this.cfConfigRow!=null && this.cfConfigRow.has("CONFIG"))
		{
			// CONFIG may be a JSON object or its text form.
			this.configdata = (this.cfConfigRow.get("CONFIG") instanceof JSONObject) ? this.cfConfigRow.getJSONObject("CONFIG") : new JSONObject(""+this.cfConfigRow.get("CONFIG"));
			this.setInputJson(this.configdata);
		}
		
		// A JSON null for USER_CONFIG_DATA is skipped, so userconfigdata stays the empty object
		// from the constructor.
		if(this.cfConfigRow!=null && this.cfConfigRow.has("USER_CONFIG_DATA") && !this.cfConfigRow.isNull("USER_CONFIG_DATA")){
			this.userconfigdata = (this.cfConfigRow.get("USER_CONFIG_DATA") instanceof JSONObject) ? this.cfConfigRow.getJSONObject("USER_CONFIG_DATA") : new JSONObject(""+this.cfConfigRow.get("USER_CONFIG_DATA"));
			this.setInputJson(this.userconfigdata);
		}

		if(this.cfConfigRow.has("MONITOR_ID")){
			// This is written after CONFIG and USER_CONFIG_DATA are merged, so it overrides any
			// key of the same name in them.
			this.inputJson.put("PARENT_MONITOR_ID",this.cfConfigRow.getLong("MONITOR_ID") );
			
		}
	}
	
	
	
	public void loadAuthData()
	{
		// getInt and getJSONObject throw when AUTH_TYPE or AUTH_DATA is missing from the row.
		Integer authType=this.cfConfigRow.getInt("AUTH_TYPE");
		authdata= this.cfConfigRow.getJSONObject("AUTH_DATA");
		if(!this.cfConfigRow.has("decrypted") || (this.cfConfigRow.has("decrypted") && this.cfConfigRow.getString("decrypted").equals("false")) || authdata != null)
		{
			// A child monitor (parentid > 0) reads auth data stored under its parent's id;
			// otherwise its own monitorid is used.
			if(this.parentid > 0)
			{
				authdata= AbstractUtilService.db().getDecryptedAuthData(this.parentid);
			}
			else
			{
				authdata= AbstractUtilService.db().getDecryptedAuthData(this.monitorid);
			}
		}
		
		// These two keys are added before userconfigdata becomes the CFAuthType input params, so
		// token generation can read them. Its CUSTOM_URI or WORKSPACE_URI also feeds the
		// app-secret kind.
		this.userconfigdata.put("PARENT_MONITOR_ID",this.cfConfigRow.getLong("MONITOR_ID"));
		this.userconfigdata.put("type", this.getCFMonitorType().getMonitorType());
		this.cfAuthType =new CFAuthType(authType, authdata,this.userconfigdata);		
		// This is merged after CFAuthType is built, so an access_token that CFAuthType put into
		// authdata reaches inputJson. Auth keys also override config keys of the same name.
		this.setInputJson(authdata);

	}

	
	public void loadAdvanceConfigurationSettings(JSONObject obj)
	{
		if(obj.has("cfSettings"))
		{

			JSONObject adsettings=obj.getJSONObject("cfSettings");
			// The entry holds CFSettings' properties by name; one left out keeps its default.
			this.cfSettings=new CFSettings();
			// Absent settingsId and resourceRemovalTime are passed as null. Absent booleans are
			// passed as false, and an absent applyTagsToChild as null.
			this.cfSettings.setSettingsId(adsettings.has("settingsId") ? adsettings.getLong("settingsId") : null);
			this.cfSettings.setStopDiscovery(adsettings.optBoolean("stopDiscovery"));
			this.cfSettings.setApplyTagsToChild(adsettings.optJSONArray("applyTagsToChild"));
			this.cfSettings.setMuteTerminationAlerts(adsettings.optBoolean("muteTerminationAlerts"));
			this.cfSettings.setRemoveTerminatedResources(adsettings.optBoolean("removeTerminatedResources"));
			this.cfSettings.setResourceRemovalTime(adsettings.has("resourceRemovalTime") ? adsettings.getInt("resourceRemovalTime") : null);
			this.cfSettings.setAutoGroupCreationAllowed(adsettings.optBoolean("autoGroupCreationAllowed"));
		}
		else
		{

			this.cfSettings=AbstractUtilService.db().fetchAdvancedConfigSettings(monitorid,monitortype);
		}
	}
	
	
	public Long getMonitorid() {
		return monitorid;
	}
	

	public String getMonitorType() {
		return monitortype;
	}

	
	public CFAuthType getCFAuthType() {
		return cfAuthType;
	}

	
	public CFMonitorType getCFMonitorType() {
		return cfMonitorType;
	}
	
	
	public Set<Integer> getMonitoredServices(){
		return monitoredServices;
	}	
	
	public JSONObject getAuthData() {
		return authdata;
	}
	
	public JSONObject getUserConfigData() {
		return userconfigdata;
	}
	
	public JSONObject getConfigData() {
		return configdata;
	}
	
	public JSONObject getCfConfigRow() {
		return cfConfigRow;
	}

	
	public CFSettings getCFSettings() {
		return cfSettings;
	}
	
	
	public long getCollectionTime() {
		return ct;
	}
	
	public boolean isPrintlogs() {
		return printlogs;
	}
	
	
	/**
	 * Merges the keys into the existing object, overwriting on a clash; a null argument adds
	 * nothing.
	 */
	public void setInputJson(JSONObject inputJson) 
	{
		if(this.inputJson == null) 
		{
			this.inputJson = new JSONObject();
		}
		if(inputJson != null) 
		{
			for(String key: inputJson.keySet()) 
			{
				this.inputJson.put(key, inputJson.get(key));
			}
		}
	}
	
	public JSONObject getInputJson() {
		return inputJson;
	}
	
	public HashMap<String, Object> getCustomParams() {
		return customParams;
	}
	
	/**
	 * Merges into the existing map; the argument must be non-null.
	 */
	public void setCustomParams(JSONObject customParams) {
		for(String key:customParams.keySet()) 
		{
			this.customParams.put(key, customParams.get(key));
		}
	}
}
