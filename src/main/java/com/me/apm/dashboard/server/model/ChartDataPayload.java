/*
 * Holds chart rows plus per-series summary lists (min, max, average and three percentiles) as
 * plain get/set state. Each getter hands back the stored list itself, so changes made to it change
 * the payload.
 */
package com.me.apm.dashboard.server.model;

import java.util.List;

/**
 * Contains chart data and summary metrics
 */
public class ChartDataPayload {
    
    // Chart data rows
    private List<List<Object>> chart_data;
    
    // Aggregated metrics
    private List<Double> min;
    private List<Double> max;
    private List<Double> average;
    private List<Double> percentile_95;
    private List<Double> percentile_98;
    private List<Double> percentile_99;
    
    public List<List<Object>> getChart_data() {
        return chart_data;
    }
    
    /**
     * Replaces the reference; passing null makes toString report 0 rows.
     */
    public void setChart_data(List<List<Object>> chart_data) {
        this.chart_data = chart_data;
    }
    
    public List<Double> getMin() {
        return min;
    }
    
    public void setMin(List<Double> min) {
        this.min = min;
    }
    
    public List<Double> getMax() {
        return max;
    }
    
    public void setMax(List<Double> max) {
        this.max = max;
    }
    
    public List<Double> getAverage() {
        return average;
    }
    
    public void setAverage(List<Double> average) {
        this.average = average;
    }
    
    public List<Double> getPercentile_95() {
        return percentile_95;
    }
    
    public void setPercentile_95(List<Double> percentile_95) {
        this.percentile_95 = percentile_95;
    }
    
    public List<Double> getPercentile_98() {
        return percentile_98;
    }
    
    public void setPercentile_98(List<Double> percentile_98) {
        this.percentile_98 = percentile_98;
    }
    
    public List<Double> getPercentile_99() {
        return percentile_99;
    }
    
    public void setPercentile_99(List<Double> percentile_99) {
        this.percentile_99 = percentile_99;
    }
    
    @Override
    public String toString() {
        // Reports only sizes: rows is chart_data's size and seriesCount is min's size, each 0 when
        // null. So a payload with 3 rows and 2 min values prints ChartDataPayload{rows=3,
        // seriesCount=2}, and max, average and the percentile lists are not consulted even when
        // min is null.
        return "ChartDataPayload{" +
                "rows=" + (chart_data != null ? chart_data.size() : 0) +
                ", seriesCount=" + (min != null ? min.size() : 0) +
                '}';
    }
}
