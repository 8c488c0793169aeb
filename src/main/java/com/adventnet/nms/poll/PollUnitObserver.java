package com.adventnet.nms.poll;

import com.adventnet.nms.util.XMLNode;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/** Told of every change to the poll store: PolledData and PollingObjects added, modified or deleted. */
public interface PollUnitObserver extends Remote
{

	/**
	 * One PolledData added, modified or deleted; updateType says which.
	 */
	public void update(int updateType, PolledData pd) throws RemoteException;

	/** A bulk change: a vector of {Integer type, PolledData} pairs. */
	public void update(Vector changes) throws RemoteException;

	/** A bulk deletion described as XML. */
	public void update(XMLNode node) throws RemoteException;

	/**
	 * One PollingObject changed; eventType says which.
	 */
	public void update(int eventType, PollingObject po) throws RemoteException;
}
