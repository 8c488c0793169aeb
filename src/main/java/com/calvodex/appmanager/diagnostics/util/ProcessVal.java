/*
 * Pairs an executable path with one process's usage value so writeTopProcesses can group and sum
 * usage by path.
 */
package com.calvodex.appmanager.diagnostics.util;

class ProcessVal {
    String exePath;
    double usageValue;
    public ProcessVal(String executablePath, double processUsage) {
        exePath = executablePath;
        usageValue = processUsage;
    }
    public String getExePath() {
        return exePath;
    }
    public double getProcessUsage() {
        return usageValue;
    }
}
