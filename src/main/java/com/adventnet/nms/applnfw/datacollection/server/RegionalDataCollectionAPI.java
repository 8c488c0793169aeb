package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Date;

/**
 * The part of the data collection handler that runs the collection tasks: it schedules them on its
 * own scheduler and hands out the collector instance of a "resourceType\tcomponentName" key.
 */
public interface RegionalDataCollectionAPI
{
	public void scheduleTask(Runnable runnable, Date startTime);

	/**
	 * The key has the form "resourceType\tcomponentName", for example "Apache\tWebServer".
	 */
	public ApplnDataCollectionInf getDataCollectionInterface(String key);
}
