package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;

import java.util.concurrent.LinkedBlockingQueue;

// What the copy task copies is not in the tree; the events of the replaced queue are the plainest reading of its name.
/**
 * Run once after OPMEventQueue.initQueueAndTasks: moves the events still waiting in the queue it
 * replaced into the new queue, in the order they came, so that rebuilding the queue loses none.
 */
public class OPMEventQueueCopyTask implements Runnable {

	public static void scheduleTask() {
		// Runs at once on the update tasks' scheduler.
		OPMEventUpdateTask.getTaskScheduler(OPMEventQueue.tasks.size()).scheduleTask(new OPMEventQueueCopyTask(), System.currentTimeMillis());
	}

	@Override
	public void run() {
		LinkedBlockingQueue<OPMEventQueue.OPMEvent> from;
		// Taken and cleared under the class lock that initQueueAndTasks holds, so each replaced
		// queue is copied at most once.
		synchronized (OPMEventQueue.class) {
			from = OPMEventQueue.replacedQueue;
			OPMEventQueue.replacedQueue = null;
		}
		if (from == null || OPMEventQueue.queue == null) {
			return;
		}
		int copied = 0;
		OPMEventQueue.OPMEvent event;
		while ((event = from.poll()) != null) {
			// offerEvent keeps each event's received time; if the new queue fills during the copy,
			// it is cleared and the update covers from its oldest event.
			OPMEventQueue.offerEvent(event);
			copied++;
		}
		AMLog.debug("OPMEventQueueCopyTask : " + copied + " events moved to the new queue"); //No I18N
	}
}
