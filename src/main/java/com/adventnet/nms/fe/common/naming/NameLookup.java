package com.adventnet.nms.fe.common.naming;

/**
 * The factory the front end's EJB session beans look up (as "WebNMSFactory") to get the server's
 * APIs by their bound names (JdbcAPI, LogAPI, ThinAlertAPI, SeverityFEAPI, NmsAuthAdminAPI, ...).
 */
public interface NameLookup
{
	/**
	 * The result is a plain Object, so the caller casts it to the API the name stands for.
	 */
	public Object getByName(String name) throws Exception;
}
