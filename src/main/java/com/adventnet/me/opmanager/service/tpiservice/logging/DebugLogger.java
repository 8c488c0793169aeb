package com.adventnet.me.opmanager.service.tpiservice.logging;

/**
 * Where the integrations write their trace; the product sets its own through
 * TPIConstants.setDebugLogger.
 */
public interface DebugLogger {

    /**
     * Callers can check this before building a costly debugLog message.
     */
    boolean isDebugLogsEnabled();

    void log(String logMessage);

    void debugLog(String logMessage);
}
