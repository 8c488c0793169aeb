package com.adventnet.nms.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client's listener of the changes of a custom view's rows (exported by the client, called by
 * the front end's custom view API).
 */
public interface NmsTableModelListener extends Remote
{
	/**
	 * Called over RMI, so the event reaches the client as a serialized copy.
	 */
	public void tableChanged(NmsTableModelEvent evt) throws RemoteException;
}
