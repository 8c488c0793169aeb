package com.adventnet.nms.applnfw.discovery.server;

import java.util.Hashtable;

/**
 * Application (service) discovery of the framework: holds the resource types whose services are
 * discovered, each with the ports (comma separated) their services are looked for at.
 */
public class ApplnDiscovery
{
	private static Hashtable discoveryTable = new Hashtable();

	/**
	 * Sets the resource types to discover: resource type -> its ports, comma separated.
	 */
	public static synchronized void setDiscoveryTable(Hashtable table)
	{
		// A null table becomes an empty one, so the table is never null. The given table is kept,
		// not copied, and later changes to it by the caller show through.
		discoveryTable = (table == null) ? new Hashtable() : table;
	}
}
