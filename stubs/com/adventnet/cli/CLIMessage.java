// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli;

/** A command to send, or the output that came back; the request timeout is in milliseconds. */
public class CLIMessage {

    private String data;
    private String cliPrompt;
    private boolean promptEcho = true;
    private boolean commandEcho = true;
    private int requestTimeout = 30000;

    public CLIMessage(String data) {
        this.data = data;
    }

    public void setData(String data) { this.data = data; }
    public String getData() { return data; }
    /** The prompt that ends the command's output; the session's prompt when not set. */
    public void setCLIPrompt(String prompt) { this.cliPrompt = prompt; }
    public String getCLIPrompt() { return cliPrompt; }
    /** Whether the output keeps the prompt that ends it. */
    public void setPromptEcho(boolean flag) { this.promptEcho = flag; }
    public boolean isPromptEcho() { return promptEcho; }
    /** Whether the output keeps the host's echo of the command. */
    public void setCommandEcho(boolean flag) { this.commandEcho = flag; }
    public boolean isCommandEcho() { return commandEcho; }
    public void setRequestTimeout(int timeout) { this.requestTimeout = timeout; }
    public int getRequestTimeout() { return requestTimeout; }
}
