package com.adventnet.management;

/**
 * Gets the events (autonomous messages) a device sends on a session registered with
 * ManagementServer.registerForNotification.
 */
public interface MSEventListener
{
	/**
	 * event is the message the device sent, passed as a plain Object.
	 */
	public void setEventResult(Property property, Object event);
}
