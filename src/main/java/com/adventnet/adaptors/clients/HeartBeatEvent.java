package com.adventnet.adaptors.clients;

import java.util.EventObject;

/**
 * One heart beat of a client: the agent it is connected to and whether that agent is alive.
 */
public class HeartBeatEvent extends EventObject {

    private final String host;
    private final int port;
    private final String protocol;
    /**
     * The agent's state at that beat; a later beat sends a new event.
     */
    private final boolean subAgentAlive;
    private final String mbeanServerID;

    /**
     * source is the client that beat; EventObject rejects a null source with
     * IllegalArgumentException.
     */
    public HeartBeatEvent(Object source, String host, int port, String protocol, boolean subAgentAlive, String mbeanServerID) {
        super(source);
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.subAgentAlive = subAgentAlive;
        this.mbeanServerID = mbeanServerID;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isSubAgentAlive() {
        return subAgentAlive;
    }

    public String getMBeanServerID() {
        return mbeanServerID;
    }
}
