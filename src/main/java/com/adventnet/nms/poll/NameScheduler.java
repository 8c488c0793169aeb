package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The data collection scheduler of serialization mode: each key (agent::period::protocol) is run
 * every interval by a task of the task class initialized with the key, on the worker threads of
 * the scheduler of the same name.
 */
class NameScheduler extends Thread
{
	private final String taskClass;
	private final Scheduler workers;
	private final Hashtable intervals = new Hashtable();
	private final Hashtable nextRun = new Hashtable();
	private volatile boolean stop = false;

	private NameScheduler(String name, String taskClass)
	{
		super(name);
		setDaemon(true);
		this.taskClass = taskClass;
		// Has four worker threads, in a Scheduler of the same name as this thread.
		this.workers = Scheduler.createScheduler(name, 4);
	}

	static NameScheduler createScheduler(String name, String taskClass)
	{
		return new NameScheduler(name, taskClass);
	}

	/** Runs the key every interval (milliseconds), the first time one interval from now. */
	synchronized void scheduleTask(String key, long interval)
	{
		// A null key or an interval that is not positive is ignored. Scheduling a key again resets
		// its next run.
		if (key == null || interval <= 0) return;
		intervals.put(key, Long.valueOf(interval));
		nextRun.put(key, Long.valueOf(System.currentTimeMillis() + interval));
		// Wakes the loop, so a run due sooner than its current wait is not missed.
		notifyAll();
	}

	synchronized void removeTask(String key)
	{
		intervals.remove(key);
		nextRun.remove(key);
	}

	public synchronized void start()
	{
		workers.start();
		// The workers start first, so tasks handed over by the loop have threads.
		super.start();
	}

	synchronized void stopThis()
	{
		stop = true;
		notifyAll();
	}

	/**
	 * Waits up to 5 seconds for the loop. The loop ends only after stopThis, so this returns false
	 * unless stopThis came first.
	 */
	boolean cleanUp()
	{
		synchronized (this)
		{
			intervals.clear();
			nextRun.clear();
		}
		try
		{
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
			long now = System.currentTimeMillis();
			// Wakes at least once a minute, even with no keys.
			long wake = now + 60000;
			synchronized (this)
			{
				// Putting a new value for a key already present does not change the table's keys,
				// so this enumeration stays valid.
				for (Enumeration e = nextRun.keys(); e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					long at = ((Long) nextRun.get(key)).longValue();
					if (at <= now)
					{
						try
						{
							// A new task per run, so the task class needs a no-argument
							// constructor and must be a WebNMSRunnable.
							WebNMSRunnable task = (WebNMSRunnable) Class.forName(taskClass).getDeclaredConstructor().newInstance();
							task.initialize(key);
							workers.scheduleTask(task, now);
						}
						catch (Exception ex)
						{
							NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in scheduling the task ") + key, ex);
						}
						// The next run is counted from this wake, not from the due time, so a late
						// wake moves all later runs. A task that failed to start is still moved on
						// by one interval.
						at = now + ((Long) intervals.get(key)).longValue();
						nextRun.put(key, Long.valueOf(at));
					}
					if (at < wake) wake = at;
				}
				try
				{
					// The wait is at least 1 ms, because wait(0) would block until notified.
					if (!stop) wait(Math.max(1, wake - System.currentTimeMillis()));
				}
				catch (InterruptedException ie)
				{
					// An interrupt ends the loop for good.
					return;
				}
			}
		}
	}
}
