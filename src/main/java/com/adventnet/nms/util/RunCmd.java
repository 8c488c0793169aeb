package com.adventnet.nms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs an operating-system command in its own thread and collects what it writes to its standard
 * output and error streams.
 */
public class RunCmd extends Thread
{
    private String command = null;
    private Process process = null;
    private boolean finished = false;
    private int exitValue = -1;

    /** What the command wrote to its standard output. */
    public StringBuffer stdout = new StringBuffer();

    /** What the command wrote to its standard error. */
    public StringBuffer stderr = new StringBuffer();

    public RunCmd(String command)
    {
        this.command = command;
    }

    public void run()
    {
        runCommand(command);
    }

    /**
     * Runs the command in the calling thread and waits for it to end.
     * @return true if the command started and ended with exit status 0
     */
    public boolean runCommand(String command)
    {
        try
        {
            // Shares the lock with stopCommand. A stop that comes before the process exists finds
            // null and does nothing.
            synchronized (this)
            {
                process = Runtime.getRuntime().exec(command);
            }
            // Closing the command's input makes a command that reads input see end of file instead
            // of waiting for it.
            process.getOutputStream().close();
            // Standard error is read in another thread while standard output is read here. A
            // command that fills one unread pipe would otherwise block.
            Thread errReader = readInThread(process.getErrorStream(), stderr);
            read(process.getInputStream(), stdout);
            // Joined before waitFor, so stderr is complete when the method returns.
            errReader.join();
            exitValue = process.waitFor();
        }
        catch (IOException e)
        {
            stderr.append(e.getMessage());
        }
        catch (InterruptedException e)
        {
            stderr.append(e.getMessage());
        }
        finally
        {
            finished = true;
        }
        // exitValue stays -1 when exec or the wait failed, so the result is false and the reason
        // is in stderr.
        return exitValue == 0;
    }

    /** Kills the command if it is still running. */
    public synchronized void stopCommand()
    {
        if (process != null)
        {
            process.destroy();
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    private static Thread readInThread(final InputStream in, final StringBuffer buf)
    {
        Thread t = new Thread("RunCmd-stderr")
        {
            public void run()
            {
                read(in, buf);
            }
        };
        t.start();
        return t;
    }

    private static void read(InputStream in, StringBuffer buf)
    {
        // Decodes the output with the platform's default charset.
        Reader reader = new InputStreamReader(in);
        char[] cbuf = new char[1024];
        int n;
        try
        {
            while ((n = reader.read(cbuf)) != -1)
            {
                buf.append(cbuf, 0, n);
            }
            reader.close();
        }
        catch (IOException e)
        {
            // stream closed by stopCommand
        }
    }
}
