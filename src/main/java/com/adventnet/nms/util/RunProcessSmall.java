package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Starts one process of conf/NmsProcessesBE.conf in its own thread: loads the PROCESS class,
 * records it in NmsUtil.runProcessModules and calls its callMain with the ARGS of the entry.
 */
public class RunProcessSmall extends Thread
{
    /** PROCESS class name to its ARGS, as read by BeginSmallProcess ("NULL " when none). */
    public static Hashtable commandList = new Hashtable();

    private String processName = null;

    public RunProcessSmall(String processName)
    {
        // The thread is named after the simple class name, so "a.b.Poller" gives "Poller".
        super(processName.substring(processName.lastIndexOf('.') + 1));
        this.processName = processName;
    }

    public void run()
    {
        RunProcessInterface process = null;
        try
        {
            // a process may keep its constructor private (MGActionNotifier): it is still the one to start
            java.lang.reflect.Constructor constructor = Class.forName(processName).getDeclaredConstructor();
            constructor.setAccessible(true);
            process = (RunProcessInterface) constructor.newInstance();
        }
        catch (Throwable e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem executing Process :") + processName, e);
            // A class that cannot be loaded or built is dropped from commandList and never reaches
            // runProcessModules.
            commandList.remove(processName);
            return;
        }
        // Recorded before callMain, so the process can still be shut down if callMain throws or
        // never returns.
        NmsUtil.runProcessModules.put(processName, process);
        try
        {
            process.callMain(getArgs(processName));
        }
        catch (Throwable e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem executing Process :") + processName, e);
        }
    }

    /**
     * The ARGS of the process split on white space. An entry without arguments holds "NULL",
     * which the process gets as its only argument.
     */
    static String[] getArgs(String processName)
    {
        String args = (String) commandList.get(processName);
        // A missing entry gives {"NULL"}. "a  b" gives {"a", "b"}, and an empty entry gives a
        // zero-length array.
        StringTokenizer st = new StringTokenizer(args == null ? "NULL" : args);
        String[] argv = new String[st.countTokens()];
        for (int i = 0; i < argv.length; i++)
        {
            argv[i] = st.nextToken();
        }
        return argv;
    }
}
