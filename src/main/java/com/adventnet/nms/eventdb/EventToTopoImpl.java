package com.adventnet.nms.eventdb;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Properties;
import java.util.Vector;

/**
 * Default EventToTopoIfc over the TopoAPI of this server: the managed objects of groups and
 * properties, and the trap definitions' managed-object tokens (the node of an address for
 * SourceMO/AgentMO, its interface object for the IF- forms).
 */
public class EventToTopoImpl implements EventToTopoIfc
{
	private TopoAPI getTopoAPI()
	{
		// Looked up on every call, so this is null until TopoAPI is available. Every method then
		// returns null.
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	/**
	 * Nothing to set up, because the TopoAPI is fetched per call.
	 */
	public void init(EventMgr eventMgr)
	{
	}

	public Vector getObjectNamesWithProps(Properties props)
	{
		TopoAPI topo = getTopoAPI();
		if (topo == null) return null;
		try
		{
			return topo.getObjectNamesWithProps(props);
		}
		catch (Exception e)
		{
			// A failure of the topology is logged and treated like no topology: null.
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not get the topology objects with ") + props, e);
			return null;
		}
	}

	public Vector getMembersOfGroup(String groupName)
	{
		TopoAPI topo = getTopoAPI();
		if (topo == null) return null;
		try
		{
			return topo.getMembersOfGroup(groupName);
		}
		catch (Exception e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not get the members of the group ") + groupName, e);
			return null;
		}
	}

	public String applyTrapDefn(String agentAddress, int type, String mo)
	{
		TopoAPI topo = getTopoAPI();
		if (topo == null || agentAddress == null) return null;
		try
		{
			// 13 to 16 are the IF- tokens (the interface object of the address), the others the node's
			String name = type >= 13 ? topo.getInterfaceObjectKey(agentAddress) : topo.getNodeNameByIP(agentAddress);
			// Without a property name, the managed object's own name is the token's value.
			if (name == null || mo == null) return name;
			ManagedObject obj = topo.getByName(name);
			// Null when the object is gone or has no such property.
			return obj == null ? null : obj.getProperties().getProperty(mo);
		}
		catch (Exception e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not resolve the trap's managed object for ") + agentAddress, e);
			return null;
		}
	}
}
