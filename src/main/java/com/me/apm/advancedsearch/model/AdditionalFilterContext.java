/*
 * Holds a resource type, an attribute name, a time period and an integer multiplier, each with a
 * getter and setter; nothing here checks or combines the values.
 */
package com.me.apm.advancedsearch.model;

/**
 * Additional filter context carried on a {@link FilterRequest}.
 */
public class AdditionalFilterContext {

	private String resourceType;
	private String attributeName;
	private String timePeriod;
	/**
	 * Starts at 1 instead of Java's default 0, so a context whose setter is never called reports a
	 * multiplier of 1.
	 */
	private int parameterMultiplier = 1;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

	public int getParameterMultiplier() {
		return parameterMultiplier;
	}

	public void setParameterMultiplier(int parameterMultiplier) {
		this.parameterMultiplier = parameterMultiplier;
	}
}
