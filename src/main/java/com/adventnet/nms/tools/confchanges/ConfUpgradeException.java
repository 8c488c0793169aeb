package com.adventnet.nms.tools.confchanges;

/**
 * Thrown when a configuration file cannot be upgraded.
 */
public class ConfUpgradeException extends Exception
{
	public ConfUpgradeException()
	{
		super();
	}

	public ConfUpgradeException(String message)
	{
		super(message);
	}
}
