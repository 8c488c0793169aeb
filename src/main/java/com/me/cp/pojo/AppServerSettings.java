package com.me.cp.pojo;

/**
 * Host and port of this application server.
 */
public class AppServerSettings {

    private String hostName;
    /**
     * An Integer, so it may be null.
     */
    private Integer port;

    public AppServerSettings(String hostName, Integer port) {
        this.hostName = hostName;
        this.port = port;
    }

    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
}
