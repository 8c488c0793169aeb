package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;

import java.util.Properties;
import java.util.Vector;

/**
 * The storage under a CommonDBStore: reads and writes the store's objects in the database (the
 * Common*ToRelational classes) or in files (the Common*ToSerialize classes).
 */
public interface PersistenceAPI
{
	public void addObject(Object obj) throws NmsStorageException, UserTransactionException;

	public void updateObject(Object obj) throws NmsStorageException, UserTransactionException;

	public void deleteObject(Object obj) throws NmsStorageException, UserTransactionException;

	/**
	 * The key has the form that getObjectNamesWithProps returns, so its results can be read back
	 * one by one.
	 */
	public Object getObject(String key) throws NmsStorageException, UserTransactionException;

	/** True if getObjectNamesWithProps can filter on these properties in the storage itself. */
	public boolean canYouDoThisFilteringFast(Properties props);

	/** The keys of the objects whose properties match the given ones. */
	public Vector getObjectNamesWithProps(Properties props) throws NmsStorageException, UserTransactionException;
}
