package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Vector;

/**
 * Hands each trap the event manager receives to the registered TrapObservers (register/deregister
 * of the EventAPI). An observer that cannot be reached is removed.
 */
public class TrapObservable extends Observable
{
	private final Vector trapObservers = new Vector();

	public synchronized void addTrapObserver(TrapObserver observer)
	{
		// Null and an observer already present (by equals) are ignored, so each observer gets a
		// trap once.
		if (observer != null && !trapObservers.contains(observer))
		{
			trapObservers.addElement(observer);
		}
	}

	public synchronized void deleteTrapObserver(TrapObserver observer)
	{
		trapObservers.removeElement(observer);
	}

	/** Passes the trap to every observer, last registered first, outside the lock. */
	public void notifyTrap(SnmpPDU pdu)
	{
		Object[] arr;
		synchronized (this)
		{
			// Copy the list under the lock and call the observers outside it. This lets update add
			// or delete observers without disturbing the loop, and a slow remote observer cannot
			// hold up add or delete.
			arr = trapObservers.toArray();
		}
		for (int i = arr.length - 1; i >= 0; i--)
		{
			try
			{
				((TrapObserver) arr[i]).update(pdu);
			}
			catch (RemoteException re)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Trap observer not reachable, removed: ") + re, null); // No I18N
				// Only an unreachable observer is dropped. Any other exception is logged and the
				// observer stays.
				deleteTrapObserver((TrapObserver) arr[i]);
			}
			catch (Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in trap observer: ") + e, e); // No I18N
			}
		}
	}
}
