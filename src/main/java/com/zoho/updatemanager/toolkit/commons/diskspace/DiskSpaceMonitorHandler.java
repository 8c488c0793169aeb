package com.zoho.updatemanager.toolkit.commons.diskspace;

/**
 * To get the Disk space monitored message and can take respective action.
 */
@FunctionalInterface
public interface DiskSpaceMonitorHandler {

    /**
     * To perform action based on the monitored message. It can get the monitored status
     * and can perform expected action to perform. It also used to cancel the running scheduler
     * if expected conditions is met.
     *
     * @see DiskSpaceMonitor#createDiskSpaceSchedule
     *
     * @param statusMessage the detailed monitored message.
     * @param diskSpaceMonitor the DiskSpceMonitor object to config the schedule. If want to
     *                         cancel this schedule if it completes its expected process.
     */
    void monitoredDiskUsage(StatusMessage statusMessage, DiskSpaceMonitor diskSpaceMonitor);
}
