package com.adventnet.nms.startnms.rmi;

import com.adventnet.nms.startclient.rmi.RMICallbackInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A front end's session on the back end over RMI: sendData takes a serialized NmsPDU, and the
 * answers go to the registered callbacks.
 */
public interface MainSessionRemoteInterface extends Remote
{
	public void addRMICallback(RMICallbackInterface callback) throws RemoteException;

	public void removeRMICallback(RMICallbackInterface callback) throws RemoteException;

	/**
	 * RemoteException signals that the call could not reach the back end or failed in transit.
	 */
	public boolean sendData(byte[] data) throws RemoteException;
}
