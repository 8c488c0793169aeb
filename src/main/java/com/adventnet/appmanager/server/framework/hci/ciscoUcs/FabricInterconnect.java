/*
 * Holds one fabric interconnect's readings: name and rn strings, memory figures, an availability
 * percentage, load, and lists of PSU, FanModule and Port entries. Values are only stored and
 * returned; nothing is computed from them.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

public class FabricInterconnect {
	private String name;
	private String rn;
	private double availableMemory = 0.0;
	private double totalMemory = 0.0;
	private double cachedMemory = 0.0;
	/**
	 * availMemPerc is set directly and is not derived here from availableMemory and totalMemory;
	 * like load, it reads 0.0 until set.
	 */
	private double availMemPerc;
	private double load;
	private List<PSU> psuList;
	private List<FanModule> fanModuleList;
	private List<Port> ethernetPortList;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public double getAvailableMemory() {
		return availableMemory;
	}
	
	public void setAvailableMemory(double availableMemory) {
		this.availableMemory = availableMemory;
	}
	
	public double getTotalMemory() {
		return totalMemory;
	}
	
	public void setTotalMemory(double totalMemory) {
		this.totalMemory = totalMemory;
	}
	
	public double getCachedMemory() {
		return cachedMemory;
	}
	
	public void setCachedMemory(double cachedMemory) {
		this.cachedMemory = cachedMemory;
	}
	
	public double getAvailMemPerc() {
		return availMemPerc;
	}
	
	public void setAvailMemPerc(double availMemPerc) {
		this.availMemPerc = availMemPerc;
	}
	
	public double getLoad() {
		return load;
	}
	
	public void setLoad(double load) {
		this.load = load;
	}
	
	/**
	 * Creates and keeps an empty list on first use, so it never returns null, and items added to
	 * the returned list are stored in this object.
	 */
	public List<PSU> getPsuList() {
		if (psuList == null) psuList = new ArrayList<PSU>();
		return psuList;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy; passing null makes the next getPsuList
	 * call create a new empty list.
	 */
	public void setPsuList(List<PSU> psuList) {
		this.psuList = psuList;
	}
	
	public List<FanModule> getFanModuleList() {
		if (fanModuleList == null) fanModuleList = new ArrayList<FanModule>();
		return fanModuleList;
	}
	
	public void setFanModuleList(List<FanModule> fanModuleList) {
		this.fanModuleList = fanModuleList;
	}
	
	/**
	 * Same lazy creation as getPsuList, applied to the ethernet port list.
	 */
	public List<Port> getEthernetPortList() {
		if(ethernetPortList == null) ethernetPortList = new ArrayList<Port>();
		return ethernetPortList;
	}
	
	public void setEthernetPortList(List<Port> portList) {
		this.ethernetPortList = portList;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}
}
