package com.adventnet.nms.fe.common;

/**
 * Told when the back end fails (before the front end connects to the new one) and when the new
 * back end has taken over.
 */
public interface BEFailOverListener
{
	public void preBEFailOverNotification(BEFailOverEvent event);

	/**
	 * The event's new back end is the one that took over.
	 */
	public void postBEFailOverNotification(BEFailOverEvent event);
}
