package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of the topology notification registry (bound as "TopoNotificationRegistry"):
 * clients register a TopoNotificationFilter to receive topology changes and unregister it when done.
 */
public interface TopoNotificationRegistryIfc extends Remote
{
	/**
	 * Returns false for a null filter, a filter without a handler, or one already registered.
	 */
	public boolean registerNotificationFilter(TopoNotificationFilter filter) throws RemoteException;

	public boolean unregisterNotificationFilter(TopoNotificationFilter filter) throws RemoteException;
}
