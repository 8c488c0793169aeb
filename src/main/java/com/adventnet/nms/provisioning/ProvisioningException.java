package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning request can't be carried out.
 */
public class ProvisioningException extends Exception
{
	/**
	 * Carries only a message; no cause can be attached.
	 */
	public ProvisioningException(String message)
	{
		super(message);
	}
}
