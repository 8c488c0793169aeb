package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.util.Ping;

/**
 * Helpers of the Windows (WMI based) monitors.
 */
public class WMIDBUtil {

	/**
	 * Whether the host answers a ping; checked before WMI queries are sent to it.
	 */
	public boolean pingTest(String hostName) {
		// This only reports what Ping.ping returns; no WMI connection is tried here.
		return Ping.ping(hostName);
	}
}
