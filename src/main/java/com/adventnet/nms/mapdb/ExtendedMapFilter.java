package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * A map filter that is also told of later changes of the objects it filtered (MapFilterList hands
 * each topology event on to the filters that implement this).
 */
public interface ExtendedMapFilter extends MapFilter
{
	/**
	 * @param eventMsg what happened to the object (the topology update type)
	 * @param managedObject the object, as it is now
	 * @param mapAPI the map server's API
	 */
	public void update(String eventMsg, ManagedObject managedObject, MapAPI mapAPI)
		throws NmsStorageException, UserTransactionException;
}
