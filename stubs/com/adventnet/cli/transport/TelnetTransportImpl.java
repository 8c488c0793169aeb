// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.TelnetClient;

/** A telnet connection through commons-net; it answers the login and password prompts. */
public class TelnetTransportImpl implements CLITransportProvider {

    private TelnetClient client;

    public void open(CLIProtocolOptions options) throws LoginException, ConnectException {
        client = new TelnetClient();
        client.setConnectTimeout(options.getLoginTimeout());
        try {
            client.connect(options.getRemoteHost(), options.getRemotePort());
        } catch (IOException e) {
            close();
            throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + e.getMessage());
        }
        if (options.getLoginName() == null || !(options instanceof TelnetProtocolOptionsImpl)) {
            return;
        }
        TelnetProtocolOptionsImpl t = (TelnetProtocolOptionsImpl) options;
        try {
            CLITransportProvider.readUntil(getInputStream(), new String[] {t.getLoginPrompt()}, options.getLoginTimeout(), false);
            CLITransportProvider.send(getOutputStream(), options.getLoginName() + getLineEnd());
            CLITransportProvider.readUntil(getInputStream(), new String[] {t.getPasswdPrompt()}, options.getLoginTimeout(), false);
            CLITransportProvider.send(getOutputStream(), (options.getPassword() == null ? "" : options.getPassword()) + getLineEnd());
        } catch (IOException e) {
            close();
            throw new LoginException("Login to " + options.getRemoteHost() + " failed: " + e.getMessage());
        }
    }

    public InputStream getInputStream() {
        return client.getInputStream();
    }

    public OutputStream getOutputStream() {
        return client.getOutputStream();
    }

    public String getLineEnd() {
        return "\r\n";
    }

    public void close() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException ignore) {
        }
    }
}
