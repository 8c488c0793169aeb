package com.adventnet.nms.provisioning;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the provisioning module: PROVOUT (PROVUSER) for its messages and PROVERR for
 * its errors, as conf/logging_parameters.conf names them (printed on System.out when the file
 * doesn't).
 */
public class ProvLogger
{
	public static LogUser PROVOUT = getLogUser("PROVUSER");
	public static LogUser PROVERR = getLogUser("PROVERR");

	private static LogUser getLogUser(String name)
	{
		LogUser user = LogMgr.getLogUser(name);
		// A name missing from the logging configuration gets a level-3 LogUser with no file, which
		// prints on System.out.
		return (user != null) ? user : new LogUser(name, 3, null);
	}
}
