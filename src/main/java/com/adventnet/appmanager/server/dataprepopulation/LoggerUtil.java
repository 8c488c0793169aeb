package com.adventnet.appmanager.server.dataprepopulation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log of the data prepopulation run: each line goes to the console and to pgprepopulation.log in
 * the working directory (DataPrepopulator copies that file into logs/ at the end, since the run
 * deletes the logs directory on its way).
 */
public class LoggerUtil
{
    private static final String LOG_FILE_NAME = "pgprepopulation.log";//No I18N

    private static LoggerUtil instance = null;

    private final File logFile;
    private PrintWriter writer;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//No I18N

    /**
     * Opens the file in append mode, so lines from earlier runs stay, and the writer flushes on
     * each println. If opening fails, writer stays null and lines go only to the console.
     */
    private LoggerUtil()
    {
        logFile = new File(LOG_FILE_NAME);
        try
        {
            writer = new PrintWriter(new FileWriter(logFile, true), true);
        }
        catch (IOException e)
        {
            System.err.println("LoggerUtil :: cannot open " + logFile.getAbsolutePath() + " : " + e.getMessage());//No I18N
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance and open the file only once.
     */
    public static synchronized LoggerUtil getInstance()
    {
        if (instance == null)
        {
            instance = new LoggerUtil();
        }
        return instance;
    }

    public String getLogFilePath()
    {
        return logFile.getAbsolutePath();
    }

    public void info(String message)
    {
        log("INFO", message, null);//No I18N
    }

    public void warning(String message)
    {
        log("WARNING", message, null);//No I18N
    }

    public void severe(String message)
    {
        log("SEVERE", message, null);//No I18N
    }

    public void error(String message, Throwable t)
    {
        log("ERROR", message, t);//No I18N
    }

    public void logSectionStart(String section)
    {
        info("========== START: " + section + " ==========");//No I18N
    }

    public void logSectionEnd(String section)
    {
        info("========== END: " + section + " ==========");//No I18N
    }

    /**
     * After close, log calls still print to the console but no longer write the file; getInstance
     * returns the same closed instance.
     */
    public synchronized void close()
    {
        if (writer != null)
        {
            writer.close();
            writer = null;
        }
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe and lines from different threads
     * must not interleave in the file. INFO goes to stdout and other levels to stderr. The stack
     * trace is written to the file only.
     */
    private synchronized void log(String level, String message, Throwable t)
    {
        String line = "[" + dateFormat.format(new Date()) + "] [" + level + "] " + message;
        if ("INFO".equals(level))
        {
            System.out.println(line);
        }
        else
        {
            System.err.println(line);
        }
        if (writer != null)
        {
            writer.println(line);
            if (t != null)
            {
                t.printStackTrace(writer);
            }
            writer.flush();
        }
    }
}
