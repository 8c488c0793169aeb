package com.adventnet.nms.eventdb;

import java.util.Properties;
import java.util.Vector;

/**
 * What the event module asks of the topology: EventMgr loads the class named "eventToTopo" in
 * conf/nmsInterfaces.conf. The trap parsers use it to name the managed object of a trap's agent.
 */
public interface EventToTopoIfc
{
	/**
	 * Called with the EventMgr that loaded the implementation, before the other methods are used.
	 */
	public void init(EventMgr eventMgr);

	/** The names of the managed objects with the properties (e.g. "groupNames"). */
	public Vector getObjectNamesWithProps(Properties props);

	/** The names of the managed objects of the group. */
	public Vector getMembersOfGroup(String groupName);

	/**
	 * The value the trap definition's managed-object token (type: which token of the parser's
	 * definition) takes for the agent address: the managed object's name, or the named property
	 * (mo) of it; null when there is none.
	 */
	public String applyTrapDefn(String agentAddress, int type, String mo);
}
