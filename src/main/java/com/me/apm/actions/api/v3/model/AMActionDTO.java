/*
 * Mutable data holder for one action tied to a monitored resource, extending ActionRecord with the
 * action's id and name, the resource and its parent monitor, the attribute checked, and a severity
 * string. Values come in only through the setters, which store them unchanged, and the getters
 * return them as stored. The Ansible, custom-integration and SIEM action types extend it, and
 * their builders fill its fields through these setters.
 */
package com.me.apm.actions.api.v3.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AMActionDTO extends ActionRecord {


    private long actionId;
    private String displayName;
    @JsonIgnore
    private int type;
    /**
     * False until set. Only setBHEnabled writes it and only isUseBH reads it, so callers and
     * builders must use the setter's name, not the field's.
     */
    private boolean useBH;
    /**
     * Kept as a String, not a boolean, and stored without any check on its value.
     */
    private String manualExecution;
    private String resourceType;
    private String monitorResourceType;
    private String monitorDisplayName;
    private String resourcePath;
    private String attributeName;
    private String resourceName;
    private String severity;
    /**
     * The three ids are primitive longs, so an id that was never set reads as 0, not null.
     */
    private long resourceId;
    private long monitorResourceId;
    private long attributeId;


    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUseBH() {
        return useBH;
    }

    /**
     * The name differs from the field and the getter. The subclass builders' useBH methods call
     * this setter.
     */
    public void setBHEnabled(boolean bhEnabled) {
        this.useBH = bhEnabled;
    }


    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getMonitorResourceType() {
        return monitorResourceType;
    }

    public void setMonitorResourceType(String monitorResourceType) {
        this.monitorResourceType = monitorResourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getMonitorResourceId() {
        return monitorResourceId;
    }

    public void setMonitorResourceId(long monitorResourceId) {
        this.monitorResourceId = monitorResourceId;
    }

    public long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(long attributeId) {
        this.attributeId = attributeId;
    }

    public String getMonitorDisplayName() {
        return monitorDisplayName;
    }

    public void setMonitorDisplayName(String monitorDisplayName) {
        this.monitorDisplayName = monitorDisplayName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getManualExecution() {
        return manualExecution;
    }

    public void setManualExecution(String manualExecution) {
        this.manualExecution = manualExecution;
    }
}
