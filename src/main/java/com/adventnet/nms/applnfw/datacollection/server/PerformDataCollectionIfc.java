package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * A way of running commands on a monitored host (telnet/SSH, WMI, ...), chosen by the host's
 * operating system; it runs a set of named commands and hands back their outputs by name.
 */
public interface PerformDataCollectionIfc
{
	public void initialize(Properties props);

	/**
	 * A LinkedHashMap hands over the commands in the order they were inserted, while a Hashtable
	 * gives no order. The results are keyed by command name.
	 */
	public Hashtable doAndGetResult(Properties objProps, LinkedHashMap listOfCmds);

	public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds);
}
