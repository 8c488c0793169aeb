package com.adventnet.adaptors.clients;

/**
 * Told, on every heart beat of a client, whether the agent behind it is alive.
 */
public interface HeartBeatListener extends java.util.EventListener {

    /**
     * AbstractClient beats on one timer thread, so a handler called directly from it delays the
     * next beat.
     */
    void handleHeartBeat(HeartBeatEvent event);
}
