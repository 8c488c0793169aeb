package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.XMLNode;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A listener, local or remote, that the topology store asks about objects being deleted in bulk
 * (each described by an XML node).
 */
public interface TopoListener extends Remote
{
	/**
	 * node describes one object being deleted; a remote listener may also fail with
	 * RemoteException.
	 */
	public boolean deleteObject(XMLNode node) throws RemoteException, NmsException;
}
