/*
 * Holds one row of a monitor inventory report. Fields are private and have only getters, so the
 * nested Builder is the only writer: its constructor makes one instance, each chained setter
 * writes into it, and getInventoryReportDTO hands that instance out.
 */
package com.adventnet.appmanager.inventory;

import com.adventnet.appmanager.util.FormatUtil;

public class InventoryReportMonitorsDTO {
	/**
	 * Stays 0 unless the builder calls setResourceid.
	 */
	private long resourceid;
	/**
	 * Every String field starts as "", so a row whose builder skips a setter reads an empty
	 * string; a plain setter given null stores null as is.
	 */
	private String server = "";
	private String displayName = "";
	private String host = "";
	private String type = "";
	private String userName = "";
	private String resourceGroup = "";
	private String poll = "";
	private String port = "";
	private String state = "";
	private String creationTime = "";
	private String associatedMonitorGroups ="";

	public long getResourceid() {
		return resourceid;
	}
	public String getServer() {
		return server;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getHost() {
		return host;
	}
	public String getType() {
		return type;
	}
	public String getUserName() {
		return userName;
	}
	public String getResourceGroup() {
		return resourceGroup;
	}
	public String getPoll() {
		return poll;
	}
	public String getPort() {
		return port;
	}
	public String getState() {
		return state;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public String getAssociatedMonitorGroups() {
		return associatedMonitorGroups;
	}
	public static class Builder{

		/**
		 * The one instance that every setter writes into; the constructor creates it, so setters
		 * never see null here.
		 */
		InventoryReportMonitorsDTO obj = null;
		public Builder(){
			obj = new InventoryReportMonitorsDTO();
		}
		public Builder setResourceid(long resourceid){
			obj.resourceid = resourceid;
			return this;
		}
		public Builder setServer(String server) {
			obj.server = server;
			return this;
		}
		public Builder setDisplayName(String displayName) {
			obj.displayName = displayName;
			return this;
		}
		public Builder setHost(String host) {
			obj.host = host;
			return this;
		}
		public Builder setType(String type) {
			// Unlike the other setters, this one stores what FormatUtil.getString returns for the
			// type rather than the raw argument.
			obj.type = FormatUtil.getString(type);
			return this;
		}
		public Builder setUserName(String userName) {
			obj.userName = userName;
			return this;
		}
		public Builder setResourceGroup(String resourceGroup) {
			obj.resourceGroup = resourceGroup;
			return this;
		}
		public Builder setPoll(String poll) {
			obj.poll = poll;
			return this;
		}
		public Builder setPort(String port) {
			obj.port = port;
			return this;
		}
		public Builder setState(String state) {
			obj.state = state;
			return this;
		}
		public Builder setCreationTime(String creationTime) {
			obj.creationTime = creationTime;
			return this;
		}
		public Builder setAssociatedMonitorGroups(String associatedMonitorGroups) {
			obj.associatedMonitorGroups = associatedMonitorGroups;
			return this;
		}
		/**
		 * Returns the same object the setters wrote to, not a copy, so a setter called afterwards
		 * also changes a DTO already handed out.
		 */
		public InventoryReportMonitorsDTO getInventoryReportDTO(){
			return obj;
		}
	}
}
