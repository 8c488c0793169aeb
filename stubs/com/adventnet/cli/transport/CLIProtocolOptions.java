// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

/** Where and as whom a CLI session logs in; timeouts are in milliseconds. */
public abstract class CLIProtocolOptions {

    private String remoteHost;
    private int remotePort;
    private String loginName;
    private String password;
    private String prompt = "$";
    private int loginTimeout = 30000;

    protected CLIProtocolOptions(int defaultPort) {
        this.remotePort = defaultPort;
    }

    public void setRemoteHost(String remoteHost) { this.remoteHost = remoteHost; }
    public String getRemoteHost() { return remoteHost; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
    public int getRemotePort() { return remotePort; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getLoginName() { return loginName; }
    public void setPassword(String password) { this.password = password; }
    public String getPassword() { return password; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public String getPrompt() { return prompt; }
    public void setLoginTimeout(int loginTimeout) { this.loginTimeout = loginTimeout; }
    public int getLoginTimeout() { return loginTimeout; }

    /** The prompt that shows the host is asking for a login again (the login failed), or null. */
    public String getLoginPrompt() { return null; }

    /** The transport that these options go with by default. */
    public abstract String getTransportProviderClassName();
}
