package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.util.Vector;

/**
 * The store of a poll manager as its scheduler and StoreData see it: CommonPollAPI in the
 * server, PollerToRelational in a remote Poller.
 */
public interface CommonMgrInterface
{
	/** The PolledData due at the time (the next interval's worth when flag is 1). */
	public Vector getScheduledObjects(long time, int pollingInterval, int flag) throws NmsStorageException, UserTransactionException;

	/** The earliest next-poll time after the time, or 0 when none. */
	public long getMinElement(long time);

	public boolean canUpdateMin();

	public void reduceTimeVal(long adjustment);

	public long getLastPdTime();

	/** Stores the PolledData's next poll time. */
	public void updateTimeValForPd(PolledData pd) throws UserTransactionException, NmsStorageException;

	public long getPdCount();

	/** The PolledData of the vector that this manager's poller is to collect. */
	public Vector checkForPollerForPd(Vector pds);

	/**
	 * Stores the collected values of one run.
	 */
	public void saveData(CollectedInfo info) throws UserTransactionException, NmsPollException;

	/**
	 * PollMgr.getPolledData casts what CommonPollAPI.getObject returns for a PolledData key to
	 * PolledData.
	 */
	public Object getObject(String key) throws NmsStorageException, UserTransactionException;
}
