/*
 * Abstract base for relationship pushes, whose subclasses report progress through setSyncStatus
 * while callers poll isSyncInProgress.
 */
package com.me.apm.cmdb.cisync;

public abstract class CIRelationshipSyncHandler {

    public static enum SyncStatus {
        NOT_RUNNING,
        IN_PROGRESS
    }

    /**
     * Starts null, so isSyncInProgress reads false until IN_PROGRESS is set; volatile makes a
     * write visible to other threads.
     */
    private volatile SyncStatus syncStatus = null;

    public boolean isSyncInProgress() {
        return syncStatus == SyncStatus.IN_PROGRESS;
    }

    protected void setSyncStatus(SyncStatus status) {
        this.syncStatus = status;
    }

    /**
     * Entry point: push all relationships to the configured CMDB.
     */
    public abstract void pushRelationships();
}
