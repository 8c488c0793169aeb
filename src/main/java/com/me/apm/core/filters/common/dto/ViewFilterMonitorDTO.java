package com.me.apm.core.filters.common.dto;

/**
 * One monitor (or group) chosen in a view filter.
 */
public class ViewFilterMonitorDTO {

    private int filterId;
    private int type;
    /**
     * Boxed, so it stays null until set, while filterId and type read 0.
     */
    private Long resourceId;

    public int getFilterId() { return filterId; }
    public void setFilterId(int filterId) { this.filterId = filterId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public Long getResourceId() { return resourceId; }
    public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
}
