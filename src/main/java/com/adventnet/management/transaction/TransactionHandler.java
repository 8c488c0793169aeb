package com.adventnet.management.transaction;

/**
 * Told by TransactionAPI when the transaction of a thread ends, so that what was kept back
 * for that thread can be applied (commit) or dropped (rollback).
 */
public interface TransactionHandler
{
	/**
	 * Called on the ending thread itself, which is the thread passed in.
	 */
	public void notifyCommit(Thread thread);

	public void notifyRollback(Thread thread);
}
