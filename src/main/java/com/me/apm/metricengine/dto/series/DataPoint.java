package com.me.apm.metricengine.dto.series;

/**
 * One value of a metric series at a time (epoch ms).
 */
public class DataPoint {

    private long timestamp;
    /**
     * Boxed Double, so a gap can be recorded as null while its timestamp stays.
     */
    private Double value;

    public DataPoint() {
    }

    public DataPoint(long timestamp, Double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public Double getValue() { return value; }
    public void setValue(Double value) { this.value = value; }
}
