package com.adventnet.nms.fe.common;

/**
 * Thrown when the data of a custom view cannot be got.
 */
public class CustomViewException extends Exception
{
	public CustomViewException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the cause, e.g. the storage failure behind a view call.
	 */
	public CustomViewException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
