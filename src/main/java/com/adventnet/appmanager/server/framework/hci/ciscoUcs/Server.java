/*
 * Holds the readings gathered for one server. These are core, CPU, thread, adaptor and NIC counts,
 * memory sizes and percentages, power, current and voltage with their max and min, several
 * temperatures, identifying strings, and lists of Processor and FanModule entries. Each setter
 * stores its argument and each getter returns it, except the two list getters, which create an
 * empty list on first use. No field is derived from another.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

public class Server {
	/**
	 * Numeric fields start at zero, so a value that was never set reads the same as a measured 0.
	 */
	private int core;
	private int coreEnabled;
	private double availableMemory;
	private double totalMemory;
	/**
	 * The two percentages are stored separately. Nothing here makes them sum to 100 or ties them
	 * to availableMemory and totalMemory. For example, setting availableMemory to 8 and
	 * totalMemory to 32 leaves both percentages at whatever was last set.
	 */
	private double availMemPercentage;
	private double utilisedMemPercentage;
	private int adaptorsCount;
	private int nicCount;
	private int cpuCount;
	private int threadCount;
	private double consumedPower;
	/**
	 * Each max and min is an independent field, and no setter compares it with the current
	 * reading. So a min above its max is kept as given.
	 */
	private double maxConsumedPower;
	private double minConsumedPower;
	private double inputCurrent;
	private double maxInputCurrent;
	private double minInputCurrent;
	private double inputVoltage;
	private double maxInputVoltage;
	private double minInputVoltage;
	/**
	 * Temperatures are plain doubles with no unit fixed here, and each setter stores the value
	 * unchanged.
	 */
	private double frontTemperature;
	private double rearTemperature;
	private double rearLeftTemperature;
	private double rearRightTemperature;
	private double ambientTemperature;
	private double hub1Temperature;
	private double hub2Temperature;
	private String name;
	/**
	 * The string fields stay null until set.
	 */
	private String rackOrChassisName;
	private String model;
	private String operability;
	private String power;
	private List<Processor> processorList;
	private List<FanModule> fanModuleList;
	
	/**
	 * Every field keeps its default until a setter runs.
	 */
	public Server() {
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
	
	/**
	 * The parameter coreEbabled is stored in coreEnabled, and no check compares it with core.
	 */
	public void setCoreEnabled(int coreEbabled) {
		this.coreEnabled = coreEbabled;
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
	
	public double getAvailMemPercentage() {
		return availMemPercentage;
	}
	
	public void setAvailMemPercentage(double availMemPercentage) {
		this.availMemPercentage = availMemPercentage;
	}
	
	public double getUtilisedMemPercentage() {
		return utilisedMemPercentage;
	}
	public void setUtilisedMemPercentage(double utilisedMemPercentage) {
		this.utilisedMemPercentage = utilisedMemPercentage;
	}
	public int getAdaptorsCount() {
		return adaptorsCount;
	}
	public void setAdaptorsCount(int adaptorsCount) {
		this.adaptorsCount = adaptorsCount;
	}
	public int getNicCount() {
		return nicCount;
	}
	public void setNicCount(int nicCount) {
		this.nicCount = nicCount;
	}
	public int getCpuCount() {
		return cpuCount;
	}
	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}
	public int getThreadCount() {
		return threadCount;
	}
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	public double getConsumedPower() {
		return consumedPower;
	}
	public void setConsumedPower(double consumedPower) {
		this.consumedPower = consumedPower;
	}
	public double getMaxConsumedPower() {
		return maxConsumedPower;
	}
	public void setMaxConsumedPower(double maxConsumedPower) {
		this.maxConsumedPower = maxConsumedPower;
	}
	public double getMinConsumedPower() {
		return minConsumedPower;
	}
	public void setMinConsumedPower(double minConsumedPower) {
		this.minConsumedPower = minConsumedPower;
	}
	public double getInputCurrent() {
		return inputCurrent;
	}
	public void setInputCurrent(double inputCurrent) {
		this.inputCurrent = inputCurrent;
	}
	public double getMaxInputCurrent() {
		return maxInputCurrent;
	}
	public void setMaxInputCurrent(double maxInputCurrent) {
		this.maxInputCurrent = maxInputCurrent;
	}
	public double getMinInputCurrent() {
		return minInputCurrent;
	}
	public void setMinInputCurrent(double minInputCurrent) {
		this.minInputCurrent = minInputCurrent;
	}
	public double getInputVoltage() {
		return inputVoltage;
	}
	public void setInputVoltage(double inputVoltage) {
		this.inputVoltage = inputVoltage;
	}
	public double getMaxInputVoltage() {
		return maxInputVoltage;
	}
	public void setMaxInputVoltage(double maxInputVoltage) {
		this.maxInputVoltage = maxInputVoltage;
	}
	public double getMinInputVoltage() {
		return minInputVoltage;
	}
	public void setMinInputVoltage(double minInputVoltage) {
		this.minInputVoltage = minInputVoltage;
	}
	public double getFrontTemperature() {
		return frontTemperature;
	}
	public void setFrontTemperature(double frontTemperature) {
		this.frontTemperature = frontTemperature;
	}
	public double getRearTemperature() {
		return rearTemperature;
	}
	public void setRearTemperature(double rearTemperature) {
		this.rearTemperature = rearTemperature;
	}
	public double getRearLeftTemperature() {
		return rearLeftTemperature;
	}
	public void setRearLeftTemperature(double rearLeftTemperature) {
		this.rearLeftTemperature = rearLeftTemperature;
	}
	public double getRearRightTemperature() {
		return rearRightTemperature;
	}
	public void setRearRightTemperature(double rearRightTemperature) {
		this.rearRightTemperature = rearRightTemperature;
	}
	public double getAmbientTemperature() {
		return ambientTemperature;
	}
	public void setAmbientTemperature(double ambientTemperature) {
		this.ambientTemperature = ambientTemperature;
	}
	public double getHub1Temperature() {
		return hub1Temperature;
	}
	public void setHub1Temperature(double hub1Temperature) {
		this.hub1Temperature = hub1Temperature;
	}
	public double getHub2Temperature() {
		return hub2Temperature;
	}
	public void setHub2Temperature(double hub2Temperature) {
		this.hub2Temperature = hub2Temperature;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getRackOrChassisName() {
		return rackOrChassisName;
	}
	
	public void setRackOrChassisName(String rackOrChassisName) {
		this.rackOrChassisName = rackOrChassisName;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOperability() {
		return operability;
	}
	public void setOperability(String operability) {
		this.operability = operability;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	
	/**
	 * Creates and keeps an empty list on the first call, so it never returns null; items added to
	 * the returned list are stored in this Server.
	 */
	public List<Processor> getProcessorList() {
		if (processorList == null) processorList = new ArrayList<Processor>();
		return processorList;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * here. Null makes the next getProcessorList call start a new empty list.
	 */
	public void setProcessorList(List<Processor> processorList) {
		this.processorList = processorList;
	}
	
	/**
	 * Same lazy creation as getProcessorList, applied to the fan module list.
	 */
	public List<FanModule> getFanModuleList() {
		if (fanModuleList == null) fanModuleList = new ArrayList<FanModule>();
		return fanModuleList;
	}
	/**
	 * Stores the given reference; null leads to a new empty list on the next getFanModuleList
	 * call.
	 */
	public void setFanModuleList(List<FanModule> fanModuleList) {
		this.fanModuleList = fanModuleList;
	}
}
