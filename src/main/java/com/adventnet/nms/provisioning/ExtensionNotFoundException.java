package com.adventnet.nms.provisioning;

/**
 * Thrown when no provisioning extension is registered under the requested name.
 */
public class ExtensionNotFoundException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public ExtensionNotFoundException(String message)
	{
		super(message);
	}
}
