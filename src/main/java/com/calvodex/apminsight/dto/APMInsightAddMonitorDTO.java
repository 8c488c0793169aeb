/*
 * Carries the settings gathered for adding a monitored agent: agent type, a string-to-string
 * configuration map, download method, instrument type, Java version and steps, and operating
 * system, each exposed through a plain getter and setter. The only logic is toString, which
 * renders every field in one bracketed line and expands the configuration map into key=value
 * pairs.
 */
package com.calvodex.apminsight.dto;

import java.util.Map;
import java.util.stream.Collectors;

public class APMInsightAddMonitorDTO {
	private String agentType;
	private Map<String, String> configuration;
	private String downloadMethod;
	private String instrumentType;
	private String java_version;
	private String operatingSystem;
	private String java_steps;
	public String getJava_steps() {
		return java_steps;
	}

	public void setJava_steps(String java_steps) {
		this.java_steps = java_steps;
	}

	
	public String getAgentType() {
		return this.agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public Map<String, String> getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(Map<String, String> configuration) {
		this.configuration = configuration;
	}

	public String getDownloadMethod() {
		return this.downloadMethod;
	}

	public void setDownloadMethod(String downloadMethod) {
		this.downloadMethod = downloadMethod;
	}

	public String getInstrumentType() {
		return this.instrumentType;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	public String getJava_version() {
		return this.java_version;
	}

	public void setJava_version(String java_version) {
		this.java_version = java_version;
	}

	public String getOperatingSystem() {
		return this.operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("APMInsightAddMonitorDTO [agentType=");
		builder.append(this.agentType);
		builder.append(", configuration=");
		// The configuration map is read without a null check, so it must be set before toString is
		// called. Entries follow the map's key iteration order, so a map that iterates a before b
		// renders as {a=1, b=2}.
		String mapAsString = this.configuration.keySet().stream()
				.map(key -> key + "=" + this.configuration.get(key))
				.collect(Collectors.joining(", ", "{", "}"));
		builder.append(mapAsString);
		builder.append(", downloadMethod=");
		builder.append(this.downloadMethod);
		builder.append(", instrumentType=");
		builder.append(this.instrumentType);
		builder.append(", java_version=");
		builder.append(this.java_version);
		builder.append(", operatingSystem=");
		builder.append(this.operatingSystem);
		builder.append(", java_steps=");
		builder.append(this.java_steps);
		builder.append("]");
		return builder.toString();
	}
}
