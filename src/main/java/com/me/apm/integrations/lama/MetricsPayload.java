package com.me.apm.integrations.lama;

import java.util.List;
import java.util.Map;

/**
 * The metrics of one application in a LAMA push.
 */
public class MetricsPayload {

    private int applicationId;
    /**
     * Each map is one metric entry. Its keys and value types are not fixed by this class, so
     * readers must check them.
     */
    private List<Map<String, Object>> metricData;

    public int getApplicationId() { return applicationId; }
    public void setApplicationId(int applicationId) { this.applicationId = applicationId; }
    public List<Map<String, Object>> getMetricData() { return metricData; }
    public void setMetricData(List<Map<String, Object>> metricData) { this.metricData = metricData; }
}
