package com.adventnet.appmanager.server.framework.comm;

import java.io.IOException;

/**
 * Handles one kind of request to another server; HClient calls the four stages in order.
 */
public interface RequestProcessor
{
    /**
     * All four stages get the same Communication, so a stage can read what an earlier stage stored
     * in it.
     */
    public void preRequest(Communication up) throws CommException, IOException;

    public void request(Communication up) throws CommException, IOException;

    public void handleRequest(Communication up) throws CommException, IOException;

    public void postRequest(Communication up) throws CommException, IOException;
}
