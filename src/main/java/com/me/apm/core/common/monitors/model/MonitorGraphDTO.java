package com.me.apm.core.common.monitors.model;

import java.util.List;

/**
 * Graph data of monitor metrics: axis, series, legends, units and the summary rows.
 */
public class MonitorGraphDTO {

    /**
     * Raw Lists accept any element type without compile-time checks, so readers must cast. Only
     * axis is typed, as Strings.
     */
    private List units;
    private List<String> axis;
    private List chartData;
    private List legends;
    private List average;
    private List total;
    private List min;
    private List max;
    private List percentile95;

    /**
     * All lists stay null until set; an empty graph needs explicit empty lists if readers iterate
     * without null checks.
     */
    public List getUnits() { return units; }
    public void setUnits(List units) { this.units = units; }
    public List<String> getAxis() { return axis; }
    public void setAxis(List<String> axis) { this.axis = axis; }
    public List getChartData() { return chartData; }
    public void setChartData(List chartData) { this.chartData = chartData; }
    public List getLegends() { return legends; }
    public void setLegends(List legends) { this.legends = legends; }
    public List getAverage() { return average; }
    public void setAverage(List average) { this.average = average; }
    public List getTotal() { return total; }
    public void setTotal(List total) { this.total = total; }
    public List getMin() { return min; }
    public void setMin(List min) { this.min = min; }
    public List getMax() { return max; }
    public void setMax(List max) { this.max = max; }
    public List getPercentile95() { return percentile95; }
    public void setPercentile95(List percentile95) { this.percentile95 = percentile95; }
}
