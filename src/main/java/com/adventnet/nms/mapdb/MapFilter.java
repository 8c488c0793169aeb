package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;

import java.util.Vector;

/**
 * A map filter decides which map symbols a managed object gets. MapFilterList loads the classes
 * named in mapIcon.data (MAP_FILTER) and in the map filter file, and hands every filter the symbols
 * built for a new object in turn.
 */
public interface MapFilter
{
	/**
	 * @param mapSymbols the symbols so far (MapSymbol, MapContainer, MapGroup, MapLink)
	 * @param managedObject the object the symbols stand for
	 * @param mapAPI the map server's API
	 * @return the symbols to add; null stops the chain and adds none
	 */
	public Vector filterMapSymbols(Vector mapSymbols, ManagedObject managedObject, MapAPI mapAPI)
		throws NmsStorageException, UserTransactionException;
}
