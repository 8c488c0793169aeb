package com.adventnet.nms.appln.pop3.discovery.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A minimal POP3 client: login connects to the server, reads its greeting and sends USER and PASS, then QUIT.
 */
public class pop3 {
    private final String host;
    private final int port;
    private final int timeout;

    /** @param timeout connect and read timeout in ms */
    public pop3(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public popStatus login(String userName, String password) {
        popStatus status = new popStatus();
        // The socket is closed when the block ends, also after an IOException.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            // The same timeout bounds each read, so a silent server ends in a
            // SocketTimeoutException, reported as not OK.
            socket.setSoTimeout(timeout);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // PASS is sent only after the greeting and USER were both answered with "+OK"; the
            // status holds the last reply read.
            if (read(in, status) && command(in, out, "USER " + userName, status)) {
                command(in, out, "PASS " + password, status);
            }
            // QUIT is sent even after a failed step; its reply is not read.
            out.print("QUIT\r\n");
            out.flush();
        } catch (IOException e) {
            status._OK = false;
            status._Response = "Unable to connect to " + host + ":" + port + " : " + e.getMessage();
        }
        return status;
    }

    private static boolean command(BufferedReader in, PrintWriter out, String cmd, popStatus status) throws IOException {
        out.print(cmd + "\r\n");
        out.flush();
        return read(in, status);
    }

    /**
     * A closed stream gives a null line, which is reported as not OK with its own message.
     */
    private static boolean read(BufferedReader in, popStatus status) throws IOException {
        String line = in.readLine();
        status._Response = line == null ? "Connection closed by server" : line;
        status._OK = line != null && line.startsWith("+OK");
        return status._OK;
    }
}
