/*
 * When the window is closing, stops the status timer, then deletes the switch's map through the
 * map client.
 */
package com.adventnet.nms.mapui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SwitchStatus$5 extends WindowAdapter
{
	private final SwitchStatus status;
	SwitchStatus$5(SwitchStatus status)
	{
		this.status = status;
	}
	public void windowClosing(WindowEvent e)
	{
		status.timer.stop();
		status.mapClient.deleteMap(status.switchName);
	}
}
