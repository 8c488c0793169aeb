package com.adventnet.nms.startnms;

/**
 * A module of the front end that serves clients: it registers with MainSocketServerFE, which
 * calls init for every client connection so that the module can attach its session to it.
 */
public interface SocketServerConnectionFE
{
	/**
	 * Called once for each new client connection.
	 */
	public void init(MainSocketSessionFE session);
}
