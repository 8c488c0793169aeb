/*
 * Carries one rule's forecast outcome, filled by ForecastAlertManager.getForecastResult, stored by
 * ForecastAlertTask and later raised as an alert by ForecastAlertRaisingTask.
 */
package com.me.apm.forecastalert.model;

public class ForecastResult {

    private Long resourceId;
    private Long attributeId;
    /**
     * One of ForecastAlertConstants CRITICAL (1), WARNING (4) or CLEAR (5).
     */
    private Integer severity;
    private String monitorType;
    private String message;
	/**
	 * Whole days until the forecast crosses the threshold, never below 1 when set by
	 * getForecastResult.
	 */
	private Integer timeTaken;
	/**
	 * The last value of the training data, which the alert message also shows.
	 */
	private Double  currentUsage;
	/**
	 * Epoch milliseconds read when the result object is built.
	 */
	private Long alertCreatedTime;

    private Integer attributeType;

    public Integer getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(Integer attributeType) {
        this.attributeType = attributeType;
    }

    public Long getAlertCreatedTime() {
		return alertCreatedTime;
	}
	public void setAlertCreatedTime(Long alertCreatedTime) {
		this.alertCreatedTime = alertCreatedTime;
	}
	public Double getCurrentUsage() {
		return currentUsage;
	}
	public void setCurrentUsage(Double currentUsage) {
		this.currentUsage = currentUsage;
	}
	public Integer getTimeTaken() {
		return timeTaken;
	}
	public void setTimeTaken(Integer timeTaken) {
		this.timeTaken = timeTaken;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMonitorType() {
		return monitorType;
	}
	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}
	public Integer getSeverity() {
		return severity;
	}
	public void setSeverity(Integer severity) {
		this.severity = severity;
	}
	public Long getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}
	public Long getResourceId() {
		return resourceId;
	}
	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}
	
}
