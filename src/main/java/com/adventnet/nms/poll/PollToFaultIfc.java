package com.adventnet.nms.poll;

/** Raises the events of threshold crossings (the "pollToFault" class of nmsInterfaces.conf, else PollToFaultImpl). */
public interface PollToFaultIfc
{
	/**
	 * @param severity the severity of the event
	 * @param message the event's text
	 * @param agent the polled agent
	 * @param oid the polled OID
	 * @param category the event category
	 * @param instance the instance of a table poll ("-1" or null for a scalar)
	 */
	public void genInputEvent(int severity, String message, String agent, String oid, String category, String instance);
}
