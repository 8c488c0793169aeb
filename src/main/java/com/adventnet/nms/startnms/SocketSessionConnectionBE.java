package com.adventnet.nms.startnms;

/**
 * A module's session on one front-end connection. MainSocketSessionBE hands it each message sent
 * under the id it registered with, and closes it when the connection ends.
 */
public interface SocketSessionConnectionBE
{
	/**
	 * Called with each message sent under this session's id.
	 */
	public void receive(String uniqueId, byte[] data);

	public void close();
}
