package com.adventnet.security.authorization;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the changes to one observer, in order, on its own thread, so that a slow or unreachable
 * observer holds up no other and not the change itself.
 */
public class Dispatcher
{
	private static final Logger LOGGER = Logger.getLogger(Dispatcher.class.getName());

	private final AuthObserver observer;

	/**
	 * One thread per observer keeps its changes in order. Daemon, so it never keeps the process
	 * alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "AuthObserverDispatcher");
		thread.setDaemon(true);
		return thread;
	});

	public Dispatcher(AuthObserver observer)
	{
		this.observer = observer;
	}

	public AuthObserver getObserver()
	{
		return observer;
	}

	public void dispatch(final String type, final Properties properties)
	{
		// The change is queued and the caller returns at once; changes wait in the queue while the
		// observer is slow.
		executor.execute(() -> {
			try
			{
				observer.update(type, properties);
			}
			catch (Exception e)
			{
				// A failed delivery is logged and the next change is still sent.
				LOGGER.log(Level.WARNING, "Unable to notify " + type + " to the observer", e);
			}
		});
	}

	public void stop()
	{
		// Queued changes still run, but dispatch after stop throws RejectedExecutionException.
		executor.shutdown();
	}
}
