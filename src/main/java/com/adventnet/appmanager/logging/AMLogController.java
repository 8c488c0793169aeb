/*
 * Keeps the global log setting in LOGGING_CONFIG_VALUE and applies it to AMLog: -1 turns logging
 * off, and 1 to 4 set the level and turn logging on. init reads the stored value from the database
 * only once. On every call it reapplies the setting and lets SSLDebugLogging restore its own
 * state.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.DBUtil;

public class AMLogController {

    public static int LOGGING_CONFIG_VALUE = 3;
    public static final String logKeyInDB = "am.log.config";

    private static boolean isLogControllerInitialized = false;

    public static void init() {
        if(!isLogControllerInitialized) {
            try {
                String loglevel = DBUtil.getGlobalConfigValue(logKeyInDB);
                if (loglevel == null || loglevel.trim().isEmpty()) {
                    LOGGING_CONFIG_VALUE = 3;
                } else {
                    // A non-numeric value throws before the initialized flag is set. The value
                    // then stays as it was, and the next init call reads the database again.
                    LOGGING_CONFIG_VALUE = Integer.parseInt(loglevel);
                }
                isLogControllerInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshLoggingConfig();
        SSLDebugLogging.checkAndEnableSSLDebugLogging();
    }

    // Handled global logging on/off switch
    public static void updateLogSetting(final int logConfigVal) {
        if(logConfigVal == -1 || logConfigVal == 4 || logConfigVal == 3 || logConfigVal == 2 || logConfigVal == 1) {
            LOGGING_CONFIG_VALUE = logConfigVal;
        }
        refreshLoggingConfig();
    }

    // Handled the logic for logging on/off switch according to `AMLog`
    private static void refreshLoggingConfig() {
        if(LOGGING_CONFIG_VALUE == -1) {
            AMLog.disableLogging();
        } else if(LOGGING_CONFIG_VALUE == 4 || LOGGING_CONFIG_VALUE == 3 || LOGGING_CONFIG_VALUE == 2 || LOGGING_CONFIG_VALUE == 1) {
            AMLog.setLogLevel(LOGGING_CONFIG_VALUE);
            AMLog.enableLogging();
        }
    }

}
