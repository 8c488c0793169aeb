/*
 * Carries one filter element: attribute flags, severity flags and whether it covers all monitors.
 * ViewFiltersDAO builds it from a row of AM_VIEW_FILTER_ELEMENTS and writes it back to that table.
 * The no-argument constructor leaves attributes and severity null.
 */
package com.me.apm.core.filters.common.dto;

import com.me.apm.core.filters.common.model.FilterAttributes;
import com.me.apm.core.filters.common.model.Severity;

public class FilterElementDTO {

    private FilterAttributes attributes;
    private Severity severity;
    private boolean allMonitors;

    public FilterElementDTO() {

    }

    /**
     * The global argument is stored as allMonitors.
     */
    public FilterElementDTO(FilterAttributes attributes, Severity severity, boolean global) {
        this.attributes = attributes;
        this.severity = severity;
        this.allMonitors = global;
    }

    public FilterAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(FilterAttributes attributes) {
        this.attributes = attributes;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public boolean isAllMonitors() {
        return allMonitors;
    }

    public void setAllMonitors(boolean allMonitors) {
        this.allMonitors = allMonitors;
    }

}
