package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote API for the storage of personalized (user) objects in the server: each object is kept
 * under its user identifier in the table of its class.
 */
public interface UserStorageAPI extends Remote
{
	/**
	 * Being a Remote interface, every method declares RemoteException; arguments and results
	 * travel by RMI.
	 */
	public boolean addObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean deleteObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * Takes userId first, unlike addObject and deleteObject, which take the object first.
	 */
	public Object getObject(String userId, String objName) throws UserTransactionException, NmsStorageException, RemoteException;

	public Vector getObjects(String userId, Properties props) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean isInitialized() throws RemoteException;

	public boolean updateObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException;
}
