/*
 * Top-level result of a series query: one metadata object plus a list of per-metric entries, each
 * holding per-resource points and aggregated values.
 */
package com.me.apm.metricengine.dto.series;

import java.util.List;

public class MetricSeriesResponse {
    private SeriesMetadata metadata;
    private List<MetricDataEntry> data;

    /**
     * Leaves both metadata and data null until they are set.
     */
    public MetricSeriesResponse() {}

    public MetricSeriesResponse(SeriesMetadata metadata, List<MetricDataEntry> data) {
        this.metadata = metadata;
        this.data = data;
    }

    public SeriesMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SeriesMetadata metadata) {
        this.metadata = metadata;
    }

    public List<MetricDataEntry> getData() {
        return data;
    }

    public void setData(List<MetricDataEntry> data) {
        this.data = data;
    }
}
