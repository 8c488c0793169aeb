package com.adventnet.nms.poll;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Receives the values collected for the PolledData (or agents) it registered for with PollAPI. */
public interface PollObserver extends Remote
{
	/** A numeric value: the key of the PolledData, the collection time and the value. */
	public void dataUpdate(String pollKey, long time, long value) throws RemoteException;

	/** A string value. */
	public void dataUpdate(String pollKey, long time, String value) throws RemoteException;

	/** All values of one collection run. */
	public void dataUpdate(CollectedInfo info) throws RemoteException;
}
