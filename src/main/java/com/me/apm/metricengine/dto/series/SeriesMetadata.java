package com.me.apm.metricengine.dto.series;

import java.util.List;
import com.me.apm.metricengine.dto.ProbeError;

/**
 * The metrics and resources a series response covers, and the errors of probes that failed.
 */
public class SeriesMetadata {

    private List<MetricInfo> metrics;
    private List<ResourceInfo> resources;
    private List<ProbeError> probeErrors;

    /**
     * The lists are stored as given, not copied, so the caller's later changes to them show here.
     */
    public SeriesMetadata(List<MetricInfo> metrics, List<ResourceInfo> resources, List<ProbeError> probeErrors) {
        this.metrics = metrics;
        this.resources = resources;
        this.probeErrors = probeErrors;
    }

    public List<MetricInfo> getMetrics() { return metrics; }
    public void setMetrics(List<MetricInfo> metrics) { this.metrics = metrics; }
    public List<ResourceInfo> getResources() { return resources; }
    public void setResources(List<ResourceInfo> resources) { this.resources = resources; }
    public List<ProbeError> getProbeErrors() { return probeErrors; }
    public void setProbeErrors(List<ProbeError> probeErrors) { this.probeErrors = probeErrors; }
}
