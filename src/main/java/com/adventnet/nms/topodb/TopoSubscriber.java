package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A subscriber to the tree of one container object: the topology store hands it the tree once
 * and then every change of an object in it.
 */
public interface TopoSubscriber extends Remote
{
	/**
	 * Called once with the whole tree, before any update for it.
	 */
	public void initialize(NmsTreeNode tree) throws RemoteException;

	/** notType names the change; otherAttribs are further details of it. */
	public void update(String notType, ManagedObject obj, String[] otherAttribs) throws RemoteException;
}
