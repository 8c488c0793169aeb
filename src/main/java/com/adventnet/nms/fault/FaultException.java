package com.adventnet.nms.fault;

/**
 * Thrown by the fault modules (events, alerts and their filters) when an operation on them fails.
 */
public class FaultException extends Exception
{
	public FaultException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for getCause and stack traces.
	 */
	public FaultException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
