/*
 * Background thread that refetches statistics for the status object's switch, then tells the map
 * model's listeners to update.
 */
package com.adventnet.nms.mapui;

//threads
class SwitchStatus$3 extends Thread
{
	private final SwitchStatus$2 parent;
    SwitchStatus$3(SwitchStatus$2 parent)
    {
		this.parent = parent;
    }
    public void run()
    {
        parent.outer.status.swStatus = parent.outer.status.getSwitchStats(parent.outer.status.switchName);
        parent.outer.status.mapModel.updateListeners();
    }
}
