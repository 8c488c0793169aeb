package com.adventnet.management.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A named log of the server. A message goes to the user's writer (to System.out when it has
 * none) while the user is enabled and the message's level is at or below the user's level;
 * levels run from 1 (fatal) to 4 (debug), 0 logs nothing.
 */
public class LogUser
{
    protected String m_name;
    protected String m_display_name;
    protected int m_level;
    /**
     * New users are enabled. The conf file's Logging attribute sets the real state.
     */
    protected boolean m_is_enabled = true;
    protected LogBaseWriter m_log_writer;

    public LogUser(String name, int level, LogBaseWriter log_writer)
    {
        m_name = name;
        // The display name, not the name, is what the writer receives as the label.
        m_display_name = name;
        m_level = level;
        m_log_writer = log_writer;
    }

    public void log(String message, int level)
    {
        // A lower number is more severe. A user at level 3 logs levels 1 to 3 and drops 4. A user
        // at level 0 drops every message from 1 up.
        if (m_is_enabled && level <= m_level)
        {
            write(message);
        }
    }

    public void logException(Throwable exception, int level)
    {
        if (m_is_enabled && level <= m_level)
        {
            StringWriter trace = new StringWriter();
            exception.printStackTrace(new PrintWriter(trace));
            // Trimming drops the trailing line break of the trace, so the entry doesn't end in a
            // blank line.
            write(trace.toString().trim());
        }
    }

    public void logStackTrace(int level)
    {
        // The stack trace of a new Throwable starts here, so it shows the caller's path.
        logException(new Throwable(), level);
    }

    /**
     * Logs a failure at level 1: the message, then the stack trace of the error when there is
     * one.
     */
    public void fail(String message, Throwable exception)
    {
        log(message, 1);
        if (exception != null)
        {
            logException(exception, 1);
        }
    }

    private void write(String message)
    {
        if (m_log_writer != null)
        {
            m_log_writer.log(m_display_name, message);
        }
        else
        {
            // After setErrAndOut, System.out is itself a log file.
            System.out.println(message);
        }
    }

    public void setDisplayName(String displayName)
    {
        // A null display name is ignored and the previous one is kept.
        if (displayName != null)
        {
            m_display_name = displayName;
        }
    }

    public void setLevel(int level)
    {
        m_level = level;
    }

    public void setStatus(boolean enabled)
    {
        m_is_enabled = enabled;
    }

}
