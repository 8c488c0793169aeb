package com.adventnet.nms.appln.pop3.discovery.server;

/**
 * Result of one POP3 command: _OK when the server answered "+OK", and the server's response line.
 */
public class popStatus {
    /**
     * False and an empty response until a reply line is read.
     */
    public boolean _OK;
    public String _Response = "";
}
