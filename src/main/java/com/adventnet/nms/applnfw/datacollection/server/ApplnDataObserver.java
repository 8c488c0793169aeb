package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/**
 * Receives every ApplnData a data collection reports (ApplnDataCollectionAPI.notifyApplnData),
 * together with the CollectData entry it was collected for.
 */
public interface ApplnDataObserver
{
	public void update(ApplnData applnData, CollectData data);
}
