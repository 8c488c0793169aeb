package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The data collection scheduler of database mode: when the earliest next poll time of the store has
 * come, it asks the store for the PolledData due from then on within one query interval (grouped
 * by agent, protocol and period; the store moves their next poll time one period past now),
 * builds one task of the task class for each group and runs it on the worker threads of the
 * scheduler of the same name (threads.conf); it also runs the StoreData tasks queued by finished
 * collections. A new poll due before the next query wakes it early.
 */
class PollNameScheduler extends Thread
{
	CommonMgrInterface comifc;

	/** StoreData tasks waiting to run. */
	Vector storeDataVector = new Vector();

	private final String taskClass;
	private final Scheduler workers;
	private long queryInterval = RunPoll.DATA_COLLECTION_QUERY_INTERVAL;
	private long nextWake = 0;
	private volatile boolean stop = false;
	private final Object lock = new Object();

	private PollNameScheduler(String name, String taskClass)
	{
		super(name);
		setDaemon(true);
		this.taskClass = taskClass;
		// The worker pool is created here but started only in start(), together with this thread.
		this.workers = Scheduler.createScheduler(name, 4);
	}

	static PollNameScheduler createScheduler(String name, String taskClass)
	{
		return new PollNameScheduler(name, taskClass);
	}

	/** The query interval, in milliseconds. */
	void setQueryInterval(long interval)
	{
		if (interval > 0)
			queryInterval = interval;
	}

	/** A poll is due at the time: wake early when that comes before the next query. */
	void updateMinIFRequired(long time)
	{
		synchronized (lock)
		{
			// Only lowers nextWake, so a later poll time never delays the wake. nextWake starts at
			// 0, so calls before the first pass of run() change nothing.
			if (time < nextWake)
			{
				nextWake = time;
				lock.notifyAll();
			}
		}
	}

	public synchronized void start()
	{
		workers.start();
		super.start();
	}

	void stopThis()
	{
		// Set before the notify so that the waiting loop sees it as soon as it wakes.
		stop = true;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	/** Drops the queued tasks; true once this thread has ended. */
	boolean cleanUp()
	{
		storeDataVector.removeAllElements();
		try
		{
			// Waits at most 5 s for this thread to end. The workers are stopped either way.
			join(5000);
		}
		catch (InterruptedException e)
		{
		}
		workers.stopThis();
		return !isAlive();
	}

	public void run()
	{
		while (!stop)
		{
			runStoreData();
			long now = System.currentTimeMillis();
			long wake = now + queryInterval;
			if (Collector.isInitialized && comifc != null)
			{
				// the earliest next poll time of the active polls (0: none)
				long min = comifc.getMinElement(0);
				// A minimum of 0 means there are no polls, and one after now means nothing is due
				// yet. Either way this pass only waits.
				if (min > 0 && min <= now)
				{
					boolean ran = false;
					try
					{
						// the polls due from min on within one query interval; the store moves
						// their next poll time one period past now
						Vector groups = comifc.getScheduledObjects(min - 1, (int) queryInterval, 0);
						for (Enumeration e = groups.elements(); e.hasMoreElements();)
						{
							Vector pds = (Vector) e.nextElement();
							if (pds == null || pds.size() == 0) continue;
							// A fresh task per group. The class needs a no-argument constructor
							// and must be a WebNMSRunnable; otherwise the exception ends this pass
							// and the remaining groups wait for the next one.
							WebNMSRunnable task = (WebNMSRunnable) Class.forName(taskClass).getDeclaredConstructor().newInstance();
							task.initialize(pds);
							// Scheduled for now, so it runs as soon as a worker is free.
							workers.scheduleTask(task, now);
							ran = true;
						}
					}
					catch (Exception e)
					{
						NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in scheduling the data collection: ") + e.getMessage(), e);
					}
					// more may be due at once; after a failure or an empty answer, wait an interval
					if (ran)
						continue;
				}
				// A poll due before the next query shortens the wait to its time.
				if (min > now && min < wake)
					wake = min;
			}
			synchronized (lock)
			{
				nextWake = wake;
				// Adding to storeDataVector notifies nothing on lock. The 500 ms slices let queued
				// StoreData be noticed within half a second.
				while (!stop && storeDataVector.isEmpty())
				{
					long wait = nextWake - System.currentTimeMillis();
					if (wait <= 0) break;
					try
					{
						lock.wait(Math.min(wait, 500));
					}
					catch (InterruptedException ie)
					{
						// An interrupt ends this thread for good.
						return;
					}
				}
			}
		}
	}

	private void runStoreData()
	{
		while (!storeDataVector.isEmpty())
		{
			// Oldest first.
			Runnable sd = (Runnable) storeDataVector.remove(0);
			workers.scheduleTask(sd, System.currentTimeMillis());
		}
	}
}
