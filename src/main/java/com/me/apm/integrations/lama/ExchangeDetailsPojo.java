/*
 * Mutable bean holding one exchange's settings: its numeric ids and a group name for each of
 * application, database and server, with no logic beyond getters and setters.
 */
package com.me.apm.integrations.lama;

public class ExchangeDetailsPojo {

	/**
	 * Read by AbstractLamaIntegration.setMetricJson and copied into the serialized result's
	 * exchange id.
	 */
	private int exchangeId;
	private int applicationId;
	private String applicationGroupName;
	private String databaseGroupName;
	private String serverGroupName;
	
	public String getServerGroupName() {
		return serverGroupName;
	}
	public void setServerGroupName(String serverGroupName) {
		this.serverGroupName = serverGroupName;
	}
	public int getExchangeId() {
		return exchangeId;
	}
	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}
	public int getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
	public String getApplicationGroupName() {
		return applicationGroupName;
	}
	public void setApplicationGroupName(String applicationGroupName) {
		this.applicationGroupName = applicationGroupName;
	}
	public String getDatabaseGroupName() {
		return databaseGroupName;
	}
	public void setDatabaseGroupName(String databaseGroupName) {
		this.databaseGroupName = databaseGroupName;
	}
	
	
	
}
