package com.calvodex.appmanager.oraclecloud.beans;

/**
 * Holds the agent's monitoring flag as text, so callers compare strings such as "true" or "false"
 * and get null when it was never set.
 */
public class AgentConfig {
	//isMonitoringDisabled  eg: true or false
    private String isMonitoringDisabled;

	/**
	 * @return the isMonitoringDisabled
	 */
	public String getIsMonitoringDisabled() {
		return isMonitoringDisabled;
	}

	/**
	 * @param isMonitoringDisabled the isMonitoringDisabled to set
	 */
	public void setIsMonitoringDisabled(String isMonitoringDisabled) {
		this.isMonitoringDisabled = isMonitoringDisabled;
	}
    
}
