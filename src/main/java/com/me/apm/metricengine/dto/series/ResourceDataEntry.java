/*
 * Holds, for one resource id, its list of data points and an aggregated value. Both the resource
 * id and the aggregate are boxed, so either may be null.
 */
package com.me.apm.metricengine.dto.series;

import java.util.List;

/**
 * 某个resource的数据点集合与聚合值
 */
public class ResourceDataEntry {
    private Long resourceId;
    private List<DataPoint> points;
    /**
     * Null means no aggregate was set, which stays distinct from a computed value of 0.0.
     */
    private Double aggregatedValue;

    public ResourceDataEntry() {}

    public ResourceDataEntry(Long resourceId, List<DataPoint> points, Double aggregatedValue) {
        this.resourceId = resourceId;
        this.points = points;
        this.aggregatedValue = aggregatedValue;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public List<DataPoint> getPoints() {
        return points;
    }

    public void setPoints(List<DataPoint> points) {
        this.points = points;
    }

    public Double getAggregatedValue() {
        return aggregatedValue;
    }

    public void setAggregatedValue(Double aggregatedValue) {
        this.aggregatedValue = aggregatedValue;
    }

    @Override
    public String toString() {
        // Prints the count of points instead of the points themselves, and shows 0 when the list
        // is null.
        return "ResourceDataEntry{resourceId=" + resourceId +
                ", pointsCount=" + (points != null ? points.size() : 0) +
                ", aggregatedValue=" + aggregatedValue + "}";
    }
}
