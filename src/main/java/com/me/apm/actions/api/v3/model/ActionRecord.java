package com.me.apm.actions.api.v3.model;

/**
 * Fields every audited action run carries: when it ran, whether it succeeded and the status text.
 */
public class ActionRecord {

    /**
     * Kept as text, so nothing here sorts or compares run times as numbers.
     */
    private String executionTime;
    /**
     * True means the run succeeded; the getter isStatus gives the property name status.
     */
    private boolean status;
    private String statusMessage;

    public String getExecutionTime() { return executionTime; }
    public void setExecutionTime(String executionTime) { this.executionTime = executionTime; }
    public boolean isStatus() { return status; }
    public void setStatus(boolean status) { this.status = status; }
    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }
}
