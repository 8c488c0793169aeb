/*
 * Holds one server's failover and backup settings as fields with getters and setters. There is no
 * logic beyond the default values given to the fields. Values are stored and returned as given,
 * without checks.
 */
package com.adventnet.nms.admin;

import java.util.Hashtable;

/**
* 
* This class has the getter and setter functionality for the server data
*
*/

public class BEServerData {

    private String hostAddress;

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    private long lastCount = 0;

    public long getLastCount() {
        return lastCount;
    }

    public void setLastCount(long lastCount) {
        this.lastCount = lastCount;
    }

    /**
     * Stays -1 until a port is set, and webServerPort starts the same way.
     */
    private int bePort = -1;

    public int getBePort() {
        return bePort;
    }

    public void setBePort(int bePort) {
        this.bePort = bePort;
    }

    /**
     * Defaults to 1099, the standard RMI registry port.
     */
    private int rmiRegPort = 1099;

    public int getRmiRegPort() {
        return rmiRegPort;
    }

    public void setRmiRegPort(int rmiRegPort) {
        this.rmiRegPort = rmiRegPort;
    }

    /**
     * Defaults: failover interval 60000, retry count 1, backup interval 600000.
     */
    private int failOverInterval = 60000;

    public int getFailOverInterval() {
        return failOverInterval;
    }

    public void setFailOverInterval(int failOverInterval) {
        this.failOverInterval = failOverInterval;
    }

    private int retryCount = 1;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private int backUpInterval = 600000;

    public int getBackUpInterval() {
        return backUpInterval;
    }

    public void setBackUpInterval(int backUpInterval) {
        this.backUpInterval = backUpInterval;
    }

    /**
     * A new instance counts as primary until setIsPrimary(false) is called.
     */
    private boolean isPrimary = true;

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    private String protocol = "TCP";

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    private int webServerPort = -1;

    public int getWebServerPort() {
        return webServerPort;
    }

    public void setWebServerPort(int webServerPort) {
        this.webServerPort = webServerPort;
    }

    private String webProtocol = "http";

    public String getWebProtocol() {
        return webProtocol;
    }

    public void setWebProtocol(String webProtocol) {
        this.webProtocol = webProtocol;
    }

    /**
     * Null until set. The getter returns that same table, so changes made through it are seen by
     * every holder.
     */
    private Hashtable backUpDirsFiles = null;

    public Hashtable getBackUpDirsFiles() {
        return backUpDirsFiles;
    }

    public void setBackUpDirsFiles(Hashtable backUpDirsFiles) {
        this.backUpDirsFiles = backUpDirsFiles;
    }

}
