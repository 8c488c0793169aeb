package com.adventnet.tools.launcher;

/**
 * Stops an application the launcher started, where destroying its process is not the way to end
 * it (an application may name its own in the launcher configuration).
 */
public interface ProcessTermination {

    /** @return whether the process has ended */
    boolean killProcess(Process process);
}
