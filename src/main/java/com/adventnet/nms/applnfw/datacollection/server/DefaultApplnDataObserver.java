package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/**
 * The observer ApplnDataCollectionHandler registers for itself: for an entry whose data is stored,
 * it records the reported ApplnData class under the entry's resource type, so that deleting the
 * entry later also clears that class's history (ApplnDataDelete).
 */
public class DefaultApplnDataObserver implements ApplnDataObserver
{
	public void update(ApplnData applnData, CollectData data)
	{
		if(applnData == null || data == null)
		{
			return;
		}
		ApplnDataCollectionHandler handler = ApplnDataCollectionHandler.getInstance();
		if(handler != null)
		{
			// Called for every reported ApplnData, so the class map grows as new data classes
			// appear for a type.
			handler.updateResourceTypeApplnClassMap(applnData, data);
		}
	}
}
