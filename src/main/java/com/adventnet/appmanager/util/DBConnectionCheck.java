/*
 * A standalone program that keeps a database connection open and logs how long connecting and a
 * trivial query take. test reads the query interval and the home directory from the arguments,
 * sets up the logger, and goes on only when the startup properties mark the product as already
 * started. It then connects through CustomDBConnectionUtil, runs "select (1)" at each interval,
 * and on failure waits, reconnects and retries. Every method and both formatters share the logger
 * field, so getLogger has to run before anything logs.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DBConnectionCheck {

    private Logger logger = null;
    private long connectiontime;
    private long executiontime;
    private CustomDBConnectionUtil connection;
    private static Properties startUpProps;

    public static void main(String[] args) throws Exception{

        if (System.getProperty("webnms.rootdir") == null) {
            // run from the working folder with no root given: the working folder, as SupportZipUtil takes it
            System.setProperty("webnms.rootdir", ".." + File.separator + "working");
        }
        DBConnectionCheck  dbCheck = new DBConnectionCheck();
        dbCheck.test(args);
    }

    /**
     * Reads isFirstStarted from logs/StartupDetails.properties under webnms.rootdir; a missing
     * file, an unreadable file or a missing key all give false.
     */
    public boolean isFreshStart() {
        boolean state = false;
        startUpProps = new Properties();
        try {
            startUpProps.load(new FileInputStream(new File(System.getProperty("webnms.rootdir") + File.separator + "logs" + File.separator + "StartupDetails.properties")));
            state = Boolean.parseBoolean(startUpProps.getProperty("isFirstStarted", "false"));
        } catch (IOException e) {
            logger.log(Level.INFO, "File Not Found :" + System.getProperty("webnms.rootdir") + File.separator + "logs" + File.separator + "StartupDetails.properties");
        }
        return state;
    }

    private void test(String[] args) {
        // args[0] is the interval in seconds between queries and args[1] is the home directory
        // that holds the logs folder; fewer than two arguments throw
        // ArrayIndexOutOfBoundsException.
        System.setProperty("webnms.homedir", args[1]);
        String filename = System.getProperty("webnms.homedir") + File.separator + "logs" + File.separator + "DBConnectiondebug-%g.txt";
        logger = getLogger("DBConnectionCheck", filename);
        logger.log(Level.INFO, " ******************* Logging Started *******************");
        int timeout = Integer.parseInt(args[0]);
        boolean isStarted = isFreshStart();
        // Goes on only when isFirstStarted is true; otherwise the process exits with status 1.
        if (!isStarted) {
            logger.log(Level.INFO, "The script cannot be executed in fresh start of APM. Hence Exiting");
            System.exit(1);
        }
        // isStarted never changes, so this loop ends only when the process ends; each pass reuses
        // or reopens the connection, then queries every timeout seconds until something throws.
        while (isStarted) {
            try {

                if (connection == null) {
                    getConnection();
                } else if (!connection.getConnectionStatus()) {
                    getConnection();
                }
                
                while (true) {
                    // A timeout of 5 sleeps 5000 ms between queries.
                    Thread.sleep(timeout * 1000);
                    executeQuery();
                }
            } catch (Exception exception) {
            	// Recovery makes one attempt: it waits 10 s, reconnects and queries once, and if
            	// that also fails the pass ends and the outer loop starts again.
            	try {
            		logger.log(Level.INFO, "Connection to the Database is lost. Trying to reconnect ", exception);
            		Thread.sleep(10000);
            		getConnection();
            		executeQuery();
            	} catch (Exception e) {
            		logger.log(Level.INFO, "Unable to reconnect to the database ");
            	}
            } finally {
                // The connection is closed after every failed pass, so the next pass relies on
                // getConnectionStatus to decide whether to reconnect.
                if (connection != null) {
                    connection.closeConnection();
                }
            }
        }
    }

    private void getConnection() throws Exception {
        logger.log(Level.INFO, "Trying to Connect to Database");
        // connectiontime first holds the start timestamp and is then overwritten with the elapsed
        // milliseconds; executeQuery handles executiontime the same way.
        connectiontime = System.currentTimeMillis();
        connection = CustomDBConnectionUtil.getInstanceforStanalone();
        connectiontime = System.currentTimeMillis() - connectiontime;
        if (connection.getConnectionStatus()) {
            logger.log(Level.INFO, "Connected to Database in : " + connectiontime + " milliseconds");
        }
    }

    private void executeQuery() throws Exception {
        executiontime = System.currentTimeMillis();
        connection.createStatement().execute("select (1)");
        executiontime = System.currentTimeMillis() - executiontime;
        logger.log(Level.INFO, "Execution time: " + executiontime + " milliseconds");
    }

    private Logger getLogger(String loggerName, String file) {

        Logger logger = null;
        try {

            logger = Logger.getLogger(loggerName);
            int i = logger.getHandlers().length;
            StartUtil.printStr("handlers :" + i);
            // Parent handlers are turned off so records reach only the two handlers added here and
            // the root console handler does not print them again.
            logger.setUseParentHandlers(false);

            ConsoleHandler consoleHandler = new ConsoleHandler();
            
            consoleHandler.setLevel(Level.INFO);
            consoleHandler.setFormatter(new ConsoleFormatter());
            logger.addHandler(consoleHandler);
            // The logger passes every level and leaves filtering to the handlers: the console
            // shows INFO and above, the file FINE and above.
            logger.setLevel(Level.ALL);

            // %g in the name becomes the generation number, so up to 5 files of about 1,000,000
            // bytes each rotate, and append mode keeps earlier content across runs.
            FileHandler fileHandler = new FileHandler(file, 1000000, 5, true);
            fileHandler.setLevel(Level.FINE);
            fileHandler.setFormatter(new FileFormatter());
            logger.addHandler(fileHandler);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return logger;
    }

    /**
     * Writes lines of the form [MM-dd-yyyy]|[HH:mm:ss:SSS]|[LEVEL] : message, followed by any
     * stack trace, with the date and time taken when the record is formatted.
     */
    private class FileFormatter extends Formatter {
        @Override
        public String format(LogRecord logRecord) {
            StringBuffer stringBuffer = new StringBuffer();

            //write date
            stringBuffer.append("[" + getFormattedDate() + "]|[" + getFormattedTime() + "]|[" + logRecord.getLevel().toString() + "] : ");
            stringBuffer.append(formatMessage(logRecord));

            //write stack trace for exception
            if (logRecord.getThrown() != null) {
                try {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    logRecord.getThrown().printStackTrace(printWriter);
                    printWriter.close();
                    stringBuffer.append(stringWriter.toString());
                } catch (Exception exception) {
                    logger.log(Level.FINE, "Exception writing log to file.", exception);
                }
            }

            stringBuffer.append(System.getProperty("line.separator"));

            return stringBuffer.toString();
        }
    }

    private String getFormattedDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        return simpleDateFormat.format(new Date());
    }

    private String getFormattedTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Console lines carry only the message and any stack trace, with no date or level.
     */
    private class ConsoleFormatter extends Formatter {
        @Override
        public String format(LogRecord logRecord) {
            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append(formatMessage(logRecord));

            //write log for exception
            if (logRecord.getThrown() != null) {
                try {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    logRecord.getThrown().printStackTrace(printWriter);
                    printWriter.close();
                    stringBuffer.append(stringWriter.toString());
                } catch (Exception exception) {
                    logger.log(Level.FINE, "Exception writing log to console.", exception);
                }
            }

            stringBuffer.append(System.getProperty("line.separator"));

            return stringBuffer.toString();
        }
    }
}
