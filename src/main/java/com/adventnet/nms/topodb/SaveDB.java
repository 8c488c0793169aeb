/*
 * Saves TopoDB state every five minutes. Each run saves only while scheduleSave is true, then
 * reschedules itself.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Date;

class SaveDB implements Runnable
{
	TopoDB dbase = null;
	public SaveDB (TopoDB data)
	{
	   dbase = data;
	   schedule ();
	}

  boolean scheduleSave = true;
  public void run ()
    {
      if (scheduleSave)
	{
	  try{
	    dbase.saveTopoDBState ();
	  } catch (RemoteException e){}
	}
      // Runs even when a save fails or is skipped, so the cycle never stops.
      schedule ();
    }

  void schedule ()
    {
      Date tdate = new Date ();
      Date date = new Date (tdate.getTime () + 5 * 60 * 1000);
      
      NmsUtil.scheduler.scheduleTask (this, date);
    }
}
