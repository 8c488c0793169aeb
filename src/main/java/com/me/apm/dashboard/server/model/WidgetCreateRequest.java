package com.me.apm.dashboard.server.model;

import java.util.List;

/**
 * Widgets to create on a dashboard.
 */
public class WidgetCreateRequest {

    /**
     * Null until set, with no empty-list default here.
     */
    private List<WidgetConfig> widgets;

    public List<WidgetConfig> getWidgets() { return widgets; }
    public void setWidgets(List<WidgetConfig> widgets) { this.widgets = widgets; }
}
