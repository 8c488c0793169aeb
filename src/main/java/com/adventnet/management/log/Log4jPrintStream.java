/*
 * A PrintStream that sends each print and println call to a log4j logger as one INFO event instead
 * of writing bytes, and init installs two of these as System.out and System.err. Each overridden
 * method turns its argument into a string and passes it to the private print, so a print without a
 * newline is never joined with later output. Methods not overridden here, such as write, still go
 * to the underlying byte buffer.
 */
package com.adventnet.management.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class Log4jPrintStream extends PrintStream
{
    private  Logger stdLogger = null;

    public Log4jPrintStream(OutputStream os,boolean flush,Logger logger)
    {
        super(os,flush);
        stdLogger = logger;
    }

    public static void init(Logger stdOut,Logger stdErr)
    {
        // Autoflush is off, and the byte buffers receive nothing through the overridden print
        // methods.
        System.setOut(new Log4jPrintStream(new ByteArrayOutputStream(),false,stdOut));
        System.setErr(new Log4jPrintStream(new ByteArrayOutputStream(),false,stdErr));
    }

    private void print(String message , boolean newLine)
    {
        // Locking on the stream makes concurrent callers log one at a time.
        synchronized(this)
        {
        	try
        	{
                stdLogger.log(Level.INFO , message);
        	}
        	catch(Exception ex)
        	{
        		System.err.println("Error in redirecting System.err and System.out streams to log4j");
        		ex.printStackTrace();
        	}
        }
    }

    @Override
    public void println(String message)
    {

        print(message , true);
    }

    @Override
    public void println (Object message)
    {
        // A null Object becomes the text "null".
        print(String.valueOf(message) , true);
    }

    @Override
    public void println(long message)
    {
        print(String.valueOf(message), true);
    }

    @Override
    public void println(int message)
    {
        print(String.valueOf(message) , true);
    }

    @Override
    public void println(float message)
    {
        print(String.valueOf(message) , true);
    }

    @Override
    public void println(double message)
    {
        print(String.valueOf(message) , true);
    }

    @Override
    public void println(char[] message)
    {
        // A null char array throws NullPointerException in String.valueOf.
        print(String.valueOf(message) , true);
    }

    @Override
    public void println(char message)
    {
        print(String.valueOf(message), true);
    }

    @Override
    public void println(boolean message)
    {
        print(message?"true":"false" , true);
    }

    @Override
    public void println()
    {
        // A bare println logs the platform line separator as its message.
        print(System.getProperty("line.separator"), true);
    }

    @Override
    public void print(String message)
    {
        print(message,false);
    }

    @Override
    public void print (Object message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(long message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(int message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(float message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(double message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(char[] message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(char message)
    {
        print(String.valueOf(message),false);
    }

    @Override
    public void print(boolean message)
    {
        print(message?"true":"false",false);
    }
}
