package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.server.CommonFilterAPI;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.RemoteException;

/**
 * The remote API of the event filters, bound as "EventFilterAPI": the shared filter calls of
 * CommonFilterAPI, and enabling or disabling filters.
 */
public interface EventFilterAPI extends CommonFilterAPI, CommonModuleAPI
{
	/**
	 * Applies enable to every name in filterNames: true turns those filters on, false turns them
	 * off.
	 */
	public void enableFilters(String[] filterNames, boolean enable) throws RemoteException, NmsStorageException, FaultException;
}
