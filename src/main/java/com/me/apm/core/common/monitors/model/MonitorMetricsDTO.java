/*
 * Wraps a single list of metric details, exposed as "primary" and null until set.
 */
package com.me.apm.core.common.monitors.model;

import java.util.List;

public class MonitorMetricsDTO
{
    private List<MetricDetails> primary;

    public List<MetricDetails> getPrimary()
    {
        return primary;
    }

    public void setPrimary(List<MetricDetails> primary)
    {
        this.primary = primary;
    }
}
