package com.adventnet.nms.applnfw.datacollection.server.model;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * What the framework knows to collect data for one component of one monitored resource: the
 * resource (name, type, target address and port), the collector class and its XML files, the
 * poll interval, and whether collection is active and its data stored. It is kept in the
 * CollectData table, keyed by resource name and component name; getProperties/setProperties use
 * the field names as keys. Keys that are no field are user properties.
 */
public class CollectData implements DBInterface, Serializable, Cloneable
{
	private String resourceName = null;
	private String componentName = null;
	private String displayName = null;
	private String targetAddress = null;
	private String resourceType = null;
	private String configClass = null;
	private String dcClass = null;
	private String dcXmlName = null;
	private String dcDtdName = null;
	private boolean active = true;
	private boolean storeData = true;
	/**
	 * Defaults: a new entry is polled every 300 seconds, and it is active and stored unless the
	 * properties say otherwise.
	 */
	private int pollInterval = 300;
	private int applnDiscPort = -1;
	private String webNMS = null;
	private Properties userProperties = null;

	public CollectData()
	{
	}

	public String getResourceName(){ return resourceName; }
	public void setResourceName(String s){ resourceName = s; }

	public String getComponentName(){ return componentName; }
	public void setComponentName(String s){ componentName = s; }

	public String getDisplayName(){ return displayName; }
	public void setDisplayName(String s){ displayName = s; }

	public String getTargetAddress(){ return targetAddress; }
	public void setTargetAddress(String s){ targetAddress = s; }

	public String getResourceType(){ return resourceType; }
	public void setResourceType(String s){ resourceType = s; }

	public String getConfigClass(){ return configClass; }
	public void setConfigClass(String s){ configClass = s; }

	/** The ApplnDataCollectionInf class that collects the data. */
	public String getDcClass(){ return dcClass; }
	public void setDcClass(String s){ dcClass = s; }

	/** The XML file the collector is initialized with. */
	public String getDcXmlName(){ return dcXmlName; }
	public void setDcXmlName(String s){ dcXmlName = s; }

	public String getDcDtdName(){ return dcDtdName; }
	public void setDcDtdName(String s){ dcDtdName = s; }

	public boolean getActive(){ return active; }
	public void setActive(boolean b){ active = b; }

	/** Whether the collected data is stored (and old data purged from the history tables). */
	public boolean getStoreData(){ return storeData; }
	public void setStoreData(boolean b){ storeData = b; }

	/** Seconds between two collections. */
	public int getPollInterval(){ return pollInterval; }
	public void setPollInterval(int i){ pollInterval = i; }

	/** The port the application was discovered on. */
	public int getApplnDiscPort(){ return applnDiscPort; }
	public void setApplnDiscPort(int i){ applnDiscPort = i; }

	public String getWebNMS(){ return webNMS; }
	public void setWebNMS(String s){ webNMS = s; }

	public String getKey()
	{
		// An unset name appears as "null", for example "web1\tnull".
		return resourceName + "\t" + componentName;
	}

	public String getKeyName()
	{
		return "resourceName\tcomponentName"; // NO I18N
	}

	public void setUserProperty(String name, String value)
	{
		if(name == null)
			return;
		if(userProperties == null)
			userProperties = new Properties();
		userProperties.put(name, value == null ? "" : value);
	}

	public String getUserProperty(String name)
	{
		if(userProperties == null || name == null)
			return null;
		return userProperties.getProperty(name);
	}

	/** The user properties, or null if there are none. */
	public Properties getUserProperties()
	{
		return userProperties;
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		// User properties are added first, so a field with the same name overrides them.
		if(userProperties != null)
			p.putAll(userProperties);
		put(p, "resourceName", resourceName);
		put(p, "componentName", componentName);
		put(p, "displayName", displayName);
		put(p, "targetAddress", targetAddress);
		put(p, "resourceType", resourceType);
		put(p, "configClass", configClass);
		put(p, "dcClass", dcClass);
		put(p, "dcXmlName", dcXmlName);
		put(p, "dcDtdName", dcDtdName);
		// These primitives are always written, while null string fields are left out.
		p.put("active", String.valueOf(active));
		p.put("storeData", String.valueOf(storeData));
		p.put("pollInterval", String.valueOf(pollInterval));
		p.put("applnDiscPort", String.valueOf(applnDiscPort));
		put(p, "webNMS", webNMS);
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		// Properties takes no null values: an unset field is left out.
		if(value != null)
			p.put(key, value);
	}

	/** Sets the fields named in p (the keys are read, not removed); other keys become user properties. */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// propertyNames also walks the defaults of p, so inherited keys are applied too.
		for(Enumeration en = p.propertyNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			String val = p.getProperty(key);
			// Only keys that are no field become user properties. A user property cannot overwrite
			// a field.
			if(!setField(key, val))
				setUserProperty(key, val);
		}
	}

	private boolean setField(String key, String val)
	{
		try
		{
			if(key.equals("resourceName")) resourceName = val;
			else if(key.equals("componentName")) componentName = val;
			else if(key.equals("displayName")) displayName = val;
			else if(key.equals("targetAddress")) targetAddress = val;
			else if(key.equals("resourceType")) resourceType = val;
			else if(key.equals("configClass")) configClass = val;
			else if(key.equals("dcClass")) dcClass = val;
			else if(key.equals("dcXmlName")) dcXmlName = val;
			else if(key.equals("dcDtdName")) dcDtdName = val;
			else if(key.equals("active")) active = Boolean.valueOf(val).booleanValue();
			else if(key.equals("storeData")) storeData = Boolean.valueOf(val).booleanValue();
			else if(key.equals("pollInterval")) pollInterval = Integer.parseInt(val.trim());
			else if(key.equals("applnDiscPort")) applnDiscPort = Integer.parseInt(val.trim());
			else if(key.equals("webNMS")) webNMS = val;
			else return false;
		}
		catch(NumberFormatException nfe)
		{
			// A field that does not parse keeps its value.
		}
		return true;
	}

	public Object clone()
	{
		try
		{
			CollectData c = (CollectData)super.clone();
			if(userProperties != null)
				c.userProperties = (Properties)userProperties.clone();
			return c;
		}
		catch(CloneNotSupportedException cnse)
		{
			return null;
		}
	}

	public String toString()
	{
		return getKey();
	}
}
