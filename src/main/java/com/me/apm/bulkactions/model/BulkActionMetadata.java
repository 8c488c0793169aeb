/*
 * Holds one bulk action's identity (id, type, optional operation, initiating user, central-trigger
 * flag) together with its run settings. Async starts true and the timeout starts at five minutes;
 * no constructor sets either, so only the setters change them.
 */
package com.me.apm.bulkactions.model;

import java.time.Duration;

public class BulkActionMetadata {

    private long actionId;
    private String actionType;
    private String operation;
    private long userId;
    /**
     * No constructor touches this, so every instance starts asynchronous until setAsync(false) is
     * called.
     */
    private boolean async = true;
    private Duration timeout = Duration.ofMinutes(5);
    private boolean isCentralTriggered = false;

    /**
     * Leaves operation null; it can be filled in later through setOperation.
     */
    public BulkActionMetadata(long actionId, String actionType, long userId, boolean isCentralTriggered) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.userId = userId;
        this.isCentralTriggered = isCentralTriggered;
    }

    // Extended constructor with operation
    public BulkActionMetadata(long actionId, String actionType, String operation, long userId, boolean isCentralTriggered) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.operation = operation;
        this.userId = userId;
        this.isCentralTriggered = isCentralTriggered;
    }

    /**
     * Delegates to the four-argument constructor with isCentralTriggered set to false.
     */
    public BulkActionMetadata(long actionId, String actionType, long userId) {
        this(actionId, actionType, userId, false);
    }

    /**
     * Same as the constructor above, but also records the operation.
     */
    public BulkActionMetadata(long actionId, String actionType, String operation, long userId) {
        this(actionId, actionType, operation, userId, false);
    }

    public long getActionId() { return actionId; }
    public String getActionType() { return actionType; }
    public String getOperation() { return operation; }
    public long getUserId() { return userId; }
    public boolean isAsync() { return async; }
    public Duration getTimeout() { return timeout; }

    public void setAsync(boolean async) { this.async = async; }
    public void setTimeout(Duration timeout) { this.timeout = timeout; }
    public void setOperation(String operation) { this.operation = operation; }
    public boolean isCentralTriggered() { return isCentralTriggered; }
    public void setCentralTriggered(boolean centralTriggered) { isCentralTriggered = centralTriggered; }


}
