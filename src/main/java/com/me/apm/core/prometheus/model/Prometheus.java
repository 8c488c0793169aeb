/*
 * Jackson-mapped configuration for one Prometheus data source: connection settings for API or SSH
 * access, discovery, filtering, polling and the monitor types chosen out of those supported. The
 * dcMode string picks which collector class getDCExecutorInstance builds, and that collector
 * receives this object itself. Because of the class-level NON_NULL rule, null fields are left out
 * of the written JSON. Fields marked WRITE_ONLY are read from incoming JSON but never written back
 * out, and the JsonIgnore getters are helpers that are not serialized.
 */
package com.me.apm.core.prometheus.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.datacollection.APIPrometheusMonitorDC;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.datacollection.SSHPrometheusMonitorDC;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryType;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Prometheus {

    /**
     * Starts at -1 and keeps that value until setPrometheusId is called.
     */
    private long prometheusId = -1;

    private String displayName;

    private String dcMode;

    private long pollInterval;

    PrometheusAPIParams apiParams = new PrometheusAPIParams();

    PrometheusSSHParams sshParams = new PrometheusSSHParams();

    private String filter;

    private String discoveryType;

    private String monitorDownAction;

    /**
     * Raw label as configured; getCustomLabel falls back to "apm_filter" when this is null or
     * blank.
     */
    private String customLabel = "apm_filter";

    private List<String> selectedTypes = new ArrayList<>();

    /**
     * Filled from PromUtils each time an instance is constructed, so every new object starts with
     * the current supported list.
     */
    private List<String> supportedTypes = PromUtils.getPromethusSupportedTypes();

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<PrometheusMonitor> selectedMonitors = new ArrayList<>();

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private long lastDc = -1;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private int masId;


    public long getPrometheusId() {
        return prometheusId;
    }

    public void setPrometheusId(long prometheusId) {
        this.prometheusId = prometheusId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDcMode() {
        return dcMode;
    }

    public void setDcMode(String dcMode) {
        this.dcMode = dcMode;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public PrometheusAPIParams getApiParams() {
        return apiParams;
    }

    public void setApiParams(PrometheusAPIParams apiParams) {
        this.apiParams = apiParams;
    }

    public PrometheusSSHParams getSshParams() {
        return sshParams;
    }

    public void setSshParams(PrometheusSSHParams sshParams) {
        this.sshParams = sshParams;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getDiscoveryType() {
        return discoveryType;
    }

    public void setDiscoveryType(String discoveryType) {
        this.discoveryType = discoveryType;
    }

    public String getMonitorDownAction() {
        return monitorDownAction;
    }

    public void setMonitorDownAction(String monitorDownAction) {
        this.monitorDownAction = monitorDownAction;
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    public void setSelectedTypes(List<String> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public List<String> getSupportedTypes() {
        return supportedTypes;
    }

    public void setSupportedTypes(List<String> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    public List<PrometheusMonitor> getSelectedMonitors() {
        return selectedMonitors;
    }

    public void setSelectedMonitors(List<PrometheusMonitor> selectedMonitors) {
        this.selectedMonitors = selectedMonitors;
    }

    public long getLastDc() {
        return lastDc;
    }

    public void setLastDc(long lastDc) {
        this.lastDc = lastDc;
    }

    public int getMasId() {
        return masId;
    }

    public void setMasId(int masId) {
        this.masId = masId;
    }

    public String getCustomLabel() {
        // Jackson serializes through this getter, so the written JSON holds the normalized value:
        // null or "  " gives "apm_filter", and " env " gives "env".
        return (customLabel == null || customLabel.trim().isEmpty()) ? "apm_filter" : customLabel.trim();
    }

    @JsonIgnore
    public String getConfiguredCustomLabel() {
        return customLabel;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    @JsonIgnore
    public PrometheusMonitorDC getDCExecutorInstance() {
        // Only the exact, case-sensitive strings "API" and "SSH" match; any other value, including
        // null, makes this method return null.
        if ("API".equals(dcMode)) {
            return new APIPrometheusMonitorDC(this);
        } else if ("SSH".equals(dcMode)) {
            return new SSHPrometheusMonitorDC(this);
        }
        return null;
    }

    @JsonIgnore
    public PrometheusDiscoveryType getDiscoveryTypeEnum() {
        // Enum.valueOf needs an exact constant name; an unknown name throws
        // IllegalArgumentException and a null value throws NullPointerException.
        return PrometheusDiscoveryType.valueOf(discoveryType);
    }

    @JsonIgnore
    public String getServerUrl() {
        return new StringBuilder(apiParams.getProtocol())
                .append("://")
                .append(apiParams.getHost())
                .append(":")
                .append(apiParams.getPort())
                .append(apiParams.getUrl())
                .toString();
    }
}
