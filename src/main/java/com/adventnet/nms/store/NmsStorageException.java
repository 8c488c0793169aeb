package com.adventnet.nms.store;

/**
 * Thrown by the stores when an object cannot be read from or written to the database; the cause
 * is the error underneath.
 */
public class NmsStorageException extends Exception
{
	/**
	 * The cause may be null; the poll store passes null for its own checks.
	 */
	public NmsStorageException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/** The error that made the store operation fail, or null. */
	public Throwable getException()
	{
		return getCause();
	}
}
