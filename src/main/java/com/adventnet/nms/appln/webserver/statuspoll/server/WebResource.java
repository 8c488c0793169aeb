package com.adventnet.nms.appln.webserver.statuspoll.server;

/**
 * Measurements of one fetched web page (or, from URLTest.getSessionData, of a whole URL test session):
 * connection times in ms and transfer rates in bytes/sec.
 */
public class WebResource {
    public String name;
    public int totConnections;
    public int minConnTime;
    public int maxConnTime;
    /** -1 while no connection was made (a refused or unreachable server). */
    public int avgConnTime = -1;
    public int minTransferRate;
    public int maxTransferRate;
    public int avgTransferRate;
}
