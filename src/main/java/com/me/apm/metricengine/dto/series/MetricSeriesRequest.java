/*
 * Describes one metric series query: the resource type, the metric and resource ids, a time range,
 * whether to return points or one aggregated value, how to aggregate, how to group resources, a
 * bucket interval, and whether the request is remote. Every field is set and read through plain
 * accessors, with no checks on ranges or nulls. cloneWith yields a new request for another
 * resource type and id list while keeping every other setting.
 */
package com.me.apm.metricengine.dto.series;

import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;

import java.util.List;

public class MetricSeriesRequest {
    private String resourceType;
    private List<Long> metricIds;
    private List<Long> resourceIds;
    /**
     * Boxed, so the start and end times may be null when unset; nothing here checks that startTime
     * comes before endTime.
     */
    private Long startTime;
    private Long endTime;
    private FetchMode fetchMode;
    private AggregationType aggregation;
    private ResourceGrouping resourceGrouping;
    private Long bucketInterval;
    /**
     * Primitive, so it is false unless set.
     */
    private boolean remoteRequest;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<Long> getMetricIds() {
        return metricIds;
    }

    public void setMetricIds(List<Long> metricIds) {
        this.metricIds = metricIds;
    }

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<Long> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public FetchMode getFetchMode() {
        return fetchMode;
    }

    public void setFetchMode(FetchMode fetchMode) {
        this.fetchMode = fetchMode;
    }

    public AggregationType getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationType aggregation) {
        this.aggregation = aggregation;
    }

    public ResourceGrouping getResourceGrouping() {
        return resourceGrouping;
    }

    public void setResourceGrouping(ResourceGrouping resourceGrouping) {
        this.resourceGrouping = resourceGrouping;
    }

    public Long getBucketInterval() {
        return bucketInterval;
    }

    public void setBucketInterval(Long bucketInterval) {
        this.bucketInterval = bucketInterval;
    }

    public boolean isRemoteRequest() {
        return remoteRequest;
    }

    public void setRemoteRequest(boolean remoteRequest) {
        this.remoteRequest = remoteRequest;
    }

    // 复制请求,替换资源类型和资源ID
    public MetricSeriesRequest cloneWith(String resourceType, List<Long> resourceIds) {
        MetricSeriesRequest copy = new MetricSeriesRequest();
        copy.setResourceType(resourceType);
        copy.setMetricIds(this.metricIds);
        copy.setResourceIds(resourceIds);
        copy.setStartTime(this.startTime);
        copy.setEndTime(this.endTime);
        copy.setFetchMode(this.fetchMode);
        copy.setAggregation(this.aggregation);
        copy.setResourceGrouping(this.resourceGrouping);
        copy.setBucketInterval(this.bucketInterval);
        copy.setRemoteRequest(this.remoteRequest);
        return copy;
    }

    @Override
    public String toString() {
        // Prints the full metric and resource id lists, so the output grows with their length.
        return "MetricSeriesRequest{" +
                "resourceType='" + resourceType + '\'' +
                ", metricIds=" + metricIds +
                ", resourceIds=" + resourceIds +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fetchMode=" + fetchMode +
                ", aggregation=" + aggregation +
                ", resourceGrouping=" + resourceGrouping +
                ", bucketInterval=" + bucketInterval +
                ", remoteRequest=" + remoteRequest +
                '}';
    }
}
