package com.adventnet.nms.poll;

/** The data collection settings shared by the protocol providers; set by the poll manager at start. */
public class DataCollectionConstants
{
	/** Logs each request, response and store of data collection. */
	public static boolean DEBUGGING_MODE = false;

	/** The most scalar OIDs sent in one SNMP request. */
	public static int MAX_OIDS_IN_ONE_POLL = 15;

	/** Table polls of the same table and credentials go in one request. */
	public static boolean SEND_MULTIPLE_REQUEST = true;

	/** SNMP timeout of data collection, in seconds. */
	public static int SNMP_TIMEOUT = 5;

	/** SNMP retries of data collection. */
	public static int snmpRetries = 0;
}
