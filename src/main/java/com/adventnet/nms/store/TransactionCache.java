package com.adventnet.nms.store;

import java.util.Hashtable;

/**
 * The changes that the running transactions made to a store and that are not committed yet,
 * kept per thread: objects added, objects updated, keys deleted, and whether the transaction
 * purged the whole store. CommonDBStore applies them to its memory tables on commit and drops
 * them on rollback.
 */
public class TransactionCache
{
	private Hashtable addCaches = new Hashtable();
	private Hashtable updateCaches = new Hashtable();
	private Hashtable deleteCaches = new Hashtable();
	private Hashtable purged = new Hashtable();

	/**
	 * Without create, a thread with no entry gives null, so the getters can return null.
	 */
	private static Hashtable cacheOf(Hashtable caches, Thread thread, boolean create)
	{
		Hashtable cache = (Hashtable) caches.get(thread);
		if(cache == null && create)
		{
			cache = new Hashtable();
			caches.put(thread, cache);
		}
		return cache;
	}

	public synchronized void handleTransactionalAdd(String key, Object o)
	{
		Thread t = Thread.currentThread();
		// Adding a key deleted earlier in the same transaction cancels the delete.
		Hashtable deletes = cacheOf(deleteCaches, t, false);
		if(deletes != null)
			deletes.remove(key);
		cacheOf(addCaches, t, true).put(key, o);
	}

	/** An object added in this transaction is replaced in the add cache; else the update is kept. */
	public synchronized void handleTransactionalUpdate(String key, Object o)
	{
		Thread t = Thread.currentThread();
		Hashtable adds = cacheOf(addCaches, t, false);
		// A key added in this transaction stays an add, so commit inserts its latest version.
		if(adds != null && adds.containsKey(key))
			adds.put(key, o);
		else
			cacheOf(updateCaches, t, true).put(key, o);
	}

	public synchronized void handleTransactionalDelete(Object key, Object o)
	{
		Thread t = Thread.currentThread();
		// A delete drops the key's earlier add and update and is recorded even for a key only
		// added in this transaction.
		Hashtable adds = cacheOf(addCaches, t, false);
		if(adds != null)
			adds.remove(key);
		Hashtable updates = cacheOf(updateCaches, t, false);
		if(updates != null)
			updates.remove(key);
		cacheOf(deleteCaches, t, true).put(key, o);
	}

	public synchronized Hashtable getAddCache(Thread thread)
	{
		return cacheOf(addCaches, thread, false);
	}

	public synchronized Hashtable getUpdateCache(Thread thread)
	{
		return cacheOf(updateCaches, thread, false);
	}

	public synchronized Hashtable getDeleteCache(Thread thread)
	{
		return cacheOf(deleteCaches, thread, false);
	}

	/** True if the current thread's transaction deleted the key. */
	public synchronized boolean isKeyInDeleteCache(String key)
	{
		Hashtable deletes = cacheOf(deleteCaches, Thread.currentThread(), false);
		return key != null && deletes != null && deletes.containsKey(key);
	}

	/** The object that the current thread's transaction added or updated under the key, or null. */
	public synchronized Object getUnCommittedObject(String key)
	{
		if(key == null)
			return null;
		Thread t = Thread.currentThread();
		Hashtable adds = cacheOf(addCaches, t, false);
		// The add cache wins when a key is in both.
		if(adds != null && adds.containsKey(key))
			return adds.get(key);
		Hashtable updates = cacheOf(updateCaches, t, false);
		return updates == null ? null : updates.get(key);
	}

	public synchronized void setTransactionPurged(boolean flag)
	{
		if(flag)
			purged.put(Thread.currentThread(), Boolean.TRUE);
		else
			purged.remove(Thread.currentThread());
	}

	public synchronized boolean getTransactionPurged(Thread thread)
	{
		return purged.containsKey(thread);
	}

	/**
	 * Call on commit and on rollback; until then the Thread stays referenced as a key.
	 */
	public synchronized void clearTransactionCache(Thread thread)
	{
		addCaches.remove(thread);
		updateCaches.remove(thread);
		deleteCaches.remove(thread);
		purged.remove(thread);
	}
}
