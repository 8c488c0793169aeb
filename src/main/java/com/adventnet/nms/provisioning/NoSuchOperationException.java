package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning extension doesn't offer the requested operation.
 */
public class NoSuchOperationException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public NoSuchOperationException(String message)
	{
		super(message);
	}
}
