package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.management.transaction.UserTransactionException;
import java.util.Vector;

/** A filter of Polling.filters: returns the PolledData of the ManagedObject that are to be polled. */
public interface PollFilter
{
	public Vector applyPollFilter(ManagedObject mo, Vector polledDatas) throws UserTransactionException;
}
