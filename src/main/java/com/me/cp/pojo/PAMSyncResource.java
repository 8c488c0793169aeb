package com.me.cp.pojo;

import java.sql.Timestamp;

/**
 * A resource a sync run added, changed or removed.
 */
public class PAMSyncResource {

    private Long syncResId;
    private Long taskId;
    private String resourceName;
    private String opType;
    private Timestamp updatedTime;

    /**
     * All fields are set only here and there are no setters, so an instance never changes after
     * construction.
     */
    public PAMSyncResource(Long syncResId, Long taskId, String resourceName, String opType, Timestamp updatedTime) {
        this.syncResId = syncResId;
        this.taskId = taskId;
        this.resourceName = resourceName;
        this.opType = opType;
        this.updatedTime = updatedTime;
    }

    public Long getSyncResId() { return syncResId; }
    public Long getTaskId() { return taskId; }
    public String getResourceName() { return resourceName; }
    public String getOpType() { return opType; }
    public Timestamp getUpdatedTime() { return updatedTime; }
}
