package com.me.apm.metricengine.dto.series;

/**
 * A metric of a series: id, attribute name, display name and unit.
 */
public class MetricInfo {

    /**
     * metricId is a nullable Long, unlike the primitive resourceId of ResourceInfo. name is the
     * attribute name and displayName the shown label.
     */
    private Long metricId;
    private String name;
    private String displayName;
    private String unit;

    public MetricInfo(Long metricId, String name, String displayName, String unit) {
        this.metricId = metricId;
        this.name = name;
        this.displayName = displayName;
        this.unit = unit;
    }

    public Long getMetricId() { return metricId; }
    public void setMetricId(Long metricId) { this.metricId = metricId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
}
