package com.adventnet.nms.poll;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Default PollToFaultIfc of the server: adds each threshold event through this server's
 * EventAPI (PollerToFaultImpl does the same for a remote Poller over RMI).
 */
class PollToFaultImpl implements PollToFaultIfc
{
	public void genInputEvent(int severity, String message, String agent, String oid, String category, String instance)
	{
		EventAPI eventapi = (EventAPI) NmsUtil.getAPI("EventAPI");
		if (eventapi == null)
		{
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("EventAPI not available, threshold event dropped: ") + message, 2);
			return;
		}
		// Severities unknown to SeverityInfo are dropped without a log.
		if (!SeverityInfo.getInstance().contains(severity))
			return;
		String sevStr = SeverityInfo.getInstance().getName(severity);
		if (sevStr == null)
			sevStr = "All";
		// Scalar polls give the source agent:oid; otherwise the instance is appended as given,
		// with no separator added.
		String inst = (instance == null || instance.equals("-1")) ? "" : instance;
		InputEvent inputEvent = new InputEvent(category, message, sevStr, agent + ":" + oid + inst, agent, agent);
		try
		{
			eventapi.addEvent(inputEvent);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Unable to add a event in the category ") + category, 3);
		}
	}
}
