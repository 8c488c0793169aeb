package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

/**
 * Entry point of a monitor type's data collection: loaded by class name (CredentialManagerUtil,
 * DataCollectionDBUtil, AMDefaultBACreator, ...), it checks the credentials of a new monitor,
 * schedules its data collection and deletes it again.
 */
public interface AMDCInf
{
	/**
	 * Tries the given connection properties; the result holds "authentication" ("passed" or the
	 * failure) and, on failure, "error".
	 */
	public Properties CheckAuthentication(Properties p);

	/**
	 * Returns whether the data collection was scheduled. p carries the monitor's settings as the
	 * caller built them.
	 */
	public boolean ScheduleDataCollection(Properties p);

	/**
	 * Returns whether the resource's data collection was removed.
	 */
	public boolean deleteDataCollection(int resourceid, Properties p);
}
