/*
 * Mutable holder for one monitor's account data, filled field by field by
 * AMCloudAccountDao.fromArgs from the descriptor and the configuration row. Fields that are never
 * set keep Java defaults: 0 for numbers, false for stopDiscovery and null for strings and
 * credentials.
 */
package com.me.apm.dynamicmonitors.model;

import org.json.JSONObject;

/**
 * A cloud monitor's account data as its configuration row holds it: the credentials
 * together with the filter settings that accompany them.
 */
public final class CloudAccountRow {

    private long monitorId;
    private String frameworkType;
    /**
     * Copied from the descriptor, whose builder only accepts 1 to 4, so 0 means the row was never
     * filled.
     */
    private int authType;
    private JSONObject credentials;
    private String monitoredServicesCsv;
    /**
     * Stays false unless the descriptor names a stop discovery column and DynamicCloudUtil.isTrue
     * accepts its value.
     */
    private boolean stopDiscovery;
    private String includeTags;
    private String excludeTags;
    private String projectId;

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getFrameworkType() {
        return frameworkType;
    }

    public void setFrameworkType(String frameworkType) {
        this.frameworkType = frameworkType;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * Returns the held JSONObject itself rather than a copy, so a caller that changes it changes
     * this row's credentials.
     */
    public JSONObject getCredentials() {
        return credentials;
    }

    public void setCredentials(JSONObject credentials) {
        this.credentials = credentials;
    }

    /** The monitored services as the CONF column stores them. */
    public String getMonitoredServicesCsv() {
        return monitoredServicesCsv;
    }

    public void setMonitoredServicesCsv(String monitoredServicesCsv) {
        this.monitoredServicesCsv = monitoredServicesCsv;
    }

    public boolean isStopDiscovery() {
        return stopDiscovery;
    }

    public void setStopDiscovery(boolean stopDiscovery) {
        this.stopDiscovery = stopDiscovery;
    }

    public String getIncludeTags() {
        return includeTags;
    }

    public void setIncludeTags(String includeTags) {
        this.includeTags = includeTags;
    }

    public String getExcludeTags() {
        return excludeTags;
    }

    public void setExcludeTags(String excludeTags) {
        this.excludeTags = excludeTags;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

}
