package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.CommonUserStorageToRelational;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The storage behind UserStorageAPIImpl: hands each operation to the relational store of the
 * USERSTORAGEDB module.
 */
public class CommonUserStorageAPI
{
	int objectsInMem;
	CommonUserStorageToRelational comtorel = null;

	public CommonUserStorageAPI(int objectsInMem) throws NmsStorageException
	{
		this.objectsInMem = objectsInMem;
		try
		{
			// Any failure to build the relational store becomes an NmsStorageException that keeps
			// the original cause. The constructor therefore never finishes with comtorel null.
			comtorel = new CommonUserStorageToRelational();
		}
		catch(Exception e)
		{
			throw new NmsStorageException("Cannot initialize the user storage: " + e.getMessage(), e);
		}
	}

	/**
	 * This method and the ones below pass straight to the relational store. Its exceptions
	 * propagate unchanged.
	 */
	public void addObject(Object obj, String userId) throws NmsStorageException, UserTransactionException
	{
		comtorel.addObject(obj, userId);
	}

	public void updateObject(Object obj, String userId) throws NmsStorageException, UserTransactionException
	{
		comtorel.updateObject(obj, userId);
	}

	public void deleteObject(Object obj, String userId) throws NmsStorageException, UserTransactionException
	{
		comtorel.deleteObject(obj, userId);
	}

	public Object getObject(String userId, String table) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getObject(userId, table);
	}

	public Vector getObjects(String userId, Properties props) throws NmsStorageException, RemoteException, UserTransactionException
	{
		return comtorel.getObjects(userId, props);
	}
}
