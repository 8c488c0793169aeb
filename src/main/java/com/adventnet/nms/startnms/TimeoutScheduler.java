package com.adventnet.nms.startnms;

/**
 * The request-timeout scheduler of the front end's connection to the back end
 * (MainSocketClientFE); it keeps the connection it serves.
 */
class TimeoutScheduler
{
	private MainSocketClientFE clientFE;

	/**
	 * Holds the connection this scheduler serves.
	 */
	TimeoutScheduler(MainSocketClientFE clientFE)
	{
		this.clientFE = clientFE;
	}
}
