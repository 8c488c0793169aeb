package com.me.apm.core.common.monitors.model;

/**
 * One attribute value of a monitor.
 */
public class MetricDetails {

    /**
     * Every field is a String: the value arrives as text with its unit kept apart, so callers
     * parse it themselves.
     */
    private String attributeid;
    private String attributename;
    private String displayname;
    private String value;
    private String unit;

    /**
     * Getter names follow the lowercase field names, so bean property names are attributeid,
     * attributename and displayname.
     */
    public String getAttributeid() { return attributeid; }
    public void setAttributeid(String attributeid) { this.attributeid = attributeid; }
    public String getAttributename() { return attributename; }
    public void setAttributename(String attributename) { this.attributename = attributename; }
    public String getDisplayname() { return displayname; }
    public void setDisplayname(String displayname) { this.displayname = displayname; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
}
