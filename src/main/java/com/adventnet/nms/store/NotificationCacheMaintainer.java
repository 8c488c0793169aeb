package com.adventnet.nms.store;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the notifications a TransactionHandler made inside a running transaction, per handler and
 * per thread, until the handler learns the transaction's outcome (notifyCommit or
 * notifyRollback) and takes or drops them.
 */
public class NotificationCacheMaintainer
{
	/** For each handler, the Vector of notifications of each thread. */
	private final Hashtable caches = new Hashtable();

	/** Adds the notification to the current thread's cache of the handler. */
	public synchronized void addNotificationCache(Object handler, Object notification)
	{
		Hashtable byThread = (Hashtable)caches.get(handler);
		if (byThread == null)
		{
			byThread = new Hashtable();
			caches.put(handler, byThread);
		}
		// The Thread object is the key, so each thread's transaction keeps its own list until
		// removeNotificationCache.
		Thread thread = Thread.currentThread();
		Vector cache = (Vector)byThread.get(thread);
		if (cache == null)
		{
			cache = new Vector();
			byThread.put(thread, cache);
		}
		cache.addElement(notification);
	}

	/** The notifications the handler cached in the thread, in the order added; null when none. */
	public synchronized Vector getNotificationCache(Object handler, Thread thread)
	{
		Hashtable byThread = (Hashtable)caches.get(handler);
		// The live Vector is returned, not a copy.
		return (byThread == null) ? null : (Vector)byThread.get(thread);
	}

	public synchronized void removeNotificationCache(Object handler, Thread thread)
	{
		Hashtable byThread = (Hashtable)caches.get(handler);
		if (byThread == null)
		{
			return;
		}
		byThread.remove(thread);
		// A handler with no thread left is dropped so it keeps no empty entry.
		if (byThread.isEmpty())
		{
			caches.remove(handler);
		}
	}
}
