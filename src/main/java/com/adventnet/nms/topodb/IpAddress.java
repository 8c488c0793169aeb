package com.adventnet.nms.topodb;

import java.util.Properties;

/**
 * An IP interface in the topology: a TopoObject that belongs to a node (parentNode, the node's
 * name) and lies in a network (parentNet, the network's name). The two are kept in the IpAddress
 * table.
 */
public class IpAddress extends TopoObject
{
	private String parentNode = null;
	private String parentNet = null;

	public IpAddress()
	{
		super();
	}

	public String getParentNode(){ return parentNode; }
	public void setParentNode(String s){ parentNode = s; }

	public String getParentNet(){ return parentNet; }
	public void setParentNet(String s){ parentNet = s; }

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		// Null fields are left out of the Properties.
		if(parentNode != null)
			p.put("parentNode", parentNode);
		if(parentNet != null)
			p.put("parentNet", parentNet);
		return p;
	}

	public void setProperties(Properties p)
	{
		if(p != null)
		{
			String s;
			// The keys are removed from p before the superclass sees it, which changes the
			// caller's Properties. Absent keys keep the current values.
			if((s = (String)p.remove("parentNode")) != null)
				parentNode = s;
			if((s = (String)p.remove("parentNet")) != null)
				parentNet = s;
		}
		// The superclass is called even for a null p.
		super.setProperties(p);
	}
}
