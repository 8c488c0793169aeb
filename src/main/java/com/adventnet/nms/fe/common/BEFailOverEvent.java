package com.adventnet.nms.fe.common;

import java.util.Properties;

/**
 * Tells the front end's listeners that the back end failed over: the failed back end's details and
 * the new one's (HOSTADDRESS, NMSBEPORT, RMIREGISTRYPORT). Before the takeover the new back end is
 * the standby found in the BEFailOver table, if any.
 */
public class BEFailOverEvent
{
	/**
	 * Either value may be null.
	 */
	private Properties failedBEInfo;
	private Properties newBEInfo;

	public BEFailOverEvent(Properties failedBEInfo, Properties newBEInfo)
	{
		this.failedBEInfo = failedBEInfo;
		this.newBEInfo = newBEInfo;
	}

	/**
	 * The new back end's host address, or null when it isn't known.
	 */
	public String getNewBEHost()
	{
		// A missing HOSTADDRESS also gives null.
		return (newBEInfo == null) ? null : newBEInfo.getProperty("HOSTADDRESS");
	}
}
