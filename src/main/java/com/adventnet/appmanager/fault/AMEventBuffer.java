package com.adventnet.appmanager.fault;

import com.adventnet.nms.eventdb.Event;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The buffer of the events that a managed server pushes to its admin server. This code holds no
 * push of events (no sender, and no receiving API on the admin server), so the push model is off
 * and isEventSynchedInAdminServer stays false: the events reach the admin server with the alerts
 * by the quick sync (CommDBUtil), which sends them whenever they are not pushed.
 */
public class AMEventBuffer
{
	private static final AMEventBuffer instance = new AMEventBuffer();

	/**
	 * The queue is unbounded, and no method of this class takes events out of it.
	 */
	private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	private AMEventBuffer()
	{
	}

	public static AMEventBuffer getInstance()
	{
		return instance;
	}

	public boolean isPushModelSynchingEnabled()
	{
		return false;
	}

	/** True once the admin server has taken the pushed events; never, without a push. */
	public boolean isEventSynchedInAdminServer()
	{
		return false;
	}

	public void addObject(Event event)
	{
		// Offer on an unbounded queue always succeeds, but a null event throws
		// NullPointerException.
		events.offer(event);
	}
}
