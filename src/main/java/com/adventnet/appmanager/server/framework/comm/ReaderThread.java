package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one stream of the process that runs a synch SQL file into the synch log, so the process
 * cannot block on a full pipe, and notes what the lines tell: an error on the Event or Alert
 * tables, or a shell that could not run the command.
 */
class ReaderThread extends Thread {

    private final BufferedReader reader;
    private final String fileName;
    /**
     * Volatile because another thread reads these flags while or after this thread runs.
     */
    private volatile boolean streamReadFullyWithoutErrors = false;
    private volatile boolean eventAndAlertSynchFailed = false;
    volatile boolean isCMDFailed = false;

    ReaderThread(InputStream stream, String fileName) {
        // Decodes with the platform's default charset.
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                AMLog.logSyncDebug("Enterprise : " + fileName + " : " + line);
                String lower = line.toLowerCase();
                // Case-insensitive. Any line holding "error" together with "event" or "alert" sets
                // the flag, and once set it stays set.
                if (lower.contains("error") && (lower.contains("event") || lower.contains("alert"))) {
                    eventAndAlertSynchFailed = true;
                }
                // The message the Windows command shell prints for a command it cannot find.
                if (lower.contains("is not recognized as an internal or external command")) {
                    isCMDFailed = true;
                }
            }
            // Set only when the end of the stream is reached; an exception while reading leaves it
            // false.
            streamReadFullyWithoutErrors = true;
        } catch (Exception exc) {
            AMLog.logSyncErr("Enterprise : error while reading the process stream of " + fileName, exc);
        } finally {
            // The reader is closed whatever happened, which also closes the process stream it
            // wraps.
            try {
                reader.close();
            } catch (Exception exc) {
                AMLog.logSyncErr("Process reader close exception", exc);
            }
        }
    }

    boolean isStreamReadFullyWithoutErrors() {
        return streamReadFullyWithoutErrors;
    }

    boolean isEventAndAlertSynchFailed() {
        return eventAndAlertSynchFailed;
    }
}
