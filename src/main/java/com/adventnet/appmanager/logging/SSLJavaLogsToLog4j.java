/*
 * Routes JDK SSL debug output into the Log4j SSL_DEBUG logger. setup turns the javax.net.ssl
 * logger off and detaches it from the parent handlers, so nothing appears until SSLDebugLogging
 * raises its level. It then attaches a handler that forwards each loggable record at INFO. Record
 * parameters are appended to the message unless the message is one of the listed payload-dump
 * headings.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.StartUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLJavaLogsToLog4j {

    public static void setup() {
        try {
            final Logger LOG4J_LOGGER = LogManager.getLogger(SSLDebugLogging.SSL_DEBUG_LOG4J_LOGGER_NAME);
            final java.util.logging.Logger JUL_LOGGER = java.util.logging.Logger.getLogger(SSLDebugLogging.SSL_DEBUG_JAVA_LOGGER_NAME);

            // First disabling every SSL Debug Handlers
            JUL_LOGGER.setLevel(Level.OFF);
            JUL_LOGGER.setUseParentHandlers(false);

            final ArrayList<String> skipParamaters = new ArrayList<>();
            skipParamaters.addAll(Arrays.asList(
                    "Plaintext after DECRYPTION",
                    "Plaintext before ENCRYPTION",
                    "Padded plaintext before ENCRYPTION",
                    "Padded plaintext after DECRYPTION",
                    "Raw read",
                    "Raw write"
            ));

            Handler handler = new Handler() {
                @Override
                public void publish(LogRecord record) {
                    try {
                        // isLoggable applies this handler's own level and filter, which are left
                        // at their defaults.
                        if(!isLoggable(record)) {
                            return;
                        }
                        // A record with a null message makes the StringBuilder constructor throw,
                        // and the catch turns that into an error line.
                        StringBuilder message = new StringBuilder(record.getMessage());
                        Object[] parameters = record.getParameters();
                        // The skip check compares the whole unformatted message text, so only
                        // records whose message is exactly one of the listed strings lose their
                        // parameters.
                        if(parameters != null && !skipParamaters.contains(message.toString()) && parameters.length > 0) {
                            message.append(" | Parameters: ").append(Arrays.toString(parameters));
                        }
                        LOG4J_LOGGER.log(org.apache.logging.log4j.Level.INFO, message);
                    } catch (Exception ex) {
                        LOG4J_LOGGER.log(org.apache.logging.log4j.Level.INFO, "Error in redirecting SSL Debug logs from JUL to Log4j: " + ex.getMessage());
                    }
                }
                @Override
                public void flush() {}
                @Override
                public void close() throws SecurityException {}
            };
            JUL_LOGGER.addHandler(handler);
        } catch (Exception ex) {
            StartUtil.printErrStr("Exception while setting up SSL Java logs to Log4j and it will be harmless for StartUp: " + ex.getMessage());
        }
    }

}
