package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.CommonDBStore;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;

import java.util.Properties;
import java.util.Vector;

/**
 * The topology store: the cached front (memory table of CommonDBStore) over the relational store
 * comtorel. TopoDB, the topology custom views and the bulk operations reach the managed objects
 * through it; TopoListeners registered here are told of bulk changes.
 */
public class CommonTopoAPI extends CommonDBStore
{
	public CommonTopoToRelational comtorel = null;
	private final boolean isDB;
	private final Vector topoListeners = new Vector();

	/**
	 * @param objectsInMemory size of the memory table (TOPO_OBJECTS_IN_MEMORY)
	 * @param useJDBC true for the relational store; the serialized store is not available
	 */
	public CommonTopoAPI(int objectsInMemory, boolean useJDBC) throws NmsStorageException
	{
		super(objectsInMemory);
		isDB = useJDBC;
		// setPersistenceAPI reads isDB, so it must run after the assignment above. With useJDBC
		// false, construction fails with NmsStorageException.
		setPersistenceAPI();
	}

	protected void setPersistenceAPI() throws NmsStorageException
	{
		if (!isDB)
		{
			throw new NmsStorageException("Topology store needs the database (TOPO_JDBC true): no serialized topology store", null); //NO I18N
		}
		comtorel = new CommonTopoToRelational();
		// The base class's storage and comtorel are the same object, so the cached calls and the
		// direct comtorel calls reach one relational store.
		storage = comtorel;
	}

	/** True when the database holds at least one managed object. */
	public boolean isAnyManagedObjectPresent() throws NmsStorageException, UserTransactionException
	{
		return comtorel.isAnyManagedObjectPresent();
	}

	/** Number of managed objects whose classname is in the given SQL list (quoted, comma separated). */
	public int getDeviceMOCount(String classNames) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getDeviceMOCount(classNames);
	}

	/** Applies the properties to the cached copy of the object only (the database is already updated). */
	public void updateObjectInMemoryOnly(String key, Properties props)
	{
		super.updateObjectInMemoryOnly(key, props);
	}

	/** Stores the object's status, failure count and their times, in the database and the cache. */
	public void updateStatus(ManagedObject mo) throws NmsStorageException, UserTransactionException
	{
		// The database is written first. If that throws, the cached copy is left as it was and
		// never gets ahead of the database.
		comtorel.updateStatus(mo);
		updateObjectInMemoryOnly(mo);
	}

	/** Stores the object's failure count and status update time, in the database and the cache. */
	public void updateFailureCount(ManagedObject mo) throws NmsStorageException, UserTransactionException
	{
		comtorel.updateFailureCount(mo);
		updateObjectInMemoryOnly(mo);
	}

	/** Drops the object from every cache, so the next read goes to the database. */
	public void deleteTheObjectFromCache(String key)
	{
		// A null key is ignored rather than passed to the memory tables.
		if (key == null)
		{
			return;
		}
		removeFromMemoryTable(key);
		if (alwaysInMemory != null)
		{
			alwaysInMemory.remove(key);
		}
	}

	public void addTopoListener(TopoListener listener)
	{
		// Null and already registered listeners (by equals) are ignored, so each listener is told
		// once.
		if (listener != null && !topoListeners.contains(listener))
		{
			topoListeners.addElement(listener);
		}
	}

	public boolean removeTopoListener(TopoListener listener)
	{
		return topoListeners.removeElement(listener);
	}

	/** The registered TopoListeners (a copy). */
	public Vector getTopoListeners()
	{
		// Callers get a copy, so they can iterate it while listeners are added or removed.
		return new Vector(topoListeners);
	}
}
