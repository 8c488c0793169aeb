package com.adventnet.nms.alertdb;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Fans each alert change that FaultMgr's Notifier gives out to every registered AlertDispatcher.
 * A dispatcher whose AlertObserver equals one already registered is kept out of the list.
 */
class AlertObservable implements Observer
{
	private Vector listOfAlertDispatcher = new Vector();

	public synchronized void addObserver(AlertDispatcher alertDispatcher)
	{
		// Observers are compared by equals, not identity, so a second dispatcher for an equal
		// observer is not added. A dispatcher with a null observer is always added.
		Object temp = alertDispatcher.getAlertObserver();
		Object[] arr = listOfAlertDispatcher.toArray();
		for (int i = arr.length - 1; i >= 0; i--)
		{
			Object toTest = ((AlertDispatcher) arr[i]).getAlertObserver();
			if (temp != null && temp.equals(toTest))
			{
				return;
			}
		}
		listOfAlertDispatcher.addElement(alertDispatcher);
	}

	public synchronized void deleteObserver(AlertDispatcher alertDispatcher)
	{
		Object temp = alertDispatcher.getAlertObserver();
		Object[] arr = listOfAlertDispatcher.toArray();
		for (int i = arr.length - 1; i >= 0; i--)
		{
			Object toTest = ((AlertDispatcher) arr[i]).getAlertObserver();
			// A dispatcher matches by identity or by an equal observer; only the first match found
			// from the end is removed.
			if (arr[i] == alertDispatcher || (temp != null && temp.equals(toTest)))
			{
				listOfAlertDispatcher.removeElement(arr[i]);
				return;
			}
		}
	}

	/** Passes the alert (or Vector of alerts) to every dispatcher, outside the lock. */
	@Override
	public void update(Observable obs, Object obj)
	{
		Object[] arr;
		// The list is copied under the lock and the dispatchers are called outside it, so a slow
		// dispatcher does not block addObserver or deleteObserver, and changes made during the
		// loop do not affect it.
		synchronized (this)
		{
			arr = listOfAlertDispatcher.toArray();
		}
		for (int i = arr.length - 1; i >= 0; i--)
		{
			((AlertDispatcher) arr[i]).update(this, obj);
		}
	}
}
