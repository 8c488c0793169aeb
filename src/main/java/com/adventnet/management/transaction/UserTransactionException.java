package com.adventnet.management.transaction;

/**
 * Thrown to the users of the store when a database operation done for them, inside or outside
 * a transaction, fails; the cause is the error that made it fail.
 */
public class UserTransactionException extends Exception
{
	/**
	 * Checked, unlike TransactionException, so callers of the store must handle or declare it.
	 */
	public UserTransactionException(String message)
	{
		super(message);
	}

	public UserTransactionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
