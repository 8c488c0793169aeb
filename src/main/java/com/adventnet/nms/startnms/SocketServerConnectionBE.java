package com.adventnet.nms.startnms;

/**
 * A module of the back end that serves front ends: it registers with MainSocketServerBE, which
 * calls init for every front-end connection so that the module can attach its session to it.
 */
public interface SocketServerConnectionBE
{
	/**
	 * Called once for each new front-end connection.
	 */
	public void init(MainSocketSessionBE session);
}
