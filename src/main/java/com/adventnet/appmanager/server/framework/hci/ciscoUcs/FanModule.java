package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

/**
 * One fan module with its fans.
 */
public class FanModule {
	/**
	 * Temperature, power and operability are kept as the strings reported, with no unit or range
	 * applied.
	 */
	private String name;
	private String equipment;
	private String temperature;
	private String power;
	private String operability;
	private List<Fan> fanList;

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
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getOperability() {
		return operability;
	}
	public void setOperability(String operability) {
		this.operability = operability;
	}

	/**
	 * Created on first use, so this never returns null.
	 */
	public List<Fan> getFanList() {
		// The list is created lazily and the field itself is returned, so the parser adds each fan
		// to it directly.
		if(this.fanList == null){
			this.fanList = new ArrayList<Fan>();
		}
		return fanList;
	}
}
