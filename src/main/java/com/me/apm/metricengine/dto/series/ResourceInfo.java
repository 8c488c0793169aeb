package com.me.apm.metricengine.dto.series;

/**
 * A resource of a series: id, name and type.
 */
public class ResourceInfo {

    /**
     * Shares its simple name with the nested ResourceInfo classes of the maintenance DTOs, so
     * imports must pick this package.
     */
    private long resourceId;
    private String name;
    private String type;

    public ResourceInfo(long resourceId, String name, String type) {
        this.resourceId = resourceId;
        this.name = name;
        this.type = type;
    }

    public long getResourceId() { return resourceId; }
    public void setResourceId(long resourceId) { this.resourceId = resourceId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
