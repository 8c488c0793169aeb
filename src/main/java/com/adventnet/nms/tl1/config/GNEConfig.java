package com.adventnet.nms.tl1.config;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A gateway network element (GNE) to configure, as name/value properties: its address
 * (ipaddress), netmask (netmask) and TL1 port (tl1port), with the target ids behind it
 * (name to TIDConfig).
 */
public class GNEConfig implements Serializable
{
	private Properties properties = new Properties();
	private Hashtable tidConfigs = new Hashtable();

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

	public String getIpAddress()
	{
		return properties.getProperty("ipaddress");
	}

	public String getNetmask()
	{
		return properties.getProperty("netmask");
	}

	/**
	 * The TL1 port, or -1 when none is set or it isn't a number.
	 */
	public int getTL1Port()
	{
		try
		{
			// Example: " 1234 " gives 1234; "abc" or no tl1port gives -1.
			return Integer.parseInt(properties.getProperty("tl1port", "-1").trim());
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	public Hashtable getTIDConfig()
	{
		// The table itself, not a copy: TIDs put in it belong to this gateway.
		return tidConfigs;
	}
}
