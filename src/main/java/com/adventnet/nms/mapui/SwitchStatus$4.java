/*
 * Thread that fetches statistics for the status object's switch and discards the result.
 */
package com.adventnet.nms.mapui;

class SwitchStatus$4 extends Thread
{
	private final SwitchStatus status;
	SwitchStatus$4(SwitchStatus status)
	{
		this.status = status;
	}
	public void run() 
	{
	    status.getSwitchStats(status.switchName);
	}
}
