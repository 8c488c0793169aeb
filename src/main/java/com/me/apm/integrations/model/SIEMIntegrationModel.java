/*
 * Holds one syslog forwarding target with its log switches and audit module choices, and is shaped
 * for JSON through Jackson. The no-argument constructor leaves the list and map empty, and the
 * full constructor fills every field except the available-module map. Both boolean getters carry
 * JsonProperty so the JSON keys keep their "is" prefix.
 */
package com.me.apm.integrations.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SIEMIntegrationModel {

    private String productType;

    private String productDisplayName;

    private String protocol;

    private String host;

    /**
     * A primitive int, so it is 0 until set, and no port range is checked here.
     */
    private int port;

    private String syslogFormat;

    private boolean isAccessLogEnabled;

    private boolean isAuditLogEnabled;

    /**
     * Starts as an empty list so callers of the no-argument constructor can read or add to it
     * without a null check.
     */
    private List<String> auditModules = new ArrayList<>();

    /**
     * Not set by the full constructor, so an object built that way keeps this empty map until the
     * setter runs.
     */
    private Map<String, String> availableAuditModules = new HashMap<>();

    public SIEMIntegrationModel() {

    }

    /**
     * Stores the given list reference as it is, so a null argument replaces the default empty list
     * with null.
     */
    public SIEMIntegrationModel(String productType, String productDisplayName, String protocol, String host, int port,
            String syslogFormat, boolean isAccessLogEnabled, boolean isAuditLogEnabled, List<String> auditModules) {
        this.productType = productType;
        this.productDisplayName = productDisplayName;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.syslogFormat = syslogFormat;
        this.isAccessLogEnabled = isAccessLogEnabled;
        this.isAuditLogEnabled = isAuditLogEnabled;
        this.auditModules = auditModules;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductDisplayName() {
        return productDisplayName;
    }

    public void setProductDisplayName(String productDisplayName) {
        this.productDisplayName = productDisplayName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSyslogFormat() {
        return syslogFormat;
    }

    public void setSyslogFormat(String syslogFormat) {
        this.syslogFormat = syslogFormat;
    }
    /**
     * Jackson would otherwise derive the key "accessLogEnabled" from this getter name; the
     * annotation makes the written key "isAccessLogEnabled".
     */
    @JsonProperty("isAccessLogEnabled")
    public boolean isAccessLogEnabled() {
        return isAccessLogEnabled;
    }

    public void setAccessLogEnabled(boolean accessLogEnabled) {
        isAccessLogEnabled = accessLogEnabled;
    }
    /**
     * Same renaming as above, so the JSON key is "isAuditLogEnabled" rather than
     * "auditLogEnabled".
     */
    @JsonProperty("isAuditLogEnabled")
    public boolean isAuditLogEnabled() {
        return isAuditLogEnabled;
    }

    public void setAuditLogEnabled(boolean auditLogEnabled) {
        isAuditLogEnabled = auditLogEnabled;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object.
     */
    public List<String> getAuditModules() {
        return auditModules;
    }

    public void setAuditModules(List<String> auditModules) {
        this.auditModules = auditModules;
    }

    public void setAvailableAuditModules(Map<String, String> availableAuditModules) {
        this.availableAuditModules = availableAuditModules;
    }

    public Map<String, String> getAvailableAuditModules() {
        return availableAuditModules;
    }
}
