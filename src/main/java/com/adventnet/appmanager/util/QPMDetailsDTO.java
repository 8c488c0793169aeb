package com.adventnet.appmanager.util;

/**
 * A quick fix package (QPM) of a server (AM_QPM_DETAILS row): its build, checksum and download and upgrade states.
 */
public class QPMDetailsDTO {
    /**
     * A primitive, so an unset id reads as 0.
     */
    private long serverId;
    private String qpmName;
    private String buildNumber;
    private String checkSum;
    private String downloadStatus;
    private String upgradeStatus;
    private String description;
    /**
     * 0 until set.
     */
    private long modifiedTime;
    private String userName;
    /**
     * 0 until set; a primitive, so an unset user cannot be told from user 0.
     */
    private int userID;
    private String hostAddress;
    /**
     * false until set.
     */
    private boolean applyOnlyOnAdminServer;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getQpmName() {
        return qpmName;
    }

    public void setQpmName(String qpmName) {
        this.qpmName = qpmName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public boolean isApplyOnlyOnAdminServer() {
        return applyOnlyOnAdminServer;
    }

    public void setApplyOnlyOnAdminServer(boolean applyOnlyOnAdminServer) {
        this.applyOnlyOnAdminServer = applyOnlyOnAdminServer;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, checkSum and hostAddress included.
        return "QPMDetailsDTO{" +
            "serverId=" + serverId +
            ", qpmName=" + qpmName +
            ", buildNumber=" + buildNumber +
            ", checkSum=" + checkSum +
            ", downloadStatus=" + downloadStatus +
            ", upgradeStatus=" + upgradeStatus +
            ", description=" + description +
            ", modifiedTime=" + modifiedTime +
            ", userName=" + userName +
            ", userID=" + userID +
            ", hostAddress=" + hostAddress +
            ", applyOnlyOnAdminServer=" + applyOnlyOnAdminServer +
            '}';
    }
}
