// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.tools.craftinterface;

/**
 * A request of a craft-interface client to the SessionManager: "API_OPEN" (host, port; gives back
 * the session id), "API_SEND" (session id, TL1 command), "API_CLOSE" (the session, or all sessions
 * when none is named). Timeouts are in milliseconds.
 */
public class CraftInterfaceRequest implements java.io.Serializable {

    private final String requestType;
    private String host;
    private int port;
    private String sessionId;
    private String tl1Message;
    private int timeout = 30000;

    public CraftInterfaceRequest(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestType() { return requestType; }
    public void setHost(String host) { this.host = host; }
    public String getHost() { return host; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return sessionId; }
    public void setTL1Message(String tl1Message) { this.tl1Message = tl1Message; }
    public String getTL1Message() { return tl1Message; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }
}
