package com.adventnet.nms.applnfw.services.server;

import com.adventnet.management.log.LogUser;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * The logs of the application monitoring framework: they write to the MISC log of the server.
 */
public class ApplnLogManager
{
	/**
	 * Public and not final, so assigning another LogUser redirects every framework log.
	 */
	public static LogUser APPLNOUT = NmsLogMgr.MISCUSER;
	public static LogUser APPLNERR = NmsLogMgr.MISCERR;
}
