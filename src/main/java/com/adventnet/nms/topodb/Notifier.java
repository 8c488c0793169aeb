/*
 * Passes topology events to Observable observers as a two-element Vector holding the event name
 * and either a string parameter or a ManagedObject. Both notify overloads deliver at once, while
 * checkForNotify drains entries queued in notifyVector, oldest first. Observer exceptions are
 * logged and never propagated.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Date;
import java.util.Observable;
import java.util.Vector;

class Notifier extends Observable implements Runnable
{
	public Notifier (TopoDB data)
	{
		dbase = data;
	}
	
	TopoDB dbase = null;
	transient boolean firstTime = true;

	public void run ()
	{	
	}
	
    void checkForNotify ()
	{
		// The size is read once, so entries added during delivery wait for the next call. Element
		// 0 is removed even after a failure, so a bad entry never blocks later ones.
		int size =  notifyVector.size ();
		for (int i=0; i < size; ++i){
			    // Observable clears its changed flag after each notification, so it must be set
			    // again on every pass or observers are skipped.
			    setChanged ();
				try{
				    notifyObservers (notifyVector.firstElement ());
					Vector vector = (Vector) notifyVector.firstElement ();
					
				} catch (Exception e){
					NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while updating from Notifier: Continuing"), e);
				} 
				notifyVector.removeElementAt (0);
		}
	}   

	Vector notifyVector = new Vector ();
	public void notify (String event, String param)
	{
		int size = notifyVector.size ();
		Vector vector = new Vector();
		vector.addElement (event);
		vector.addElement (param);
		setChanged ();
		try{
			notifyObservers (vector);
		} catch (Exception e){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while updating from Notifier: Continuing"), e);
		}
	}

    public void notify (String event, ManagedObject obj)
	{
		int size = notifyVector.size ();
		Vector vector = new Vector();
		vector.addElement (event);
		vector.addElement (obj);
		setChanged ();
		try{
			notifyObservers (vector);
		} catch (Exception e){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while updating from Notifier: Continuing"), e);
		}
    }

	/**
	 * Asks the scheduler to call run about 100 ms from now. run has an empty body.
	 */
	void schedule ()
	{
		Date tdate = new Date ();
		Date date = new Date (tdate.getTime () + 100);
		NmsUtil.scheduler.scheduleTask (this, date);
	}	
}
