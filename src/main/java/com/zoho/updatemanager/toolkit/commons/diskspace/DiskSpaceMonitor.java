package com.zoho.updatemanager.toolkit.commons.diskspace;

import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByte;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

/**
 * To monitor the Disk Space of the partitions.
 */
public final class DiskSpaceMonitor {

    /**
     * This hold the scheduled future to manage.
     */
    private final Map<String, ScheduledFuture<?>> scheduledFutures = new ConcurrentHashMap<>();

    /**
     * This hold the scheduler to schedule.
     */
    private final ScheduledExecutorService scheduler;

    /**
     * The pool size is passed straight to the executor, which rejects a negative count.
     */
    private DiskSpaceMonitor(final int noOfThreads) {
        this.scheduler = Executors.newScheduledThreadPool(noOfThreads);
    }

    /**
     * To create a disk monitor with thread provided.
     *
     * @param noOfThreads the number of thread spawn to schedule the task parallel.
     * @return the DiskSpceMonitor instance
     */
    public static DiskSpaceMonitor newInstanceWithThreads(final int noOfThreads) {

        return new DiskSpaceMonitor(noOfThreads);
    }

    /**
     * To create a disk monitor.
     *
     * @return the DiskSpceMonitor instance.
     */
    public static DiskSpaceMonitor newInstance() {

        return new DiskSpaceMonitor(1);
    }

    /**
     * To get the current disk space status of the monitoring path.
     *
     * @param options the option to configure for the monitoring.
     * @return the status of the current disk space.
     */
    public StatusMessage getDiskSpaceStatus(final MonitoringOptions options) {

        try {
            // Free space is read once here for the message; checkDiskSpaceLimit reads it again, so
            // the reported value and the status may come from two different readings.
            final long diskSpace = Files.getFileStore(
                    options.monitoringPath().normalize().toAbsolutePath()).getUsableSpace();
            // Limits are converted to bytes with the unit from the options, while the message
            // below keeps the values in that unit.
            final long lowLimit = BinaryByte.toBytes(options.lowerLimit(), options.byteType()).longValue();
            final long upperLimit = BinaryByte.toBytes(options.upperLimit(), options.byteType()).longValue();
            final StatusMessage.Status status
                    = checkDiskSpaceLimit(options.monitoringPath(), lowLimit, upperLimit);
            return new StatusMessage(options.monitoringPath(),
                    options.lowerLimit(), options.upperLimit(), status, LocalDateTime.now(), diskSpace);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * This method used to hold the monitor status and can use the diskspace monitor
     * instance to perform further operation.
     *
     * @see DiskSpaceMonitorHandler#monitoredDiskUsage(StatusMessage, DiskSpaceMonitor)
     *
     * @param scheduleName  the configured name to set the schedule.
     *                      This name can be used to cancel the scheduler.
     * @param options       the options for configuring the schedule
     * @param monitorHandler the callback to monitor the usage of the disk space.
     */
    public void createDiskSpaceSchedule(final String scheduleName,
                                        final MonitoringOptions options,
                                        final DiskSpaceMonitorHandler monitorHandler) {

        // First check runs at once (delay 0), then every period; a zero or negative period makes
        // the executor reject the schedule.
        final ScheduledFuture<?> scheduledFuture = scheduler.scheduleAtFixedRate(() -> {
            // An exception from reading disk space or from the handler is only logged, so later
            // runs of this schedule still take place.
            try {
                final StatusMessage statusMessage = getDiskSpaceStatus(options);
                monitorHandler.monitoredDiskUsage(statusMessage, this);
            } catch (Exception e) {
                Logger.getLogger(DiskSpaceMonitor.class.getName())
                        .log(Level.WARNING, e.getMessage(), e);
            }
        }, 0L, options.period(), options.periodType());
        // Reusing a name replaces the stored future without cancelling the earlier one, which then
        // keeps running and can no longer be cancelled by name.
        scheduledFutures.put(scheduleName, scheduledFuture);
    }

    /**
     * To check the disk space is reach or exceeds the given limit.
     *
     * @param pathToCheck   the disk path to check.
     * @param lowerLimit      the lowerLimit limit to check.
     * @param upperLimit      the uppper limit to check.
     * @return  the status of the free disk space against the given limits.
     */
    private StatusMessage.Status checkDiskSpaceLimit(final Path pathToCheck,
                                                     final long lowerLimit, final long upperLimit) {
        try {
            final long freeSpace = Files.getFileStore(
                    pathToCheck.normalize().toAbsolutePath()).getUsableSpace();
            // Strictly between the limits is REACHED; below lower is EXCEEDED; equal to either
            // limit, or above upper, falls to THRESHOLD_NOT_REACHED. With lower 10 and upper 20,
            // free 15 is REACHED, 5 is EXCEEDED, 10 is NOT_REACHED.
            if (freeSpace > lowerLimit && freeSpace < upperLimit) {
                return StatusMessage.Status.CRITICAL_LIMIT_REACHED;
            } else if (freeSpace < lowerLimit) {
                return StatusMessage.Status.CRITICAL_LIMIT_EXCEEDED;
            } else {
                return StatusMessage.Status.THRESHOLD_NOT_REACHED;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

    }

    /**
     * To cancel the schedule based on the provided key.
     *
     * @param scheduleName the name of the schedule to remove.
     */
    public void cancelDiskSpaceScheduler(@NonNull final String scheduleName) {
        final ScheduledFuture<?> scheduledFuture = scheduledFutures.remove(scheduleName);
        if (scheduledFuture == null) {
            throw new IllegalArgumentException("Provided schedule ["
                    + scheduleName + "] doesn't exists");
        }
        // Interrupts a run in progress; the handler may call this from inside its own run.
        scheduledFuture.cancel(true);
    }

    /**
     * To destroy all the created threads and scheduler in this instance.
     */
    public void destroyMonitor() {
        // Only stops new runs; tasks already started may finish.
        scheduler.shutdown();
    }
}
