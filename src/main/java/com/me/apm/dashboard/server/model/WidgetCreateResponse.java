package com.me.apm.dashboard.server.model;

import java.util.List;

/**
 * The dashboard and the ids of the widgets created on it.
 */
public class WidgetCreateResponse {

    private int dashboardId;
    /**
     * Null until set, unlike the empty-list defaults in the dashboard models. dashboardId is 0
     * when unset.
     */
    private List<Integer> widgetIds;

    public int getDashboardId() { return dashboardId; }
    public void setDashboardId(int dashboardId) { this.dashboardId = dashboardId; }
    public List<Integer> getWidgetIds() { return widgetIds; }
    public void setWidgetIds(List<Integer> widgetIds) { this.widgetIds = widgetIds; }
}
