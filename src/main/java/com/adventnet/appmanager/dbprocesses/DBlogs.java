package com.adventnet.appmanager.dbprocesses;

import java.io.File;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This class handles the logging operation.And while logging only File handler
 * has been used for logging and console handler had been removed.
 * */
public class DBlogs {

    /**
     * Stays null until enableLogger runs: log writes nothing before that, logException throws
     * NullPointerException.
     */
    private static Logger loggs = null;
    private static String logFilePath = "";

    /**
     * Get logger instance, intializes the log folder and attaches the file handler
     * @param loggerName - String instance for Logger
     * @param logFolderName - String instance for Log folder
     * @param fileName - String instance for Log file - log.log*/
    public static void enableLogger(String loggerName, String logFolderName, String fileName) throws Exception {
        // Logger.getLogger returns the same instance for a name, so calling this twice adds a
        // second handler and duplicates every line.
        loggs = Logger.getLogger(loggerName);
        File logPath=null;
        logPath = new File(logFolderName);
        String osname = System.getProperty("os.name").toLowerCase();
        if(osname.contains("windows")) {
            // Rejects a folder whose absolute and canonical paths differ, such as one reached
            // through a symlink or containing "..". Windows compares without case because its
            // paths are case-insensitive.
            if (!logPath.getAbsolutePath().equalsIgnoreCase(logPath.getCanonicalPath())) {
                    throw new Exception("Log folder path is not secure : " + logFolderName);
            }
        } else if (!logPath.getAbsolutePath().equals(logPath.getCanonicalPath())) {
            throw new Exception("Log folder path is not secure : " + logFolderName);
        }
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        logFilePath = logPath.getCanonicalPath();
        // Rotates across 10 files of up to 1000000000 bytes each, starting fresh instead of
        // appending to existing logs.
        FileHandler fh = new FileHandler(logPath + File.separator + fileName + ".log", 1000000000, 10, false);
        fh.setFormatter(new SimpleFormatter() {
            @Override
            public String format(LogRecord lr) {
                String throwable;
                if (lr.getThrown() != null) {
                    throwable = lr.getThrown().toString().trim();
                } else {
                    throwable = "";
                }

                // Example line: "[14:05:09:123]|[03-07-2024]|[BACKUP_LOG]|[SEVERE]: msg|". The
                // trailing field is the exception text, or empty.
                return String.format(
                        "[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n",
                        new Date(lr.getMillis()),
                        "BACKUP_LOG",
                        lr.getLevel().getLocalizedName(),
                        lr.getMessage(),
                        throwable
                    );
            }
        });
        loggs.addHandler(fh);
        // Stops records reaching the root console handler, so output goes only to the file.
        loggs.setUseParentHandlers(false);
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    /**
     * Logs exception
     * @param e - Exception instance
     * */
    public static void logException(Exception e) {
        loggs.log(Level.SEVERE, "[" + new Date() + "] " + e.getMessage());
    }

    /**
     * This method logs the given message at severe level
     * @param message - String instance for the log msg
     * */
    public static void log(String message) {
        // Every message is logged at SEVERE regardless of its nature, with a timestamp prefixed
        // inside the message as well. Before enableLogger (a restore refusing its input) there is
        // no log: the tool has said it on the console.
        if (loggs != null) {
            loggs.log(Level.SEVERE, "[" + new Date() + "] " + message);
        }
    }
}
