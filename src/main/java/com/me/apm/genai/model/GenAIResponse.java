package com.me.apm.genai.model;

/**
 * Result of one GenAI request: status, message, output, tokens and time taken.
 */
public class GenAIResponse {

    private String status;
    private String message;
    private String output;
    /**
     * Stays 0 when the response never sets it.
     */
    private int tokensUsed;
    /**
     * The unit is set by whoever fills the response; the class holds a plain int.
     */
    private int timeTaken;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getOutput() { return output; }
    public void setOutput(String output) { this.output = output; }
    public int getTokensUsed() { return tokensUsed; }
    public void setTokensUsed(int tokensUsed) { this.tokensUsed = tokensUsed; }
    public int getTimeTaken() { return timeTaken; }
    public void setTimeTaken(int timeTaken) { this.timeTaken = timeTaken; }
}
