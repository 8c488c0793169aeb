package com.adventnet.appmanager.server.framework.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * One request from this server to another one (a managed server when the request type is
 * "TOMAS"): its name, which picks the RequestProcessor, the start time, the host and SSL port, the
 * query parameters to send and the HTTP state the answer came with.
 */
public class Communication {

    private String name;
    private long time;
    private String host;
    private int port;
    private String requestType;
    private Map queryString = new HashMap();
    /**
     * Stays -1 until setState is called.
     */
    private int state = -1;

    public Communication(String name, long time, String host, int port, String requestType) {
        this.name = name;
        this.time = time;
        this.host = host;
        this.port = port;
        this.requestType = requestType;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * The parameters to send; callers add to it.
     */
    public Map getQueryString() {
        // Returns the live map rather than a copy; entries added by callers go into the request.
        return queryString;
    }

    /**
     * The server's base URL: https, host and port.
     */
    public String getHttpString() {
        return "https://" + host + ":" + port; //No I18N
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
