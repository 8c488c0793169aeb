package com.adventnet.nms.applnfw.datacollection.server.model;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Properties;

/**
 * Data that a collector (ApplnDataCollectionInf) collected for one component of a monitored
 * resource at one time. Each kind of application data extends it with its own values and key;
 * this base keeps the resource name, the component name and the collection time, keyed by all
 * three.
 */
public class ApplnData implements DBInterface, Serializable, Cloneable
{
	private String resourceName = null;
	private String componentName = null;
	private long collectionTime = 0;

	public ApplnData()
	{
	}

	public String getResourceName(){ return resourceName; }
	public void setResourceName(String s){ resourceName = s; }

	public String getComponentName(){ return componentName; }
	public void setComponentName(String s){ componentName = s; }

	/** When the data was collected, in milliseconds since 1970. */
	public long getCollectionTime(){ return collectionTime; }
	public void setCollectionTime(long l){ collectionTime = l; }

	public String getKey()
	{
		// The key includes the time, so each collection of a component is its own row. For
		// example, "web1\tCPU\t1700000000000".
		return getResourceName() + "\t" + getComponentName() + "\t" + getCollectionTime();
	}

	public String getKeyName()
	{
		return "resourceName\tcomponentName\tcollectionTime"; // NO I18N
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		if(resourceName != null)
			p.put("resourceName", resourceName);
		if(componentName != null)
			p.put("componentName", componentName);
		// The time is always written, as "0" when it was never set.
		p.put("collectionTime", String.valueOf(collectionTime));
		return p;
	}

	/** Takes this class's fields out of the properties (the keys are removed). */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		String s;
		// The keys are removed from the caller's Properties, so the keys left afterwards are the
		// ones this class did not consume.
		if((s = (String)p.remove("resourceName")) != null)
			resourceName = s;
		if((s = (String)p.remove("componentName")) != null)
			componentName = s;
		if((s = (String)p.remove("collectionTime")) != null)
		{
			try
			{
				collectionTime = Long.parseLong(s.trim());
			}
			catch(NumberFormatException nfe)
			{
				// A time that does not parse keeps the current one.
			}
		}
	}

	public Object clone()
	{
		try
		{
			// This is a shallow copy, and subclass fields that reference objects are shared with
			// the original.
			return super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			return null;
		}
	}
}
