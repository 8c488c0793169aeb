package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.CommonDBStore;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonMapToRelational;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.XMLNode;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The map store: the cached front (memory table of CommonDBStore) over the relational store
 * comtorel. The map server (MapManager, MapCustomController) and the map custom views reach the
 * maps, symbols, containers, groups, links and managed map objects through it. customProps holds
 * the criteria of each custom map, by map key.
 */
public class CommonMapAPI extends CommonDBStore
{
	public CommonMapToRelational comtorel = null;

	/** Map key to the criteria (Properties) of that custom map. */
	public Hashtable<String, Properties> customProps = new Hashtable<String, Properties>();

	/**
	 * @param objectsInMemory size of the memory table (MAP_OBJECTS_IN_MEMORY)
	 */
	public CommonMapAPI(int objectsInMemory) throws NmsStorageException
	{
		super(objectsInMemory);
		// Runs after super, so comtorel is set before any method here uses it. storage gets the
		// same object, so cached and direct calls share one relational store.
		setPersistenceAPI();
	}

	protected void setPersistenceAPI() throws NmsStorageException
	{
		comtorel = new CommonMapToRelational();
		storage = comtorel;
	}

	/** Keys of all the maps. */
	public Vector getMapNames() throws NmsStorageException, UserTransactionException
	{
		return comtorel.getMapNames();
	}

	public Vector getCustomMapNames() throws NmsStorageException, UserTransactionException
	{
		return comtorel.getCustomMapNames();
	}

	public Vector getDefaultMapNames() throws NmsStorageException, UserTransactionException
	{
		return comtorel.getDefaultMapNames();
	}

	/** Keys of all the symbols (of every kind) of the map with this key. */
	public Vector getSymbolNamesOfMap(String mapKey) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getSymbolNamesOfMap(mapKey);
	}

	/** Keys of the maps whose parent is this map (immediate children only). */
	public Vector getChildrenMaps(String mapKey) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getChildrenMaps(mapKey);
	}

	/** The properties of every symbol of the map. */
	public Vector getAllSymbols(String mapKey) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getAllSymbols(mapKey);
	}

	/** Keys of the rows of the table (MapSymbol, MapLink, MapGroup or MapContainer) that match props. */
	public Vector getObjectKeysWithPropsFromTable(String tableName, Properties props) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getObjectKeysWithPropsFromTable(tableName, props);
	}

	/** The objects of the class (MapSymbol, MapLink, ...) whose properties match. */
	public Vector getObjects(String className, Properties match) throws NmsStorageException, UserTransactionException
	{
		return comtorel.getObjects(className, match);
	}

	/**
	 * Records a change of an object that the store keeps outside its own row (a ManagedMapObject,
	 * whose templates follow from the symbols, containers and groups): the store is told, and the
	 * cached copy replaced.
	 */
	public void updateSpecial(Object o) throws NmsStorageException, UserTransactionException
	{
		try
		{
			comtorel.updateSpecial(o);
		}
		catch(NmsStorageException | UserTransactionException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new NmsStorageException("Exception in updateSpecial of " + o, e); //NO I18N
		}
		// The cache is changed only after the store accepted the change; a failure leaves the
		// cached copy as it was.
		updateObjectInMemoryOnly(o);
	}

	/** Deletes every symbol, container, group and link of the map, through the cache. */
	public void deleteAllMapSymbols(String mapKey) throws NmsStorageException, UserTransactionException
	{
		// Keys come from the relational store, not the cache, so objects not in memory are deleted
		// too. Each delete goes through deleteObject(String), which also drops any customProps
		// entry.
		Vector keys = comtorel.getSymbolNamesOfMap(mapKey);
		if(keys == null)
		{
			return;
		}
		for(Enumeration e = keys.elements(); e.hasMoreElements();)
		{
			deleteObject((String) e.nextElement());
		}
	}

	/**
	 * Deletes the map objects an XML description names (a bulk delete, e.g. of the symbols of the
	 * deleted managed objects) and returns the keys of the maps changed; the cache is dropped.
	 */
	public Vector<String> deleteObject(XMLNode node) throws NmsException
	{
		Vector<String> maps = comtorel.deleteObject(node);
		// The bulk delete goes straight to the database, so the whole cache is dropped rather than
		// patched.
		wipeOutThingsFromMemoryTable();
		return maps;
	}

	/** Drops every cached object, so that the next reads go to the database (before bulk changes made there). */
	public void removeObjectsFromCache()
	{
		wipeOutThingsFromMemoryTable();
	}

	/** Sets the auto-commit mode of the map database connection. */
	public boolean setAutoCommit(boolean autoCommit) throws SQLException
	{
		// Acts on the relational store's connection directly. It always returns true; a failure
		// comes as SQLException.
		comtorel.relapi.getConnection().setAutoCommit(autoCommit);
		return true;
	}

	public void addObject(Object o) throws NmsStorageException, UserTransactionException
	{
		super.addObject(o);
		// Runs only after the store accepted the object. Null or empty criteria leave customProps
		// unchanged.
		noteCriteria(o);
	}

	public void updateObject(Object o) throws NmsStorageException, UserTransactionException
	{
		super.updateObject(o);
		noteCriteria(o);
	}

	public void deleteObject(Object o) throws NmsStorageException, UserTransactionException
	{
		super.deleteObject(o);
		if(o instanceof MapDB)
		{
			customProps.remove(((MapDB) o).getKey());
		}
	}

	public void deleteObject(String key) throws NmsStorageException, UserTransactionException
	{
		super.deleteObject(key);
		// The key is removed whether or not it names a map. For a symbol or link key there is
		// nothing to remove.
		customProps.remove(key);
	}

	/** Keeps customProps in step with the criteria of the custom maps stored. */
	private void noteCriteria(Object o)
	{
		if(o instanceof MapDB)
		{
			MapDB map = (MapDB) o;
			Properties criteria = map.getCriteriaProperties();
			if(criteria != null && !criteria.isEmpty())
			{
				customProps.put(map.getKey(), criteria);
			}
		}
	}
}
