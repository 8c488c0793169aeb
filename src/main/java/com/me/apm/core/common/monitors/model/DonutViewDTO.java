/*
 * Bundles three views of alert status for a donut chart: one AlertStatusDetails grouped by
 * category, one grouped by monitor type, and a flat list by severity, serialized as "byCategory",
 * "byType" and "bySeverity". No field has a default, so each is null in the JSON until its setter
 * runs.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DonutViewDTO
{
    @JsonProperty("byCategory")
    private AlertStatusDetails statusByCategory;
    /**
     * The field name says monitor type but clients only see the key "byType".
     */
    @JsonProperty("byType")
    private AlertStatusDetails statusByMonitorType;
    @JsonProperty("bySeverity")
    private List<AlertStatusMeta> overallStatus;

    public AlertStatusDetails getStatusByMonitorType()
    {
        return statusByMonitorType;
    }

    public void setStatusByMonitorType(AlertStatusDetails statusByMonitorType)
    {
        this.statusByMonitorType = statusByMonitorType;
    }

    public AlertStatusDetails getStatusByCategory()
    {
        return statusByCategory;
    }

    public void setStatusByCategory(AlertStatusDetails statusByCategory)
    {
        this.statusByCategory = statusByCategory;
    }

    public List<AlertStatusMeta> getOverallStatus()
    {
        return overallStatus;
    }

    public void setOverallStatus(List<AlertStatusMeta> overallStatus)
    {
        this.overallStatus = overallStatus;
    }
}
