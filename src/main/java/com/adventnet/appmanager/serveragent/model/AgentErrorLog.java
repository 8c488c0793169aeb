/*
 * Records one agent error: the agent key, request type, host name and address, build version,
 * resource type, message and thread name, stamped with a collection time. It is a plain mutable
 * bean whose toString renders every field on one line.
 */
package com.adventnet.appmanager.serveragent.model;

public class AgentErrorLog {
	/**
	 * The Long fields are boxed, so id, agentKey and collectionTime can be null, and toString
	 * prints such a value as null.
	 */
	private Long id;
	private Long agentKey;
	private String requestType;
	private String hostname;
	private String ipAddress;
	private String agentBuildVersion;
	private String resourceType;
	private String errorMessage;
	/**
	 * Defaults to the wall-clock milliseconds at construction, so an entry never given a time
	 * carries its creation moment; setCollectionTime replaces it and also accepts null.
	 */
	private Long collectionTime = System.currentTimeMillis();
	private String threadName;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAgentKey() {
		return agentKey;
	}

	public void setAgentKey(Long agentKey) {
		this.agentKey = agentKey;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getAgentBuildVersion() {
		return agentBuildVersion;
	}

	public void setAgentBuildVersion(String agentBuildVersion) {
		this.agentBuildVersion = agentBuildVersion;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Long getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(Long collectionTime) {
		this.collectionTime = collectionTime;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and Long fields are not, so a null Long
		// prints as null while a null String prints as 'null'.
		return "AgentErrorLog{" +
				"id=" + id +
				", agentKey=" + agentKey +
				", requestType='" + requestType + '\'' +
				", hostname='" + hostname + '\'' +
				", ipAddress='" + ipAddress + '\'' +
				", agentBuildVersion='" + agentBuildVersion + '\'' +
				", resourceType='" + resourceType + '\'' +
				", errorMessage='" + errorMessage + '\'' +
				", collectionTime=" + collectionTime +
				", threadName='" + threadName + '\'' +
				'}';
	}
}
