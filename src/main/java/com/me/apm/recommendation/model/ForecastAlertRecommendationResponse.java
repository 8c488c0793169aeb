package com.me.apm.recommendation.model;

/**
 * One forecast-alert recommendation.
 */
public class ForecastAlertRecommendationResponse {

    /**
     * The primitive ids (id, resourceId, attributeId) read 0 when their setter is never called.
     */
    private long id;
    private String title;
    private String alertMessage;
    private String impactMessage;
    private String recommendationMessage;
    private long resourceId;
    private String monitorName;
    private String monitorType;
    /**
     * monitorType and monitorTypeDisplayName are set on their own; nothing here keeps the two in
     * step.
     */
    private String monitorTypeDisplayName;
    private String alertEntity;
    /**
     * severity holds the number and severityText its text, set separately; this class does not
     * derive one from the other.
     */
    private int severity;
    private String severityText;
    /**
     * alertTime is held as text; this class does no parsing or formatting of it.
     */
    private String alertTime;
    private long attributeId;
    private String attributeName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAlertMessage() { return alertMessage; }
    public void setAlertMessage(String alertMessage) { this.alertMessage = alertMessage; }
    public String getImpactMessage() { return impactMessage; }
    public void setImpactMessage(String impactMessage) { this.impactMessage = impactMessage; }
    public String getRecommendationMessage() { return recommendationMessage; }
    public void setRecommendationMessage(String recommendationMessage) { this.recommendationMessage = recommendationMessage; }
    public long getResourceId() { return resourceId; }
    public void setResourceId(long resourceId) { this.resourceId = resourceId; }
    public String getMonitorName() { return monitorName; }
    public void setMonitorName(String monitorName) { this.monitorName = monitorName; }
    public String getMonitorType() { return monitorType; }
    public void setMonitorType(String monitorType) { this.monitorType = monitorType; }
    public String getMonitorTypeDisplayName() { return monitorTypeDisplayName; }
    public void setMonitorTypeDisplayName(String monitorTypeDisplayName) { this.monitorTypeDisplayName = monitorTypeDisplayName; }
    public String getAlertEntity() { return alertEntity; }
    public void setAlertEntity(String alertEntity) { this.alertEntity = alertEntity; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public String getSeverityText() { return severityText; }
    public void setSeverityText(String severityText) { this.severityText = severityText; }
    public String getAlertTime() { return alertTime; }
    public void setAlertTime(String alertTime) { this.alertTime = alertTime; }
    public long getAttributeId() { return attributeId; }
    public void setAttributeId(long attributeId) { this.attributeId = attributeId; }
    public String getAttributeName() { return attributeName; }
    public void setAttributeName(String attributeName) { this.attributeName = attributeName; }
}
