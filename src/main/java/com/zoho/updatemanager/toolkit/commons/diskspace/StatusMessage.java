package com.zoho.updatemanager.toolkit.commons.diskspace;

import java.nio.file.Path;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * This class holds the status message during the diskspace monitoring.
 */
@Getter
@Accessors(fluent = true)
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class StatusMessage {

    /**
     * The monitoring path given by the user.
     */
    private Path monitoringPath;

    /**
     * The limits configured by the user to have to monitor.
     */
    private long lowerLimit, upperLimit;

    /**
     * This object hold the status of the monitoring status of this resource.
     */
    private Status statusMessage;

    /**
     * The time in which the diskspace is being monitored.
     */
    private LocalDateTime monitoredTime;

    /**
     * The free space that is available at a time in the monitoringPath.
     */
    private long diskSpace;

    /**
     * The enum status to reffer in {@link StatusMessage} object to check its statusMessage that time
     * of storing of diskusage.
     */
    public enum Status {

        /**
         * Order is from most free space to least; the rules that choose each value live in
         * DiskSpaceMonitor.checkDiskSpaceLimit.
         */
        THRESHOLD_NOT_REACHED, CRITICAL_LIMIT_REACHED, CRITICAL_LIMIT_EXCEEDED;
    }
}
