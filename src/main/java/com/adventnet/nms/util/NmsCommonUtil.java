package com.adventnet.nms.util;

/**
 * What the code shared by the server and its clients (events, alerts, filters, parsers) uses to
 * translate its messages and to report errors; the server and a client each hand their own to
 * CommonUtilCarrier.
 */
public interface NmsCommonUtil
{
	/** The message in the user's language. */
	public String GetString(String key);

	public void err(String message);

	/**
	 * Like err(String), with the throwable that caused the error reported too.
	 */
	public void err(Throwable t, String message);

	public void showError(String message);

	public void showInfo(String message);
}
