package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

/**
 * One power supply unit of a fabric interconnect.
 */
public class PSU {
	/**
	 * fiName holds the name of the unit this PSU was read under, as set by the parser.
	 */
	private String name;
	private String fiName;
	/**
	 * All readings are doubles that default to 0.0 when never set, so 0 also stands for "not
	 * reported".
	 */
	private double consumedPower;
	private double maxConsumedPower;
	/**
	 * Each reading is kept with its max and min as reported. Nothing here checks min <= current <=
	 * max.
	 */
	private double minConsumedPower;
	private double inputCurrent;
	private double maxInputCurrent;
	private double minInputCurrent;
	private double inputVoltage;
	private double maxInputVoltage;
	private double minInputVoltage;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFiName() {
		return fiName;
	}
	public void setFiName(String fiName) {
		this.fiName = fiName;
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
}
