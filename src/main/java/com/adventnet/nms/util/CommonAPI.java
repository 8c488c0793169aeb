package com.adventnet.nms.util;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * What every store module's remote API (topology, events, polling, policies) offers: the keys of
 * all its objects, the keys of the objects that match some properties, and the properties of one
 * object.
 */
public interface CommonAPI extends Remote, CommonModuleAPI
{
	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * The result holds keys of the objects that match, usable with getPropertiesOfObject.
	 */
	public Vector getObjectNamesWithProps(Properties match) throws UserTransactionException, NmsStorageException, RemoteException;

	public Properties getPropertiesOfObject(String key) throws UserTransactionException, NmsStorageException, RemoteException;
}
