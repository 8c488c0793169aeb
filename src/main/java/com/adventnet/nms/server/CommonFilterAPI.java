package com.adventnet.nms.server;

import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote calls the event and alert filter APIs share: set, read and delete the filters and
 * their actions, and save them to and read them from filter files.
 */
public interface CommonFilterAPI extends Remote
{
	/**
	 * Filters reach the server as serialized copies, so changing a FilterObject afterwards changes
	 * nothing there until it is set again.
	 */
	public boolean setFilters(FilterObject[] filters) throws RemoteException, NmsStorageException, FaultException;

	public boolean setFilterActions(String filterName, FilterAction[] actions, boolean clear) throws RemoteException, NmsStorageException, FaultException;

	/**
	 * Unlike getFilters, this read declares no FaultException; only RemoteException reaches the
	 * caller.
	 */
	public FilterObject[] getCompleteList() throws RemoteException;

	public FilterObject[] getFilters(String[] filterNames) throws RemoteException, FaultException;

	public boolean deleteFilters(String[] filterNames) throws RemoteException, NmsStorageException, FaultException;

	public boolean deleteFilterActions(String filterName, String[] actionNames) throws RemoteException, NmsStorageException, FaultException;

	public boolean saveFiltersToFile(FilterObject[] filters, String fileName) throws RemoteException, NmsStorageException, FaultException;

	public FilterObject[] getFiltersFromFile(String fileName) throws RemoteException, FaultException;
}
