package com.adventnet.nms.provisioning;

/**
 * A provisioning trigger could not be registered, deregistered or run (for example the operation
 * is already in progress).
 */
public class TriggerException extends Exception
{
	/**
	 * A message is all a caller gets; there is no constructor taking a cause.
	 */
	public TriggerException(String message)
	{
		super(message);
	}
}
