package com.me.cp.pojo;

import java.sql.Timestamp;

/**
 * One sync run: type, description, who ran it, status and times.
 */
public class PAMSyncTaskInfo {

    private Long taskId;
    private String taskType;
    private String description;
    private String userName;
    private String status;
    private Timestamp startTime;
    private Timestamp endTime;

    /**
     * No setters: a task whose status or end time changes needs a new instance. Every field may be
     * null.
     */
    public PAMSyncTaskInfo(Long taskId, String taskType, String description, String userName, String status, Timestamp startTime, Timestamp endTime) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.description = description;
        this.userName = userName;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Long getTaskId() { return taskId; }
    public String getTaskType() { return taskType; }
    public String getDescription() { return description; }
    public String getUserName() { return userName; }
    public String getStatus() { return status; }
    public Timestamp getStartTime() { return startTime; }
    public Timestamp getEndTime() { return endTime; }
}
