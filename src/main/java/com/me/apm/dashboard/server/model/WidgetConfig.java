/*
 * Abstract base for widget settings that Jackson deserializes into a concrete subclass chosen from
 * the widgetType value.
 */
package com.me.apm.dashboard.server.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * EXISTING_PROPERTY makes Jackson read the type id from the widgetType field itself and hand it to
 * WidgetTypeIdResolver; visible=true also keeps that value, so setWidgetType receives it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "widgetType", visible = true)
@JsonTypeIdResolver(WidgetTypeIdResolver.class)
public abstract class WidgetConfig {
    private int widgetId;
    private WidgetTypes widgetType;
    private String displayName;
    private String description;

    public int getWidgetId() {
        return widgetId;
    }
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
    public WidgetTypes getWidgetType() { return widgetType;}
    public void setWidgetType(WidgetTypes widgetType) { this.widgetType = widgetType; }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Defaults shared by subclasses that do not override them: no size change and a width of 6.
     */
    public boolean requiresWidgetSizeChange() {
        return false;
    }

    public int getPositionWidth() {
        return 6;
    }
}
