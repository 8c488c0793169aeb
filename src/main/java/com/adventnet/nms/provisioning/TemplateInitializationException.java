package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning template can't be initialized (its parameters or contexts are invalid).
 */
public class TemplateInitializationException extends Exception
{
	/**
	 * Only a message is kept; no cause can be attached.
	 */
	public TemplateInitializationException(String message)
	{
		super(message);
	}
}
