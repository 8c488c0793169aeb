package com.adventnet.management.transport;

/**
 * One connection of a transport: opened, then carrying whole messages both ways, then closed.
 * open, write and close return 0 on success.
 */
public interface SessionTransportProvider
{
	/**
	 * Must come before write and read; the TCP session sets up its streams here and ignores args.
	 */
	public int open(String[] args) throws TransportException;

	/**
	 * Sends the first length bytes of data as one message.
	 */
	public int write(byte[] data, int length) throws TransportException;

	/**
	 * Waits for the next whole message and returns it.
	 */
	public byte[] read() throws TransportException;

	public int close() throws TransportException;
}
