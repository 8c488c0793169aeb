package com.calvodex.appmanager.oraclecloud.beans;

/**
 * Plain holder for instance launch options; every value, flags included, is stored as a string.
 */
public class LaunchOptions {
    private String bootVolumeType;
    private String remoteDataVolumeType;
    /**
     * This flag is a string rather than a boolean, so an absent value is null and not false, and
     * callers must compare the text.
     */
    private String isPvEncryptionInTransitEnabled;
    /**
     * Same string-flag handling as the encryption flag above.
     */
    private String isConsistentVolumeNamingEnabled;
    private String networkType;
    private String firmware;
	/**
	 * @return the bootVolumeType
	 */
	public String getBootVolumeType() {
		return bootVolumeType;
	}
	/**
	 * @param bootVolumeType the bootVolumeType to set
	 */
	public void setBootVolumeType(String bootVolumeType) {
		this.bootVolumeType = bootVolumeType;
	}
	/**
	 * @return the remoteDataVolumeType
	 */
	public String getRemoteDataVolumeType() {
		return remoteDataVolumeType;
	}
	/**
	 * @param remoteDataVolumeType the remoteDataVolumeType to set
	 */
	public void setRemoteDataVolumeType(String remoteDataVolumeType) {
		this.remoteDataVolumeType = remoteDataVolumeType;
	}
	/**
	 * @return the isPvEncryptionInTransitEnabled
	 */
	public String getIsPvEncryptionInTransitEnabled() {
		return isPvEncryptionInTransitEnabled;
	}
	/**
	 * @param isPvEncryptionInTransitEnabled the isPvEncryptionInTransitEnabled to set
	 */
	public void setIsPvEncryptionInTransitEnabled(String isPvEncryptionInTransitEnabled) {
		this.isPvEncryptionInTransitEnabled = isPvEncryptionInTransitEnabled;
	}
	/**
	 * @return the isConsistentVolumeNamingEnabled
	 */
	public String getIsConsistentVolumeNamingEnabled() {
		return isConsistentVolumeNamingEnabled;
	}
	/**
	 * @param isConsistentVolumeNamingEnabled the isConsistentVolumeNamingEnabled to set
	 */
	public void setIsConsistentVolumeNamingEnabled(String isConsistentVolumeNamingEnabled) {
		this.isConsistentVolumeNamingEnabled = isConsistentVolumeNamingEnabled;
	}
	/**
	 * @return the networkType
	 */
	public String getNetworkType() {
		return networkType;
	}
	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	/**
	 * @return the firmware
	 */
	public String getFirmware() {
		return firmware;
	}
	/**
	 * @param firmware the firmware to set
	 */
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

}
