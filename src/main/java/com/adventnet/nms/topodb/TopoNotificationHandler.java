package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * A handler, local or remote, of the topology notifications that pass its TopoNotificationFilter:
 * each notification comes as the properties the filter asks for.
 */
public interface TopoNotificationHandler extends Remote
{
	/**
	 * The registry sends one Properties per call; any exception from here unregisters the filter.
	 */
	public boolean handleNotification(Properties[] pList) throws RemoteException;
}
