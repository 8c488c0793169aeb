package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

/**
 * One IO module of a chassis or fabric extender with its backplane and fabric ports.
 */
public class IOModule {
	/**
	 * Temperature and operability are kept as reported strings, with no conversion.
	 */
	private String name;
	private String equipment;
	private String model;
	private String temperature;
	private String operability;
	/**
	 * Backplane and fabric ports are kept in separate lists; a port belongs to whichever list it
	 * was added to.
	 */
	private List<Port> backplanePortList;
	private List<Port> fabricPortList;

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
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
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
	public List<Port> getBackplanePortList() {
		// The list is created lazily and the field itself is returned, so callers fill it in
		// place.
		if(this.backplanePortList == null){
			this.backplanePortList = new ArrayList<Port>();
		}
		return backplanePortList;
	}

	/**
	 * Created on first use, so this never returns null.
	 */
	public List<Port> getFabricPortList() {
		// The list is created lazily and the field itself is returned, so callers fill it in
		// place.
		if(this.fabricPortList == null){
			this.fabricPortList = new ArrayList<Port>();
		}
		return fabricPortList;
	}
}
