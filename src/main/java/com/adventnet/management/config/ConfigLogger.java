package com.adventnet.management.config;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the configuration management module: CONFIGUSER for its messages and
 * CONFIGERR for its errors, as conf/logging_parameters.conf names them (printed on System.out
 * when the file doesn't). DEBUG, off unless code sets it, turns on the detailed request logs.
 */
public class ConfigLogger
{
	/**
	 * These are set when the class loads. The logging configuration must be read before then, or
	 * the fallback users stay for the whole run.
	 */
	public static LogUser CONFIGOUT = getLogUser("CONFIGUSER");
	public static LogUser CONFIGERR = getLogUser("CONFIGERR");
	public static boolean DEBUG = false;

	private static LogUser getLogUser(String name)
	{
		LogUser user = LogMgr.getLogUser(name);
		// A user the logging file doesn't name gets a LogUser built here with no writer.
		return (user != null) ? user : new LogUser(name, 3, null);
	}
}
