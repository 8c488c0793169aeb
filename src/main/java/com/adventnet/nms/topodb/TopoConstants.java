package com.adventnet.nms.topodb;

/**
 * Message codes of the list session (LIST_CLIENT) that the back end sends to the front end.
 */
public interface TopoConstants
{
	/** The output of a command run for the client (the same codes as the map session's). */
	public static final int LIST_STDOUT = 12;
	/**
	 * The error output of a command run for the client, beside LIST_STDOUT.
	 */
	public static final int LIST_STDERR = 13;
}
