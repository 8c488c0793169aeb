package com.me.apm.mcp.model;

/**
 * An MCP agent: id, name, the GenAI integration and model it uses, its system prompt and whether
 * it is enabled and may use write tools.
 */
public class MCPAgent {

    private Long agentId;
    private String agentName;
    /**
     * integrationId and modelName are null when unassigned. clearModelAssignments clears both
     * columns together.
     */
    private Long integrationId;
    /**
     * listAgents does not fill vendorKey, so it stays null on agents read there.
     */
    private String vendorKey;
    private String modelName;
    private String systemPrompt;
    /**
     * Boolean wrappers, so null means not set, distinct from false. Unboxing a null into boolean
     * throws NullPointerException.
     */
    private Boolean enabled;
    private Boolean allowWriteTools;

    public Long getAgentId() { return agentId; }
    public void setAgentId(Long agentId) { this.agentId = agentId; }
    public String getAgentName() { return agentName; }
    public void setAgentName(String agentName) { this.agentName = agentName; }
    public Long getIntegrationId() { return integrationId; }
    public void setIntegrationId(Long integrationId) { this.integrationId = integrationId; }
    public String getVendorKey() { return vendorKey; }
    public void setVendorKey(String vendorKey) { this.vendorKey = vendorKey; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getSystemPrompt() { return systemPrompt; }
    public void setSystemPrompt(String systemPrompt) { this.systemPrompt = systemPrompt; }
    public Boolean getEnabled() { return enabled; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
    public Boolean getAllowWriteTools() { return allowWriteTools; }
    public void setAllowWriteTools(Boolean allowWriteTools) { this.allowWriteTools = allowWriteTools; }
}
