package com.adventnet.management.transaction;

/**
 * Thrown by the relational API when the work it is asked for cannot be done in the
 * transaction of the calling thread.
 */
public class TransactionException extends RuntimeException
{
	/**
	 * Unchecked, so callers need not declare it; the cause is the underlying error.
	 */
	public TransactionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
