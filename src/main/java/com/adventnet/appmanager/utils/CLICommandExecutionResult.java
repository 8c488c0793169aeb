package com.adventnet.appmanager.utils;

import java.util.List;

/**
 * The result of a command run over a CLI (Telnet/SSH) session: its output lines, exit code,
 * time taken (ms) and the error, if any.
 */
public class CLICommandExecutionResult {
    private final String command;
    /**
     * null until setOutputLines is called. The list is kept as given, not copied.
     */
    private List<String> outputLines;
    /**
     * -1 until setExitCode is called, so a command that never reported an exit code reads as -1.
     */
    private int exitCode = -1;
    private long executionTimeMs;
    private String errorMessage;

    public CLICommandExecutionResult(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getOutputLines() {
        return outputLines;
    }

    public void setOutputLines(List<String> outputLines) {
        this.outputLines = outputLines;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public long getExecutionTimeMs() {
        return executionTimeMs;
    }

    public void setExecutionTimeMs(long executionTimeMs) {
        this.executionTimeMs = executionTimeMs;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
