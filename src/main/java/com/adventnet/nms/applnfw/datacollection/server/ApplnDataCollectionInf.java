package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/**
 * A data collector of one kind of monitored application. The framework makes one per resource
 * type and component (the CollectData's dcClass), initializes it with its XML file, and at every
 * poll asks it for the data collected for a CollectData.
 */
public interface ApplnDataCollectionInf
{
	/**
	 * Called once per collector instance with the entry's dcXmlName before any poll.
	 */
	public void initialize(String xmlName);

	/**
	 * Called at each poll with the entry being collected; one poll may yield several ApplnData.
	 */
	public ApplnData[] getCollectedData(CollectData coldata);
}
