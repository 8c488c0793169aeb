package com.me.apm.actions.api.v3.model;

/**
 * An executed program action: host, directory and command.
 */
public class AMExecprogActionDTO extends AMActionDTO {

    /**
     * Fields shared by all action types come from AMActionDTO; only the program action's own
     * fields are here.
     */
    private String actionName;
    /**
     * Directory and program are stored separately; nothing here joins them into one command line.
     */
    private String directory;
    private String program;
    private String hostName;
    private String message;

    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getDirectory() { return directory; }
    public void setDirectory(String directory) { this.directory = directory; }
    public String getProgram() { return program; }
    public void setProgram(String program) { this.program = program; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
