package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning operation fails.
 */
public class OperationFailedException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public OperationFailedException(String message)
	{
		super(message);
	}
}
