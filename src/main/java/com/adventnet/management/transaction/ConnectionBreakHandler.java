package com.adventnet.management.transaction;

/**
 * Told by the connection pool when its connections to the database are lost
 * (nmsInterfaces.conf names the implementation as connectionBreakHandler).
 */
public interface ConnectionBreakHandler
{
	/**
	 * Called at most once per loss, from the thread running the connection check. It is called
	 * again only after createConnection succeeds.
	 */
	public void handleConnectionFail();
}
