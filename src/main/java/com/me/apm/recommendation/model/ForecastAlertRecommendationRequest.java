package com.me.apm.recommendation.model;

import java.util.List;

/**
 * Filters of the forecast-alert recommendation list.
 */
public class ForecastAlertRecommendationRequest {

    /**
     * The list filters stay null when not set; nothing here turns them into empty lists.
     */
    private List<String> monitorTypeList;
    private List<String> severityList;
    private List<Long> resourceIdList;
    private List<Long> monitorGroupIdList;
    /**
     * A primitive int, so a request that never sets topCount carries 0, not null.
     */
    private int topCount;

    public List<String> getMonitorTypeList() { return monitorTypeList; }
    public void setMonitorTypeList(List<String> monitorTypeList) { this.monitorTypeList = monitorTypeList; }
    public List<String> getSeverityList() { return severityList; }
    public void setSeverityList(List<String> severityList) { this.severityList = severityList; }
    public List<Long> getResourceIdList() { return resourceIdList; }
    public void setResourceIdList(List<Long> resourceIdList) { this.resourceIdList = resourceIdList; }
    public List<Long> getMonitorGroupIdList() { return monitorGroupIdList; }
    public void setMonitorGroupIdList(List<Long> monitorGroupIdList) { this.monitorGroupIdList = monitorGroupIdList; }
    public int getTopCount() { return topCount; }
    public void setTopCount(int topCount) { this.topCount = topCount; }
}
