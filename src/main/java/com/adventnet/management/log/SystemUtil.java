package com.adventnet.management.log;

import java.io.PrintStream;

/**
 * The console streams of the server. init() keeps System.out and System.err as they are before
 * they are sent to the log files, so that cout and cerr still print on the console.
 */
public class SystemUtil
{
    /**
     * These capture the streams at class load. init() must run before NmsPrintStream.setErrAndOut,
     * or they would point at the log files.
     */
    public static PrintStream cout = System.out;
    public static PrintStream cerr = System.err;

    public static void init()
    {
        cout = System.out;
        cerr = System.err;
    }
}
