package com.adventnet.nms.util;

/**
 * A module that must be told when the server shuts down. ShutDownServer calls every observer
 * that PureServerUtils holds before it stops the processes and the database.
 */
public interface ShutDownObserver
{
	/**
	 * Registered through PureServerUtils.registerForShutDown, which holds each observer only once.
	 */
	public void shutDown();
}
