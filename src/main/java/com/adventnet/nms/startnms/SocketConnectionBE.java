package com.adventnet.nms.startnms;

/**
 * The front end's end of the connection to the back end, when both run in one JVM:
 * MainSocketSessionBE delivers its messages to it directly instead of through a socket.
 */
public interface SocketConnectionBE
{
	/**
	 * Called with each message the back end sends this front end.
	 */
	public void receive(String id, String uniqueId, byte[] data);
}
