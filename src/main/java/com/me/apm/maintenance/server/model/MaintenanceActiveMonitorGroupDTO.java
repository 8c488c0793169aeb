package com.me.apm.maintenance.server.model;

/**
 * A monitor group under an active maintenance task: the group and the task.
 */
public class MaintenanceActiveMonitorGroupDTO {

    /**
     * The nested ResourceInfo and TaskInfo here are different classes from those in
     * MaintenanceActiveMonitorDTO, though their fields match. An object of one cannot be set on
     * the other.
     */
    private ResourceInfo resource;
    private TaskInfo task;

    /** The monitor group: id and name. */
    public static class ResourceInfo {
        private String resId;
        private String resName;

        public String getResId() { return resId; }
        public void setResId(String resId) { this.resId = resId; }
        public String getResName() { return resName; }
        public void setResName(String resName) { this.resName = resName; }
    }

    /** The maintenance task: id and name. */
    public static class TaskInfo {
        private String taskId;
        private String taskName;

        public String getTaskId() { return taskId; }
        public void setTaskId(String taskId) { this.taskId = taskId; }
        public String getTaskName() { return taskName; }
        public void setTaskName(String taskName) { this.taskName = taskName; }
    }

    public ResourceInfo getResource() { return resource; }
    public void setResource(ResourceInfo resource) { this.resource = resource; }
    public TaskInfo getTask() { return task; }
    public void setTask(TaskInfo task) { this.task = task; }
}
