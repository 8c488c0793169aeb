// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

/** Telnet login settings: the login and password prompts the host shows (port 23 unless set). */
public class TelnetProtocolOptionsImpl extends CLIProtocolOptions {

    private String loginPrompt = "login:";
    private String passwdPrompt = "Password:";

    public TelnetProtocolOptionsImpl() {
        super(23);
    }

    public void setLoginPrompt(String loginPrompt) { this.loginPrompt = loginPrompt; }
    public String getLoginPrompt() { return loginPrompt; }
    public void setPasswdPrompt(String passwdPrompt) { this.passwdPrompt = passwdPrompt; }
    public String getPasswdPrompt() { return passwdPrompt; }

    public String getTransportProviderClassName() {
        return TelnetTransportImpl.class.getName();
    }
}
