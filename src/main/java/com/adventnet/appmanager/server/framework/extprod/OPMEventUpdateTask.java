package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.concurrent.LinkedBlockingQueue;

import org.w3c.dom.Element;

/**
 * One of the tasks that work off OPMEventQueue: each takes the next pushed event and hands the
 * alarm it carries to ExtProdUtil, until the queue is empty; it then looks again a second later.
 */
public class OPMEventUpdateTask implements Runnable {

	/**
	 * False while ProdIntegThread applies a full device list; the tasks stop taking events until
	 * it is set again and scheduleTask resumes them.
	 */
	public static volatile boolean proceedProcessingQ = true;

	// How long an idle task waits before it looks at the queue again (no value in the tree; one second).
	private static final long IDLE_WAIT = 1000L;

	private final LinkedBlockingQueue<OPMEventQueue.OPMEvent> queue;

	OPMEventUpdateTask(LinkedBlockingQueue<OPMEventQueue.OPMEvent> queue) {
		this.queue = queue;
	}

	/** The scheduler the update tasks run in, created and started with threadCount threads on first use. */
	static synchronized Scheduler getTaskScheduler(int threadCount) {
		Scheduler scheduler = Scheduler.getScheduler(OPMEventQueue.SCHEDULER_NAME);
		if (scheduler == null) {
			// At least one thread, even for a count of 0.
			scheduler = Scheduler.createScheduler(OPMEventQueue.SCHEDULER_NAME, Math.max(1, threadCount));
			scheduler.start();
		}
		return scheduler;
	}

	/** Starts (or resumes) the update tasks of the current queue after delay ms. */
	public static void scheduleTask(long delay) {
		if (OPMEventQueue.queue == null) {
			return;
		}
		Scheduler scheduler = getTaskScheduler(OPMEventQueue.tasks.size());
		long time = System.currentTimeMillis() + delay;
		for (OPMEventUpdateTask task : OPMEventQueue.tasks) {
			// Removing first keeps each task scheduled once, even when it already waits on its
			// idle retry.
			scheduler.removeTask(task);
			scheduler.scheduleTask(task, time);
		}
	}

	@Override
	public void run() {
		// A task of a queue that initQueueAndTasks has replaced ends here.
		while (proceedProcessingQ && queue == OPMEventQueue.queue) {
			// With proceedProcessingQ false the loop ends without rescheduling, so the task stays
			// idle until scheduleTask runs.
			OPMEventQueue.OPMEvent event = queue.poll();
			if (event == null) {
				// Here getTaskScheduler only looks up the existing scheduler; the 1 matters only
				// if none exists.
				getTaskScheduler(1).scheduleTask(this, System.currentTimeMillis() + IDLE_WAIT);
				return;
			}
			// While events are waiting, the task drains them without pause.
			handleEvent(event);
		}
	}

	private static void handleEvent(OPMEventQueue.OPMEvent event) {
		// Every failure is logged and swallowed, so one bad event does not end the task's loop.
		try {
			Element alarm = ExtProdUtil.getRootElement(event.xml);
			if (alarm == null) {
				AMLog.debug("OPMEventUpdateTask : event that is no XML dropped : " + event.xml); //No I18N
				return;
			}
			// The two handlers of one OpManager alarm element that the sync itself does not call.
			ExtProdUtil.generateAPMAlert(alarm);
			ExtProdUtil.handleAlertPickupAndUnpickup(alarm);
		} catch (Exception e) {
			AMLog.warning("OPMEventUpdateTask : event not handled : " + event.xml, e); //No I18N
		}
	}
}
