package com.adventnet.nms.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * A client registered with UserConfigAPI for changes of the user accounts: update is called with
 * the properties of the change (user name, group, ...) and the number of the operation (add user,
 * change password, delete user).
 */
public interface UserConfigListener extends Remote
{
	/**
	 * Called remotely by the server, so a client that is slow or gone shows up there as a
	 * RemoteException.
	 */
	public void update(Properties props, int operation) throws RemoteException;
}
