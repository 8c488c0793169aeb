package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An observer, local or remote, that the topology store tells of every object added, changed or
 * deleted.
 */
public interface TopoObserver extends Remote
{
	/** value names the change (added, updated, deleted) of the object with the key. */
	public void update(String key, String value) throws RemoteException;

	/** The object with the key has changed; obj is its new state. */
	public void update(String key, ManagedObject obj) throws RemoteException;
}
