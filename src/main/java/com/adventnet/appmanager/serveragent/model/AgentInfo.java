package com.adventnet.appmanager.serveragent.model;

/**
 * A server agent as registered in the agent table: its key, host, build and the keys of its session.
 */
public class AgentInfo {
    private long agentKey;
    private String resourceType;
    private String version;
    private String osArch;
    private String hostName;
    private String ipaddress;
    private int status;
    private long creationTime;
    private long lastUpdatedTime;
    private String secretKey;
    private String sessionKey;

    public long getAgentKey() {
        return agentKey;
    }

    public void setAgentKey(long agentKey) {
        this.agentKey = agentKey;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String toString() {
        return "AgentInfo{" +
            "agentKey=" + agentKey +
            ", resourceType=" + resourceType +
            ", version=" + version +
            ", osArch=" + osArch +
            ", hostName=" + hostName +
            ", ipaddress=" + ipaddress +
            ", status=" + status +
            ", creationTime=" + creationTime +
            ", lastUpdatedTime=" + lastUpdatedTime +
            ", secretKey=" + (secretKey == null ? null : "****") +
            ", sessionKey=" + (sessionKey == null ? null : "****") +
            '}';
    }
}
