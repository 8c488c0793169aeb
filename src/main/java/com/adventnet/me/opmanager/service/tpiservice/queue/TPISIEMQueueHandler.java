package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The queue of SIEM events: tasks wait until the dispatcher is started, then its threads send
 * them in order of arrival.
 */
public class TPISIEMQueueHandler {

    private static final TPISIEMQueueHandler INSTANCE = new TPISIEMQueueHandler();

    /**
     * Unbounded. Tasks added before startDispatcher or after stopDispatcher stay queued, and the
     * queue grows until a dispatcher drains it.
     */
    private final LinkedBlockingQueue<TPISIEMQueueTask> queue = new LinkedBlockingQueue<>();
    private ExecutorService dispatcher;

    private TPISIEMQueueHandler() {
    }

    public static TPISIEMQueueHandler getInstance() {
        return INSTANCE;
    }

    public void addTask(TPISIEMQueueTask task) {
        // On an unbounded queue, offer never refuses a task. A null task throws
        // NullPointerException.
        queue.offer(task);
    }

    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Starts the given number of sender threads; once started, later calls do nothing.
     */
    public synchronized void startDispatcher(int threadCount) {
        if (dispatcher != null) {
            return;
        }
        AtomicInteger count = new AtomicInteger();
        // A threadCount of zero or less still gives one thread. Daemon threads do not keep the JVM
        // alive.
        dispatcher = Executors.newFixedThreadPool(Math.max(1, threadCount), r -> {
            Thread thread = new Thread(r, "TPISIEMQueueDispatcher-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // Each pool thread runs one endless dispatch loop. Tasks are taken in arrival order, but
        // with more than one thread they may finish out of order.
        for (int i = 0; i < Math.max(1, threadCount); i++) {
            dispatcher.execute(this::dispatch);
        }
    }

    public synchronized void stopDispatcher() {
        if (dispatcher != null) {
            // Interrupts the loops, and a task already running ends only if it reacts to
            // interrupts. Queued tasks stay for the next start. Setting the field to null lets
            // startDispatcher build a new pool.
            dispatcher.shutdownNow();
            dispatcher = null;
        }
    }

    private void dispatch() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The timed poll rechecks the interrupt flag at least once a second.
                TPISIEMQueueTask task = queue.poll(1, TimeUnit.SECONDS);
                if (task != null) {
                    task.run();
                }
            } catch (InterruptedException ie) {
                // Restores the flag so the while condition ends the loop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                TPIConstants.getDebugLogger().log("TPISIEM - TPISIEMQueueHandler - dispatch : Exception - " + e);
            }
        }
    }
}
