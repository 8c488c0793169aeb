package com.adventnet.nms.util;

/**
 * The server's NmsCommonUtil: messages come from the server's resource bundles, errors go to
 * the MISC error log and information to the MISC log.
 */
public class ServerCommonUtil implements NmsCommonUtil
{
	public String GetString(String key)
	{
		return NmsUtil.GetString(key);
	}

	public void err(String message)
	{
		// No throwable is passed, so only the message is logged.
		NmsLogMgr.MISCERR.fail(message, null);
	}

	public void err(Throwable t, String message)
	{
		NmsLogMgr.MISCERR.fail(message, t);
	}

	/**
	 * The server shows no dialog, so the message goes to the error log just as err does.
	 */
	public void showError(String message)
	{
		NmsLogMgr.MISCERR.fail(message, null);
	}

	public void showInfo(String message)
	{
		NmsLogMgr.MISCUSER.log(message, 2);
	}
}
