package com.adventnet.nms.util;

/**
 * Thrown when the user is not allowed to do the operation asked for.
 */
public class AccessDeniedException extends Exception
{
	/**
	 * Without a message, getMessage returns null.
	 */
	public AccessDeniedException()
	{
		super();
	}

	public AccessDeniedException(String message)
	{
		super(message);
	}
}
