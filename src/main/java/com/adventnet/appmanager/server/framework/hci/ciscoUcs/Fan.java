package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

/**
 * One fan of a fan module.
 */
public class Fan {
	/**
	 * A plain holder filled by the parser. Temperature, power and operability are kept as the
	 * strings reported; drive percentage and speeds are kept as numbers.
	 */
	private String name;
	private String equipment;
	private String fanModuleName;
	private String model;
	private String temperature;
	private String power;
	private String operability;
	private int drivePercentage;
	/**
	 * The speeds default to 0 when never set, so a 0 cannot be told apart from a value that was
	 * not reported.
	 */
	private long speed;
	private long maxSpeed;
	/**
	 * Nothing here checks that minSpeed <= speed <= maxSpeed; the values are kept exactly as set.
	 */
	private long minSpeed;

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
	public String getFanModuleName() {
		return fanModuleName;
	}
	public void setFanModuleName(String fanModuleName) {
		this.fanModuleName = fanModuleName;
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
	public int getDrivePercentage() {
		return drivePercentage;
	}
	public void setDrivePercentage(int drivePercentage) {
		this.drivePercentage = drivePercentage;
	}
	public long getSpeed() {
		return speed;
	}
	public void setSpeed(long speed) {
		this.speed = speed;
	}
	public long getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(long maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public long getMinSpeed() {
		return minSpeed;
	}
	public void setMinSpeed(long minSpeed) {
		this.minSpeed = minSpeed;
	}
}
