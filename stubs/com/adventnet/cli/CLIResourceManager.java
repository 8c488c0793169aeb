// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli;

import java.util.HashMap;
import java.util.Map;

/** Counts the open CLI sessions, per host and in all; a limit of 0 means none. */
public class CLIResourceManager {

    private static final CLIResourceManager INSTANCE = new CLIResourceManager();

    private int systemWideMaxConnections;
    private int maxConnections;
    private int open;
    private final Map<String, Integer> perHost = new HashMap<>();

    public static CLIResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSystemWideMaxConnections(int max) { this.systemWideMaxConnections = max; }
    public synchronized int getSystemWideMaxConnections() { return systemWideMaxConnections; }
    /** The limit of sessions to one host. */
    public synchronized void setMaxConnections(int max) { this.maxConnections = max; }
    public synchronized int getMaxConnections() { return maxConnections; }

    synchronized void acquire(String host) throws MaxConnectionException {
        int n = perHost.getOrDefault(host, 0);
        if (systemWideMaxConnections > 0 && open >= systemWideMaxConnections) {
            throw new MaxConnectionException("System wide limit of " + systemWideMaxConnections + " CLI sessions reached");
        }
        if (maxConnections > 0 && n >= maxConnections) {
            throw new MaxConnectionException("Limit of " + maxConnections + " CLI sessions to " + host + " reached");
        }
        perHost.put(host, n + 1);
        open++;
    }

    synchronized void release(String host) {
        int n = perHost.getOrDefault(host, 0);
        if (n <= 1) {
            perHost.remove(host);
        } else {
            perHost.put(host, n - 1);
        }
        if (open > 0) {
            open--;
        }
    }
}
