/*
 * Holds the thread count for the shared pool that TPITaskScheduler creates.
 */
package com.adventnet.me.opmanager.service.tpiservice.scheduler;

public class TPISchedulerConstants {
    public static final int SCHEDULER_COUNT = 2;
}
