package com.adventnet.nms.fe.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client's session object (exported by the client): the front end sends it messages about the
 * session, e.g. that it was ended.
 */
public interface ClientSession extends Remote
{
	/**
	 * As a remote call, this throws RemoteException when the client cannot be reached.
	 */
	public void send(String message) throws RemoteException;
}
