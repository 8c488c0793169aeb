package com.adventnet.nms.startnms.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The back end's entry point for front ends in RMI mode (bound as MainSocketAPIBE): start opens a
 * session for the calling front end.
 */
public interface MainSocketAPI extends Remote
{
	public MainSessionRemoteInterface start() throws RemoteException;

	/**
	 * Each overload opens a session; they differ only in what the front end identifies itself by.
	 */
	public MainSessionRemoteInterface start(String timeAtWhichClientConnects) throws RemoteException;

	public MainSessionRemoteInterface start(String moduleID, String timeAtWhichClientConnects) throws RemoteException;
}
