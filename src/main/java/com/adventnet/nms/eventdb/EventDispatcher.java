package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Wraps one EventObserver so an observable can notify it.
 */
class EventDispatcher
{
	EventObserver observer = null;
	
	public EventDispatcher(EventObserver ob) 
	{
		observer = ob;
	}
	
	public Object getEventObserver() 
	{
		return observer;
	}
	/**
	 * Called by the observable to inform the observer about this event.
	 *
	 * @param obs the observable that sends the notification
	 * @param ob  the event
	 */
	public void update(EventObservable obs,Object ob) 
	{
		if(observer != null)
		{
			try{
				// Only Event and Vector payloads are forwarded. Any other object is ignored.
				if(ob instanceof Event)
					observer.update((Event)ob);
				else if(ob instanceof Vector) {
					observer.update((Vector)ob);
				}
			}
			catch(ClassCastException cce)
			{
                                NmsLogMgr.EVENTUSER.log(NmsUtil.GetString(NmsUtil.GetString("Invalid notification object:"))+cce,3);
			}
			catch(RemoteException re)
			{
                                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString(NmsUtil.GetString("Remote object error:"))+re, re);
				// After a remote failure, this dispatcher is unregistered, so the observer
				// receives no further events.
				obs.deleteObserver(this);
			}
		}
	}
}
