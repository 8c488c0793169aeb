package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A listener, local or remote, that the topology store hands an event for every object added,
 * updated or deleted, with the object before and after.
 */
public interface TopoActionListener extends Remote
{
	/**
	 * Called once per added, updated or deleted object, with a single event.
	 */
	public void update(TopoNotificationEvent event) throws RemoteException;
}
