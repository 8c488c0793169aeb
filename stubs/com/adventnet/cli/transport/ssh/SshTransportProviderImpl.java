// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/** An interactive shell over SSH through JSch, authenticated by password or private key. */
public class SshTransportProviderImpl implements CLITransportProvider {

    private Session session;
    private ChannelShell channel;
    private InputStream in;
    private OutputStream out;

    public void open(CLIProtocolOptions options) throws LoginException, ConnectException {
        SshProtocolOptionsImpl ssh = options instanceof SshProtocolOptionsImpl ? (SshProtocolOptionsImpl) options : new SshProtocolOptionsImpl();
        JSch jsch = new JSch();
        try {
            byte[] pass = ssh.getPassphrase() == null ? null : ssh.getPassphrase().getBytes(StandardCharsets.UTF_8);
            if (ssh.getPrivateKeyData() != null) {
                jsch.addIdentity("key", ssh.getPrivateKeyData(), null, pass);
            } else if (ssh.getPrivateKeyFile() != null) {
                jsch.addIdentity(ssh.getPrivateKeyFile().getPath(), pass);
            }
            session = jsch.getSession(options.getLoginName(), options.getRemoteHost(), options.getRemotePort());
        } catch (JSchException e) {
            throw new LoginException("Invalid SSH key or user: " + e.getMessage());
        }
        if (options.getPassword() != null) {
            session.setPassword(options.getPassword());
        }
        session.setConfig("StrictHostKeyChecking", "no");
        if ("true".equalsIgnoreCase(ssh.getIsKexPrioritizeEnabled()) && ssh.getPreferredSshKex() != null
                && !ssh.getPreferredSshKex().trim().isEmpty()) {
            session.setConfig("kex", ssh.getPreferredSshKex().trim() + "," + JSch.getConfig("kex"));
        }
        try {
            session.connect(options.getLoginTimeout());
        } catch (JSchException e) {
            close();
            String m = String.valueOf(e.getMessage());
            if (m.startsWith("Auth") || m.contains("USERAUTH")) {
                throw new LoginException("Login to " + options.getRemoteHost() + " failed: " + m);
            }
            throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + m);
        }
        try {
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPtyType("dumb");
            in = channel.getInputStream();
            out = channel.getOutputStream();
            channel.connect(options.getLoginTimeout());
            if (ssh.getLoginPrefix() != null) {
                CLITransportProvider.send(out, ssh.getLoginPrefix());
            }
        } catch (JSchException | IOException e) {
            close();
            throw new ConnectException("Cannot open a shell on " + options.getRemoteHost() + ": " + e.getMessage());
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public String getLineEnd() {
        return "\n";
    }

    public void close() {
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }
}
