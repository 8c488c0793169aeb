package com.adventnet.nms.util;

/**
 * A module that runs in a hot standby server (FailOver.xml HOTSTANDBY_PROCESSES) and is told of
 * the take-over: preFailOverNotification when the server becomes the primary, before the other
 * modules start; postFailOverNotification once all modules are started.
 */
public interface HotStandbyListener
{
	/**
	 * Runs before the other modules start, so their APIs may not be registered yet.
	 */
	public void preFailOverNotification();

	/**
	 * Runs once every module is started.
	 */
	public void postFailOverNotification();
}
