package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/**
 * Told when a CollectData is added, updated or deleted.
 */
public interface CollectDataObserver
{
	/** type: 1 added, 2 updated, 3 deleted. */
	public void update(int type, CollectData data);
}
