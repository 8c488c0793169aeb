/*
 * Carries MySQL InnoDB cluster monitor data that is either filled by the DAO or rebuilt by Jackson
 * from a forwarded JSON reply, and then serialized back out by the REST layer. One class serves
 * all four endpoints, so a given instance may have only some fields set. The rest keep Java
 * defaults: null for strings and lists, 0 for the int fields.
 */
package com.me.apm.mysqlinnodb.api.v3.model;

import java.util.List;
import java.util.Map;

public class MySQLInnoDBClusterMonitorDTO {

	private String domainName;
	private String globalPrimaryInstance;
	private String primaryCluster;
	private String status;
	private String lastDcTime;
	private String nextDcTime;
	/**
	 * Primitive int: when the value is missing from the JSON it stays 0, which cannot be told
	 * apart from a real zero; the same holds for clusterCount, nodeCount and groupType.
	 */
	private int pollInterval;
	/**
	 * Its only accessors are getClusterSetAvailabilityStatus and setClusterSetAvailabilityStatus,
	 * so Jackson binds it under the JSON name clusterSetAvailabilityStatus, not
	 * availabilityStatus; renaming the accessors changes the wire name.
	 */
	private String availabilityStatus;
	/**
	 * As with availabilityStatus, the JSON name comes from the accessors and is
	 * clusterSetHealthStatus.
	 */
	private String healthStatus;
	private int clusterCount;
	private int nodeCount;
	private int groupType;
	
	/**
	 * One map per cluster; the keys and value types are not fixed by this class.
	 */
	private List<Map<String, Object>> clusterDetails;

	/**
	 * One map per node, with keys left open in the same way as clusterDetails.
	 */
	private List<Map<String, Object>> nodeDetails;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getGlobalPrimaryInstance() {
		return globalPrimaryInstance;
	}

	public void setGlobalPrimaryInstance(String globalPrimaryInstance) {
		this.globalPrimaryInstance = globalPrimaryInstance;
	}

	public String getPrimaryCluster() {
		return primaryCluster;
	}

	public void setPrimaryCluster(String primaryCluster) {
		this.primaryCluster = primaryCluster;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastDcTime() {
		return lastDcTime;
	}

	public void setLastDcTime(String lastDcTime) {
		this.lastDcTime = lastDcTime;
	}

	public String getNextDcTime() {
		return nextDcTime;
	}

	public void setNextDcTime(String nextDcTime) {
		this.nextDcTime = nextDcTime;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public List<Map<String, Object>> getClusterDetails() {
		return clusterDetails;
	}

	public void setClusterDetails(List<Map<String, Object>> clusterDetails) {
		this.clusterDetails = clusterDetails;
	}

	public List<Map<String, Object>> getNodeDetails() {
		return nodeDetails;
	}

	public void setNodeDetails(List<Map<String, Object>> nodeDetails) {
		this.nodeDetails = nodeDetails;
	}

	public String getClusterSetAvailabilityStatus() {
		return availabilityStatus;
	}

	public void setClusterSetAvailabilityStatus(String availabilityStatus) {
		this.availabilityStatus = availabilityStatus;
	}

	public String getClusterSetHealthStatus() {
		return healthStatus;
	}

	public void setClusterSetHealthStatus(String healthStatus) {
		this.healthStatus = healthStatus;
	}

	public int getClusterCount() {
		return clusterCount;
	}

	public void setClusterCount(int clusterCount) {
		this.clusterCount = clusterCount;
	}

	public int getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
}
