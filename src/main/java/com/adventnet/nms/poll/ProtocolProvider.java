package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * Collects the data of a set of PolledData over one protocol (the PROTOCOL of Polling.conf's
 * DATA_COLLECTION entries); the results go to StoreData as a CollectedInfo.
 */
public interface ProtocolProvider
{
	/**
	 * Given one group of PolledData; results go to StoreData, not back to the caller.
	 */
	public void collectData(Vector polledDatas);
}
