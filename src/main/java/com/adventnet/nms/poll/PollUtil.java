package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/** Shared helpers of the poll module. */
class PollUtil
{
	/** Front-end requests are checked against the user's permissions (set from the Collector's arguments). */
	static boolean enableSecurity = true;

	/**
	 * Created lazily under the class lock and then kept for all callers.
	 */
	private static PollToTopoIfc pollToTopo = null;

	/**
	 * The topology interface of the poll module: the "pollToTopo" class of nmsInterfaces.conf,
	 * else PollToTopoImpl over this server's TopoAPI. Created once.
	 */
	static synchronized PollToTopoIfc getPollToTopoIfc()
	{
		if (pollToTopo == null)
		{
			String cls = NmsUtil.loadInterfacesList().getProperty("pollToTopo");
			if (cls != null)
			{
				try
				{
					// The class needs a no-argument constructor and must implement PollToTopoIfc.
					// Any failure falls back to PollToTopoImpl, so this never returns null.
					pollToTopo = (PollToTopoIfc) Class.forName(cls.trim()).newInstance();
				}
				catch (Exception e)
				{
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error in getting the PollToTopo class ") + cls, e);
				}
			}
			if (pollToTopo == null)
				pollToTopo = new PollToTopoImpl();
		}
		return pollToTopo;
	}

	/**
	 * The threshold event interface: the "pollToFault" class of nmsInterfaces.conf, else PollToFaultImpl.
	 */
	static PollToFaultIfc getPollToFaultIfc()
	{
		// Not cached: each call reads the interfaces file again and builds a new instance.
		String cls = NmsUtil.loadInterfacesList().getProperty("pollToFault");
		if (cls != null)
		{
			try
			{
				return (PollToFaultIfc) Class.forName(cls.trim()).newInstance();
			}
			catch (Exception e)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error in getting the PollToFault class ") + cls, e);
			}
		}
		return new PollToFaultImpl();
	}

	/** True when the string is a whole number (digits, with an optional leading minus). */
	static boolean isNumber(String str)
	{
		if (str == null || str.length() == 0) return false;
		// "-" alone, "+5" and "1.0" give false, while "-12" gives true. There is no range check,
		// so a string of 25 digits is true.
		int i = (str.charAt(0) == '-') ? 1 : 0;
		if (i == str.length()) return false;
		for (; i < str.length(); i++)
			if (!Character.isDigit(str.charAt(i))) return false;
		return true;
	}
}
