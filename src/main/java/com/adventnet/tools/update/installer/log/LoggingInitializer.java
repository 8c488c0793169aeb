/*
 * Sets up logging for the update manager from the general properties in update_conf.xml. It works
 * out the log and archive directories, the file name pattern, the level, the size limit, the file
 * count and the formatter, and writes them to upmgrlog.props. When enableArchive is true, which is
 * the default, it builds a DefaultLogHandler, archives leftover logs and makes that handler the
 * only one on the root logger; otherwise LogManager loads the props file with a plain FileHandler.
 * Last, System.out and System.err are sent to loggers. Any failure is logged and rethrown, wrapped
 * in Exception.
 */
package com.adventnet.tools.update.installer.log;

import com.adventnet.tools.update.installer.UpdateManagerParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggingInitializer {
    private static final Logger LOGGER = Logger.getLogger(LoggingInitializer.class.getName());

    /**
     * handleLog becomes a subfolder; for example homeDir "/opt/app", no LogsDirectory and
     * handleLog "install" give "/opt/app/logs/updatemanager/install".
     */
    public static void initLog(String homeDir, String updateConfPath, String handleLog) throws Exception {
        try {
            // Reading log details from the UpdateManager configuration file
            UpdateManagerParser logParse = new UpdateManagerParser(homeDir + File.separator + updateConfPath + File.separator + "update_conf.xml");
            Properties logFileProp = logParse.getGeneralProps();

            // Setting up the log file path and other properties
            String logFilePath = homeDir + File.separator + logFileProp.getProperty("LogsDirectory", "logs") + File.separator + "updatemanager" + File.separator + handleLog;
            String fileName = "updatemanagerlog%g.txt";
            // A configured archiveDirectory is taken relative to homeDir; otherwise archives go to
            // an "archive" folder inside the log directory.
            String archivePath = logFileProp.getProperty("archiveDirectory") != null ? homeDir + File.separator + logFileProp.getProperty("archiveDirectory") : logFilePath + File.separator + "archive";

            // Ensuring the log and archive directories exist
            Files.createDirectories(Paths.get(logFilePath));
            LOGGER.log(Level.INFO, "Log-file directory created :: {0}", logFilePath);
            Files.createDirectories(Paths.get(archivePath));
            LOGGER.log(Level.INFO, "Archive directory created :: {0}", archivePath);

            // Getting log file name and other logging configurations
            if (logFileProp.getProperty("FileName") != null) {
                fileName = logFileProp.getProperty("FileName");
                // The name "updatemgrlog.txt" is mapped to the %g pattern; any other configured
                // name is used exactly as given.
                if (fileName.equals("updatemgrlog.txt")) {
                    fileName = "updatemanagerlog%g.txt";
                }
            }

            String logFile = logFilePath + File.separator + fileName;
            String level = logFileProp.getProperty("Level", Level.INFO.getName());
            // Defaults are 10,000,000 bytes per file and 10 files; the formatter key below is
            // looked up exactly as spelled.
            String maxLimit = logFileProp.getProperty("MaxLimit", "10000000");
            String fileCount = logFileProp.getProperty("FileCount", "10");
            String formatterClass = logFileProp.getProperty("FormtterClass", "com.adventnet.tools.update.installer.log.LogFormatter");
            String enableArchive = logFileProp.getProperty("enableArchive", "true");

            // Creating a Properties object for log configurations
            Properties props = new Properties();
            // In the archive branch these props are only written to disk, because that handler is
            // built directly from the local values.
            props.setProperty("handlers", "com.adventnet.tools.update.installer.log.DefaultLogHandler");
            props.setProperty(".level", level);
            props.setProperty("java.util.logging.FileHandler.pattern", logFile);
            props.setProperty("java.util.logging.FileHandler.limit", maxLimit);
            props.setProperty("java.util.logging.FileHandler.count", fileCount);
            props.setProperty("java.util.logging.FileHandler.formatter", formatterClass);
            props.setProperty("enableArchive", enableArchive);

            // Storing the configuration properties in a file
            Path logPath = Paths.get(logFilePath, "upmgrlog.props");
            if (!Files.exists(logPath)) {
                Files.createFile(logPath);
            }

            // newOutputStream truncates the file; store flushes it before load reads the same keys
            // back, leaving props with the same values.
            try (OutputStream os = Files.newOutputStream(logPath);
                InputStream in = Files.newInputStream(logPath)) {

                // Storing the properties and reading them back
                props.store(os, "Updated Properties");
                props.load(in);
            }

            // Initializing and configuring the log formatter
            Formatter formatter;
            // Any failure to load or build the formatter, including a class that is not a
            // Formatter, falls back to SimpleFormatter.
            try {
                // Attempting to load the formatter class
                Class<?> clazz = Class.forName(formatterClass);

                // Creating an instance of the formatter class
                formatter = (Formatter) clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Could not instantiate formatter: " + formatterClass + ", using SimpleFormatter", e);
                formatter = new SimpleFormatter();  // Default to SimpleFormatter if the specified class fails
            }

            // Setting up the log handler based on whether archiving is enabled
            if (Boolean.parseBoolean(enableArchive)) {
                // Creating a custom log handler with archiving enabled
                DefaultLogHandler logHandler = new DefaultLogHandler(logFilePath+File.separator+fileName, Integer.parseInt(maxLimit), Integer.parseInt(fileCount), archivePath);

                // Initial log file archiving
                DefaultLogHandler.moveLogFile(logFilePath+File.separator+fileName, Integer.parseInt(fileCount)-1, archivePath);

                // By this point the handler exists and moveLogFile has kept fileCount-1 logs; for
                // example with 11 files numbered 0 to 10 and FileCount 10, generations 9 and 10
                // are zipped and 0 to 8 remain.
                Logger rootLogger = Logger.getLogger("");
                // An unknown level name makes Level.parse throw, which reaches the outer catch and
                // is rethrown.
                rootLogger.setLevel(Level.parse(level));
                // getHandlers returns an array, so closing and removing every existing handler
                // while looping over it is allowed; after this, root output goes only to the new
                // file.
                for (Handler handler : rootLogger.getHandlers()) {
                    handler.close();
                    rootLogger.removeHandler(handler);
                }
                
                rootLogger.addHandler(logHandler);
                logHandler.setFormatter(formatter);
                LOGGER.log(Level.INFO, "\n\n addLogs");
                
            } else {
                try (OutputStream fos = Files.newOutputStream(logPath);  
                    InputStream in = Files.newInputStream(logPath)){
                    // The file is rewritten with the standard FileHandler and then read by
                    // readConfiguration, which resets LogManager and applies the FileHandler
                    // settings; that handler ignores the enableArchive key.
                    props.setProperty("handlers", "java.util.logging.FileHandler");
                    // Configuring a regular log file handler without archiving
                    props.store(fos, "Logger for UpdateManager without archive");
                    LogManager.getLogManager().readConfiguration(in);
                    LOGGER.log(Level.INFO, "\n\n add Logs");
                }
            }

            // Redirecting System.out and System.err to the custom dummy loggers
            System.setOut(new DummyLogger(true));
            // Redirection comes last, so messages printed during setup still reach the original
            // console streams.
            System.setErr(new DummyLogger(false));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
            // The original exception is kept as the cause of the one that is rethrown.
            throw new Exception(e);
        }
    }

    /**
     * Replaces a console stream: it passes the original System.err to PrintStream but overrides
     * every print, println and write, so all text goes to the SYSOUT or SYSERR logger at INFO
     * instead.
     */
    private static class DummyLogger extends PrintStream {
        Logger logger = null;

        public DummyLogger(boolean isSysOut) {
            super(System.err);
            if (isSysOut) {
                logger = Logger.getLogger("SYSOUT");
            } else {
                logger = Logger.getLogger("SYSERR");
            }
        }

        @Override
        public void println(String message) {
            log(message);
        }

        @Override
        public void println(Object message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(long message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(int message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(float message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(double message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(char[] message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(char message) {
            log(String.valueOf(message));
        }

        @Override
        public void println(boolean message) {
            log(message ? "true" : "false");
        }

        /**
         * A bare println logs nothing, so blank lines are dropped.
         */
        @Override
        public void println() {

        }

        @Override
        public void print(String message) {
            log(message);
        }

        @Override
        public void print(Object message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(long message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(int message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(float message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(double message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(char[] message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(char message) {
            log(String.valueOf(message));
        }

        @Override
        public void print(boolean message) {
            log(message ? "true" : "false");
        }

        /**
         * There is nothing buffered to flush, and close is a no-op, so the stream can't be shut
         * down through System.out.
         */
        @Override
        public void flush() {

        }

        @Override
        public void close() {

        }

        @Override
        public boolean checkError() {
            // Always reports no error, since nothing is written to the underlying stream.
            return false;
        }

        @Override
        protected void setError() {

        }

        @Override
        public void write(int b) {
            // The byte is logged as its decimal value; for example 65 is logged as "65", not "A".
            log(String.valueOf(b));
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            // Bytes are decoded with the platform default charset, and each call becomes its own
            // record.
            log(new String(buf, off, len));
        }

        private void log(String logMessage) {
            // Every call makes a separate INFO record, so one line printed in several print calls
            // shows up as several records.
            logger.log(Level.INFO, logMessage);
        }
    }
}
