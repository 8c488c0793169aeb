/*
 * Scheduled through NmsUtil.scheduler one second after schedule(), saves the poll manager's pdatas
 * and snmppolls state whenever scheduleSave is true.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsUtil;

import java.util.Date;

class SavePM implements Runnable
{
	PollMgr pmgr=null;
	public SavePM(PollMgr pomgr)
	{
		pmgr=pomgr;
	}
	boolean scheduleSave = true;
	public void run()
	{
		if(scheduleSave)
		{
                pmgr.pdatas.saveState();	
                pmgr.snmppolls.saveState();	
		}
	}
	void schedule()
	{
		Date startDate = new Date();
		Date next = new Date(startDate.getTime()+1000);
		NmsUtil.scheduler.scheduleTask(this,next);
	}
	
	
}
