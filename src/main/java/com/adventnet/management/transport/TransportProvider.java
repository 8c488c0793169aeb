package com.adventnet.management.transport;

/**
 * A server-side transport: init sets it up from its parameters, and each open waits for the next
 * connection and returns it as a session.
 */
public interface TransportProvider
{
	/**
	 * Called once before open; the TCP server reads its port from args[0] as a String.
	 */
	public void init(Object[] args) throws TransportException;

	public SessionTransportProvider open(String[] args) throws TransportException;

	public void close() throws TransportException;

	public void setLogInterface(LogInterface logInterface);
}
