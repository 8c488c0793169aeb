/*
 * Mutable holder of maintenance settings; it only stores values and applies no defaults,
 * validation or links between fields.
 */
package com.me.apm.maintenance.server.model;

public class MaintenanceSettingsDTO {

	/**
	 * Every field is boxed, so null means not supplied and stays distinct from false or zero.
	 */
	private Boolean availabilityUpUnderMaintenance;
	private Boolean healthClearUnderMaintenance;
	private Boolean alertsClearUnderMaintenance;
	private Boolean enableProcessMonsUnderDowntimeScheduler;
	private Boolean unmanageMonitorAfterMaintenance;
	/**
	 * The interval flag and the period are independent; nothing here requires a period when the
	 * flag is on or checks that the period is positive.
	 */
	private Boolean downtimeCleanupIntervalEnabled;
	private Integer downtimeCleanupPeriod;
	private Boolean userGroupAssociateWithMaintenance;
	private Boolean allowDownTimeSchedule;
	private Boolean allowOprViewAllDownTimeSchedule;
	private Boolean pageRefreshDisable;

	/**
	 * Returns null until the setter is called; unboxing that into a primitive boolean throws
	 * NullPointerException.
	 */
	public Boolean getAvailabilityUpUnderMaintenance() {
		return availabilityUpUnderMaintenance;
	}

	/**
	 * Accepts null, which puts the value back to not supplied.
	 */
	public void setAvailabilityUpUnderMaintenance(Boolean availabilityUpUnderMaintenance) {
		this.availabilityUpUnderMaintenance = availabilityUpUnderMaintenance;
	}

	public Boolean getHealthClearUnderMaintenance() {
		return healthClearUnderMaintenance;
	}

	public void setHealthClearUnderMaintenance(Boolean healthClearUnderMaintenance) {
		this.healthClearUnderMaintenance = healthClearUnderMaintenance;
	}

	public Boolean getAlertsClearUnderMaintenance() {
		return alertsClearUnderMaintenance;
	}

	public void setAlertsClearUnderMaintenance(Boolean alertsClearUnderMaintenance) {
		this.alertsClearUnderMaintenance = alertsClearUnderMaintenance;
	}

	public Boolean getEnableProcessMonsUnderDowntimeScheduler() {
		return enableProcessMonsUnderDowntimeScheduler;
	}

	public void setEnableProcessMonsUnderDowntimeScheduler(Boolean enableProcessMonsUnderDowntimeScheduler) {
		this.enableProcessMonsUnderDowntimeScheduler = enableProcessMonsUnderDowntimeScheduler;
	}

	public Boolean getUnmanageMonitorAfterMaintenance() {
		return unmanageMonitorAfterMaintenance;
	}

	public void setUnmanageMonitorAfterMaintenance(Boolean unmanageMonitorAfterMaintenance) {
		this.unmanageMonitorAfterMaintenance = unmanageMonitorAfterMaintenance;
	}

	public Boolean getDowntimeCleanupIntervalEnabled() {
		return downtimeCleanupIntervalEnabled;
	}

	public void setDowntimeCleanupIntervalEnabled(Boolean downtimeCleanupIntervalEnabled) {
		this.downtimeCleanupIntervalEnabled = downtimeCleanupIntervalEnabled;
	}

	/**
	 * May be null; unboxing it into an int throws NullPointerException.
	 */
	public Integer getDowntimeCleanupPeriod() {
		return downtimeCleanupPeriod;
	}

	public void setDowntimeCleanupPeriod(Integer downtimeCleanupPeriod) {
		this.downtimeCleanupPeriod = downtimeCleanupPeriod;
	}

	public Boolean getUserGroupAssociateWithMaintenance() {
		return userGroupAssociateWithMaintenance;
	}

	public void setUserGroupAssociateWithMaintenance(Boolean userGroupAssociateWithMaintenance) {
		this.userGroupAssociateWithMaintenance = userGroupAssociateWithMaintenance;
	}

	public Boolean getAllowDownTimeSchedule() {
		return allowDownTimeSchedule;
	}

	public void setAllowDownTimeSchedule(Boolean allowDownTimeSchedule) {
		this.allowDownTimeSchedule = allowDownTimeSchedule;
	}

	public Boolean getAllowOprViewAllDownTimeSchedule() {
		return allowOprViewAllDownTimeSchedule;
	}

	public void setAllowOprViewAllDownTimeSchedule(Boolean allowOprViewAllDownTimeSchedule) {
		this.allowOprViewAllDownTimeSchedule = allowOprViewAllDownTimeSchedule;
	}

	public Boolean getPageRefreshDisable() {
		return pageRefreshDisable;
	}

	/**
	 * Like every setter here, it stores the value as given, including null.
	 */
	public void setPageRefreshDisable(Boolean pageRefreshDisable) {
		this.pageRefreshDisable = pageRefreshDisable;
	}

}
