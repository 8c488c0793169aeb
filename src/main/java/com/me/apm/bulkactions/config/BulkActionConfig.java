/*
 * Holds the settings for bulk actions (API paths, the probe task type and code, timings in
 * milliseconds, and status and audit strings) and owns one shared executor that runs the actions.
 * getExecutorService builds that pool on first call with double-checked locking, and its threads
 * come from the nested factory. shutdown stops the pool from taking new work.
 */
package com.me.apm.bulkactions.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Configuration for Bulk Actions feature
 * 
 * This class contains all configuration constants and settings
 * specific to the Bulk Actions feature implementation.
 */
public class BulkActionConfig {

    // API URLs
    public static final String BULK_ACTION_API_URL = "/api/v3/bulk-actions/start";
    public static final String BULK_ACTION_STATUS_API_URL = "/api/v3/bulk-actions/status";

    // Probe communication constants
    public static final int BULK_ACTION_TASK_TYPE = 100;
    public static final int BULK_ACTION_TASK_CODE = 1;
    public static final int STATUS_PUSH_INTERVAL_MS = 3000;
    public static final int STATUS_PUSH_INITIAL_DELAY_MS = 3000;
    /**
     * 1000 * 60 is 60,000 ms, one minute.
     */
    public static final long PROBE_STATUS_TIMEOUT_MS = 1000 * 60;
    public static final int MAX_PROBE_TIMEOUT_COUNT = 3;
    /**
     * 1000 * 30 is 30,000 ms, thirty seconds.
     */
    public static final long PROBE_HEALTH_CHECK_INTERVAL_MS = 1000 * 30;

    // Performance configuration
    public static final int MAX_POOL_SIZE = 1;
    public static final String SCHEDULER_NAME = "BulkActions";
    public static final long ADMIN_MIN_ACTION_ID = 10000;

    // Status and message constants
    public static final String STATUS_IN_PROGRESS = "Bulk Action is in progress. Please wait for sometime.";
    public static final String STATUS_COMPLETED = "Bulk Action completed successfully.";
    public static final String STATUS_FAILED = "Bulk Action failed. Please check the logs for details.";

    // Audit status constants
    public static final String AUDIT_STATUS_COMPLETED = "COMPLETED";
    public static final String AUDIT_STATUS_FAILED = "FAILED";

    /**
     * Thread factory for bulk actions
     */
    public static class BulkActionThreadFactory implements ThreadFactory {

        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        public BulkActionThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // A name looks like "BulkAction-thread-1-" followed by the current milliseconds; the
            // counter starts at 1 and rises by one per thread made by this factory instance.
            String threadName = namePrefix + "-thread-" + threadNumber.getAndIncrement() + "-"
                    + System.currentTimeMillis();
            Thread t = new Thread(r, threadName);
            // Non-daemon, so a pool thread, even while idle, keeps the JVM from exiting until the
            // pool is shut down.
            t.setDaemon(false);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    // Executor service instance
    private static volatile ExecutorService executorService;

    /**
     * Lazy-loaded executor service instance
     */
    public static ExecutorService getExecutorService() {
        // This first check takes no lock once the pool exists; the field is volatile so other
        // threads see the fully built executor.
        if (executorService == null) {
            synchronized (BulkActionConfig.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check do not each create a pool.
                if (executorService == null) {
                    // With MAX_POOL_SIZE at 1, a single thread runs bulk actions one at a time, in
                    // the order they were submitted.
                    executorService = Executors.newFixedThreadPool(MAX_POOL_SIZE,
                            new BulkActionThreadFactory("BulkAction"));
                }
            }
        }
        return executorService;
    }

    /**
     * Shutdown the executor service
     */
    public static void shutdown() {
        // If the pool was never created, this does nothing; otherwise running and queued tasks
        // still finish.
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
