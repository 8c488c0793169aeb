package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

/**
 * A user's filter class that works on both events and alerts: it gets each one and returns it,
 * changed or not, or null to drop it.
 */
public interface FilterClient
{
	/**
	 * Set-up of the user's class. It takes no settings.
	 */
	public void init();

	public Event filter(Event event);

	public Alert filter(Alert alert);
}
