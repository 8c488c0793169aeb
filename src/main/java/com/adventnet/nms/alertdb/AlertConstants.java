package com.adventnet.nms.alertdb;

/**
 * Codes of the alert channel between the client and AlertSessionBE that the server writes on
 * its own (the output of a print or other command it runs for the client).
 */
public interface AlertConstants
{
	/**
	 * Written as the int type ahead of the message text in AlertCommand.send.
	 */
	public static final int ALS_STDOUT = 13;
	public static final int ALS_STDERR = 14;
}
