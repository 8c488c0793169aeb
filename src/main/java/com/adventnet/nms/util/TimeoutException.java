package com.adventnet.nms.util;

/**
 * Thrown when an operation does not end within its time.
 */
public class TimeoutException extends Exception
{
	/**
	 * Checked, so callers must catch or declare it.
	 */
	public TimeoutException(String message)
	{
		super(message);
	}
}
