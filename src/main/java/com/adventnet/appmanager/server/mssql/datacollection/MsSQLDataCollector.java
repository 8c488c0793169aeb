package com.adventnet.appmanager.server.mssql.datacollection;

import java.util.Hashtable;

/**
 * The MS SQL collector's table of the monitors it collects, by resource name (as the MySQL
 * collector keeps its own); a deleted monitor is taken out of it.
 */
public class MsSQLDataCollector
{
	/**
	 * Shared static table. Hashtable is synchronized and rejects null keys and values.
	 */
	public static Hashtable conftable = new Hashtable();
}
