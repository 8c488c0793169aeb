package com.adventnet.nms.store;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Observable;

/**
 * Hands a module's changes (an event, an alert, or a Vector of them) to its observers: EventMgr
 * and FaultMgr each keep one, with their forwarder (which passes the change on to the registered
 * listeners) as the observer.
 */
public class Notifier extends Observable
{
	/** Tells every observer of the change now, in the caller's thread. */
	public void notify(Object change)
	{
		synchronized (this)
		{
			// Without setChanged, notifyObservers tells nobody.
			setChanged();
		}
		try
		{
			// An exception from one observer stops the rest from being told and is only logged,
			// not thrown.
			notifyObservers(change);
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while notifying the observers of ") + change, e); // No I18N
		}
	}
}
