/*
 * Immutable pair of a resource ID and a type string, where the type GROUP_TYPE marks a group and
 * every other type, null included, counts as a monitor.
 */
package com.adventnet.appmanager.dbcache;

import java.util.Objects;

public class MOResource {

    public static final String GROUP_TYPE = "HAI";

    private final long resourceId;
    private final String type;

    public MOResource(long resourceId, String type) {
        this.resourceId = resourceId;
        this.type = type;
    }

    public long getResourceId() {
        return resourceId;
    }

    public String getType() {
        return type;
    }

    public boolean isGroup() {
        return GROUP_TYPE.equals(type);
    }

    public boolean isMonitor() {
        return !GROUP_TYPE.equals(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MOResource that = (MOResource) o;
        // Equality and hash use only the ID, so two instances with the same ID but different types
        // are equal.
        return resourceId == that.resourceId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(resourceId);
    }

    @Override
    public String toString() {
        return type + "(#" + resourceId + ")";
    }
}
