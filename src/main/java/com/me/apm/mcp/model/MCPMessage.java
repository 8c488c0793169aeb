/*
 * Carries one chat exchange as a mutable bean: prompt and response text, success flag, feedback,
 * tool-call audits, copy flag and creation time. Every field is a reference type, so any field
 * left unset stays null and is left out when Jackson writes the object.
 */
package com.me.apm.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MCPMessage {

    private Long messageId;
    private String agentName;
    private String promptText;
    private String responseText;
    /**
     * Boxed, so false and unset are different: false is written to JSON, unset is not.
     */
    private Boolean success;
    private MCPFeedback feedback;
    private List<MCPAudit> toolCalls;
    private Boolean canCopy;
    /**
     * MCPCacheHandler uses this as a session's last-active time when it rebuilds history from the
     * database and compares it with epoch milliseconds, so it must be in that unit.
     */
    private Long createdTime;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public MCPFeedback getFeedback() {
        return feedback;
    }

    public void setFeedback(MCPFeedback feedback) {
        this.feedback = feedback;
    }

    public List<MCPAudit> getToolCalls() {
        return toolCalls;
    }

    public void setToolCalls(List<MCPAudit> toolCalls) {
        this.toolCalls = toolCalls;
    }

    public Boolean getCanCopy() {
        return canCopy;
    }

    public void setCanCopy(Boolean canCopy) {
        this.canCopy = canCopy;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }
}
