package com.me.apm.dashboard.server.model;

import java.util.List;

/**
 * Drill-down of a metric widget: the widget, its settings, the time range and the resources.
 */
public class DrilldownResponse {

    /**
     * Primitive, so 0 when unset, unlike the boxed metricId.
     */
    private int widgetId;
    private String widgetName;
    private String resourceType;
    private String graphType;
    private String aggregationType;
    private String timePeriod;
    /**
     * Boxed and in milliseconds by name. Either bound may be null, so check both before arithmetic
     * such as endTimeMs - startTimeMs.
     */
    private Long startTimeMs;
    private Long endTimeMs;
    private Long metricId;
    private String metricName;
    /**
     * Wildcard type, so elements read back as Object and only null can be added through this
     * reference. Callers replace the whole list with setResources.
     */
    private List<?> resources;

    public int getWidgetId() { return widgetId; }
    public void setWidgetId(int widgetId) { this.widgetId = widgetId; }
    public String getWidgetName() { return widgetName; }
    public void setWidgetName(String widgetName) { this.widgetName = widgetName; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getGraphType() { return graphType; }
    public void setGraphType(String graphType) { this.graphType = graphType; }
    public String getAggregationType() { return aggregationType; }
    public void setAggregationType(String aggregationType) { this.aggregationType = aggregationType; }
    public String getTimePeriod() { return timePeriod; }
    public void setTimePeriod(String timePeriod) { this.timePeriod = timePeriod; }
    public Long getStartTimeMs() { return startTimeMs; }
    public void setStartTimeMs(Long startTimeMs) { this.startTimeMs = startTimeMs; }
    public Long getEndTimeMs() { return endTimeMs; }
    public void setEndTimeMs(Long endTimeMs) { this.endTimeMs = endTimeMs; }
    public Long getMetricId() { return metricId; }
    public void setMetricId(Long metricId) { this.metricId = metricId; }
    public String getMetricName() { return metricName; }
    public void setMetricName(String metricName) { this.metricName = metricName; }
    public List<?> getResources() { return resources; }
    public void setResources(List<?> resources) { this.resources = resources; }
}
