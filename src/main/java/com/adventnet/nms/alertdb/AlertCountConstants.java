package com.adventnet.nms.alertdb;

/**
 * Commands of the alert count socket channel between the client and AlertCountSessionFE.
 */
public interface AlertCountConstants
{
	/** The client sends its user name and categories; answered with "OK". */
	public static final int CLIENT_DETAILS = 100;

	/** Heart beat: "Respond" is answered with "OK"; "OK" registers the session again. */
	public static final int HEART_BEAT = 99;
}
