package com.me.apm.actions.api.v3.model;

/**
 * Filters of the action-audit list: action type, time range (start/end or a duration code),
 * per-type field filters (comma-separated values), paging and sort.
 */
public class AMActionAuditRequestDTO {

    /**
     * Starts at -1 rather than the int default 0, so a request that never sets the type can be
     * told apart from one that sets type 0.
     */
    private int actionType = -1;
    /**
     * Boxed, so an unset start or end stays null instead of reading as 0; the class comment offers
     * duration as the other way to give the range.
     */
    private Long startTime;
    private Long endTime;
    private String duration;
    /**
     * Each of these filters holds comma-separated values as one string and is null when not given.
     */
    private String severity;
    private String resourceType;
    private String attributeType;
    private String toAddress;
    private String fromAddress;
    private String sendAs;
    private String sendTo;
    private String channelName;
    private String hostName;
    private String category;
    private String integrationType;
    private String integrationName;
    private String operationType;
    private String responseCode;
    private String status;
    /**
     * Primitive, so a request without an offset starts at 0.
     */
    private int offset;
    private String sortByColumn;
    /**
     * Defaults to "DESC"; calling the setter with null replaces that default with null.
     */
    private String sortByType = "DESC";

    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public Long getStartTime() { return startTime; }
    public void setStartTime(Long startTime) { this.startTime = startTime; }
    public Long getEndTime() { return endTime; }
    public void setEndTime(Long endTime) { this.endTime = endTime; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getSeverity() { return severity; }
    public void setSeverity(String severity) { this.severity = severity; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getAttributeType() { return attributeType; }
    public void setAttributeType(String attributeType) { this.attributeType = attributeType; }
    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }
    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
    public String getSendAs() { return sendAs; }
    public void setSendAs(String sendAs) { this.sendAs = sendAs; }
    public String getSendTo() { return sendTo; }
    public void setSendTo(String sendTo) { this.sendTo = sendTo; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getIntegrationType() { return integrationType; }
    public void setIntegrationType(String integrationType) { this.integrationType = integrationType; }
    public String getIntegrationName() { return integrationName; }
    public void setIntegrationName(String integrationName) { this.integrationName = integrationName; }
    public String getOperationType() { return operationType; }
    public void setOperationType(String operationType) { this.operationType = operationType; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public String getSortByColumn() { return sortByColumn; }
    public void setSortByColumn(String sortByColumn) { this.sortByColumn = sortByColumn; }
    public String getSortByType() { return sortByType; }
    public void setSortByType(String sortByType) { this.sortByType = sortByType; }
}
