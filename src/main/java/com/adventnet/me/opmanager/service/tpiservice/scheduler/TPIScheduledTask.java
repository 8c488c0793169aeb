/*
 * Bundles a ScheduledFuture with the Runnable it runs and a text identifier, so a caller can
 * cancel or inspect a scheduled job and still reach the original task. Every Delayed and Future
 * method passes straight through to the wrapped future. The task and identifier are only stored. A
 * non-null future must be in place, from the constructor or setScheduledFuture, before any of the
 * passed-through methods is called.
 */
package com.adventnet.me.opmanager.service.tpiservice.scheduler;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TPIScheduledTask<V> implements ScheduledFuture<V> {
    private String taskIdentifier;
    private ScheduledFuture<V> scheduledFuture;
    public void setTaskIdentifier(String taskIdentifier) {
        this.taskIdentifier = taskIdentifier;
    }
    /**
     * Replacing the future changes which job every passed-through method acts on. The stored task
     * is not updated to match.
     */
    public void setScheduledFuture(ScheduledFuture<V> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }


    private Runnable task;

    public TPIScheduledTask(ScheduledFuture<V> scheduledFuture, Runnable task, String taskIdentifier) {
        this.scheduledFuture = scheduledFuture;
        this.task = task;
        this.taskIdentifier = taskIdentifier;
    }

    public Runnable getTask() {
        return task;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return scheduledFuture.getDelay(unit);
    }

    @Override
    public int compareTo(Delayed o) {
        // Ordering against another Delayed comes entirely from the wrapped future's remaining
        // delay.
        return scheduledFuture.compareTo(o);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The wrapper keeps no cancelled state of its own; isCancelled and isDone read it back
        // from the same future.
        return scheduledFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return scheduledFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return scheduledFuture.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return scheduledFuture.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return scheduledFuture.get(timeout, unit);
    }
}
