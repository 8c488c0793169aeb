/*
 * Switches the JDK javax.net.ssl logger between ALL and OFF and keeps that state in the database
 * across restarts. Enabling stores true, adds an audit entry and schedules a one-shot task that
 * calls disableSSLDebugLogging after the configured number of minutes. Disabling stores false,
 * audits and stops the scheduler. checkAndEnableSSLDebugLogging, called from AMLogController.init,
 * reloads the timeout and re-enables logging with a fresh timer when the stored flag is true.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.server.audit.AuditUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SSLDebugLogging {

    /**
     * In-memory mirror of the logger state; updateLogSetting compares against it to skip repeated
     * requests.
     */
    private static boolean isSSLDebugLoggingEnabled = false;
    public static final String SSL_DEBUG_GLOBAL_CONFIG_KEY = "am.ssl.debug.logging";
    public static final String SSL_DEBUG_GLOBAL_CONFIG_TIMEOUT = "am.ssl.debug.logging.timeout.inmins";

    public static final String SSL_DEBUG_JAVA_LOGGER_NAME = "javax.net.ssl";
    public static final String SSL_DEBUG_LOG4J_LOGGER_NAME = "SSL_DEBUG";

    private static final Logger SSL_JAVA_LOGGER = Logger.getLogger(SSL_DEBUG_JAVA_LOGGER_NAME);
    private static Scheduler sslDebugLoggingSchedular = null;
    /**
     * Minutes before the automatic disable. It is also the fallback when the stored timeout is
     * missing, not positive or not a number, and it starts at 60.
     */
    private static int sslDebugLoggingTimeout = 60;

    public static boolean isSSLDebugLoggingEnabled() {
        return isSSLDebugLoggingEnabled;
    }

    public static void updateLogSetting(boolean isSSLDebugEnabled) {
        AMLog.logSSLDebug("SSLDebugLogging :: updateLogSetting() :: isSSLDebugEnabled : " + isSSLDebugEnabled);
        // Check if the state is already set, if yes, return
        if (isSSLDebugLoggingEnabled == isSSLDebugEnabled) {
            AMLog.logSSLDebug("SSLDebugLogging :: updateLogSetting() :: SSL Debug Logging is already in the required state");
            return;
        }
        // Enabling sets the flag and the logger level first, then stores true and schedules the
        // disable, so the timer counts from this call.
        if (isSSLDebugEnabled) {
            isSSLDebugLoggingEnabled = true;
            SSL_JAVA_LOGGER.setLevel(Level.ALL);
            DBUtil.updateGlobalConfigValue(SSL_DEBUG_GLOBAL_CONFIG_KEY, "true");
            scheduleSSLDebugDisableScheduler();
            new AuditUtil().addChangestoAudit(274, 0L,
                    FormatUtil.getString("am.audit.ssl.debug.logging.enabled"),
                    new String[0], System.currentTimeMillis());
        } else {
            disableSSLDebugLogging();
        }
    }

    public static void checkAndEnableSSLDebugLogging() {
        try {
            String sslDebug = DBUtil.getGlobalConfigValue(SSL_DEBUG_GLOBAL_CONFIG_KEY);
            sslDebugLoggingTimeout = getSSLDebugLoggingTimeout();
            // The timeout is read before enabling so the scheduled disable uses the current stored
            // value. Any value other than true, ignoring case and surrounding spaces, leaves
            // logging as it is.
            if (sslDebug != null && sslDebug.trim().equalsIgnoreCase("true")) {
                updateLogSetting(true);
            }
        } catch (Exception e) {
            AMLog.logSSLDebug("SSLDebugLogging :: checkAndEnableSSLDebugLogging() :: Exception while checking SSL Debug Logging: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void scheduleSSLDebugDisableScheduler() {
        try {
            AMLog.logSSLDebug("SSLDebugLogging :: scheduleSSLDebugDisableScheduler() :: Scheduling SSL Debug Logging Disable Scheduler");
            // Reuses the scheduler registered under this name if one exists; otherwise creates and
            // starts one with a single thread.
            sslDebugLoggingSchedular = Scheduler.getScheduler("SSLDebugLogging");
            if (sslDebugLoggingSchedular == null) {
                sslDebugLoggingSchedular = Scheduler.createScheduler("SSLDebugLogging", 1);
                sslDebugLoggingSchedular.start();
            }
            // Runs once at the current time plus the timeout in milliseconds: 60 minutes gives 60
            // * 60 * 1000 = 3,600,000 ms. The 1000L keeps the product in long arithmetic.
            sslDebugLoggingSchedular.scheduleTask(new SSLDebugScheduler(), System.currentTimeMillis() + (sslDebugLoggingTimeout * 60 * 1000L));
        } catch (Exception ex) {
            AMLog.logSSLDebug("SSLDebugLogging :: scheduleSSLDebugDisableScheduler() :: Exception while scheduling SSL Debug Logging Disable Scheduler: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static int getSSLDebugLoggingTimeout() {
        // Get the timeout from the database, if not present use the default timeout
        // If timeout is less than or equal to 0, use the default timeout
        int timeout = sslDebugLoggingTimeout;
        try {
            String sslDebugTimeout = DBUtil.getGlobalConfigValue(SSL_DEBUG_GLOBAL_CONFIG_TIMEOUT);
            if (sslDebugTimeout != null && !sslDebugTimeout.trim().isEmpty()) {
                // A non-numeric value makes parseInt throw, and the catch keeps the previous
                // timeout.
                timeout = Integer.parseInt(sslDebugTimeout);
            }
            if (timeout <= 0) {
                timeout = sslDebugLoggingTimeout;
            }
            // Max timeout will be 72 hours
            if (timeout > 72 * 60) {
                // For example, a stored 5000 becomes 4320.
                timeout = 72 * 60;
            }
        } catch (Exception e) {
            AMLog.logSSLDebug("SSLDebugLogging :: getSSLDebugLoggingTimeout() :: Exception while getting SSL Debug Logging Timeout: " + e.getMessage());
            e.printStackTrace();
        }
        return timeout;
    }

    /**
     * Does not check the current state, so each call sets the level to OFF, adds an audit entry
     * and stores false. The scheduler is stopped and cleared, so the next enable creates a new
     * one.
     */
    public static void disableSSLDebugLogging() {
        try {
            AMLog.logSSLDebug("SSLDebugLogging :: disableSSLDebugLogging() :: Disabling SSL Debug Logging");
            SSL_JAVA_LOGGER.setLevel(Level.OFF);
            isSSLDebugLoggingEnabled = false;
            new AuditUtil().addChangestoAudit(274, 0L,
                    FormatUtil.getString("am.audit.ssl.debug.logging.disabled"),
                    new String[0], System.currentTimeMillis());
            DBUtil.updateGlobalConfigValue(SSL_DEBUG_GLOBAL_CONFIG_KEY, "false");
            AMLog.logSSLDebug("SSLDebugLogging :: disableSSLDebugLogging() :: SSL Debug Logging Disabled");
            if (sslDebugLoggingSchedular != null && sslDebugLoggingSchedular.isAlive()) {
                sslDebugLoggingSchedular.stopThis();
                sslDebugLoggingSchedular.cleanUp();
                sslDebugLoggingSchedular = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSSLDebug("Error while Disabling SSL debug logging: " + e.getMessage());
        }
    }

    /**
     * One-shot task that the scheduler runs when the timeout expires.
     */
    public static class SSLDebugScheduler implements Runnable {
        @Override
        public void run() {
            try {
                AMLog.logSSLDebug("SSLDebugLogging :: SSLDebugScheduler :: run() :: Disabling SSL Debug Logging");
                disableSSLDebugLogging();
            } catch (Exception e) {
                AMLog.logSSLDebug("Error while Disabling SSL debug logging: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
