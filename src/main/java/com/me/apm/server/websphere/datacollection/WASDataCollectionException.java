package com.me.apm.server.websphere.datacollection;

/**
 * WebSphere data collection failed or timed out.
 */
public class WASDataCollectionException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public WASDataCollectionException(String message) {
        super(message);
    }
}
