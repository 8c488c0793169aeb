/*
 * Holds the attributes of one autonomous database as a mutable bean. Each private field is read
 * and written only through its own getter and setter pair, with no validation, conversion or
 * cross-field checks. Values are stored exactly as passed, so timestamps keep whatever string form
 * the caller supplies and collections are kept by reference. The class has only the implicit
 * no-argument constructor, so every field holds its Java default until set.
 */
package com.calvodex.appmanager.oraclecloud.beans;

import java.util.List;
import java.util.Map;

public class AutonomousDatabase {
	private String autonomousContainerDatabaseId;
	private String compartmentId;
	private ConnectionStrings connectionStrings;
	/**
	 * Kept apart from connectionStrings; nothing here derives one from the other or keeps them in
	 * step, so each must be set on its own.
	 */
	private Map<String,String> connectionUrls;
	/**
	 * Primitive float fields read 0.0 until set, so an absent value and a real zero look the same;
	 * float keeps only about seven significant decimal digits.
	 */
	private float cpuCoreCount;
	private String dataSafeStatus;
	private float dataStorageSizeInTBs;
	private String dbName;
	private String dbVersion;
	private String dbWorkload;
	private String displayName;
	private String id;
	/**
	 * Primitive booleans default to false, so an unset flag cannot be told apart from an explicit
	 * false.
	 */
	private boolean isAutoScalingEnabled;
	private boolean isDedicated;
	private boolean isFreeTier;
	private boolean isPreview;
	private String licenseModel;
	private String lifecycleDetails;
	private String lifecycleState;
	private String serviceConsoleUrl;
	/**
	 * Times are plain strings that are never parsed here, so any ordering or date arithmetic needs
	 * the caller to parse them first.
	 */
	private String timeCreated;
	private String timeDeletionOfFreeAutonomousDatabase;
	private String timeReclamationOfFreeAutonomousDatabase;
	private float usedDataStorageSizeInTBs;
	/**
	 * Null until setWhitelistedIps is called; the list is stored by reference, so later changes
	 * the caller makes to it show through the getter.
	 */
	private List<String> whitelistedIps;


	public String getAutonomousContainerDatabaseId() {
		return autonomousContainerDatabaseId;
	}
	public void setAutonomousContainerDatabaseId(String autonomousContainerDatabaseId) {
		this.autonomousContainerDatabaseId = autonomousContainerDatabaseId;
	}
	public String getCompartmentId() {
		return compartmentId;
	}
	public void setCompartmentId(String compartmentId) {
		this.compartmentId = compartmentId;
	}
	public ConnectionStrings getConnectionStrings() {
		return connectionStrings;
	}
	public void setConnectionStrings(ConnectionStrings connectionStrings) {
		this.connectionStrings = connectionStrings;
	}
	public float getCpuCoreCount() {
		return cpuCoreCount;
	}
	public void setCpuCoreCount(float cpuCoreCount) {
		this.cpuCoreCount = cpuCoreCount;
	}
	public String getDataSafeStatus() {
		return dataSafeStatus;
	}
	public void setDataSafeStatus(String dataSafeStatus) {
		this.dataSafeStatus = dataSafeStatus;
	}
	public float getDataStorageSizeInTBs() {
		return dataStorageSizeInTBs;
	}
	public void setDataStorageSizeInTBs(float dataStorageSizeInTBs) {
		this.dataStorageSizeInTBs = dataStorageSizeInTBs;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDbVersion() {
		return dbVersion;
	}
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
	public String getDbWorkload() {
		return dbWorkload;
	}
	public void setDbWorkload(String dbWorkload) {
		this.dbWorkload = dbWorkload;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * With the is-prefixed field, JavaBeans naming gives this pair the property name
	 * autoScalingEnabled rather than isAutoScalingEnabled; the dedicated, freeTier and preview
	 * pairs below follow the same rule, which matters to any tool that binds by bean property.
	 */
	public boolean isAutoScalingEnabled() {
		return isAutoScalingEnabled;
	}
	public void setAutoScalingEnabled(boolean isAutoScalingEnabled) {
		this.isAutoScalingEnabled = isAutoScalingEnabled;
	}
	public boolean isDedicated() {
		return isDedicated;
	}
	public void setDedicated(boolean isDedicated) {
		this.isDedicated = isDedicated;
	}
	public boolean isFreeTier() {
		return isFreeTier;
	}
	public void setFreeTier(boolean isFreeTier) {
		this.isFreeTier = isFreeTier;
	}
	public boolean isPreview() {
		return isPreview;
	}
	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
	public String getLicenseModel() {
		return licenseModel;
	}
	public void setLicenseModel(String licenseModel) {
		this.licenseModel = licenseModel;
	}
	public String getLifecycleDetails() {
		return lifecycleDetails;
	}
	public void setLifecycleDetails(String lifecycleDetails) {
		this.lifecycleDetails = lifecycleDetails;
	}
	public String getLifecycleState() {
		return lifecycleState;
	}
	public void setLifecycleState(String lifecycleState) {
		this.lifecycleState = lifecycleState;
	}
	public String getServiceConsoleUrl() {
		return serviceConsoleUrl;
	}
	public void setServiceConsoleUrl(String serviceConsoleUrl) {
		this.serviceConsoleUrl = serviceConsoleUrl;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public String getTimeDeletionOfFreeAutonomousDatabase() {
		return timeDeletionOfFreeAutonomousDatabase;
	}
	public void setTimeDeletionOfFreeAutonomousDatabase(String timeDeletionOfFreeAutonomousDatabase) {
		this.timeDeletionOfFreeAutonomousDatabase = timeDeletionOfFreeAutonomousDatabase;
	}
	public String getTimeReclamationOfFreeAutonomousDatabase() {
		return timeReclamationOfFreeAutonomousDatabase;
	}
	public void setTimeReclamationOfFreeAutonomousDatabase(String timeReclamationOfFreeAutonomousDatabase) {
		this.timeReclamationOfFreeAutonomousDatabase = timeReclamationOfFreeAutonomousDatabase;
	}
	public float getUsedDataStorageSizeInTBs() {
		return usedDataStorageSizeInTBs;
	}
	public void setUsedDataStorageSizeInTBs(float usedDataStorageSizeInTBs) {
		this.usedDataStorageSizeInTBs = usedDataStorageSizeInTBs;
	}
	public List<String> getWhitelistedIps() {
		return whitelistedIps;
	}
	/**
	 * Stores the given list itself with no copy and no null check, so passing null clears the
	 * value.
	 */
	public void setWhitelistedIps(List<String> whitelistedIps) {
		this.whitelistedIps = whitelistedIps;
	}
	public Map<String, String> getConnectionUrls() {
		return connectionUrls;
	}
	/**
	 * Like the list setter, keeps the caller's map instance, so the bean and the caller share one
	 * map.
	 */
	public void setConnectionUrls(Map<String, String> connectionUrls) {
		this.connectionUrls = connectionUrls;
	}
}
