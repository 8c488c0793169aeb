package com.adventnet.nms.eventdb.trapstore;

/**
 * Receives the trap datagrams of one port and keeps them until the trap notifier takes them.
 * CommonTrapNotifier makes one for each trap port, of the class named "trapStore" in
 * conf/nmsInterfaces.conf (TrapStore when none).
 */
public interface TrapStoreIfc
{
	/** Opens the port; false when it cannot be opened. */
	public boolean init(int port);

	/** The next datagram received (a ProtocolDataUnit), or null when none came within a short wait. */
	public Object getTheTrapPDU();

	/** Closes the port; datagrams already received can still be taken. */
	public void close();

	/** Ends the store (the server shuts down); what is queued may still be taken. */
	public void shutDown();
}
