package com.calvodex.appmanager.oraclecloud.beans;

/**
 * One metric series of a SummarizeMetricsData answer.
 */
public class MetricData {

    private String namespace;
    private String name;
    private String compartmentId;
    /**
     * Stays null until set. Keys and values are free text.
     */
    private java.util.Map<String, String> dimensions;
    /**
     * Kept as text, not parsed into a duration.
     */
    private String resolution;
    /**
     * Stays null until set. The order of the list is the order it was given in, and nothing here
     * sorts it.
     */
    private java.util.List<DataPoint> aggregatedDatapoints;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public java.util.Map<String, String> getDimensions() {
        return dimensions;
    }

    public void setDimensions(java.util.Map<String, String> dimensions) {
        this.dimensions = dimensions;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public java.util.List<DataPoint> getAggregatedDatapoints() {
        return aggregatedDatapoints;
    }

    public void setAggregatedDatapoints(java.util.List<DataPoint> aggregatedDatapoints) {
        this.aggregatedDatapoints = aggregatedDatapoints;
    }
}
