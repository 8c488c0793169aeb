package com.me.apm.core.common.monitors.model;

import java.util.List;

/**
 * One row of a secondary metrics table: a child monitor object and its attribute values, in the
 * order of the table's columns.
 */
public class SecondaryMODetails {

    /**
     * The resource id is kept here as a String, so it is compared as text, not as a number.
     */
    private String resourceid;
    private String displayname;
    private List<MetricDetails> data;

    public String getResourceid() { return resourceid; }
    public void setResourceid(String resourceid) { this.resourceid = resourceid; }
    public String getDisplayname() { return displayname; }
    public void setDisplayname(String displayname) { this.displayname = displayname; }
    /**
     * Null until set, not an empty list.
     */
    public List<MetricDetails> getData() { return data; }
    public void setData(List<MetricDetails> data) { this.data = data; }
}
