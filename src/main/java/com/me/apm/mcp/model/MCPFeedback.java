package com.me.apm.mcp.model;

/**
 * A user's feedback on one answer: positive or not, the reason (MCPFeedbackReason code) and a comment.
 */
public class MCPFeedback {

    private Boolean isPositive;
    /**
     * reason is an Integer code and may be null when none was chosen.
     */
    private Integer reason;
    private String comment;

    public Boolean getIsPositive() { return isPositive; }
    public void setIsPositive(Boolean isPositive) { this.isPositive = isPositive; }
    public Integer getReason() { return reason; }
    public void setReason(Integer reason) { this.reason = reason; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
}
