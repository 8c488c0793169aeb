package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Vector;

/**
 * Default PollToTopoIfc over the TopoAPI of this server: each ManagedObject added gets the
 * polls of its matching PollingObjects, a deleted one loses its polls, a changed one gets its
 * SNMP settings and address updated in its polls, and one (un)managed has its polls resumed or
 * suspended.
 */
class PollToTopoImpl implements PollToTopoIfc, TopoObserver
{
	private PollInitializer initializer;

	/**
	 * Looked up on every call, so a TopoAPI published later is still found.
	 */
	private TopoAPI getTopoAPI()
	{
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	public Vector getCompleteList()
	{
		TopoAPI topo = getTopoAPI();
		// Never returns null: a missing topology, a failure and a null answer all give an empty
		// vector.
		if (topo == null) return new Vector();
		try
		{
			Vector v = topo.getCompleteList();
			return v == null ? new Vector() : v;
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not get the topology objects"), e);
			return new Vector();
		}
	}

	public ManagedObject getManagedObject(String key)
	{
		TopoAPI topo = getTopoAPI();
		if (topo == null || key == null) return null;
		try
		{
			return topo.getByName(key);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not get the topology object ") + key, e);
			return null;
		}
	}

	public void register(PollInitializer initializer)
	{
		// The update methods ignore every change until this is set.
		this.initializer = initializer;
		// the topology module publishes its API once its store is up (the map module waits the same way)
		TopoAPI topo = getTopoAPI();
		// Blocks the caller, checking every 500 ms, with no upper limit until the TopoAPI appears.
		while (topo == null)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				// Keeps the interrupt flag set for the caller. This thread never registers with
				// the TopoAPI.
				Thread.currentThread().interrupt();
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TopoAPI is not available: polls follow no topology changes"), null);
				return;
			}
			topo = getTopoAPI();
		}
		try
		{
			topo.register(this);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not register with the TopoAPI"), e);
		}
	}

	public void update(String type, String key)
	{
		// Deletions by key go to Collector.pollmgr; the initializer is only checked to have been
		// registered.
		if ("Deleted".equals(type) && initializer != null && key != null)
			Collector.pollmgr.deletePollForMO(key);
	}

	public void update(String type, ManagedObject mo)
	{
		if (initializer == null || mo == null) return;
		try
		{
			if ("Added".equals(type))
				initializer.addThePollForObject(mo);
			else if ("Deleted".equals(type))
				initializer.deletePollForObject(mo);
			else if ("Manage Update".equals(type))
				initializer.changeTheStatusForPollObjects(mo, mo.getManaged());
			else if ("Property Update".equals(type) || "Discover Update".equals(type))
			{
				// Both updates may run for one change. A property that is missing skips its
				// update.
				if (mo.getProperties().get("snmpport") != null)
					initializer.updateSnmpProperties(mo);
				if (mo.getProperties().get("ipAddress") != null)
					initializer.updateIpAddress(mo);
			}
		}
		catch (Exception e)
		{
			// A failed update is only logged, and later changes are still handled.
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in updating the polls of ") + mo.getKey() + " (" + type + ")", e);
		}
	}
}
