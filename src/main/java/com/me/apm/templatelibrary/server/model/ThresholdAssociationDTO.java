package com.me.apm.templatelibrary.server.model;

import java.util.List;

/**
 * Represents a threshold association of a template request
 */
public class ThresholdAssociationDTO {

	/**
	 * The attribute ID is a String here, while TemplateConstants holds the IDs as Integer, so
	 * comparing them needs a conversion.
	 */
	private String attributeId;
	private String thresholdId;
	private String thresholdName;
	/**
	 * Each action list is stored as given and may be null or empty. The three lists are
	 * independent of each other.
	 */
	private List<String> criticalActions;
	private List<String> warningActions;
	private List<String> clearActions;

	/**
	 * @return the attributeId
	 */
	public String getAttributeId() {
		return attributeId;
	}

	/**
	 * @param attributeId the attributeId to set
	 */
	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}

	/**
	 * @return the thresholdId
	 */
	public String getThresholdId() {
		return thresholdId;
	}

	/**
	 * @param thresholdId the thresholdId to set
	 */
	public void setThresholdId(String thresholdId) {
		this.thresholdId = thresholdId;
	}

	/**
	 * @return the thresholdName
	 */
	public String getThresholdName() {
		return thresholdName;
	}

	/**
	 * @param thresholdName the thresholdName to set
	 */
	public void setThresholdName(String thresholdName) {
		this.thresholdName = thresholdName;
	}

	/**
	 * @return the criticalActions
	 */
	public List<String> getCriticalActions() {
		return criticalActions;
	}

	/**
	 * @param criticalActions the criticalActions to set
	 */
	public void setCriticalActions(List<String> criticalActions) {
		this.criticalActions = criticalActions;
	}

	/**
	 * @return the warningActions
	 */
	public List<String> getWarningActions() {
		return warningActions;
	}

	/**
	 * @param warningActions the warningActions to set
	 */
	public void setWarningActions(List<String> warningActions) {
		this.warningActions = warningActions;
	}

	/**
	 * @return the clearActions
	 */
	public List<String> getClearActions() {
		return clearActions;
	}

	/**
	 * @param clearActions the clearActions to set
	 */
	public void setClearActions(List<String> clearActions) {
		this.clearActions = clearActions;
	}
}
