package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;
import java.util.Vector;

/**
 * The poll module's view of the topology (the "pollToTopo" class of nmsInterfaces.conf, else
 * PollToTopoImpl): reads ManagedObjects and tells the PollInitializer of topology changes.
 */
public interface PollToTopoIfc
{
	/** The keys of all ManagedObjects; empty when the topology is not reachable. */
	public Vector getCompleteList();

	/** The ManagedObject of the key, or null. */
	public ManagedObject getManagedObject(String key);

	/** From now on, ManagedObjects added, changed or deleted add, update or remove their polls. */
	void register(PollInitializer initializer);
}
