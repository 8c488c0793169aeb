/*
 * Holds one forecast rule for a single resource: the data-point limits gate and size the training,
 * the algorithm picks the model, the threshold value defines a violation, and the three day limits
 * turn days until violation into a severity.
 */
package com.me.apm.forecastalert.model;

/**
 * The ForecastAlertRule represents the Forecast Alert Rule configuration stored in AM_FORECAST_ALERT_RULE table.
 */
public class ForecastAlertRule {

	private Long ruleId;
	private String ruleName;
	private String status;
	private String monitorType;
	private String monitorTypeDisplayName;
	private Long attributeId;
	private String attributeName;
	/**
	 * Only the exact, case-sensitive text "LinearRegression" selects an OLS linear model; null or
	 * any other value falls back to the BLEND_2 model.
	 */
	private String algorithm;
	/**
	 * A value of 0 counts as violated when a forecast point is at or below zero; any other value
	 * when a point reaches or exceeds it.
	 */
	private Long thresholdValue;
	private String aggregationType;
	/**
	 * Training sets with fewer points than this are not forecast, so the rule yields no result.
	 */
	private Long minimumDataPoints;
	/**
	 * Used as the model window through Math.toIntExact, which throws beyond int range; the error
	 * is caught and the rule yields no result.
	 */
	private Long maximumDataPoints;
	/**
	 * Severity checks run clear first, then critical, then warning, and -1 turns off critical or
	 * warning; e.g. critical 7, warning 30, clear 90 gives 5 days critical, 20 days warning, 60 or
	 * 100 days clear.
	 */
	private Long criticalThresholdDays;
	private Long warningThresholdDays;
	private Long clearThresholdDays;
	private Long resourceId;

	private String archivedTable;
	/**
	 * ForecastAlertConstants.getArchiveDurationValue maps "Hourly" in any case to 1 and everything
	 * else, this default included, to 2.
	 */
	private String archivedDataDuration = "Daily";

	public Long getRuleId() {
		return ruleId;
	}
	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}
	public String getRuleName() {
		return ruleName;
	}
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMonitorType() {
		return monitorType;
	}
	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}
	public String getMonitorTypeDisplayName() {
		return monitorTypeDisplayName;
	}
	public void setMonitorTypeDisplayName(String monitorTypeDisplayName) {
		this.monitorTypeDisplayName = monitorTypeDisplayName;
	}
	public Long getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public Long getThresholdValue() {
		return thresholdValue;
	}
	public void setThresholdValue(Long thresholdValue) {
		this.thresholdValue = thresholdValue;
	}
	public String getAggregationType() {
		return aggregationType;
	}
	public void setAggregationType(String aggregationType) {
		this.aggregationType = aggregationType;
	}
	public Long getMinimumDataPoints() {
		return minimumDataPoints;
	}
	public void setMinimumDataPoints(Long minimumDataPoints) {
		this.minimumDataPoints = minimumDataPoints;
	}
	public Long getMaximumDataPoints() {
		return maximumDataPoints;
	}
	public void setMaximumDataPoints(Long maximumDataPoints) {
		this.maximumDataPoints = maximumDataPoints;
	}
	public Long getCriticalThresholdDays() {
		return criticalThresholdDays;
	}
	public void setCriticalThresholdDays(Long criticalThresholdDays) {
		this.criticalThresholdDays = criticalThresholdDays;
	}
	public Long getWarningThresholdDays() {
		return warningThresholdDays;
	}
	public void setWarningThresholdDays(Long warningThresholdDays) {
		this.warningThresholdDays = warningThresholdDays;
	}
	public Long getClearThresholdDays() {
		return clearThresholdDays;
	}
	public void setClearThresholdDays(Long clearThresholdDays) {
		this.clearThresholdDays = clearThresholdDays;
	}
	public Long getResourceId() {
		return resourceId;
	}
	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}
	public String getArchivedTable() {
		return archivedTable;
	}
	public void setArchivedTable(String archivedTable) {
		this.archivedTable = archivedTable;
	}
	public String getArchivedDataDuration() {
		return archivedDataDuration;
	}
	public void setArchivedDataDuration(String archivedDataDuration) {
		this.archivedDataDuration = archivedDataDuration;
	}

}
