package com.adventnet.nms.topodb;

/**
 * How the topology store raises events in the fault module (EventGenerator by default): for a
 * change of a managed object, named by the object or by its name.
 */
public interface TopoToFaultIfc
{
	public void genEvent(String eventName, String objectName);

	public void genEvent(String eventName, ManagedObject mo);

	/**
	 * true suppresses informational events, false lets them through again.
	 */
	public void suppressInfoEvents(boolean choice);

	public int getStatus(String objectName);
}
