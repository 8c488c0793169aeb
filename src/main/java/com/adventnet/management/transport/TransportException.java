package com.adventnet.management.transport;

/**
 * Thrown when a transport can't be set up or can't carry a message.
 */
public class TransportException extends Exception
{
	public TransportException()
	{
		super();
	}

	/**
	 * No constructor takes a cause, so wrapped exceptions pass on only their message.
	 */
	public TransportException(String message)
	{
		super(message);
	}
}
