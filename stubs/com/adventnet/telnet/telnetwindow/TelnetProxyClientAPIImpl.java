// Stand-in for the maker's telnet window library (com.adventnet.telnet.telnetwindow): relays the bytes of each session over a TCP socket.
package com.adventnet.telnet.telnetwindow;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Each connect opens a socket and returns its handle; reads return what has arrived (blocking until something has). */
public class TelnetProxyClientAPIImpl extends UnicastRemoteObject implements TelnetProxyClientAPI {

    private final Map<Integer, Socket> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public TelnetProxyClientAPIImpl() throws RemoteException {
        super();
    }

    public int connect(String host, int port) throws IOException {
        int id = nextId.getAndIncrement();
        sessions.put(id, new Socket(host, port));
        return id;
    }

    public int connect(String host, int port, String streamHandlerClassName) throws IOException {
        return connect(host, port);
    }

    public byte[] readAsByteArray(int handle) throws IOException {
        InputStream in = session(handle).getInputStream();
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        if (n < 0) {
            throw new IOException("Connection closed by the remote host");
        }
        return Arrays.copyOf(buf, n);
    }

    public void disconnect(int sessionID) throws IOException {
        Socket s = sessions.remove(sessionID);
        if (s != null) {
            s.close();
        }
    }

    public void write(int sessionID, byte c) throws IOException {
        write(sessionID, new byte[] {c});
    }

    public void write(int sessionID, byte[] cmnd) throws IOException {
        session(sessionID).getOutputStream().write(cmnd);
        session(sessionID).getOutputStream().flush();
    }

    /** Time in milliseconds a read of the session waits for data (0: no limit). */
    public void setSocketTimeout(int sessionID, int timeOut) throws IOException {
        session(sessionID).setSoTimeout(timeOut);
    }

    /** Reads what has arrived into the buffer; the count read, or -1 once the remote host closed. */
    public int read(int sessionID, byte[] readBuffer) throws IOException {
        return session(sessionID).getInputStream().read(readBuffer);
    }

    /**
     * Answers the host's login and password prompts and returns what the host sent after the
     * password (its banner and prompt, or its refusal).
     */
    public String login(int sessionID, String userName, String password) throws IOException {
        readUntil(sessionID, "login:", "username:");
        write(sessionID, (userName + "\r\n").getBytes());
        readUntil(sessionID, "password:");
        write(sessionID, (password + "\r\n").getBytes());
        String reply = "";
        while (reply.trim().isEmpty()) {
            reply += new String(readAsByteArray(sessionID));
        }
        return reply;
    }

    /** Reads until the text read so far ends (white space aside) with one of the prompts, in any case. */
    private void readUntil(int sessionID, String... prompts) throws IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            text.append(new String(readAsByteArray(sessionID)));
            String tail = text.toString().trim().toLowerCase();
            for (String prompt : prompts) {
                if (tail.endsWith(prompt)) {
                    return;
                }
            }
        }
    }

    private Socket session(int id) throws IOException {
        Socket s = sessions.get(id);
        if (s == null) {
            throw new IOException("No telnet session " + id);
        }
        return s;
    }
}
