package com.adventnet.nms.startnms;

/**
 * A module's session on one client connection of the front end. receive answers a client request
 * sent under the id the session registered with; when it returns false, the request goes on to the
 * back end.
 */
public interface SocketSessionConnectionFE
{
	/**
	 * Returning true means the request was answered here, not forwarded.
	 */
	public boolean receive(String uniqueId, byte[] data);

	public void close();
}
