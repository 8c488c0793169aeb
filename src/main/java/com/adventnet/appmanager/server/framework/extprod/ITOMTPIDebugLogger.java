package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logger implementation for the TPI. This is used by the TPI to log the outgoing messages and the debug logs of the TPI
 */
public class ITOMTPIDebugLogger implements DebugLogger {
    /**
     * Outgoing messages and debug messages both go to this logger at INFO level.
     */
    private static final Logger TPILOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");	
    /**
     * Returns true if the application log level is 4.
     *
     * @return whether debug logs are enabled for the TPI
     */
    @Override
    public boolean isDebugLogsEnabled() {
        // Only log level 4 counts as enabled; any other level disables TPI debug logs.
        return AMLog.getLogLevel() == 4;
    }
    /**
     * Logs the outgoing messages from the TPI
     *
     * @param logMessage Outgoing message
     */
    @Override
    public void log(String logMessage) {
        TPILOGOUT.log(Level.INFO, logMessage);
    }
    /**
     * Logs the debug messages for the TPI
     *
     * @param logMessage Debug message for the TPI
     */
    @Override
    public void debugLog(String logMessage) {
        TPILOGOUT.log(Level.INFO, logMessage);
    }
}
