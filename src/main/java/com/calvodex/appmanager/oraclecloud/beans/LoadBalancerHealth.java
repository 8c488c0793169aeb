/*
 * Carries a load balancer's health summary: an overall status string, backend set names grouped
 * into warning, critical and unknown lists, and a total set count, with no logic linking these
 * fields.
 */
package com.calvodex.appmanager.oraclecloud.beans;

import java.util.List;

public class LoadBalancerHealth {
	private String status;
	/**
	 * The three name lists stay null until set, so callers must null-check before iterating.
	 */
	private List<String> warningStateBackendSetNames;
	private List<String> criticalStateBackendSetNames;
	private List<String> unknownStateBackendSetNames;
	/**
	 * Never checked against the name lists; with a total of 5 and one warning and one critical
	 * name, 3 sets appear in no list.
	 */
	private int totalBackendSetCount;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getWarningStateBackendSetNames() {
		return warningStateBackendSetNames;
	}

	public void setWarningStateBackendSetNames(List<String> warningStateBackendSetNames) {
		this.warningStateBackendSetNames = warningStateBackendSetNames;
	}

	public List<String> getCriticalStateBackendSetNames() {
		return criticalStateBackendSetNames;
	}

	public void setCriticalStateBackendSetNames(List<String> criticalStateBackendSetNames) {
		this.criticalStateBackendSetNames = criticalStateBackendSetNames;
	}

	public List<String> getUnknownStateBackendSetNames() {
		return unknownStateBackendSetNames;
	}

	public void setUnknownStateBackendSetNames(List<String> unknownStateBackendSetNames) {
		this.unknownStateBackendSetNames = unknownStateBackendSetNames;
	}




	/**
	 * @return the totalBackendSetCount
	 */
	public int getTotalBackendSetCount() {
		return totalBackendSetCount;
	}

	/**
	 * @param totalBackendSetCount the totalBackendSetCount to set
	 */
	public void setTotalBackendSetCount(int totalBackendSetCount) {
		this.totalBackendSetCount = totalBackendSetCount;
	}

}
