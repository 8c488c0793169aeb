package com.adventnet.nms.fe.log;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Lets the front end's sessions log into the server's logs by category (Topo, Maps, Poll, Events,
 * Alerts, else miscellaneous): err for failures, out for messages.
 */
public interface LogAPI extends Remote
{
	/**
	 * Only err takes a Throwable; both calls return a boolean.
	 */
	public boolean err(String category, String errString, Throwable t) throws RemoteException;

	public boolean out(String category, String outString) throws RemoteException;
}
