package com.adventnet.nms.fe.common;

/**
 * A front-end proxy that must connect again to the back end that took over.
 */
public interface BEFailOverObserver
{
	/**
	 * newHost is the host of the back end that took over.
	 */
	public void reconnectTo(String newHost);
}
