package com.adventnet.nms.startnms;

/**
 * Takes the back end's updates of one kind on the front end: MainSocketClientFE hands it every
 * message whose unique id is the one it registered with (registerForUpdates).
 */
public interface UpdateClient
{
	/**
	 * Called for each message whose unique id matches the registration.
	 */
	public void send(String id, String uniqueId, byte[] data);
}
