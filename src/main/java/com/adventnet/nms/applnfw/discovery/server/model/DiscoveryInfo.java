package com.adventnet.nms.applnfw.discovery.server.model;

import java.io.Serializable;
import java.util.Properties;

/**
 * A discovery target: the address and port to look for an application at and the resource type
 * looked for. A ResourceTypeIfc that finds the application adds what it learns as user
 * properties.
 */
public class DiscoveryInfo implements Serializable
{
	private String targetAddress = null;
	private int portNo = -1;
	private String resourceType = null;
	/**
	 * This is never null, so the user properties can always be read and added to.
	 */
	private Properties userProperties = new Properties();

	public DiscoveryInfo()
	{
	}

	public String getTargetAddress(){ return targetAddress; }
	public void setTargetAddress(String s){ targetAddress = s; }

	public int getPortNo(){ return portNo; }
	public void setPortNo(int i){ portNo = i; }

	public String getResourceType(){ return resourceType; }
	public void setResourceType(String s){ resourceType = s; }

	public void setUserProperty(String name, String value)
	{
		if(name != null)
			userProperties.put(name, value == null ? "" : value);
	}

	public String getUserProperty(String name)
	{
		return name == null ? null : userProperties.getProperty(name);
	}

	public Properties getUserProperties()
	{
		return userProperties;
	}

	/** The target, port and resource type under their names, plus the user properties. */
	public Properties getProperties()
	{
		Properties p = new Properties();
		// The user properties go first, so the named fields override same-named user properties.
		p.putAll(userProperties);
		if(targetAddress != null)
			p.put("targetAddress", targetAddress);
		// The port is always present, as "-1" when it was never set.
		p.put("portNo", String.valueOf(portNo));
		if(resourceType != null)
			p.put("resourceType", resourceType);
		return p;
	}
}
