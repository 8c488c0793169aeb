package com.adventnet.management;

/**
 * Told when the connection a session of the ManagementServer holds to a device goes down.
 */
public interface DeviceConnectionListener
{
	/**
	 * property belongs to the session whose device connection went down.
	 */
	public void processConnectionDown(Property property);
}
