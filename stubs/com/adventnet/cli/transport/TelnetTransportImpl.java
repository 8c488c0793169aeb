// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * A telnet connection through commons-net; it answers the login and password prompts and reads the host's reply:
 * a new login prompt is the host's refusal.
 */
public class TelnetTransportImpl implements CLITransportProvider {

    private TelnetClient client;
    private InputStream in;

    public void open(CLIProtocolOptions options) throws LoginException, ConnectException {
        client = new TelnetClient();
        client.setConnectTimeout(options.getLoginTimeout());
        try {
            client.connect(options.getRemoteHost(), options.getRemotePort());
        } catch (IOException e) {
            close();
            throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + e.getMessage());
        }
        in = client.getInputStream();
        if (options.getLoginName() == null || !(options instanceof TelnetProtocolOptionsImpl)) {
            return;
        }
        TelnetProtocolOptionsImpl t = (TelnetProtocolOptionsImpl) options;
        try {
            CLITransportProvider.readUntil(getInputStream(), new String[] {t.getLoginPrompt()}, options.getLoginTimeout(), false);
            CLITransportProvider.send(getOutputStream(), options.getLoginName() + getLineEnd());
            CLITransportProvider.readUntil(getInputStream(), new String[] {t.getPasswdPrompt()}, options.getLoginTimeout(), false);
            CLITransportProvider.send(getOutputStream(), (options.getPassword() == null ? "" : options.getPassword()) + getLineEnd());
            String reply = CLITransportProvider.readUntil(in, new String[] {options.getPrompt(), t.getLoginPrompt()}, options.getLoginTimeout(), false);
            if (!CLITransportProvider.endsWith(reply, new String[] {options.getPrompt()})) {
                // the refusal is the line before the new login prompt ("Login incorrect", then "host login: ")
                String[] lines = reply.trim().split("\n");
                throw new IOException(lines[Math.max(0, lines.length - 2)].trim());
            }
            // the session reads the reply up to the prompt again
            byte[] read = reply.getBytes(StandardCharsets.UTF_8);
            PushbackInputStream back = new PushbackInputStream(in, Math.max(1, read.length));
            back.unread(read);
            in = back;
        } catch (IOException e) {
            close();
            throw new LoginException("Login to " + options.getRemoteHost() + " failed: " + e.getMessage());
        }
    }

    public InputStream getInputStream() {
        return in;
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
