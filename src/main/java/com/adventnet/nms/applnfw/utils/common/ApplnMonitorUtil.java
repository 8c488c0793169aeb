package com.adventnet.nms.applnfw.utils.common;

import com.adventnet.nms.util.NmsUtil;

/**
 * Helpers of the application monitoring framework.
 */
public class ApplnMonitorUtil
{
	/** The text in the server's language (the server's resource bundles). */
	public static String getString(String key)
	{
		// Any fallback for a missing key is NmsUtil's.
		return NmsUtil.GetString(key);
	}
}
