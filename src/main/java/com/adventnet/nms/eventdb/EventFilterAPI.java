package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote API of the event filters, bound as "EventFilterAPI": sets, reads, enables and deletes
 * the filters and their actions, and saves them to and reads them from filter files.
 */
public interface EventFilterAPI extends Remote, CommonModuleAPI
{
	public boolean setFilters(FilterObject[] filters) throws RemoteException, NmsStorageException, FaultException;

	public boolean setFilterActions(String filterName, FilterAction[] actions, boolean clear) throws RemoteException, NmsStorageException, FaultException;

	public FilterObject[] getCompleteList() throws RemoteException;

	public FilterObject[] getFilters(String[] filterNames) throws RemoteException, FaultException;

	public boolean deleteFilters(String[] filterNames) throws RemoteException, NmsStorageException, FaultException;

	public boolean deleteFilterActions(String filterName, String[] actionNames) throws RemoteException, NmsStorageException, FaultException;

	public boolean saveFiltersToFile(FilterObject[] filters, String fileName) throws RemoteException, NmsStorageException, FaultException;

	public FilterObject[] getFiltersFromFile(String fileName) throws RemoteException, FaultException;

	public void enableFilters(String[] filterNames, boolean enable) throws RemoteException, NmsStorageException, FaultException;
}
