package com.adventnet.management.config;

/**
 * A handler of the configuration clients' requests: receive answers through the session the
 * requests it handles and returns false for those it does not.
 */
public interface RequestHandler
{
	/**
	 * Returns true only for a request this handler has taken and answered.
	 */
	public boolean receive(ConfigPDU pdu, GenericConfigSession session);
}
