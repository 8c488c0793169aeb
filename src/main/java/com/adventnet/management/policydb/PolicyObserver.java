package com.adventnet.management.policydb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Told of every change of a policy's status (properties action, name, groupName, currentStatus).
 */
public interface PolicyObserver extends Remote
{
	/**
	 * Called over RMI, so each update can fail with RemoteException.
	 */
	public void policyStatusUpdate(Properties status) throws RemoteException;
}
