// Stand-in for the maker's CLI library (com.adventnet.cli.ssh.sshwindow): the SSH relay of the terminal window, a shell channel over JSch.
package com.adventnet.cli.ssh.sshwindow;

import com.adventnet.telnet.telnetwindow.TelnetProxyClientAPI;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The "SSH" relay the terminal window talks through, as the telnet relay does over its socket:
 * connect keeps the host and port, login opens the SSH session with the password and a shell
 * channel on it, and reads and writes go to the channel's streams.
 */
public class SshProxyClientAPIImpl extends UnicastRemoteObject implements TelnetProxyClientAPI {

    private final Map<Integer, Relay> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private static class Relay {
        String host;
        int port;
        int timeout;
        Session session;
        ChannelShell shell;
        InputStream in;
        OutputStream out;
    }

    public SshProxyClientAPIImpl() throws RemoteException {
    }

    public int connect(String host, int port) throws IOException {
        Relay relay = new Relay();
        relay.host = host;
        relay.port = port;
        int id = nextId.getAndIncrement();
        sessions.put(id, relay);
        return id;
    }

    public int connect(String host, int port, String streamHandlerClassName) throws IOException {
        return connect(host, port);
    }

    /** Logs in with the password and opens the shell; returns what the host sent first (its banner and prompt). */
    public String login(int sessionID, String userName, String password) throws IOException {
        Relay relay = relay(sessionID);
        try {
            relay.session = new JSch().getSession(userName, relay.host, relay.port);
            relay.session.setPassword(password);
            relay.session.setConfig("StrictHostKeyChecking", "no");
            relay.session.connect(relay.timeout > 0 ? relay.timeout : 30000);
            relay.shell = (ChannelShell) relay.session.openChannel("shell");
            relay.in = relay.shell.getInputStream();
            relay.out = relay.shell.getOutputStream();
            relay.shell.connect(relay.timeout > 0 ? relay.timeout : 30000);
        } catch (JSchException e) {
            disconnect(sessionID);
            throw new IOException(e.getMessage(), e);
        }
        return new String(readAsByteArray(sessionID));
    }

    public byte[] readAsByteArray(int handle) throws IOException {
        byte[] buf = new byte[4096];
        int n = read(handle, buf);
        if (n < 0) {
            throw new IOException("Connection closed by the remote host");
        }
        return Arrays.copyOf(buf, n);
    }

    /** Reads what has arrived into the buffer, waiting at most the session's timeout; -1 once the shell has ended. */
    public int read(int sessionID, byte[] readBuffer) throws IOException {
        Relay relay = relay(sessionID);
        if (relay.in == null) {
            throw new IOException("Not logged in to " + relay.host);
        }
        long end = System.currentTimeMillis() + relay.timeout;
        while (relay.timeout > 0 && relay.in.available() == 0 && !relay.shell.isClosed()) {
            if (System.currentTimeMillis() > end) {
                throw new SocketTimeoutException("Read timed out");
            }
            sleep();
        }
        return relay.in.read(readBuffer);
    }

    public void write(int sessionID, byte c) throws IOException {
        write(sessionID, new byte[] {c});
    }

    public void write(int sessionID, byte[] cmnd) throws IOException {
        Relay relay = relay(sessionID);
        if (relay.out == null) {
            throw new IOException("Not logged in to " + relay.host);
        }
        relay.out.write(cmnd);
        relay.out.flush();
    }

    /** Time in milliseconds a login or read of the session waits (0: no limit). */
    public void setSocketTimeout(int sessionID, int timeOut) throws IOException {
        relay(sessionID).timeout = timeOut;
    }

    public void disconnect(int sessionID) throws IOException {
        Relay relay = sessions.remove(sessionID);
        if (relay != null && relay.session != null) {
            if (relay.shell != null) {
                relay.shell.disconnect();
            }
            relay.session.disconnect();
        }
    }

    private Relay relay(int id) throws IOException {
        Relay relay = sessions.get(id);
        if (relay == null) {
            throw new IOException("No SSH session " + id);
        }
        return relay;
    }

    private static void sleep() throws IOException {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
