/*
 * Holds one UCS chassis: its name, operational status, PSU count, and lists of its servers and IO
 * modules.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

public class Chassis {
	private int psuCount;
	private String name;
	private String operationalStatus;

	private List<Server> chassisServers;
	private List<IOModule> ioModuleList;

	public int getPsuCount() {
		return psuCount;
	}

	public void setPsuCount(int psuCount) {
		this.psuCount = psuCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(String operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	/**
	 * The list getters create an empty ArrayList on first use, so callers can add to the returned
	 * list directly. A setter given null makes the next get start a fresh empty list.
	 */
	public List<Server> getChassisServers() {
		if(this.chassisServers == null){
			this.chassisServers = new ArrayList<Server>();
		}
		return chassisServers;
	}

	public void setChassisServers(List<Server> chassisServers) {
		this.chassisServers = chassisServers;
	}

	public List<IOModule> getIoModuleList() {
		if(this.ioModuleList == null){
			this.ioModuleList = new ArrayList<IOModule>();
		}
		return ioModuleList;
	}

	public void setIoModuleList(List<IOModule> ioModuleList) {
		this.ioModuleList = ioModuleList;
	}

}
