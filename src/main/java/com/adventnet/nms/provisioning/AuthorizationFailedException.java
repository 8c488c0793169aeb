package com.adventnet.nms.provisioning;

/**
 * The user is not authorized for the provisioning operation asked for.
 */
public class AuthorizationFailedException extends Exception
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public AuthorizationFailedException(String message)
	{
		super(message);
	}
}
