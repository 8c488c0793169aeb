/*
 * Groups the per-resource data entries that belong to one metric id, forming the per-metric layer
 * of a series response.
 */
package com.me.apm.metricengine.dto.series;

import java.util.List;

/**
 * 用于多指标的场景
 */
public class MetricDataEntry {
    private long metricId;
    private List<ResourceDataEntry> resources;

    public MetricDataEntry() {}

    public MetricDataEntry(long metricId, List<ResourceDataEntry> resources) {
        this.metricId = metricId;
        this.resources = resources;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public List<ResourceDataEntry> getResources() {
        return resources;
    }

    public void setResources(List<ResourceDataEntry> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        // Prints only how many resources there are, not their contents, and shows 0 for a null
        // list instead of failing.
        return "MetricDataEntry{metricId=" + metricId + ", resources=" + (resources != null ? resources.size() : 0) + "}";
    }
}
