package com.me.apm.maintenance.server.model;

/**
 * Sync state of a maintenance task on one managed server.
 */
public class MaintenanceSyncDetailDTO {

    private String serverName;
    private String taskName;
    /**
     * status and lastSyncTime are plain strings. Nothing here parses or formats them.
     */
    private String status;
    private String lastSyncTime;

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLastSyncTime() { return lastSyncTime; }
    public void setLastSyncTime(String lastSyncTime) { this.lastSyncTime = lastSyncTime; }
}
