/*
 * Five java.util.logging loggers each write to their own file under <home>/logs/DBMigration once
 * enableLogger has run. They separate general progress, exceptions, failed tables, validation
 * results and queries. Before that call, messages reach only each logger's default parent
 * handlers. After it, parent handlers are turned off so output goes only to the files. Each file
 * rotates at about 1 MB across 10 generations and is overwritten on each run.
 */
package com.calvodex.appmanager.migration.dbmigration;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MigrationLogs {

    private static Logger migrationLog = Logger.getLogger(MigrationLogs.class.getName() + ".Info");
    private static Logger errorLogger = Logger.getLogger(MigrationLogs.class.getName() + ".Error");
    private static Logger failedTableLog = Logger.getLogger(MigrationLogs.class.getName() + ".FailedTables");
    private static Logger validationLog = Logger.getLogger(MigrationLogs.class.getName() + ".ValidationResult");
    private static Logger queryLog = Logger.getLogger(MigrationLogs.class.getName() + ".QueryLog");

    public static String logHome = "";
    /**
     * Arguments are 1 the date (time with milliseconds, then month-day-year), 2 the uppercased
     * label, 3 the level name, 4 the message and 5 the throwable text.
     */
    public static final String APM_LOG_FORMAT = "[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n";
    /**
     * Bytes per file before rotating to the next generation.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 1000000;
    private static final int LOG_FILE_COUNT = 10;

    public static void enableLogger(String applicationHome) {
        try {
            // Must be set first, because getFileHandler builds every file path from logHome.
            logHome = applicationHome + File.separator + "logs";

            File logDir = new File(logHome + File.separator + "DBMigration");
            // The result of mkdirs is not checked; if the directory is missing, the first
            // FileHandler throws IOException.
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            FileHandler vhandler = getFileHandler("ValidationResult.log", "VALIDATIONRESULT");
            validationLog.addHandler(vhandler);
            validationLog.setUseParentHandlers(false);

            FileHandler qhandler = getFileHandler("QueryLog.log", "QUERYLOG");
            queryLog.addHandler(qhandler);
            queryLog.setUseParentHandlers(false);

            FileHandler fh = getFileHandler("Migrationfailure.log", "MIGRATIONFAILURE");
            errorLogger.addHandler(fh);
            errorLogger.setUseParentHandlers(false);

            FileHandler fhandler = getFileHandler("Migration.log", "MIGRATION");
            migrationLog.addHandler(fhandler);
            migrationLog.setUseParentHandlers(false);

            FileHandler thandler = getFileHandler("FailedTables.log", "FAILEDTABLES");
            failedTableLog.addHandler(thandler);
            failedTableLog.setUseParentHandlers(false);

        } catch (IOException e) {
            // An IOException skips the remaining registrations: loggers set up earlier keep their
            // files, later ones keep their default handlers, and the caller carries on.
            e.printStackTrace();
        }
    }

    public static void logException(Exception e) {
        errorLogger.log(Level.SEVERE, e.getMessage(), e);
    }

    public static void log(String message) {
        migrationLog.log(Level.INFO, message);
    }

    public static void logFailuretable(String message) {
        failedTableLog.log(Level.SEVERE, message);
    }

    public static void logValidationResult(String message) {
        validationLog.log(Level.INFO, message);
    }

    public static void logQuery(String message) {
        queryLog.log(Level.INFO, message);
    }

    public static FileHandler getFileHandler(String logFileName, final String loggerName) throws IOException {
        // With a count above one and no %g in the name, FileHandler adds a generation suffix such
        // as Migration.log.0; append false truncates the files at startup.
        FileHandler handler = new FileHandler(logHome + File.separator + "DBMigration" + File.separator + logFileName, LOG_FILE_SIZE_LIMIT, LOG_FILE_COUNT, false);

        handler.setFormatter(new SimpleFormatter() {
            @Override
            public String format(LogRecord lr) {
                String throwable = "";
                if (lr.getThrown() != null) {
                    // Only the throwable's toString (its class and message) is written, with no
                    // stack trace.
                    throwable = lr.getThrown().toString().trim();
                }
                // The raw record message is used, so {0}-style parameters would not be filled in.
                return String.format(APM_LOG_FORMAT,
                        new Date(lr.getMillis()),
                        loggerName.toUpperCase(),
                        lr.getLevel().getLocalizedName(),
                        lr.getMessage(),
                        throwable);
            }
        });
        return handler;
    }
}
