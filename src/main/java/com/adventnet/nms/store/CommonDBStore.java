/*
 * Keeps in-memory caches in front of a PersistenceAPI store: a sized MemoryTable for ordinary
 * objects, an alwaysInMemory Hashtable for objects added or loaded with temp set, and a
 * specialTable that maps alternate keys to object keys. Reads check the uncommitted transaction
 * records first, then the caches, then the store, and return clones unless the DONT_CLONE
 * parameter is true. Writes go to storage first. Outside a transaction they update the caches
 * directly; inside one they are recorded in two TransactionCache instances whose per-thread
 * records are read back on commit. The constructor registers with TransactionAPI, which calls
 * notifyCommit or notifyRollback to apply or discard those records.
 */
package com.adventnet.nms.store;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionHandler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.util.MemoryTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Caching wrapper around a PersistenceAPI storage.
 */

public abstract class CommonDBStore implements TransactionHandler {

	/**
	 * Backing store used by every write and by each cache miss; nothing in this class assigns it,
	 * so it must be set before any read or write.
	 */
	public PersistenceAPI storage;

	/**
	 * Cache for ordinary objects, created with numMemoryObjects as its size; -1 is the
	 * all-in-memory setting, under which getObject(String) never falls back to the store on a
	 * miss.
	 */
	protected transient MemoryTable table = null;
	protected transient int numMemoryObjects = 0;

	/**
	 * Objects added or loaded with temp set live here instead of in table; updates to a key held
	 * here replace it here and drop any copy in table, so a key is kept in only one of the two.
	 */
	protected transient Hashtable alwaysInMemory = null;
	/**
	 * Maps an alternate key to an object's real key; getObjectByKey, getNameByKey, getObjectKey
	 * and both deleteObject overloads translate through it.
	 */
	public DBHashtable specialTable = null;

	/**
	 * When false, every object put into a cache and every object returned from a cache is a clone,
	 * so callers cannot change cached state by mutating what they get; when true the same instance
	 * is shared.
	 */
	boolean dontClone = false;

	// These transaction caches hold the uncommitted changes of the running transactions
	protected TransactionCache txnCache =  new TransactionCache ();
	/**
	 * Changes to keys held in alwaysInMemory are recorded here, and changes for table go to
	 * txnCache; notifyCommit folds each one into its own map.
	 */
	protected TransactionCache txnCacheForAlwaysInMemory = new TransactionCache ();

	public CommonDBStore() {
		// Default cache size of 25 objects.
		this(25);

	}

	public CommonDBStore(int cacheSize) {

		String dontClone1 =
			NmsUtil.getParameter("DONT_CLONE");

		if(dontClone1 != null) {
			// Boolean's String constructor yields true only for "true" ignoring case, so any other
			// value leaves cloning enabled.
			dontClone = new Boolean(dontClone1).booleanValue();
		}

		System.out.println(NmsUtil.GetString("Cloning disabled ") + dontClone);

		numMemoryObjects = cacheSize;
		table = new MemoryTable(numMemoryObjects);

		specialTable = new DBHashtable();
		alwaysInMemory = new Hashtable();
		// After registration TransactionAPI calls notifyCommit and notifyRollback on this instance
		// with the thread whose transaction ended.
		TransactionAPI.getInstance().register(this);

	}


	/**
	 * Replacing the table drops every object already cached in it; from then on getObject(String)
	 * treats a cache miss as absent instead of loading from the store.
	 */
	public void setAllObjectsInMemory() {
		numMemoryObjects = -1;
		table = new MemoryTable(numMemoryObjects);
	}

	public void clearMemory() {
		if(table != null) { table.wipeOut(); }
		if(alwaysInMemory != null) { alwaysInMemory.clear(); }
		if(specialTable != null) { specialTable.clearCache(); }

		// Inside a transaction both transaction caches are marked purged and the current thread's
		// pending records are dropped, so on commit handleCommitNotification wipes the committed
		// maps before applying whatever the add cache then holds.
		if(NmsUtil.relapi.isInTransaction()) {
			txnCache.setTransactionPurged(true);
			txnCache.clearTransactionCache(Thread.currentThread());
			txnCacheForAlwaysInMemory.setTransactionPurged(true);
			txnCacheForAlwaysInMemory.clearTransactionCache(Thread.currentThread());
		}
	}

	/**
	 * Hook for subclasses to prepare the backing store.
	 */
	protected abstract void setPersistenceAPI() throws NmsStorageException;

	/**
	 * Lookup order: a key in either delete cache returns null at once; then uncommitted records
	 * for alwaysInMemory, then for table, then alwaysInMemory, then table. A cache hit is cloned
	 * unless dontClone is set. A miss loads from the store unless numMemoryObjects is -1, in which
	 * case null is returned. For example, a key deleted earlier in the current transaction returns
	 * null even though table still holds the committed copy.
	 */
	public Object getObject(String name) throws NmsStorageException, UserTransactionException {

		if(name == null) { return null; }
		Object ret = null;
		Object o = null;

		if (txnCacheForAlwaysInMemory.isKeyInDeleteCache(name) || txnCache.isKeyInDeleteCache(name))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCacheForAlwaysInMemory.getUnCommittedObject(name);
		if (o == null)
		{
			o = txnCache.getUnCommittedObject(name);
		}

		if(o==null && alwaysInMemory.size() > 0) {
			o = alwaysInMemory.get(name);
		}

		if(o == null) {
			o = table.get(name);
		}

		if(o != null) {
			if(dontClone) {

				ret = o;
			} else {

				ret = ((DBInterface)o).clone();
			}
		} else {
			if(numMemoryObjects != -1) {
				// getFromDB returns the store's own instance while caching a clone of it in table.
				ret = getFromDB(name);
			}
		}

		return ret;
	}

	/**
	 * Unlike getObjectKey, this returns null rather than the argument when no mapping exists.
	 */
	public String getNameByKey(String key) throws NmsStorageException, UserTransactionException {

		if(specialTable.size() > 0) {

			String ret = (String)specialTable.get(key);
			if(ret != null) { return ret; }
		}
		return null;

	}

	/**
	 * Only txnCache and table are checked here, never txnCacheForAlwaysInMemory or alwaysInMemory,
	 * so an object kept in alwaysInMemory is reached only through the store; the store fallback
	 * also runs when numMemoryObjects is -1.
	 */
	public Object getObjectByKey(String key) throws NmsStorageException, UserTransactionException {

		String searchingKey = key;
		Object ret = null;
		Object o = null;

		if(specialTable.size() > 0) {

			String ret1 = (String)specialTable.get(key);
			if(ret1 != null) { searchingKey = ret1; }
		}

		if (txnCache.isKeyInDeleteCache(searchingKey))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCache.getUnCommittedObject(searchingKey);
		if (o == null)
		{
			o = table.get(searchingKey);
		}

		if(o != null) {
			if(dontClone) {
				ret = o;
			} else {

				ret = ((DBInterface)o).clone();
			}
		} else {
			ret = getFromDB(searchingKey);
		}

		return ret;
	}

	/**
	 * Same order as getObject(String), but a miss always goes to getFromDB(name, temp) whatever
	 * numMemoryObjects is; with temp set, the loaded object is cached in alwaysInMemory instead of
	 * table.
	 */
	public Object getObject(String name, boolean temp) throws NmsStorageException, UserTransactionException {

		if(name == null) { return null; }
		Object ret = null;
		Object o = null;

		if (txnCacheForAlwaysInMemory.isKeyInDeleteCache(name) || txnCache.isKeyInDeleteCache(name))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCacheForAlwaysInMemory.getUnCommittedObject(name);
		if (o == null)
		{
			o = txnCache.getUnCommittedObject(name);
		}

		if(o==null && alwaysInMemory.size() > 0) {
			o = alwaysInMemory.get(name);
		}

		if(o == null) {
			o = table.get(name);
		}

		if(o != null) {
			if(dontClone) {
				ret = o;
			} else {
				ret = ((DBInterface)o).clone();
			}
		} else {
			ret = getFromDB(name, temp);
		}

		return ret;
	}

	/**
	 * Both delete caches are checked after translation, but the search order differs from
	 * getObject: table's uncommitted records before alwaysInMemory's, and table before
	 * alwaysInMemory.
	 */
	public Object getObjectByKey(String key, boolean temp) throws NmsStorageException, UserTransactionException {

		String searchingKey = key;
		Object ret = null;
		Object o = null;

		if(specialTable.size() > 0) {

			String ret1 = (String)specialTable.get(key);
			if(ret1 != null) { searchingKey = ret1; }
		}

		if (txnCache.isKeyInDeleteCache(searchingKey) || txnCacheForAlwaysInMemory.isKeyInDeleteCache(searchingKey))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCache.getUnCommittedObject(searchingKey);
		if (o == null)
		{
			o = txnCacheForAlwaysInMemory.getUnCommittedObject(searchingKey);
		}

		if(o == null) {
			o = table.get(searchingKey);
		}

		if(o==null && alwaysInMemory.size() > 0) {
			o = alwaysInMemory.get(searchingKey);
		}

		if(o != null) {
			if(dontClone) {
				ret = o;
			} else {
				ret = ((DBInterface)o).clone();
			}
		} else {
			ret = getFromDB(searchingKey, temp);
		}
		return ret;
	}

	// This method returns the object only from memory.
	// So no need to check for the persistence.
	protected Object getObjectByKeyOnlyFromMemory(String key) throws NmsStorageException, UserTransactionException {

		String searchingKey = key;
		Object ret = null;
		Object o = null;

		if(specialTable.size() > 0) {

			String ret1 = (String)specialTable.get(key);
			if(ret1 != null) { searchingKey = ret1; }
		}

		if (txnCache.isKeyInDeleteCache(searchingKey) || txnCacheForAlwaysInMemory.isKeyInDeleteCache(searchingKey))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCache.getUnCommittedObject(searchingKey);
		if (o == null)
		{
			o = txnCacheForAlwaysInMemory.getUnCommittedObject(searchingKey);
		}

		if(o == null) {
			o = table.get(searchingKey);
		}

		if(o==null && alwaysInMemory.size() > 0) {
			o = alwaysInMemory.get(searchingKey);
		}

		// A miss in every map returns null; the store is never consulted here.
		if(o != null) {
			if(dontClone) {
				ret = o;
			} else {
				ret = ((DBInterface)o).clone();
			}
		}
		return ret;
	}
	/**
	 * Returns the instance from the store but caches a clone (unless dontClone), so the caller's
	 * later changes don't reach the cached copy; table is filled whether or not a transaction is
	 * running.
	 */
	Object getFromDB(String name) throws NmsStorageException, UserTransactionException {

		Object o = storage.getObject(name);
		if(o == null) { return null; }

		if(dontClone) {

			table.put(name, (DBInterface)o);
		} else {

			table.put(name, ((DBInterface)o).clone());
		}
		return o;
	}

	/**
	 * With temp false this is getFromDB(name); with temp true the object is put in alwaysInMemory
	 * only outside a transaction, and inside one it is returned without being cached.
	 */
	Object getFromDB(String name, boolean temp) throws NmsStorageException, UserTransactionException {

		if(!temp) {
			return getFromDB(name);
		}

		Object o = storage.getObject(name);
		if(o == null) { return null; }

		if(!NmsUtil.relapi.isInTransaction()) {

			if(dontClone) {

				alwaysInMemory.put(name, (DBInterface)o);
			} else {

				alwaysInMemory.put(name, ((DBInterface)o).clone());
			}
		}
		return o;
	}

	/**
	 * A non-DBInterface argument is reported and ignored before storage is touched. Storage is
	 * written first, so if it throws, no cache changes.
	 */
	public void addObject(Object o) throws NmsStorageException, UserTransactionException {
		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		storage.addObject(o);

		// Outside a transaction the object goes straight into table under its getKey value.
		if(!NmsUtil.relapi.isInTransaction()) {

			if(dontClone) {

				table.put(((DBInterface)o).getKey(), (DBInterface)o);
			} else {

				table.put(((DBInterface)o).getKey(), ((DBInterface)o).clone());
			}
		}
		else
		{
			// If the object has already been deleted in the current transaction
			// and if it is being added again in the same transaction, remove it 
			// in the deleteCache and add it to the addCache

			Hashtable deleteCache = txnCache.getDeleteCache (Thread.currentThread());
			Hashtable deleteCacheForAlwaysInMemory = txnCacheForAlwaysInMemory.getDeleteCache (Thread.currentThread());

			if (deleteCache != null)
			{
				// Removing the key from both of this thread's delete caches undoes an earlier
				// delete in the same transaction; without this, lookups would keep returning null
				// for the re-added object.
				deleteCache.remove (((DBInterface)o).getKey());
			}	
			if ( deleteCacheForAlwaysInMemory != null)
			{
				deleteCacheForAlwaysInMemory.remove (((DBInterface)o).getKey());
			}	

			if (dontClone)
			{
				txnCache.handleTransactionalAdd (((DBInterface)o).getKey(), (DBInterface)o);	
			}
			else
			{
				txnCache.handleTransactionalAdd (((DBInterface)o).getKey(), ((DBInterface)o).clone());
			}
		}
	}

	/**
	 * Only transaction records are made here; storage is never written, and outside a transaction
	 * the call does nothing at all. Each element is cast to DBInterface, so any other element type
	 * raises ClassCastException partway through the loop.
	 */
	public void addObjects(Vector objects) throws NmsStorageException, UserTransactionException 
	{
		if(!NmsUtil.relapi.isInTransaction()) 
		{	
			return;
		}
		else
		{
			Hashtable deleteCache = txnCache.getDeleteCache (Thread.currentThread());
			Hashtable deleteCacheForAlwaysInMemory = txnCacheForAlwaysInMemory.getDeleteCache (Thread.currentThread());

			for ( Enumeration e = objects.elements(); e.hasMoreElements(); )
			{
				Object object = e.nextElement();

				if (deleteCache != null)
				{
					deleteCache.remove (((DBInterface)object).getKey());
				}	
				if ( deleteCacheForAlwaysInMemory != null)
				{
					deleteCacheForAlwaysInMemory.remove (((DBInterface)object).getKey());
				}	

				if (dontClone)
				{
					txnCache.handleTransactionalAdd (((DBInterface)object).getKey(), (DBInterface)object);	
				}
				else
				{
					txnCache.handleTransactionalAdd (((DBInterface)object).getKey(), ((DBInterface)object).clone());
				}
			}
		}
	}

	/**
	 * Writes to storage only; the boolean is not read and no cache is touched.
	 */
	public void addObject(boolean b, Object o) throws NmsStorageException, UserTransactionException {
		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		storage.addObject(o);
	}

	public void addObject(String newKey, Object o) throws NmsStorageException, UserTransactionException {
		// Ordinary object with an alternate key.
		addObject(newKey, o, false);
	}

	public void addObject(Object o, boolean temp) throws NmsStorageException, UserTransactionException {
		// No alternate key; temp picks the cache.
		addObject(null, o, temp);
	}

	/**
	 * Temp picks alwaysInMemory, or its transaction cache, rather than table, or txnCache;
	 * otherwise this follows addObject(Object).
	 */
	public void addObject(String newKey, Object o, boolean temp) throws NmsStorageException, UserTransactionException {
		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		storage.addObject(o);

		if(!NmsUtil.relapi.isInTransaction()) {

			if(temp) {

				if(dontClone) {

					alwaysInMemory.put(((DBInterface)o).getKey(), (DBInterface)o);
				} else {

					alwaysInMemory.put(((DBInterface)o).getKey(), ((DBInterface)o).clone());
				}
			} else {

				if(dontClone) {

					table.put(((DBInterface)o).getKey(), (DBInterface)o);
				} else {

					table.put(((DBInterface)o).getKey(), ((DBInterface)o).clone());
				}
			}
		}
		else
		{
			// If the object has already been deleted in the current transaction
			// and if it is being added again in the same transaction, remove it 
			// in the deleteCache and add it to the addCache

			Hashtable deleteCache = txnCache.getDeleteCache (Thread.currentThread());
			Hashtable deleteCacheForAlwaysInMemory = txnCacheForAlwaysInMemory.getDeleteCache (Thread.currentThread());

			if (deleteCache != null)
			{
				deleteCache.remove (((DBInterface)o).getKey());
			}	

			if ( deleteCacheForAlwaysInMemory != null)
			{
				deleteCacheForAlwaysInMemory.remove (((DBInterface)o).getKey());
			}	

			if (temp)
			{
				if(dontClone) 
				{
					txnCacheForAlwaysInMemory.handleTransactionalAdd (((DBInterface)o).getKey(), (DBInterface)o);	
				}
				else
				{
					txnCacheForAlwaysInMemory.handleTransactionalAdd (((DBInterface)o).getKey(), ((DBInterface)o).clone());	
				}
			}
			else
			{
				if (dontClone)
				{
					txnCache.handleTransactionalAdd (((DBInterface)o).getKey(), (DBInterface)o);	
				}
				else
				{
					txnCache.handleTransactionalAdd (((DBInterface)o).getKey(), ((DBInterface)o).clone());
				}
			}

		}

		// The mapping is added at once, even inside a transaction, and an empty string counts as
		// no alternate key. For example, addObject("alias", o, false) with o.getKey() returning
		// "k1" maps "alias" to "k1", so getObjectByKey("alias") then looks up "k1".
		if(newKey != null && !newKey.equals("")) {
			specialTable.put(newKey, ((DBInterface)o).getKey());
		}
	}

	public void updateObject(Object o) throws NmsStorageException, UserTransactionException {

		// Null is ignored silently, while a non-DBInterface is reported and ignored.
		if(o == null) { return ; }

		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		storage.updateObject(o);
		String key = ((DBInterface)o).getKey();

		if(!NmsUtil.relapi.isInTransaction()) {

			// Membership is tested against the committed alwaysInMemory only. A key held there is
			// replaced there and removed from table; any other key is put into table, even one
			// that was not cached before.
			if(alwaysInMemory.size() > 0 && alwaysInMemory.containsKey(key)) {

				if(dontClone) {

					alwaysInMemory.put(key, (DBInterface)o);
				} else {

					alwaysInMemory.put(key, ((DBInterface)o).clone());
				}

				table.remove(key);

			} else {

				if(dontClone) {

					table.put(key, (DBInterface)o);
				} else {

					table.put(key, ((DBInterface)o).clone());
				}
			}
		}

		else
		{
			// Inside a transaction the change is recorded against whichever map holds the
			// committed key, but the table copy of an alwaysInMemory key is removed straight away
			// rather than at commit.
			if (alwaysInMemory.size() > 0 && alwaysInMemory.containsKey(key))
			{
				if (dontClone)
				{
					txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, (DBInterface)o);	
				}
				else
				{
					txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, ((DBInterface)o).clone());
				}

				table.remove (key);	
			}
			else
			{
				if (dontClone)
				{
					txnCache.handleTransactionalUpdate (key, (DBInterface)o);	
				}
				else
				{
					txnCache.handleTransactionalUpdate (key, ((DBInterface)o).clone());
				}
			}
		}
	}

	/**
	 * As with addObjects, storage is not written and the call does nothing outside a transaction;
	 * only cache records are made.
	 */
	public void updateObjects(Vector objects) throws NmsStorageException, UserTransactionException
	{
		if(!NmsUtil.relapi.isInTransaction()) 
		{	
			return;
		}
		else
		{
			for ( Enumeration e = objects.elements(); e.hasMoreElements(); )
			{
				Object object = e.nextElement();

				String key = ((DBInterface)object).getKey();

				if (alwaysInMemory.size() > 0 && alwaysInMemory.containsKey(key))
				{
					if (dontClone)
					{
						txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, (DBInterface)object);	
					}
					else
					{
						txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, ((DBInterface)object).clone());
					}

					table.remove (key);	
				}
				else
				{
					if (dontClone)
					{
						txnCache.handleTransactionalUpdate (key, (DBInterface)object);	
					}
					else
					{
						txnCache.handleTransactionalUpdate (key, ((DBInterface)object).clone());
					}
				}
			}
		}
	}

	/**
	 * Same cache handling as updateObject without the storage write, so the caches hold a state
	 * the store does not have until something else writes it.
	 */
	protected void updateObjectInMemoryOnly(Object o)
	{
		if(o == null) { return ; }

		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		String key = ((DBInterface)o).getKey();

		if(!NmsUtil.relapi.isInTransaction()) {

			if(alwaysInMemory.size() > 0 && alwaysInMemory.containsKey(key)) {

				if(dontClone) {

					alwaysInMemory.put(key, (DBInterface)o);
				} else {

					alwaysInMemory.put(key, ((DBInterface)o).clone());
				}

				table.remove(key);

			} else {

				if(dontClone) {

					table.put(key, (DBInterface)o);
				} else {

					table.put(key, ((DBInterface)o).clone());
				}
			}
		}

		else
		{
			if (alwaysInMemory.size() > 0 && alwaysInMemory.containsKey(key))
			{
				if (dontClone)
				{
					txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, (DBInterface)o);	
				}
				else
				{
					txnCacheForAlwaysInMemory.handleTransactionalUpdate (key, ((DBInterface)o).clone());
				}
				table.remove (key);	
			}
			else
			{
				if (dontClone)
				{
					txnCache.handleTransactionalUpdate (key, (DBInterface)o);	
				}
				else
				{
					txnCache.handleTransactionalUpdate (key, ((DBInterface)o).clone());
				}
			}
		}
	}

	/**
	 * Applies the properties to the cached object only. Inside a transaction
	 * a modified clone is recorded in the transaction cache instead.
	 */

	protected void updateObjectInMemoryOnly(String key, Properties props)
	{
		DBInterface o = null;

		// Outside a transaction the cached instance itself is mutated, with no clone; a key found
		// in neither map is a no-op.
		if(!NmsUtil.relapi.isInTransaction()) {

			if(alwaysInMemory.size() > 0)
				o = (DBInterface)alwaysInMemory.get(key);

			if(o != null)
				o.setProperties(props);
			else {

				o = (DBInterface)table.get(key);
				if(o != null)
					o.setProperties(props);
			}
		}
		else {

			// Inside a transaction a clone is modified and recorded, leaving the committed
			// instance untouched until commit; a hit in alwaysInMemory skips the table lookup.
			if(alwaysInMemory.size() > 0)
			{
				o = (DBInterface)alwaysInMemory.get(key);
				if(o != null)
				{
					DBInterface clonedObject = (DBInterface) o.clone();
					clonedObject.setProperties (props);
					txnCacheForAlwaysInMemory.handleTransactionalUpdate (clonedObject.getKey(), clonedObject);	
				}
			}
			if(o == null)
			{
				o = (DBInterface)table.get(key);
				if(o != null)
				{
					DBInterface clonedObject = (DBInterface) o.clone();
					clonedObject.setProperties (props);
					txnCache.handleTransactionalUpdate (clonedObject.getKey(), clonedObject);	
				}
			}
		}
	}

	public void deleteObject(Object o) throws NmsStorageException, UserTransactionException {
		// A String argument is treated as a key or alternate key by the other overload.
		if(o instanceof String) {
			deleteObject((String)o);
			return;
		}
		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}
		String key = ((DBInterface)o).getKey();
		String ret = null;
		// The object's own key is looked up as an alternate key: if specialTable maps it, that
		// mapping is removed and its target becomes the key whose cache entries are dropped.
		// Storage is asked to delete the object either way.
		if(specialTable.size() > 0) {

			ret = (String)specialTable.remove(key);
			if(ret != null) { key = ret; }
		}

		storage.deleteObject(o);
		processDeleteCache(key, o);
	}

	/**
	 * The argument may be an alternate key or a real key; any mapping for it is removed before the
	 * object is fetched from the store by the resulting key.
	 */
	public void deleteObject(String keyOrName) throws NmsStorageException, UserTransactionException {

		String key = keyOrName;
		Object o = null;
		String ret = null;
		if(specialTable.size() > 0) {

			ret = (String)specialTable.remove(key);
			if(ret != null) { key = ret; }
		}

		if(o == null)
		{
			o = storage.getObject(key);
		}

		// The store is asked to delete only an object it returned. Cache cleanup still runs, but
		// inside a transaction nothing is recorded when the object was not found.
		if (o != null)
		{
			storage.deleteObject(o);
		}

		processDeleteCache(key, o);
	}

	/**
	 * Outside a transaction the key is removed from both maps. Inside one, the delete is recorded
	 * in both transaction caches whatever map holds it, so every lookup here sees it as gone and
	 * commit removes it from both; a null object records nothing.
	 */
	private void processDeleteCache(String key, Object o) throws NmsStorageException, UserTransactionException {

		if(!NmsUtil.relapi.isInTransaction()) {
			if(table.containsKey(key)) 
			{
				table.remove(key);
			}
			if(alwaysInMemory.size() > 0) {
				alwaysInMemory.remove(key);
			}
		}
		else
		{
			if (o != null)
			{
				txnCache.handleTransactionalDelete (key, o);	
				txnCacheForAlwaysInMemory.handleTransactionalDelete (key, o);				
			}
		}
	}
	/**
	 * Records deletes only, with no storage call and no effect outside a transaction; null
	 * elements are skipped.
	 */
	public void deleteObjects(Vector objects) throws NmsStorageException, UserTransactionException 
	{
		if(!NmsUtil.relapi.isInTransaction()) 
		{	
			return;
		}
		else
		{
			for ( Enumeration e = objects.elements(); e.hasMoreElements(); )
			{
				Object object = e.nextElement();
				if(object != null)
				{
					String key = ((DBInterface)object).getKey();
					txnCache.handleTransactionalDelete (key, object);	
					txnCacheForAlwaysInMemory.handleTransactionalDelete (key, object);									
				}
			}
		}
	}

	/**
	 * Registers an alternate key for o's real key; storage and the object caches are not touched.
	 */
	public void putKey(String specialKey, Object o) throws NmsStorageException, UserTransactionException {

		if(!(o instanceof DBInterface)) {
			System.err.println(NmsUtil.GetString("The DBStore is designed for storing DBInterface objects only"));
			return;
		}

		String key = ((DBInterface)o).getKey();

		if(specialTable != null) {
			specialTable.put(specialKey, key);
		}
	}

	/**
	 * Drops only the alternate-key mapping; the object and its cache entries stay.
	 */
	public void removeKey(String specialKey) throws NmsStorageException, UserTransactionException {

		String key = specialKey;

		if(specialTable != null) {
			specialTable.remove(specialKey);
		}
	}

	/** Returns the key mapped to the given special key, or the special key itself when there is no mapping. */
	public String getObjectKey(String specialKey) throws NmsStorageException, UserTransactionException {
		String key = null;
		if(specialTable.size() > 0) {

			key = (String)specialTable.get(specialKey);

		}
		if(key == null) {
			key = specialKey;
		}
		return key;
	}


	public Object getByKey(String key) throws NmsStorageException, UserTransactionException {

		// Same lookup as getObjectByKey, so alwaysInMemory is not searched.
		return getObjectByKey(key);
	}

	/**
	 * Cache changes made in transactions are applied by notifyCommit, not here; this only requests
	 * garbage collection.
	 */
	public void commit() {

		System.gc();
	}

	/**
	 * Answered by storage alone; cache-only changes such as those from updateObjectInMemoryOnly
	 * are not reflected.
	 */
	public boolean canYouDoThisFilteringFast(Properties props) {
		return storage.canYouDoThisFilteringFast(props);
	}

	public Vector getObjectNamesWithProps(Properties props) throws NmsStorageException, UserTransactionException {
		return storage.getObjectNamesWithProps(props);
	}

	/**
	 * Only table is affected. Outside a transaction the entry is removed and the removed value
	 * returned; inside one table is left as it is, a delete is recorded in txnCache only if table
	 * holds the key, and the cached instance itself, not a clone, is returned.
	 */
	public Object removeFromMemoryTable(Object object) {
		Object o = table.get(object);

		if(!NmsUtil.relapi.isInTransaction()) {
			o = table.remove(object);
		}
		else
		{
			if (o != null)
			{
				txnCache.handleTransactionalDelete (object, o);
			}
		}

		return o;
	}

	public void removeFromMemoryTable(Vector objects) {

		// Null is tolerated; each element is used as a key for the single-object overload.
		if(objects == null) { 
			return; 
		}
		else
		{
			for ( Enumeration e = objects.elements(); e.hasMoreElements(); )
			{
				Object object = e.nextElement();
				removeFromMemoryTable(object);
			}
		}
	}

	/**
	 * Like clearMemory but leaves specialTable's alternate-key mappings in place.
	 */
	public void wipeOutThingsFromMemoryTable() {
		if(alwaysInMemory != null) {
			alwaysInMemory.clear();
		}
		if(table!= null) {
			table.wipeOut();
		}
		if(NmsUtil.relapi.isInTransaction())
		{
			txnCache.setTransactionPurged(true);
			txnCache.clearTransactionCache(Thread.currentThread());
			txnCacheForAlwaysInMemory.setTransactionPurged(true);
			txnCacheForAlwaysInMemory.clearTransactionCache(Thread.currentThread());
		}
	}

	//  This method is invoked by the TransactionAPI class on commit
	public synchronized void notifyCommit (Thread thread) 
	{
		// Table records are applied before alwaysInMemory records; being synchronized, commit and
		// rollback notifications for different threads run one at a time.
		handleCommitNotification(txnCache, thread, "MemoryTable");
		handleCommitNotification(txnCacheForAlwaysInMemory, thread, "AlwaysInMemory");
	}

	//  This method is invoked by the TransactionAPI class on rollback
	public synchronized void notifyRollback (Thread thread) 
	{
		handleRollbackNotification(txnCache, thread);
		handleRollbackNotification(txnCacheForAlwaysInMemory, thread);
	}


	/**
	 * aTableName picks the target map, "MemoryTable" for table and "AlwaysInMemory" for
	 * alwaysInMemory. Steps run in a fixed order: purge wipe, adds, updates, deletes, then
	 * clearing the records. Because deletes come last, a key both added and deleted in the
	 * transaction ends up absent. An update is applied only if the target map already holds the
	 * key at this point, so an update to a key not cached is dropped and later reads load it from
	 * the store.
	 */
	private void handleCommitNotification(TransactionCache aTxnCache, Thread thread, String aTableName)
	{
		// A purged transaction wipes out the whole table before the changes are applied

		if(aTxnCache.getTransactionPurged(thread))
		{
			// The wipe runs before the adds, so entries in the add cache at commit survive it.
			if(aTableName.equals("MemoryTable") && table != null)
			{
				table.wipeOut();
			}
			else if(aTableName.equals("AlwaysInMemory") && alwaysInMemory != null)
			{
				alwaysInMemory.clear(); 
			}
		}

		// Add into the tables
		Hashtable addCache = aTxnCache.getAddCache(thread);
		if (addCache != null)
		{
			for ( Enumeration e = addCache.keys(); e.hasMoreElements(); )		
			{
				Object key = e.nextElement();
				if(aTableName.equals("MemoryTable"))
				{
					table.put(key, addCache.get(key));
				}
				else if(aTableName.equals("AlwaysInMemory"))
				{
					alwaysInMemory.put(key, addCache.get(key)); 
				}
			}
		}
		// Updates are applied only to objects already present in the tables

		Hashtable updateCache = aTxnCache.getUpdateCache(thread);
		if (updateCache != null)
		{
			for ( Enumeration e = updateCache.keys(); e.hasMoreElements(); )
			{
				Object key = e.nextElement();
				if(aTableName.equals("MemoryTable"))
				{
					if (table.containsKey(key) || alwaysInMemory.containsKey(key))
					{
						if (table.containsKey(key.toString()))
						{
							table.put(key, updateCache.get(key));
						}
					}
				}
				else if(aTableName.equals("AlwaysInMemory"))
				{
					if (table.containsKey(key) || alwaysInMemory.containsKey(key))
					{
						if (alwaysInMemory.containsKey(key.toString()))
						{
							alwaysInMemory.put(key, updateCache.get(key)); 
						}
					}
				} 
			}
		}
		// Remove the entries from the memory table
		Hashtable deleteCache = aTxnCache.getDeleteCache(thread);				
		if (deleteCache != null)
		{
			for(Enumeration e = deleteCache.keys(); e.hasMoreElements(); )
			{
				Object key = e.nextElement();
				if(aTableName.equals("MemoryTable"))
				{
					table.remove(key);
				}
				else if(aTableName.equals("AlwaysInMemory"))
				{
					alwaysInMemory.remove(key); 
				}
			}
		} 

		// clear transaction cache and reset variables
		aTxnCache.clearTransactionCache(thread);	
	}

	/**
	 * The committed maps are not touched; discarding the records is enough because lookups stop
	 * seeing them.
	 */
	private void handleRollbackNotification(TransactionCache aTxnCache, Thread thread)
	{
		// clear transaction cache and reset variables
		aTxnCache.clearTransactionCache(thread);			
	}


	/*
	 * This method checks for the given key whether the corresponding object present in memory table or not.
	 * returns true if the object is present in the memory table
	 * false otherwise
	 */
	public boolean isObjectInMemory(String aKey)
	{
		if(aKey == null) 
		{
			return false;
		}

		// "In memory" here also covers uncommitted adds and alwaysInMemory, and a key pending
		// deletion reports false; storage is never consulted.
		Object object = getObjectFromMemeory(aKey);
		if (object == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Same search order as getObject(String) but without cloning or a store fallback: the cached
	 * instance itself is returned, and a null table is tolerated.
	 */
	private Object getObjectFromMemeory(String name)
	{
		Object o = null;
		if (txnCacheForAlwaysInMemory.isKeyInDeleteCache(name) || txnCache.isKeyInDeleteCache(name))
		{
			return null;
		}

		// get the object from the add caches
		o = txnCacheForAlwaysInMemory.getUnCommittedObject(name);
		if (o == null)
		{
			o = txnCache.getUnCommittedObject(name);
		}

		if(o==null && alwaysInMemory.size() > 0) 
		{
			o = alwaysInMemory.get(name);
		}

		if(o == null) 
		{
			if ( table != null )
			{
				o = table.get(name);
			}
		}
		return o;		
	}
}
