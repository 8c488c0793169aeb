package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;

/** A user class of a PollingObject's match criteria: true when the ManagedObject is to be polled. */
public interface CheckMOProperties
{
	/**
	 * Returns false to leave the object out of this PollingObject's polling.
	 */
	public boolean checkProperties(ManagedObject mo);
}
