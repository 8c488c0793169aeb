// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli;

import java.io.IOException;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;

/**
 * A logged-in shell on a host: open() connects and logs in and keeps what the host showed up to
 * its first prompt (getInitialMessage); syncSend() runs one command and returns its output, read
 * up to the prompt.
 */
public class CLISession {

    private static boolean debug;

    private final CLIProtocolOptions options;
    private final boolean pooling;
    private String transportProviderClassName;
    private CLITransportProvider transport;
    private String initialMessage;
    private int debugLevel;
    private int keepAliveTimeout;
    private boolean ignoreSpecialCharacters;
    private boolean counted;

    public CLISession(CLIProtocolOptions options, boolean pooling) {
        this.options = options;
        this.pooling = pooling;
    }

    public static void setDebug(boolean flag) {
        debug = flag;
    }

    public void setDebugLevel(int level) { this.debugLevel = level; }
    public boolean isSetPooling() { return pooling; }
    /** Seconds a pooled session may stay idle. */
    public void setKeepAliveTimeout(int seconds) { this.keepAliveTimeout = seconds; }
    public int getKeepAliveTimeout() { return keepAliveTimeout; }
    /** Whether control characters and terminal escapes are dropped from the output. */
    public void setIgnoreSpecialCharacters(boolean flag) { this.ignoreSpecialCharacters = flag; }
    public void setTransportProviderClassName(String className) { this.transportProviderClassName = className; }
    public CLIResourceManager getResourceManager() { return CLIResourceManager.getInstance(); }
    public int getMaxConnections() { return CLIResourceManager.getInstance().getMaxConnections(); }
    public String getInitialMessage() { return initialMessage; }

    public synchronized void open() throws LoginException, ConnectException, MaxConnectionException {
        String className = transportProviderClassName != null ? transportProviderClassName : options.getTransportProviderClassName();
        try {
            transport = (CLITransportProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ConnectException("No CLI transport " + className);
        }
        CLIResourceManager.getInstance().acquire(options.getRemoteHost());
        counted = true;
        try {
            transport.open(options);
            String text = CLITransportProvider.readUntil(transport.getInputStream(),
                    new String[] {options.getPrompt(), options.getLoginPrompt()}, options.getLoginTimeout(), true);
            if (options.getLoginPrompt() != null && !CLITransportProvider.endsWith(text, new String[] {options.getPrompt()})
                    && CLITransportProvider.endsWith(text, new String[] {options.getLoginPrompt()})) {
                throw new LoginException("Login to " + options.getRemoteHost() + " failed: " + lastLine(text));
            }
            initialMessage = clean(text);
            log("opened " + options.getRemoteHost() + ":" + options.getRemotePort());
        } catch (IOException e) {
            close();
            throw new LoginException("No prompt from " + options.getRemoteHost() + ": " + e.getMessage());
        } catch (LoginException | ConnectException e) {
            close();
            throw e;
        }
    }

    /**
     * Sends the command and waits for the message's prompt, or for the session's own once the host is quiet (a shell
     * whose prompt changed, as bash's after a cd); a timeout throws.
     */
    public synchronized CLIMessage syncSend(CLIMessage message) throws IOException {
        if (transport == null) {
            throw new IOException("Session not open");
        }
        String prompt = message.getCLIPrompt() != null && !message.getCLIPrompt().trim().isEmpty()
                ? message.getCLIPrompt() : options.getPrompt();
        while (transport.getInputStream().available() > 0) {
            transport.getInputStream().skip(transport.getInputStream().available());
        }
        String command = message.getData() == null ? "" : message.getData();
        log("send " + command);
        CLITransportProvider.send(transport.getOutputStream(), command + transport.getLineEnd());
        String out = clean(CLITransportProvider.readUntil(transport.getInputStream(), new String[] {prompt},
                message.getRequestTimeout(), false, options.getPrompt()));
        if (!message.isCommandEcho()) {
            int at = out.indexOf(command);
            if (!command.isEmpty() && at >= 0 && out.substring(0, at).trim().isEmpty()) {
                out = out.substring(at + command.length());
            }
        }
        if (!message.isPromptEcho()) {
            int nl = out.lastIndexOf('\n');
            out = nl >= 0 ? out.substring(0, nl + 1) : "";
        }
        CLIMessage reply = new CLIMessage(out);
        reply.setCLIPrompt(prompt);
        return reply;
    }

    public synchronized void close() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
        if (counted) {
            CLIResourceManager.getInstance().release(options.getRemoteHost());
            counted = false;
        }
    }

    private String clean(String text) {
        if (!ignoreSpecialCharacters) {
            return text;
        }
        return text.replaceAll("\u001B\\[[0-9;?]*[A-Za-z]", "").replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]", "");
    }

    private static String lastLine(String text) {
        String t = text.trim();
        return t.substring(t.lastIndexOf('\n') + 1);
    }

    private void log(String text) {
        if (debug) {
            System.out.println("CLISession: " + text);
        }
    }
}
