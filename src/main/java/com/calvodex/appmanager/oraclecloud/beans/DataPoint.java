package com.calvodex.appmanager.oraclecloud.beans;

/**
 * One aggregated datapoint of a Monitoring metric series.
 */
public class DataPoint {

    /**
     * Kept as text, not parsed.
     */
    private String timestamp;
    /**
     * Primitive, so it reads 0.0 when never set, the same as a real zero.
     */
    private double value;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
