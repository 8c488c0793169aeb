package com.adventnet.nms.util;

/**
 * The default LockableObject: one holder at a time, whatever the lock type; others wait until
 * it unlocks or their timeout ends.
 */
public class DefaultLockableObject implements LockableObject
{
	/**
	 * One counter for all locks in the process, so a lock id never matches another lock's id;
	 * nextId synchronizes on the class, not on this lock.
	 */
	private static long lastId = 0;

	private String holder = null;
	private int holderType = -1;

	private static synchronized String nextId()
	{
		return "LOCK-" + (++lastId); //NO I18N
	}

	public synchronized Object lock(int lockType, int timeout) throws TimeoutException
	{
		// The timeout is in seconds: 5 gives a deadline 5000 ms away.
		long end = System.currentTimeMillis() + timeout * 1000L;
		// notifyAll wakes every waiter and only one takes the lock, so each one checks the holder
		// again.
		while (holder != null)
		{
			long left = end - System.currentTimeMillis();
			// A timeout of 0 fails at once when the lock is held; the lock type asked for never
			// lets a waiter share the lock.
			if (timeout >= 0 && left <= 0)
			{
				throw new TimeoutException(NmsUtil.GetString("Timed out waiting for the lock")); //NO I18N
			}
			try
			{
				// wait(0) waits until notified, which is how a negative timeout waits without
				// limit.
				wait(timeout < 0 ? 0 : left);
			}
			catch (InterruptedException ie)
			{
				throw new TimeoutException(NmsUtil.GetString("Interrupted while waiting for the lock")); //NO I18N
			}
		}
		holder = nextId();
		holderType = lockType;
		return holder;
	}

	public synchronized void unlock(Object lockId)
	{
		// An id that no longer holds the lock changes nothing.
		if (holder != null && holder.equals(lockId))
		{
			release();
		}
	}

	public synchronized boolean isAnyLockPresent()
	{
		return holder != null;
	}

	public synchronized boolean checkWritePermission(Object lockId)
	{
		return holder != null && holder.equals(lockId);
	}

	public synchronized int getCurrentLockType(Object lockId)
	{
		return (holder != null && holder.equals(lockId)) ? holderType : -1;
	}

	public synchronized void clearLock(int lockType)
	{
		// Releases whatever holder has this type, without its id.
		if (holder != null && holderType == lockType)
		{
			release();
		}
	}

	private void release()
	{
		holder = null;
		holderType = -1;
		notifyAll();
	}
}
