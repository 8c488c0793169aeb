/*
 * Runs periodic background jobs on one static pool of SchedulerConstants.SCHEDULER_COUNT threads,
 * shared by every caller of the lazily created instance. scheduleTask is the way in and hands back
 * a TPIScheduledTask, which cancelTask or removeTask later cancels. shutdown stops the pool for
 * all callers.
 */
package com.adventnet.me.opmanager.service.tpiservice.scheduler;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * TPI Task scheduler entry point
 */
public class TPITaskScheduler {


    private static TPITaskScheduler schedulerInstance;
    /**
     * The null test is repeated inside the class lock, so two threads racing here keep one
     * instance.
     */
    public static TPITaskScheduler getInstance() {
        if (schedulerInstance == null) {
            synchronized (TPITaskScheduler.class) {
                schedulerInstance = schedulerInstance == null ? new TPITaskScheduler() : schedulerInstance;
            }
        }
        return schedulerInstance;
    }

    /**
     * Created when the class loads, not per instance, so every caller's tasks compete for these
     * two threads.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors
            .newScheduledThreadPool(TPISchedulerConstants.SCHEDULER_COUNT);


    public TPIScheduledTask<?> scheduleTask(Runnable task, long initialDelay, long interval, String taskIdentifier) {
        // Delay and interval are in milliseconds. Runs are fixed-rate: a run that overruns the
        // interval delays the next one rather than overlapping it. A run that throws stops all
        // later runs of that task.
        ScheduledFuture<?> scheduledFuture =  SCHEDULER.scheduleAtFixedRate(task,initialDelay,interval, TimeUnit.MILLISECONDS);
        Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).info("### TPITaskScheduler -- A new task has been scheduled for - "
        + taskIdentifier + " with interval " + interval + " and initial delay " + initialDelay);
        return new TPIScheduledTask<>(scheduledFuture, task, taskIdentifier);
    }

    public void cancelTask(TPIScheduledTask<?> scheduledTask) {
        // Passing true interrupts a run that is already in progress, not just future runs.
        scheduledTask.cancel(true);
    }
    public void removeTask(TPIScheduledTask<?> scheduledTask) {
        cancelTask(scheduledTask);
    }
    public void shutdown() {
        // After this, further scheduleTask calls are rejected by the executor, and periodic tasks
        // do not run again under its default policy.
        SCHEDULER.shutdown();
    }
}
