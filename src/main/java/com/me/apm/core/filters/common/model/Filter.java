/*
 * Describes a filter in the JSON form that Jackson binds, with Jackson reading and writing each
 * field through its getter and setter. It holds the global flag, the severity and attribute flag
 * groups, resolved lists of monitors, groups and types, and the raw selections sent by a client.
 * Monitors and groups are selected by Long id, while types are selected by String. Nothing here
 * links the selected lists to the resolved ones; every field starts null or false until set.
 */
package com.me.apm.core.filters.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorType;

import java.util.List;

public class Filter {
    private boolean global;
    private Severity severity;
    private FilterAttributes attributes;
    private List<Monitor> monitors;
    private List<MonitorGroup> monitorGroups;
    private List<MonitorType> monitorTypes;

    /**
     * WRITE_ONLY means Jackson accepts these three lists when reading incoming JSON but leaves
     * them out when serializing a Filter. The resolved lists above are the ones that appear in
     * output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<Long> selectedMonitors;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<Long> selectedMonitorGroups;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<String> selectedMonitorTypes;


    /**
     * This boolean getter uses the get prefix, which Jackson still maps to the property named
     * global.
     */
    public boolean getGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public FilterAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(FilterAttributes attributes) {
        this.attributes = attributes;
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    public void setMonitors(List<Monitor> monitors) {
        this.monitors = monitors;
    }

    public List<MonitorGroup> getMonitorGroups() {
        return monitorGroups;
    }

    public void setMonitorGroups(List<MonitorGroup> monitorGroups) {
        this.monitorGroups = monitorGroups;
    }

    public List<MonitorType> getMonitorTypes() {
        return monitorTypes;
    }

    public void setMonitorTypes(List<MonitorType> monitorTypes) {
        this.monitorTypes = monitorTypes;
    }

    public List<Long> getSelectedMonitors() {
        return selectedMonitors;
    }

    public void setSelectedMonitors(List<Long> selectedMonitors) {
        this.selectedMonitors = selectedMonitors;
    }

    public List<Long> getSelectedMonitorGroups() {
        return selectedMonitorGroups;
    }

    public void setSelectedMonitorGroups(List<Long> selectedMonitorGroups) {
        this.selectedMonitorGroups = selectedMonitorGroups;
    }

    public List<String> getSelectedMonitorTypes() {
        return selectedMonitorTypes;
    }

    public void setSelectedMonitorTypes(List<String> selectedMonitorTypes) {
        this.selectedMonitorTypes = selectedMonitorTypes;
    }
}
