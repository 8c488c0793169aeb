package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning operation stopped before all its stages ran.
 */
public class IncompleteOperationException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public IncompleteOperationException(String message)
	{
		super(message);
	}
}
