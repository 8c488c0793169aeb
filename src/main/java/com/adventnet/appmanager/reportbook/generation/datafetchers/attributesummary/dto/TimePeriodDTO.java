package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

/**
 * A period of the report's time range (from startTime to endTime, in ms) and its label.
 */
public class TimePeriodDTO {
    private String displayName;
    private long startTime;
    private long endTime;

    public TimePeriodDTO() {
    }

    public TimePeriodDTO(String displayName, long startTime, long endTime) {
        this.displayName = displayName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "TimePeriodDTO{" +
            "displayName=" + displayName +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            '}';
    }
}
