package com.adventnet.nms.eventdb;

import java.util.LinkedList;

/**
 * A queue of events between a producer (e.g. the TL1 message listener) and the thread that hands
 * them on. retrieveEvent waits for the next event; when shutDownFlag is set the waiting ends and
 * it returns null.
 */
public class EventStore
{
	/** Set when the server shuts down: the waiting readers of every store return. */
	public static volatile boolean shutDownFlag = false;

	private final LinkedList events = new LinkedList();

	public synchronized void storeEvent(Event event)
	{
		if (event != null)
		{
			events.addLast(event);
			// Every waiting reader wakes. Each one checks for emptiness again, so only one of them
			// takes the event.
			notifyAll();
		}
	}

	/** The oldest event, waiting for one; null when the server shuts down. */
	public synchronized Event retrieveEvent()
	{
		while (events.isEmpty())
		{
			if (shutDownFlag)
			{
				return null;
			}
			try
			{
				// Setting shutDownFlag notifies no store, so the wait is bounded at 100 ms so that
				// the flag is seen within that time.
				wait(100);
			}
			catch (InterruptedException ie)
			{
				// Restores the interrupt status for the caller. The reader gets null, as on
				// shutdown.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return (Event) events.removeFirst();
	}
}
