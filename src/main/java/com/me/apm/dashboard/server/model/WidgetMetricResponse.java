package com.me.apm.dashboard.server.model;

import java.util.List;
import java.util.Map;

/**
 * Data of a metric widget: settings, mode (aggregate or timeseries), series, legends, units,
 * colours, the aggregated value and its threshold status.
 */
public class WidgetMetricResponse {

    private int widgetId;
    private String widgetName;
    private String chartType;
    private String graphType;
    private String aggregationType;
    /**
     * Per the class comment this is aggregate or timeseries, but it is stored as a free string
     * with no check against those two.
     */
    private String mode;
    private String resourceType;
    private String timePeriod;
    private Long metricId;
    /**
     * Wildcard types on metaInfo and the lists below mean entries come back as Object, so readers
     * must cast.
     */
    private Map<?, ?> metaInfo;
    private List<?> legends;
    private List<?> units;
    private List<?> colorCodes;
    private ChartDataPayload chartData;
    /**
     * Boxed, so null when unset. thresholdStatus is a separate field and is not derived here from
     * this value and the limits below.
     */
    private Double aggregatedValue;
    private String thresholdStatus;
    /**
     * Operator and value are stored as separate fields for critical and again for warning. Both
     * values are nullable, so a missing threshold reads as null rather than 0.
     */
    private String criticalOperator;
    private Double criticalValue;
    private String warningOperator;
    private Double warningValue;
    /**
     * Boxed, so null means no size was given, which is distinct from 0.
     */
    private Integer fontSize;
    /**
     * Null until set. Nothing here ties resourceIds and parentIds to the same length or order.
     */
    private List<Long> resourceIds;
    private List<Long> parentIds;

    public int getWidgetId() { return widgetId; }
    public void setWidgetId(int widgetId) { this.widgetId = widgetId; }
    public String getWidgetName() { return widgetName; }
    public void setWidgetName(String widgetName) { this.widgetName = widgetName; }
    public String getChartType() { return chartType; }
    public void setChartType(String chartType) { this.chartType = chartType; }
    public String getGraphType() { return graphType; }
    public void setGraphType(String graphType) { this.graphType = graphType; }
    public String getAggregationType() { return aggregationType; }
    public void setAggregationType(String aggregationType) { this.aggregationType = aggregationType; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getTimePeriod() { return timePeriod; }
    public void setTimePeriod(String timePeriod) { this.timePeriod = timePeriod; }
    public Long getMetricId() { return metricId; }
    public void setMetricId(Long metricId) { this.metricId = metricId; }
    public Map<?, ?> getMetaInfo() { return metaInfo; }
    public void setMetaInfo(Map<?, ?> metaInfo) { this.metaInfo = metaInfo; }
    public List<?> getLegends() { return legends; }
    public void setLegends(List<?> legends) { this.legends = legends; }
    public List<?> getUnits() { return units; }
    public void setUnits(List<?> units) { this.units = units; }
    public List<?> getColorCodes() { return colorCodes; }
    public void setColorCodes(List<?> colorCodes) { this.colorCodes = colorCodes; }
    public ChartDataPayload getChartData() { return chartData; }
    public void setChartData(ChartDataPayload chartData) { this.chartData = chartData; }
    public Double getAggregatedValue() { return aggregatedValue; }
    public void setAggregatedValue(Double aggregatedValue) { this.aggregatedValue = aggregatedValue; }
    public String getThresholdStatus() { return thresholdStatus; }
    public void setThresholdStatus(String thresholdStatus) { this.thresholdStatus = thresholdStatus; }
    public String getCriticalOperator() { return criticalOperator; }
    public void setCriticalOperator(String criticalOperator) { this.criticalOperator = criticalOperator; }
    public Double getCriticalValue() { return criticalValue; }
    public void setCriticalValue(Double criticalValue) { this.criticalValue = criticalValue; }
    public String getWarningOperator() { return warningOperator; }
    public void setWarningOperator(String warningOperator) { this.warningOperator = warningOperator; }
    public Double getWarningValue() { return warningValue; }
    public void setWarningValue(Double warningValue) { this.warningValue = warningValue; }
    public Integer getFontSize() { return fontSize; }
    public void setFontSize(Integer fontSize) { this.fontSize = fontSize; }
    public List<Long> getResourceIds() { return resourceIds; }
    public void setResourceIds(List<Long> resourceIds) { this.resourceIds = resourceIds; }
    public List<Long> getParentIds() { return parentIds; }
    public void setParentIds(List<Long> parentIds) { this.parentIds = parentIds; }
}
