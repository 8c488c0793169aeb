/*
 * Holds the agent name, user id and session id fixed at construction, plus a last-active time in
 * epoch milliseconds that starts at creation and can be updated afterwards.
 */
package com.me.apm.mcp.model;

public class MCPConnectionInfo {

    private final String sdkAgentName;
    private final long userId;
    private final long sessionId;
    /**
     * Volatile, so a time set by one thread is seen by other threads reading it without a lock.
     */
    private volatile long lastActiveMs;

    public MCPConnectionInfo(String sdkAgentName, long userId, long sessionId) {
        this.sdkAgentName = sdkAgentName;
        this.userId = userId;
        this.sessionId = sessionId;
        this.lastActiveMs = System.currentTimeMillis();
    }

    public String getSdkAgentName() {
        return sdkAgentName;
    }

    public long getUserId() {
        return userId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getLastActiveMs() {
        return lastActiveMs;
    }

    public void setLastActiveMs(long lastActiveMs) {
        this.lastActiveMs = lastActiveMs;
    }
}
