package com.me.cp.pojo;

import java.util.Date;

/**
 * Outcome of testing the PAM server connection (and the application's connection back).
 */
public class PAMTestConnectionResult {

    private boolean connected;
    private String message;
    /**
     * Left null by the constructor, unlike connected, which is always true or false.
     */
    private Boolean appConnectionStatus;
    private String appConnectionMessage;
    private Date lastUpdatedTime;

    public PAMTestConnectionResult(boolean connected, String message) {
        this.connected = connected;
        this.message = message;
    }

    public boolean isConnected() { return connected; }

    /**
     * A null argument counts as not connected, because the field is a primitive boolean.
     */
    public void setConnected(Boolean connected) { this.connected = connected != null && connected; }

    /**
     * Returns the same field as isConnected.
     */
    public boolean getConnected() { return connected; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Boolean getAppConnectionStatus() { return appConnectionStatus; }
    public void setAppConnectionStatus(Boolean appConnectionStatus) { this.appConnectionStatus = appConnectionStatus; }
    public String getAppConnectionMessage() { return appConnectionMessage; }
    public void setAppConnectionMessage(String appConnectionMessage) { this.appConnectionMessage = appConnectionMessage; }
    public Date getLastUpdatedTime() { return lastUpdatedTime; }
    public void setLastUpdatedTime(Date lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
