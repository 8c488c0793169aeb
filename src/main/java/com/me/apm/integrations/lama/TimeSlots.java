package com.me.apm.integrations.lama;

/**
 * A collection window (start exclusive, end inclusive, epoch ms).
 */
public class TimeSlots {

    /**
     * Consecutive slots may share a boundary, and each timestamp then falls in exactly one slot.
     */
    private long startTime;
    private long endTime;

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
}
