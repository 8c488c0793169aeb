package com.adventnet.nms.poll;

/**
 * Thrown by the polling module when a polled data, a poll filter or a poll policy cannot be handled.
 */
public class NmsPollException extends Exception
{
	/**
	 * The cause may be null; PollMgr passes null for its own checks.
	 */
	public NmsPollException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
