package com.adventnet.nms.tl1.config;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A target id (TID) behind a gateway network element, as name/value properties: its name (tid),
 * the tl1seed.file group whose properties it takes (deviceGroupName) and its own properties.
 */
public class TIDConfig implements Serializable
{
	private Properties properties = new Properties();

	public void setProperties(Properties p)
	{
		// Merges: names absent from p keep their values.
		properties.putAll(p);
	}

	public Hashtable getProperties()
	{
		// A copy: changing it doesn't change the configuration.
		return new Hashtable(properties);
	}

	public String getTIDName()
	{
		return properties.getProperty("tid");
	}

	public String getGroupName()
	{
		return properties.getProperty("deviceGroupName");
	}
}
