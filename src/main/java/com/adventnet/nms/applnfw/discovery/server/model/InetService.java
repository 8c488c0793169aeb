package com.adventnet.nms.applnfw.discovery.server.model;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A monitored application service in the topology: a ManagedObject (its name is the resource
 * name, its type the resource type) with the address and port it runs at. The target name
 * (ManagedObject.targetName) is the host's name. It is kept in the InetService table.
 */
public class InetService extends ManagedObject
{
	/**
	 * Null until set; getProperties then leaves the key out.
	 */
	private String targetAddress = null;
	/**
	 * -1 means no port is set.
	 */
	private int portNo = -1;
	/** The name of the topology interface the service runs on. */
	private String interfaceName = null;
	/** The version of the application's protocol (e.g. the server version found). */
	private String protocolVersion = null;

	public InetService()
	{
		super();
		setClassname("InetService");
	}

	public String getTargetAddress(){ return targetAddress; }
	public void setTargetAddress(String s){ targetAddress = s; }

	public String getInterfaceName(){ return interfaceName; }
	public void setInterfaceName(String s){ interfaceName = s; }

	public String getProtocolVersion(){ return protocolVersion; }
	public void setProtocolVersion(String s){ protocolVersion = s; }

	public int getPortNo(){ return portNo; }
	public void setPortNo(int i){ portNo = i; }

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if(targetAddress != null)
			p.put("targetAddress", targetAddress);
		// Always written, even when unset, so an unset port is stored as "-1".
		p.put("portNo", String.valueOf(portNo));
		if(interfaceName != null)
			p.put("interfaceName", interfaceName);
		if(protocolVersion != null)
			p.put("protocolVersion", protocolVersion);
		// Written under the same key that setProperties takes out below, so the target name
		// round-trips.
		if(getTargetName() != null)
			p.put("targetName", getTargetName());
		return p;
	}

	/** Takes this class's fields (and the target name it keeps) out of the properties and hands the rest to ManagedObject. */
	public void setProperties(Properties p)
	{
		if(p != null)
		{
			String s;
			// Each key is removed so ManagedObject.setProperties never sees it; a missing key
			// leaves the field as it is.
			if((s = (String)p.remove("targetAddress")) != null)
				targetAddress = s;
			if((s = (String)p.remove("interfaceName")) != null)
				interfaceName = s;
			if((s = (String)p.remove("protocolVersion")) != null)
				protocolVersion = s;
			if((s = (String)p.remove("targetName")) != null)
				setTargetName(s);
			if((s = (String)p.remove("portNo")) != null)
			{
				try
				{
					// Trimmed first, so " 8080 " gives 8080.
					portNo = Integer.parseInt(s.trim());
				}
				catch(NumberFormatException nfe)
				{
					// A port that does not parse keeps the current one.
				}
			}
		}
		// Reached even when p is null, and then with only the keys left after the removals.
		super.setProperties(p);
	}
}
