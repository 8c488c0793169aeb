package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ExtConnectorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of the events OpManager pushes when push integration is on
 * (opmConnector.enable.push.integ), at most opmconnector.event.queueSize of them (Fault.properties),
 * worked off by opmconnector.event.threadCount OPMEventUpdateTasks. When the queue overflows, it is
 * cleared and an incremental update (ProdIntegThread from a cleared queue) fetches the changes the
 * lost events carried.
 */
public class OPMEventQueue {

	// The receiver of the pushes is not in the tree; an event is taken to be the XML text of one OpManager alarm.
	static final class OPMEvent {
		final String xml;
		final long receivedTime;

		OPMEvent(String xml, long receivedTime) {
			this.xml = xml;
			this.receivedTime = receivedTime;
		}
	}

	static final String SCHEDULER_NAME = "OPMEventQueue"; //No I18N

	/**
	 * Volatile so the unlocked null check in addEvent and the reads in offerEvent see the queue
	 * initQueueAndTasks publishes.
	 */
	static volatile LinkedBlockingQueue<OPMEvent> queue = null;

	/** The events left in the queue that the last initQueueAndTasks replaced; OPMEventQueueCopyTask moves them on. */
	static LinkedBlockingQueue<OPMEvent> replacedQueue = null;

	static List<OPMEventUpdateTask> tasks = new ArrayList<OPMEventUpdateTask>();

	/**
	 * (Re)creates the queue and its update tasks with the sizes of Fault.properties. The tasks of
	 * an earlier queue stop at their next run.
	 */
	public static synchronized void initQueueAndTasks() {
		int queueSize = getFaultProperty("opmconnector.event.queueSize", 500); //No I18N
		int threadCount = getFaultProperty("opmconnector.event.threadCount", 2); //No I18N
		// Kept for OPMEventQueueCopyTask before the reference is swapped.
		replacedQueue = queue;
		LinkedBlockingQueue<OPMEvent> newQueue = new LinkedBlockingQueue<OPMEvent>(queueSize);
		List<OPMEventUpdateTask> newTasks = new ArrayList<OPMEventUpdateTask>();
		for (int i = 0; i < threadCount; i++) {
			newTasks.add(new OPMEventUpdateTask(newQueue));
		}
		// Creates the scheduler with threadCount threads only if none exists; an existing one
		// keeps its size.
		OPMEventUpdateTask.getTaskScheduler(threadCount);
		// Once queue changes, the loop condition of the old tasks fails and they end.
		queue = newQueue;
		tasks = newTasks;
		AMLog.debug("OPMEventQueue : queue of " + queueSize + " events with " + threadCount + " update tasks created"); //No I18N
	}

	/**
	 * Puts one pushed event in the queue (creating the queue and starting its tasks on the first
	 * event). An event that finds the queue full clears it and starts the incremental update
	 * that covers the events lost, from the time the oldest of them came.
	 */
	public static void addEvent(String eventXml) {
		// Checked before the queue is created, so with sync off no event starts a queue or tasks.
		if (!ExtConnectorUtil.enableOPMSync) {
			AMLog.debug("OPMEventQueue : OpManager sync is disabled, event dropped"); //No I18N
			return;
		}
		if (queue == null) {
			synchronized (OPMEventQueue.class) {
				// Checked again under the lock, so only the first event creates the queue and
				// starts its tasks.
				if (queue == null) {
					initQueueAndTasks();
					OPMEventUpdateTask.scheduleTask(0);
				}
			}
		}
		offerEvent(new OPMEvent(eventXml, System.currentTimeMillis()));
	}

	static void offerEvent(OPMEvent event) {
		LinkedBlockingQueue<OPMEvent> current = queue;
		// offer does not block; on a full queue it returns false at once.
		if (current.offer(event)) {
			return;
		}
		long diffTimeForUpdate;
		// The event that found the queue full is not queued; the update from the oldest lost event
		// covers it. A second overflowing event may find the queue already empty and use its own
		// time.
		synchronized (current) {
			OPMEvent oldest = current.peek();
			// The queue holds events in arrival order, so the head's time covers every event
			// cleared.
			diffTimeForUpdate = oldest != null ? oldest.receivedTime : event.receivedTime;
			current.clear();
		}
		AMLog.audit("OPMEventQueue : queue full, cleared; updating the changes since " + diffTimeForUpdate); //No I18N
		final long since = diffTimeForUpdate;
		// The update runs on its own thread, not on the thread that pushed the event.
		new Thread(new Runnable() {
			public void run() {
				new ProdIntegUpdate().updateFromClearedQueue(since);
			}
		}, "OPMEventQueueClearUpdate").start(); //No I18N
	}

	private static int getFaultProperty(String key, int defaultValue) {
		try {
			String value = ExtConnectorUtil.faultProps.getProperty(key);
			if (value != null && !value.trim().equals("")) {
				// Values below 1 are raised to 1; a size of 0 would make LinkedBlockingQueue
				// throw.
				return Math.max(1, Integer.parseInt(value.trim()));
			}
		} catch (NumberFormatException e) {
			AMLog.warning("OPMEventQueue : " + key + " is not a number, " + defaultValue + " is used"); //No I18N
		}
		return defaultValue;
	}
}
