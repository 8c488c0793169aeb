package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Hashtable;

/**
 * The status poll of one ManagedObject (by key): when due, a managed object with status polling
 * enabled is polled through the TopoAPI (its interfaces first for a node) and scheduled again one
 * poll interval later.
 */
class ObjectScheduler implements Runnable
{
	/** The status poll tasks, by ManagedObject key. */
	static KeyScheduler scheduler = null;

	private final String key;

	private int pollInterval = 1800;

	ObjectScheduler(String key)
	{
		this.key = key;
	}

	static synchronized void initializeScheduler()
	{
		if (scheduler == null)
			scheduler = new KeyScheduler(Scheduler.createScheduler("statuspoll", 2));
	}

	/** Starts running the scheduled status polls. */
	static void startScheduler()
	{
		initializeScheduler();
		scheduler.start();
	}

	/** Runs the status poll once the delay (milliseconds) has passed. */
	void scheduleInMillis(long delay)
	{
		scheduler.scheduleTask(key, System.currentTimeMillis() + delay);
	}

	public void run()
	{
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (topo == null) return;
		try
		{
			ManagedObject mo = topo.getByName(key);
			if (mo == null || !mo.getManaged() || !mo.getStatusPollEnabled())
			{
				scheduler.removeTask(key);
				return;
			}
			pollInterval = mo.getPollInterval();
			topo.doStatusPoll(key);
			scheduler.scheduleTask(key, System.currentTimeMillis() + pollInterval * 1000L);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in the status poll of ") + key, e);
			scheduler.scheduleTask(key, System.currentTimeMillis() + pollInterval * 1000L);
		}
	}

	/** One pending status poll a key over the worker threads of a Scheduler. */
	static class KeyScheduler
	{
		private final Scheduler workers;
		private final Hashtable tasks = new Hashtable();

		KeyScheduler(Scheduler workers)
		{
			this.workers = workers;
		}

		void start()
		{
			workers.start();
		}

		/** (Re)schedules the status poll of the key at the time (milliseconds since the epoch). */
		synchronized void scheduleTask(String key, long time)
		{
			ObjectScheduler task = (ObjectScheduler) tasks.get(key);
			if (task == null)
			{
				task = new ObjectScheduler(key);
				tasks.put(key, task);
			}
			workers.removeTask(task);
			workers.scheduleTask(task, time);
		}

		synchronized void removeTask(String key)
		{
			Object task = tasks.remove(key);
			if (task != null)
				workers.removeTask((Runnable) task);
		}
	}
}
