package com.me.apm.dashboard.server.model;

/**
 * One resource of a drill-down list with its value and unit (value may be null when no data).
 */
public class DrilldownResourceEntry {

    private Long resourceId;
    private String resourceName;
    /**
     * Boxed so that null can mean no data. Unboxing it without a check throws
     * NullPointerException.
     */
    private Double value;
    private String unit;
    private Long parentId;

    /**
     * Declaring this constructor removes the implicit no-argument one. parentId is not taken here
     * and stays null until setParentId is called.
     */
    public DrilldownResourceEntry(Long resourceId, String resourceName, Double value, String unit) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.value = value;
        this.unit = unit;
    }

    public Long getResourceId() { return resourceId; }
    public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public Double getValue() { return value; }
    public void setValue(Double value) { this.value = value; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public Long getParentId() { return parentId; }
    public void setParentId(Long parentId) { this.parentId = parentId; }
}
