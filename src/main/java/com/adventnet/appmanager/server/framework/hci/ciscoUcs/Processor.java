package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

/**
 * One processor of a server.
 */
public class Processor {
	/**
	 * A plain holder filled by the parser, with one setter per field and no validation.
	 */
	private String name;
	private String equipment;
	private String model;
	/**
	 * Speed is kept as the double the parser set; no unit is applied here.
	 */
	private double speed;
	private int core;
	/**
	 * coreEnabled is stored next to core, and nothing here checks that it does not exceed core.
	 */
	private int coreEnabled;
	private int threads;
	/**
	 * Temperature and input current default to 0.0 when the parser never sets them.
	 */
	private double cpuTemperature;
	private double cpuInputCurrent;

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
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public int getCore() {
		return core;
	}
	public void setCore(int core) {
		this.core = core;
	}
	public int getCoreEnabled() {
		return coreEnabled;
	}
	public void setCoreEnabled(int coreEnabled) {
		this.coreEnabled = coreEnabled;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}
	public double getCpuTemperature() {
		return cpuTemperature;
	}
	public void setCpuTemperature(double cpuTemperature) {
		this.cpuTemperature = cpuTemperature;
	}
	public double getCpuInputCurrent() {
		return cpuInputCurrent;
	}
	public void setCpuInputCurrent(double cpuInputCurrent) {
		this.cpuInputCurrent = cpuInputCurrent;
	}
}
