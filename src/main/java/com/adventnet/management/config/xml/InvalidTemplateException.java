package com.adventnet.management.config.xml;

/**
 * Thrown when a configuration or provisioning template is not valid.
 */
public class InvalidTemplateException extends Exception
{
	/**
	 * It carries only a message; no cause is kept.
	 */
	public InvalidTemplateException(String message)
	{
		super(message);
	}
}
