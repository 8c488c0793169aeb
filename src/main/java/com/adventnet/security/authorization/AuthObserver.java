package com.adventnet.security.authorization;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * A (remote) party told of every change of the security data it registered for with
 * AuthorizationAdmin: the kind of change (adduser, deleteuser, ...) and its properties.
 */
public interface AuthObserver extends Remote
{
	/**
	 * Called on the observer's own Dispatcher thread, one change at a time and in order. What it
	 * throws is only logged.
	 */
	public void update(String type, Properties properties) throws RemoteException;
}
