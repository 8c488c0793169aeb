package com.adventnet.nms.util;

/**
 * A server process started by BeginSmallProcess from conf/NmsProcessesBE.conf. The process class
 * is loaded by name, so it needs a public no-argument constructor.
 */
public interface RunProcessInterface
{
    /** Starts the process with the ARGS of its NmsProcessesBE.conf entry. */
    public void callMain(String[] args);

    /** True once the process has finished starting. */
    public boolean isInitialized();

    /** Stops the process; called by ShutDownServer. */
    public void shutDown();
}
