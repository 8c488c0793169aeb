package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.RemoteException;

/**
 * The API of the application data collection framework, registered in NmsUtil as
 * "ApplnDataCollectionAPI": it keeps the CollectData of every monitored component and hands the
 * data collected for them to the registered observers.
 */
public interface ApplnDataCollectionAPI extends CommonModuleAPI
{
	/** The CollectData of the component of the resource, or null if there is none. */
	public CollectData getCollectData(String resourceName, String componentName) throws RemoteException;

	/** Stores the changed CollectData, reschedules its collection and tells the observers. */
	public boolean updateCollectData(CollectData data) throws RemoteException;

	/**
	 * Registers an observer that is told when a CollectData is added, updated or deleted (see
	 * CollectDataObserver for the type codes).
	 */
	public boolean registerCollectDataObserver(CollectDataObserver observer) throws RemoteException;

	/** Hands data collected for the CollectData to the observers of collected data. */
	public void notifyApplnData(ApplnData applnData, CollectData data) throws RemoteException;
}
