package com.adventnet.management.config;

import java.io.IOException;

/**
 * The session of a configuration client, through which the request handlers answer it.
 */
public interface GenericConfigSession
{
	/** Sends the reply data for the request id to the client session uniqueID. */
	public void send(String uniqueID, int id, byte[] data) throws IOException;
}
