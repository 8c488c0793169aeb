package com.adventnet.nms.provisioning;

/**
 * Thrown when the provisioning template asked for does not exist.
 */
public class TemplateNotFoundException extends Exception
{
	/**
	 * Carries only the message, with no cause.
	 */
	public TemplateNotFoundException(String message)
	{
		super(message);
	}
}
