package com.me.apm.core.common.monitors.model;

/**
 * One attribute value of a monitor.
 */
public class MetricDetails {

    private String attributeid;
    private String value;

    public String getAttributeid() { return attributeid; }
    public void setAttributeid(String attributeid) { this.attributeid = attributeid; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
