package com.adventnet.management.scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A named scheduler: a thread that hands each task given to scheduleTask to one of its worker
 * threads once the task's time (milliseconds since the epoch) has come. Schedulers are created
 * and looked up by name; the number of worker threads of a scheduler is taken from the threads
 * file (conf/threads.conf, lines "name count", # starts a comment) when it names the scheduler.
 */
public class Scheduler extends Thread
{
	private static final Hashtable<String, Scheduler> schedulers = new Hashtable<String, Scheduler>();
	private static final Hashtable<String, Integer> threadsInConf = new Hashtable<String, Integer>();
	private static String confFile = null;
	/**
	 * Static, so suspendAll holds back every scheduler at once.
	 */
	private static volatile boolean suspended = false;

	private final String schedulerName;
	private final int noOfThreads;
	// Tasks not yet due, sorted by time; tasks of the same time keep the order they came in.
	private final ArrayList<Task> pending = new ArrayList<Task>();
	// Tasks that are due and wait for a free worker thread.
	private final LinkedList<Runnable> ready = new LinkedList<Runnable>();
	private final Thread[] workers;
	private int activeThreads = 0;
	private boolean started = false;
	private boolean stopped = false;

	private static class Task
	{
		final Runnable runnable;
		final long time;

		Task(Runnable runnable, long time)
		{
			this.runnable = runnable;
			this.time = time;
		}
	}

	private Scheduler(String name, int noOfThreads)
	{
		super(name);
		this.schedulerName = name;
		// A count below 1 becomes 1, so there is always at least one worker.
		this.noOfThreads = noOfThreads < 1 ? 1 : noOfThreads;
		workers = new Thread[this.noOfThreads];
	}

	/**
	 * Sets the threads file and reads the number of threads it gives each scheduler name.
	 */
	public static void setConfFile(String fileName)
	{
		confFile = fileName;
		threadsInConf.clear();
		File file = new File(fileName);
		if (!file.isFile())
		{
			System.err.println("Scheduler: threads file " + fileName + " not found");
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
				{
					continue;
				}
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 2)
				{
					System.err.println("Scheduler: invalid line in " + fileName + " : " + line);
					continue;
				}
				String name = st.nextToken();
				try
				{
					// Only the first two tokens are read; a later line for the same name overrides
					// an earlier one.
					threadsInConf.put(name, Integer.valueOf(st.nextToken()));
				}
				catch (NumberFormatException nfe)
				{
					System.err.println("Scheduler: invalid line in " + fileName + " : " + line);
				}
			}
		}
		catch (IOException ioe)
		{
			System.err.println("Scheduler: cannot read " + fileName + " : " + ioe);
		}
	}

	/**
	 * The number of threads the threads file gives the scheduler of this name, or null when the
	 * file does not name it.
	 */
	public static Integer getNoOfThreadsSpecified(String name)
	{
		return threadsInConf.get(name);
	}

	/**
	 * Creates the scheduler of this name with the number of threads the threads file gives it
	 * (one when the file does not name it); returns the existing one when there is one.
	 */
	public static Scheduler createScheduler(String name)
	{
		return createScheduler(name, 1);
	}

	/**
	 * Creates the scheduler of this name with noOfThreads worker threads, unless the threads file
	 * gives it another number; returns the existing one when there is one.
	 */
	public static Scheduler createScheduler(String name, int noOfThreads)
	{
		synchronized (schedulers)
		{
			Scheduler scheduler = schedulers.get(name);
			if (scheduler == null)
			{
				// The threads file wins over the argument. It only applies when setConfFile ran
				// before the scheduler was created; an existing scheduler keeps its count.
				Integer inConf = threadsInConf.get(name);
				scheduler = new Scheduler(name, inConf != null ? inConf.intValue() : noOfThreads);
				schedulers.put(name, scheduler);
			}
			return scheduler;
		}
	}

	/** The scheduler of this name, or null when none was created. */
	public static Scheduler getScheduler(String name)
	{
		return schedulers.get(name);
	}

	public static Vector<String> getAllSchedulerNames()
	{
		return new Vector<String>(schedulers.keySet());
	}

	/** Stops every scheduler; the tasks still pending are not run. */
	public static boolean stopAll()
	{
		// Iterates over a copy, so the live table is not walked while schedulers are stopped.
		Enumeration<Scheduler> en = new Vector<Scheduler>(schedulers.values()).elements();
		while (en.hasMoreElements())
		{
			en.nextElement().stopThis();
		}
		return true;
	}

	/**
	 * Holds back every scheduler's tasks until resumeAll; the tasks already running go on to
	 * their end.
	 */
	public static boolean suspendAll()
	{
		suspended = true;
		return true;
	}

	public static void resumeAll()
	{
		suspended = false;
		// The scheduler thread and its workers wait on the same monitor, so notifyAll wakes both.
		Enumeration<Scheduler> en = new Vector<Scheduler>(schedulers.values()).elements();
		while (en.hasMoreElements())
		{
			Scheduler scheduler = en.nextElement();
			synchronized (scheduler)
			{
				scheduler.notifyAll();
			}
		}
	}

	public static boolean isSuspended()
	{
		return suspended;
	}

	/**
	 * Starts the scheduler and its worker threads; starting it again does nothing.
	 */
	@Override
	public synchronized void start()
	{
		if (started)
		{
			return;
		}
		started = true;
		for (int i = 0; i < workers.length; i++)
		{
			// Workers are named after the scheduler and numbered from 1, e.g. "poll-1", "poll-2".
			workers[i] = new Thread(new Worker(), schedulerName + "-" + (i + 1));
			workers[i].start();
		}
		// The workers are started before the scheduler thread that feeds them.
		super.start();
	}

	/**
	 * Runs task once time (milliseconds since the epoch) has come; a time already past runs it
	 * at once.
	 */
	public synchronized void scheduleTask(Runnable task, long time)
	{
		if (task == null)
		{
			return;
		}
		// Scans from the end to insert after every task of the same or an earlier time. With times
		// 5,7,7,9, a new 7 goes in at index 3, before the 9.
		int index = pending.size();
		while (index > 0 && pending.get(index - 1).time > time)
		{
			index--;
		}
		pending.add(index, new Task(task, time));
		// Wakes the scheduler thread, so a task due sooner than the current head shortens its
		// wait.
		notifyAll();
	}

	/** Runs task once time has come, as scheduleTask(task, time.getTime()). */
	public void scheduleTask(Runnable task, java.util.Date time)
	{
		// A null time throws NullPointerException.
		scheduleTask(task, time.getTime());
	}

	/** Removes every pending run of task; a run already started goes on. */
	public synchronized void removeTask(Runnable task)
	{
		for (int i = pending.size() - 1; i >= 0; i--)
		{
			if (pending.get(i).runnable.equals(task))
			{
				pending.remove(i);
			}
		}
		// remove takes out only the first occurrence, so it repeats until none is left.
		while (ready.remove(task))
		{
		}
	}

	/** The tasks not yet run, soonest first. */
	public synchronized Vector<Runnable> getTasks()
	{
		// Ready tasks are listed first because they are already due.
		Vector<Runnable> tasks = new Vector<Runnable>(ready);
		for (Task task : pending)
		{
			tasks.addElement(task.runnable);
		}
		return tasks;
	}

	/** The number of worker threads running a task now or taking one that is due. */
	public synchronized int getActiveThreads()
	{
		// Capped at noOfThreads. With 2 threads, 1 running and 3 ready, this gives 2.
		return Math.min(noOfThreads, activeThreads + ready.size());
	}

	/** The number of worker threads with no task to run. */
	public synchronized int getIdleThreads()
	{
		return noOfThreads - getActiveThreads();
	}

	/** Stops the scheduler and its worker threads; the tasks running now go on to their end. */
	public synchronized void stopThis()
	{
		stopped = true;
		notifyAll();
	}

	/** Drops the pending tasks and the scheduler's name, so that the name can be created again. */
	public void cleanUp()
	{
		// The two locks are taken one after the other, never together.
		synchronized (this)
		{
			pending.clear();
			ready.clear();
		}
		synchronized (schedulers)
		{
			if (schedulers.get(schedulerName) == this)
			{
				schedulers.remove(schedulerName);
			}
		}
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			while (!stopped)
			{
				long now = System.currentTimeMillis();
				if (!suspended)
				{
					// Due tasks move to ready in time order.
					while (!pending.isEmpty() && pending.get(0).time <= now)
					{
						ready.addLast(pending.remove(0).runnable);
					}
					if (!ready.isEmpty())
					{
						notifyAll();
					}
				}
				// wait(0) waits until notified. That is used while suspended or with nothing
				// pending; otherwise the head is later than now, so the wait is positive.
				long wait = (suspended || pending.isEmpty()) ? 0 : pending.get(0).time - now;
				try
				{
					wait(wait);
				}
				catch (InterruptedException ie)
				{
					// An interrupt ends only the scheduler thread, not its workers.
					return;
				}
			}
		}
	}

	private class Worker implements Runnable
	{
		@Override
		public void run()
		{
			Runnable task = null;
			while (true)
			{
				synchronized (Scheduler.this)
				{
					// The end of the previous task is counted here, under the lock.
					if (task != null)
					{
						activeThreads--;
					}
					// stopped is tested first, so stopping ends the wait even while suspended.
					while (!stopped && (suspended || ready.isEmpty()))
					{
						try
						{
							Scheduler.this.wait();
						}
						catch (InterruptedException ie)
						{
							return;
						}
					}
					// A stopped worker leaves the ready tasks unrun.
					if (stopped)
					{
						return;
					}
					task = ready.removeFirst();
					activeThreads++;
				}
				try
				{
					task.run();
				}
				catch (Throwable t)
				{
					System.err.println("Scheduler " + schedulerName + ": task " + task + " failed: " + t);
					t.printStackTrace();
				}
			}
		}
	}
}
