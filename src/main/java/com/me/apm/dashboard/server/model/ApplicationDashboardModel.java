/*
 * Application-specific dashboard model: the constructor fixes type to "application", and two long
 * IDs default to -1 until set.
 */
package com.me.apm.dashboard.server.model;

public class ApplicationDashboardModel extends DashboardModel{
	private long appID = -1;
	private long rumID = -1;
	
	public ApplicationDashboardModel(){
		this.type = "application";
	}
	public long getAppID() {
		return appID;
	}
	public void setAppID(long appID) {
		this.appID = appID;
	}
	public long getRumID() {
		return rumID;
	}
	public void setRumID(long rumID) {
		this.rumID = rumID;
	}
	
}
