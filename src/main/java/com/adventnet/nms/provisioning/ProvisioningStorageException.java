package com.adventnet.nms.provisioning;

/**
 * Thrown when a provisioning template or its results cannot be stored or read.
 */
public class ProvisioningStorageException extends Exception
{
	/**
	 * Message only: CommonInventoryAPIImpl passes just a storage exception's message, so the
	 * original cause and stack are lost.
	 */
	public ProvisioningStorageException(String message)
	{
		super(message);
	}
}
