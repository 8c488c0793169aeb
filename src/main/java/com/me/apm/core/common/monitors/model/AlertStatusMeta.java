package com.me.apm.core.common.monitors.model;

/**
 * Number of monitors in one severity.
 */
public class AlertStatusMeta {

    /**
     * count reads 0 until set, so a severity with no monitors needs no setter call.
     */
    private int severity;
    private int count;
    private String status;

    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
