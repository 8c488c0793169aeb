package com.adventnet.nms.tl1.config;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A TL1 node (or a group of TL1 nodes) to configure, as name/value properties: the tl1seed.file
 * group it belongs to (deviceGroupName), its address (ipaddress) and netmask (netmask), and the
 * device properties to set.
 */
public class TL1Config implements Serializable
{
	private Properties properties = new Properties();

	/**
	 * Adds the given properties to the configuration (replacing those of the same name).
	 */
	public void setProperties(Properties p)
	{
		properties.putAll(p);
	}

	public Hashtable getProperties()
	{
		// A copy: changing it doesn't change the configuration; setProperties does.
		return new Hashtable(properties);
	}

	public String getGroupName()
	{
		// Null when no deviceGroupName was set; likewise for the address and netmask.
		return properties.getProperty("deviceGroupName");
	}

	public String getIpAddress()
	{
		return properties.getProperty("ipaddress");
	}

	public String getNetmask()
	{
		return properties.getProperty("netmask");
	}
}
