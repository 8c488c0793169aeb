package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DefaultLockableObject;
import com.adventnet.nms.util.LockableObject;
import com.adventnet.nms.util.TimeoutException;

import java.util.Hashtable;

/**
 * Locks of the ManagedMapObjects: a writer checks one out (locks it and reads it from the map
 * store) and unlocks it when done, so that two changes of the same object never interleave.
 */
class MapLockUtil
{
	/** Seconds a writer waits for the lock of an object. */
	static int LOCK_TIMEOUT = 10;

	/** Write lock (the lock type of a checkout). */
	private static final int WRITE_LOCK = 3;

	private final MapManager mgr;
	private final Hashtable locks = new Hashtable();

	MapLockUtil(MapManager mgr)
	{
		this.mgr = mgr;
	}

	/**
	 * Locks the ManagedMapObject with this key and returns it holding the lock id; null (and no
	 * lock) when it is not stored.
	 */
	Object lockAndGetObject(String key) throws TimeoutException, NmsStorageException, UserTransactionException
	{
		// This check avoids creating a lock entry for a key that is not stored. The object is read
		// again after locking, since it may change or go while this call waits.
		if(MapManager.comapi.getObject(key) == null)
		{
			return null;
		}
		LockableObject lock;
		Object lockId;
		while(true)
		{
			synchronized(locks)
			{
				lock = (LockableObject) locks.get(key);
				if(lock == null)
				{
					lock = new DefaultLockableObject();
					locks.put(key, lock);
				}
			}
			// The wait happens outside the table's monitor, so release, which needs that monitor,
			// can run meanwhile. It waits up to LOCK_TIMEOUT seconds.
			lockId = lock.lock(WRITE_LOCK, LOCK_TIMEOUT);
			synchronized(locks)
			{
				if(locks.get(key) == lock)
				{
					break;
				}
			}
			// the lock was released and dropped while this request waited: take the current one
			lock.unlock(lockId);
		}
		Object o = MapManager.comapi.getObject(key);
		// If the object is gone or of another type once the lock is held, the lock is given back
		// before returning null.
		if(!(o instanceof ManagedMapObject))
		{
			release(key, lock, lockId);
			return null;
		}
		((ManagedMapObject) o).setLockId(lockId);
		return o;
	}

	void unLock(ManagedMapObject mmo)
	{
		if(mmo == null || mmo.getLockId() == null)
		{
			return;
		}
		String key = mmo.getKey();
		LockableObject lock = (LockableObject) locks.get(key);
		if(lock != null)
		{
			release(key, lock, mmo.getLockId());
		}
		// Clearing the id makes a second unLock of the same object do nothing.
		mmo.setLockId(null);
	}

	private void release(String key, LockableObject lock, Object lockId)
	{
		synchronized(locks)
		{
			lock.unlock(lockId);
			if(!lock.isAnyLockPresent())
			{
				locks.remove(key);
			}
		}
	}
}
