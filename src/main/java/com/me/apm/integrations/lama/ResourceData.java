package com.me.apm.integrations.lama;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The raw data behind a push for one monitor: its name and type, and per metric either the value
 * the integration merged in, or (computeMetric) the min, max, average and count of the values seen.
 */
public class ResourceData {

    private String displayName;
    private String resourcetype;
    /**
     * LinkedHashMap keeps the metrics in the order they were first added.
     */
    private Map<String, Object> metricData = new LinkedHashMap<>();

    public ResourceData(String displayName, String resourcetype) {
        this.displayName = displayName;
        this.resourcetype = resourcetype;
    }

    /** Adds one value of the metric to its min, max, average and count. */
    @SuppressWarnings("unchecked")
    public synchronized void computeMetric(String metric, Long value) {
        // A null value is ignored, so it neither creates the metric entry nor raises the count.
        if (value == null) {
            return;
        }
        // Per metric this map holds min and max as Long, avg as Double and count as Long. The
        // casts below rely on those types, so any other writer of the same key must keep them.
        Map<String, Object> stats = (Map<String, Object>) metricData.computeIfAbsent(metric, k -> new LinkedHashMap<String, Object>());
        long count = stats.containsKey("count") ? (Long) stats.get("count") : 0L;
        double avg = stats.containsKey("avg") ? (Double) stats.get("avg") : 0D;
        stats.put("min", stats.containsKey("min") ? Math.min((Long) stats.get("min"), value) : value);
        stats.put("max", stats.containsKey("max") ? Math.max((Long) stats.get("max"), value) : value);
        // Running mean: with avg 4.0 over count 2, the value 10 gives (8.0 + 10) / 3 = 6.0.
        stats.put("avg", (avg * count + value) / (count + 1));
        stats.put("count", count + 1);
    }

    public String getDisplayName() { return displayName; }
    public String getResourcetype() { return resourcetype; }
    public Map<String, Object> getMetricData() { return metricData; }
}
