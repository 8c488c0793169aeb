package com.me.apm.bulkactions.model;

import java.util.List;

/**
 * Progress of a bulk action on one server (the central server is "0"): counts, state, times and
 * the number of status timeouts seen in a row.
 */
public class BulkActionStatus {

    /**
     * The central server is "0"; other servers use their own id string.
     */
    private String serverId;
    private BulkActionState overallState;
    private String message;
    private String operation;
    /**
     * The four counts are set independently; nothing here keeps success, failed and in-progress
     * summing to total.
     */
    private int totalCount;
    private int successCount;
    private int failedCount;
    private int inProgressCount;
    private List<Long> failedIds;
    private long startTime;
    private long endTime;
    /**
     * Stored as given, not computed from startTime and endTime.
     */
    private long duration;
    /**
     * Every constructor starts the clock at creation, so a new status counts as timed out only
     * after a full timeout period.
     */
    private long lastUpdated = System.currentTimeMillis();
    private int timeoutCount;

    public BulkActionStatus() {
    }

    public BulkActionStatus(String serverId) {
        this.serverId = serverId;
    }

    public BulkActionStatus(String serverId, BulkActionState overallState, String message) {
        this.serverId = serverId;
        this.overallState = overallState;
        this.message = message;
    }

    /** True when no update came within timeoutMillis of the last one. */
    public boolean hasTimedOut(long timeoutMillis) {
        // Strictly greater: with lastUpdated 10000 and timeoutMillis 5000, a check at 15000 gives
        // false and one at 15001 gives true. This uses the wall clock, so a clock change moves the
        // result.
        return System.currentTimeMillis() - lastUpdated > timeoutMillis;
    }

    /**
     * Only ever increases here; setTimeoutCount is the only way to lower it.
     */
    public void incrementTimeoutCount() { timeoutCount++; }

    /**
     * Uses >=, so with maxTimeouts 3 it is true from the third increment on, and with maxTimeouts
     * 0 it is always true.
     */
    public boolean hasExceededMaxTimeouts(int maxTimeouts) { return timeoutCount >= maxTimeouts; }

    /**
     * Refreshes only the time and leaves timeoutCount unchanged, so resetting the count is up to
     * the caller.
     */
    public void updateLastUpdated() { lastUpdated = System.currentTimeMillis(); }

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public BulkActionState getOverallState() { return overallState; }
    public void setOverallState(BulkActionState overallState) { this.overallState = overallState; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public int getSuccessCount() { return successCount; }
    public void setSuccessCount(int successCount) { this.successCount = successCount; }
    public int getFailedCount() { return failedCount; }
    public void setFailedCount(int failedCount) { this.failedCount = failedCount; }
    public int getInProgressCount() { return inProgressCount; }
    public void setInProgressCount(int inProgressCount) { this.inProgressCount = inProgressCount; }
    public List<Long> getFailedIds() { return failedIds; }
    public void setFailedIds(List<Long> failedIds) { this.failedIds = failedIds; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }
    public int getTimeoutCount() { return timeoutCount; }
    public void setTimeoutCount(int timeoutCount) { this.timeoutCount = timeoutCount; }
}
