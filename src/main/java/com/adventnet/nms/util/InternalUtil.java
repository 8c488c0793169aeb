package com.adventnet.nms.util;

import java.util.Properties;

/**
 * Holds the values that the start takes from its arguments and conf files (ROOT_DIR,
 * NMS_BE_PORT, SERVER_TYPE, BE_FE, NMS_BE_FAILOVER, ...), for the modules to read later.
 */
public class InternalUtil
{
	/**
	 * One table for the whole process, shared by every module.
	 */
	private static final Properties internalProps = new Properties();

	public static void setInternalProperty(String key, String value)
	{
		if (key == null)
		{
			return;
		}
		// Properties refuses nulls, so a null value removes the key and getInternalValue gives
		// null.
		if (value == null)
		{
			internalProps.remove(key);
		}
		else
		{
			internalProps.setProperty(key, value);
		}
	}

	public static String getInternalValue(String key)
	{
		return key == null ? null : internalProps.getProperty(key);
	}
}
