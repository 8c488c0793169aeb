package com.me.apm.mcp.model;

/**
 * One tool step of an MCP agent run as audited.
 */
public class MCPAudit {

    private String toolName;
    private String toolParam;
    /**
     * status is free text. durationMs is boxed, so a step without a measured time can be null
     * rather than 0.
     */
    private String status;
    private Long durationMs;

    public String getToolName() { return toolName; }
    public void setToolName(String toolName) { this.toolName = toolName; }
    public String getToolParam() { return toolParam; }
    public void setToolParam(String toolParam) { this.toolParam = toolParam; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Long getDurationMs() { return durationMs; }
    public void setDurationMs(Long durationMs) { this.durationMs = durationMs; }
}
