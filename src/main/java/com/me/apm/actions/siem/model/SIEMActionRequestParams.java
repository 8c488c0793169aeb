package com.me.apm.actions.siem.model;

import java.util.List;
import java.util.Map;

/**
 * A SIEM action as the v3 API receives it: name, product (SIEM or Splunk), message format,
 * syslog severity and facility, the alert text and the structured-data parameters.
 */
public class SIEMActionRequestParams {

    private String displayName;
    private String productType;
    private String format;
    /**
     * Both are primitive, so an omitted value reads as 0, which in syslog is the emergency
     * severity and the kernel facility.
     */
    private int severity;
    /**
     * Syslog facilities run 0 to 23 and severities 0 to 7; the setters accept any int, so callers
     * keep the values in range.
     */
    private int facility;
    /**
     * False unless the request sets it.
     */
    private boolean structuredMessage;
    /**
     * Null when the request carries no parameters; each map is one parameter.
     */
    private List<Map<String, String>> customParams;
    private String description;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public int getFacility() { return facility; }
    public void setFacility(int facility) { this.facility = facility; }
    public boolean isStructuredMessage() { return structuredMessage; }
    public void setStructuredMessage(boolean structuredMessage) { this.structuredMessage = structuredMessage; }
    public List<Map<String, String>> getCustomParams() { return customParams; }
    public void setCustomParams(List<Map<String, String>> customParams) { this.customParams = customParams; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
