package com.adventnet.appmanager.serveragent.model;

/**
 * The monitor an agent's data belongs to, and the collection time of the data.
 */
public class MonitorHostInfo {
    /**
     * 0 until set.
     */
    private long resourceId;
    private String resourceName;
    private String resourceType;
    /**
     * Kept as the text the caller gives; it is neither parsed nor checked here.
     */
    private String collectionTime;

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    @Override
    public String toString() {
        // All four fields; unset ones show as 0 or "null".
        return "MonitorHostInfo{" +
            "resourceId=" + resourceId +
            ", resourceName=" + resourceName +
            ", resourceType=" + resourceType +
            ", collectionTime=" + collectionTime +
            '}';
    }
}
