package com.adventnet.nms.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote API for the user accounts of the server: creating and removing users, their
 * passwords, groups and expiry, and the listeners told of each change.
 */
public interface UserConfigAPI extends Remote
{
	/**
	 * UserConfigException is unchecked, so naming it in the throws clause only signals it to
	 * callers.
	 */
	public boolean createNewAccount(String userName, String password, String realm) throws RemoteException, UserConfigException;

	/**
	 * Ages and expiry are ints here, as in setPasswordAge and setUserExpirationTime.
	 */
	public boolean createNewAccount(String userName, String password, String realm, int passwordAge, int expirationTime) throws RemoteException, UserConfigException;

	public boolean removeAccount(String userName, String realm) throws RemoteException, UserConfigException;

	public boolean changePassword(String userName, String oldPassword, String newPassword, String realm) throws RemoteException, UserConfigException;

	/**
	 * This overload takes no realm.
	 */
	public boolean changePassword(String userName, String oldPassword, String newPassword) throws RemoteException, UserConfigException;

	public boolean changePassword(String userName, String oldPassword, String newPassword, int passwordAge, int expirationTime) throws RemoteException, UserConfigException;

	public Vector getRealm(String realmName) throws RemoteException, UserConfigException;

	public Vector getAllGroupNames(String realm) throws RemoteException, UserConfigException;

	public Vector getUsers(String realm) throws RemoteException, UserConfigException;

	public boolean isUserNamePresent(String realm, String userName) throws RemoteException, UserConfigException;

	public Vector getAllGroups() throws RemoteException, UserConfigException;

	/**
	 * The listener is itself Remote, so the server calls back into the client over RMI.
	 */
	public void registerForUpdates(UserConfigListener listener) throws RemoteException;

	public void deRegisterForUpdates(UserConfigListener listener) throws RemoteException;

	public void notifyListeners(Properties props, int action) throws RemoteException;

	public boolean assignUserToGroup(String user, String groupName) throws RemoteException, UserConfigException;

	public boolean assignUserToGroup(String user, Vector groups) throws RemoteException, UserConfigException;

	/**
	 * Takes only a user name, unlike removeAccount, which takes a realm as well.
	 */
	public boolean removeUser(String userName) throws RemoteException, UserConfigException;

	public boolean removeUserFromGroup(String user, Vector groups) throws RemoteException, UserConfigException;

	/**
	 * The status is a free string, not an enumerated value.
	 */
	public void setUserStatus(String userName, String status) throws RemoteException, UserConfigException;

	public void setPasswordAge(String userName, int passAge) throws RemoteException, UserConfigException;

	/**
	 * Any of these calls may fail either remotely or with UserConfigException; callers handle
	 * both.
	 */
	public int getPasswordAge(String userName) throws RemoteException, UserConfigException;

	public Hashtable getAllAttributes(String userName) throws RemoteException, UserConfigException;

	public void setUserExpirationTime(String userName, int expirationTime) throws RemoteException, UserConfigException;

	public int getUserExpirationTime(String userName) throws RemoteException, UserConfigException;
}
