package com.adventnet.management.log;

/**
 * Where log users write their messages; several users may share one writer.
 */
public abstract class LogBaseWriter
{
    /** Writes message of the log user shown as userName (null for none). */
    public abstract void log(String userName, String message);

    /**
     * Does nothing by default, for writers that hold nothing back.
     */
    public void flush()
    {
    }

    public void close()
    {
        flush();
    }
}
