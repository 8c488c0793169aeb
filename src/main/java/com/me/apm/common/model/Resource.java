package com.me.apm.common.model;

/**
 * A resource: id and display name.
 */
public class Resource {

    private Long resourceId;
    private String displayName;

    public Long getResourceId() { return resourceId; }
    public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
}
