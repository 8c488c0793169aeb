/*
 * Holds one port's attributes: a slot id, an operational speed, and strings for name, equipment,
 * MAC address, interface role and type, overall status and admin state. Each field is set and read
 * exactly as given.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

public class Port {
	/**
	 * slotId and operationalSpeed read 0 until set, so an unset port looks like slot 0 with speed
	 * 0. operationalSpeed is a long, so values beyond the int range fit.
	 */
	private int slotId;
	private long operationalSpeed;
	private String name;
	private String equipment;
	private String macAddress;
	private String ifRole;
	private String ifType;
	private String overallStatus;
	private String adminState;
	
	public int getSlotId() {
		return slotId;
	}
	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}
	public long getOperationalSpeed() {
		return operationalSpeed;
	}
	public void setOperationalSpeed(long operationalSpeed) {
		this.operationalSpeed = operationalSpeed;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEquipment() {
		return equipment;
	}
	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getIfRole() {
		return ifRole;
	}
	public void setIfRole(String ifRole) {
		this.ifRole = ifRole;
	}
	public String getIfType() {
		return ifType;
	}
	public void setIfType(String ifType) {
		this.ifType = ifType;
	}
	public String getOverallStatus() {
		return overallStatus;
	}
	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}
	public String getAdminState() {
		return adminState;
	}

	public void setAdminState(String adminState) {
		this.adminState = adminState;
	}
}
