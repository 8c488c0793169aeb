package com.adventnet.security.authorization;

import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dispatchers of the observers registered for one kind of update; notify hands a change to
 * each of them.
 */
public class Notifier
{
	/**
	 * Copy-on-write, so notify walks a snapshot while observers are added or removed.
	 */
	private final CopyOnWriteArrayList<Dispatcher> dispatchers = new CopyOnWriteArrayList<>();

	public void addObserver(Dispatcher dispatcher)
	{
		if (dispatcher != null)
		{
			// A dispatcher already registered is not added twice.
			dispatchers.addIfAbsent(dispatcher);
		}
	}

	public void deleteObserver(Dispatcher dispatcher)
	{
		// Stopped only if it was registered here.
		if (dispatcher != null && dispatchers.remove(dispatcher))
		{
			dispatcher.stop();
		}
	}

	public void notify(String type, Properties properties)
	{
		for (Dispatcher dispatcher : dispatchers)
		{
			dispatcher.dispatch(type, properties);
		}
	}
}
