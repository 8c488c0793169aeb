package com.adventnet.nms.util;

/**
 * The lock of one stored object (an alert, a managed object): lock hands out a lock id, which
 * the holder passes back to unlock it or to prove its write permission. The class that
 * implements it is named by the LOCK_CLASS parameter (DefaultLockableObject when unset).
 */
public interface LockableObject
{
	/** Waits up to timeout seconds (a negative timeout: without limit) for the lock; the lock id. */
	public Object lock(int lockType, int timeout) throws TimeoutException;

	/**
	 * Only the id that lock returned releases it; any other id leaves the lock held.
	 */
	public void unlock(Object lockId);

	/**
	 * True while anyone holds the lock, whatever its id.
	 */
	public boolean isAnyLockPresent();

	/** True when lockId is the id of the lock held now. */
	public boolean checkWritePermission(Object lockId);

	/** The type of the lock held under lockId, or -1 when lockId holds none. */
	public int getCurrentLockType(Object lockId);

	/** Releases the lock held now if it is of the given type. */
	public void clearLock(int lockType);
}
