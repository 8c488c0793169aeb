package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsException;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * A TopoListener that is also told of objects added in bulk (a Vector of XML nodes).
 */
public interface ExtendedTopoListener extends TopoListener
{
	/**
	 * Called with the XML nodes of all the objects added in one bulk operation.
	 */
	public boolean addObjects(Vector objNodeList) throws RemoteException, NmsException;
}
