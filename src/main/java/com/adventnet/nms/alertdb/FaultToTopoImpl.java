package com.adventnet.nms.alertdb;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Default FaultToTopoIfc over the TopoAPI of this server: a managed object takes the severity
 * of its alerts as its status.
 */
public class FaultToTopoImpl implements FaultToTopoIfc
{
	public void init(FaultMgr faultMgr)
	{
	}

	public void updateStatus(String moKey, int severity)
	{
		// Looked up on each call; with no TopoAPI or no key, the status is left unchanged without
		// a message.
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (topo == null || moKey == null) return;
		try
		{
			topo.updateStatus(moKey, severity);
		}
		catch (Exception e)
		{
			// A failure is only logged and never reaches the caller.
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Could not update the status of ") + moKey, e);
		}
	}
}
