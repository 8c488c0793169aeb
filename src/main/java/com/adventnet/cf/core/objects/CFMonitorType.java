/*
 * Wraps a monitor-type definition JSON. The constructor pulls out the type name, auth types,
 * associated resources and properties. It also copies every top-level entry whose key is in
 * ACTION_TYPES into actionMap, then builds configDataDefinition from get_status_data's response
 * keys. The discovery lookups walk DISCOVERY_ACTION's flow_order and resolve each step name to a
 * top-level step object. They act only on steps whose step_type is PARSING and parsing_type is
 * DISCOVERY and that list enabled_resources. Methods that read monitorTypeJSON directly need a
 * non-null definition.
 */
package com.adventnet.cf.core.objects;

import com.adventnet.cf.core.action.util.CFConstants;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CFMonitorType 
{
	private JSONObject monitorTypeJSON;
	private String monitorType;
	private JSONArray supportedAuthTypes = new JSONArray();
	private JSONObject actionMap = new JSONObject();
	private JSONObject associatedResourceTypes = new JSONObject();
	private JSONObject monitorProperties = new JSONObject();
	private JSONObject configDataNodes = new JSONObject();
	/**
	 * Maps node name to a map of key name to key config, sorted by key.
	 */
	TreeMap<String, TreeMap<String, JSONObject>> configDataDefinition = new TreeMap();
	/**
	 * Becomes true once any parsed node yields at least one key.
	 */
	private boolean hasConfigurationData = false;
	
	public CFMonitorType(JSONObject monitorTypeJSON)
	{
		this.monitorTypeJSON = monitorTypeJSON;
		this.initializeValues();
	}
	
	private void initializeValues()
	{
		if(Objects.nonNull(this.monitorTypeJSON))
		{
			this.monitorType = this.monitorTypeJSON.optString("MONITOR_TYPE", "");
			this.supportedAuthTypes = this.monitorTypeJSON.optJSONArray("AUTH_TYPES", new JSONArray());
			this.associatedResourceTypes = this.monitorTypeJSON.optJSONObject("ASSOCIATED_RESOURCES", new JSONObject());
			this.monitorProperties = this.monitorTypeJSON.optJSONObject("JSON_PROPERTIES", new JSONObject());
			
			for(String key : this.monitorTypeJSON.keySet())
			{
				if(CFConstants.ACTION_TYPES.contains(key))
				{
					// A value here that is not an object is stored as an empty object.
					this.actionMap.put(key, this.monitorTypeJSON.optJSONObject(key, new JSONObject()));
				}
			}
			this.parseConfigDataDefinition();
		}
	}
	
	public String getMonitorType()
	{
		return this.monitorType;
	}
	
	public JSONArray getSupportedAuthTypes()
	{
		return this.supportedAuthTypes;
	}
	
	public JSONObject getMonitorTypeJSON()
	{
		return this.monitorTypeJSON;
	}
	
	public JSONObject getAssociatedResourceTypes()
	{
		return this.associatedResourceTypes;
	}
	
    /**
     * An unknown action gives an empty object, so getActionOrder then returns an empty array.
     */
    public JSONObject getActionDefinition(String key)
	{
		return this.actionMap.optJSONObject(key, new JSONObject());
	}
    
	public JSONArray getActionOrder(String type)
	{
		JSONObject taskDefn = this.getActionDefinition(type);
		JSONArray order = taskDefn.optJSONArray("flow_order",new JSONArray());
		return order;
	}
	
	/**
	 * Collects the union of enabled resource names over all matching steps, so steps enabling {x,
	 * y} and {y, z} give {x, y, z}. flow_order is required once DISCOVERY_ACTION exists, and each
	 * matching step needs step_type and parsing_type or get throws. Step names that are not
	 * top-level keys are skipped.
	 */
	public Set<String> getEnabledResourceTypes() {
		
		Set<String> list = new HashSet();
		
		if(this.monitorTypeJSON.has("DISCOVERY_ACTION"))	
		{
			JSONObject discoveryAction = this.monitorTypeJSON.getJSONObject("DISCOVERY_ACTION");
			JSONArray floworder = discoveryAction.getJSONArray("flow_order");
			
			for(int i=0;i<floworder.length();i++)
			{
				String step = floworder.getString(i);
				if(this.monitorTypeJSON.has(step) && this.monitorTypeJSON.getJSONObject(step)!=null)
				{
					JSONObject stepJSON = this.monitorTypeJSON.getJSONObject(step);
					if(stepJSON.get("step_type").equals("PARSING") && stepJSON.get("parsing_type").equals("DISCOVERY") && stepJSON.has("enabled_resources"))
					{
						list.addAll(stepJSON.getJSONObject("enabled_resources").keySet() );
					}
				}
			}
		}
		
		return list;
	}
	
	
	public JSONObject getCloudSettings() {
		
		return this.monitorTypeJSON.optJSONObject("CLOUD_SETTINGS",new JSONObject());
	}
	
	public JSONArray getGroupingFilters() {
		
		// Returns an empty array when CLOUD_SETTINGS or grouping_filters is absent.
		return (this.monitorTypeJSON.has("CLOUD_SETTINGS") && this.monitorTypeJSON.getJSONObject("CLOUD_SETTINGS").has("grouping_filters"))?this.monitorTypeJSON.getJSONObject("CLOUD_SETTINGS").getJSONArray("grouping_filters"):new JSONArray();
	}
	
	public String getErrorResponseKey() {
		JSONObject cloudSettings = this.getCloudSettings();
		return cloudSettings.optString("error_response_key","");
	}
	
	public JSONObject getMonitorProperties()
	{
		return this.monitorProperties;
	}
	
	public String getFromJsonProperties(String outerKey,String innerKey)
	{
		// Returns null when the outer or inner key is missing; getString throws if the inner value
		// is not a string.
		if(this.monitorProperties!=null && !this.monitorProperties.isEmpty() && this.monitorProperties.has(outerKey) && this.monitorProperties.getJSONObject(outerKey).has(innerKey))
		{
			return this.monitorProperties.getJSONObject(outerKey).getString(innerKey);
		}
		return null;
	}
	
	/**
	 * Falls back to a fixed default profile when TOKEN_PROFILE is absent.
	 */
	public String getTokenProfile() {
		return this.monitorTypeJSON.optString("TOKEN_PROFILE","databricks_oidc");
	}
	
	public boolean isConfigOnlyParent() {
		return this.monitorTypeJSON.optBoolean("CONFIG_ONLY_PARENT", false);
	}
	
	public JSONArray getUserConfigKeys() {
		JSONObject cloudSettings = this.getCloudSettings();
		if(cloudSettings.has("user_config_keys"))
		{
			return cloudSettings.getJSONArray("user_config_keys");
		}
		else
		{
			// Each call builds a new default array, domain then WORKSPACE_URI, so changing it does
			// not affect later calls.
			JSONArray defaults=new JSONArray();
			defaults.put("domain");
			defaults.put("WORKSPACE_URI");
			return defaults;
		}
	}
	
	public JSONArray getBootstrapPersistKeys() {
		JSONObject cloudSettings = this.getCloudSettings();
		return cloudSettings.optJSONArray("bootstrap_persist_keys", new JSONArray());
	}
	/**
	 * Returns the config from the first step, in flow order, that enables the type, or null when
	 * no step does.
	 */
	public JSONObject getDiscoveryEnabledResourceType(String resourcetype)
	{
		if(this.monitorTypeJSON.has("DISCOVERY_ACTION"))	
		{
			JSONObject discoveryAction = this.monitorTypeJSON.getJSONObject("DISCOVERY_ACTION");
			JSONArray floworder = discoveryAction.getJSONArray("flow_order");
			for(int i=0;i<floworder.length();i++)
			{
				String step = floworder.getString(i);
				if(this.monitorTypeJSON.has(step) && this.monitorTypeJSON.getJSONObject(step)!=null)
				{
					JSONObject stepJSON = this.monitorTypeJSON.getJSONObject(step);
					if(stepJSON.get("step_type").equals("PARSING") && stepJSON.get("parsing_type").equals("DISCOVERY") && stepJSON.has("enabled_resources") && stepJSON.getJSONObject("enabled_resources").has(resourcetype))
					{
						return stepJSON.getJSONObject("enabled_resources").getJSONObject(resourcetype);
					}
				}
			}
		}
		return null;
	}
	/**
	 * Stops at the first step that enables the type and returns its PRE_RESOURCE_CREATION or null,
	 * without checking later steps.
	 */
	public JSONObject getDiscoveryPreCreationEnabledResourceType(String resourcetype) 
	{
		if(this.monitorTypeJSON.has("DISCOVERY_ACTION"))	
		{
			JSONObject discoveryAction = this.monitorTypeJSON.getJSONObject("DISCOVERY_ACTION");
			JSONArray floworder = discoveryAction.getJSONArray("flow_order");
			for(int i=0;i<floworder.length();i++)
			{
				String step = floworder.getString(i);
				if(this.monitorTypeJSON.has(step) && this.monitorTypeJSON.getJSONObject(step)!=null)
				{
					JSONObject stepJSON = this.monitorTypeJSON.getJSONObject(step);
					if(stepJSON.get("step_type").equals("PARSING") && stepJSON.get("parsing_type").equals("DISCOVERY") && stepJSON.has("enabled_resources") && stepJSON.getJSONObject("enabled_resources").has(resourcetype))
					{
						JSONObject enabledResourceType = stepJSON.getJSONObject("enabled_resources").getJSONObject(resourcetype);
						if(enabledResourceType.has("PRE_RESOURCE_CREATION")) 
						{
							return enabledResourceType.getJSONObject("PRE_RESOURCE_CREATION");
						}
						else 
						{
							return null;
						}
					}
				}
			}
		}
		return null;
	}
	
	public TreeMap<String, TreeMap<String, JSONObject>> getConfigDataDefinition()
	{
		return this.configDataDefinition;
	}
	/**
	 * Only get_status_data is read, and it needs response_data with a keys array whose entries map
	 * names to objects. For example, keys [{"s":{}}, {"c":{"key":"k"}}] gives {c→{"key":"k"},
	 * s→{"key":"s"}}. A later entry with the same name replaces an earlier one.
	 */
	private void parseConfigDataDefinition()
	{
		String[] nodes = {"get_status_data"};
		
		for(String node : nodes)
		{
			boolean flag = this.monitorTypeJSON.has(node) && this.monitorTypeJSON.getJSONObject(node).has("response_data");
			if(flag)
			{
				this.configDataDefinition.put(node, new TreeMap());
				JSONArray array = this.monitorTypeJSON.getJSONObject(node).getJSONObject("response_data").getJSONArray("keys");
				TreeMap<String, JSONObject> map = new TreeMap();
				
				for(int i=0;i<array.length();i++)
				{
					JSONObject keyDefn = array.getJSONObject(i);
					Set<String> keys = keyDefn.keySet();
					for(String key : keys)
					{
						JSONObject config = keyDefn.getJSONObject(key);
						// Each config gets its own name as "key" unless it already has one. The
						// object is changed in place inside monitorTypeJSON.
						config.put("key", config.optString("key",key));
						map.put(key, config);
					}
				}
				this.configDataDefinition.put(node, map);
				
				if(!this.hasConfigurationData)
				{
					if(!map.isEmpty())
					{
						this.hasConfigurationData = true;
					}
				}
			}
		}
	}
	
}
