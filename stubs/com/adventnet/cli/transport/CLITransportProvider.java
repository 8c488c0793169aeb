// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A connection a CLI session talks through: opened and logged in, then text both ways. */
public interface CLITransportProvider {

    void open(CLIProtocolOptions options) throws LoginException, ConnectException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    /** What ends a line sent to the host. */
    String getLineEnd();

    void close();

    /**
     * Reads until the text (with trailing blanks dropped) ends with one of the endings, or until
     * the timeout; with quietStop, also once something came in and then nothing for a second; and once its last line
     * (no newline after it, as a prompt's) ends with one of the quiet endings and then nothing came for a second.
     */
    static String readUntil(InputStream in, String[] endings, int timeout, boolean quietStop, String... quietEndings) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        long deadline = System.currentTimeMillis() + timeout;
        long lastData = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            int n = in.available();
            if (n > 0) {
                int r = in.read(buf, 0, Math.min(n, buf.length));
                if (r < 0) {
                    break;
                }
                sb.append(new String(buf, 0, r, StandardCharsets.UTF_8));
                lastData = System.currentTimeMillis();
                if (endsWith(sb, endings)) {
                    return sb.toString();
                }
            } else {
                if (sb.length() > 0 && System.currentTimeMillis() - lastData > 1000 && (quietStop || sb.charAt(sb.length() - 1) != '\n' && endsWith(sb, quietEndings))) {
                    return sb.toString();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new java.io.InterruptedIOException("Interrupted");
                }
            }
        }
        throw new java.io.InterruptedIOException("Timed out after " + timeout + " ms; received: " + sb);
    }

    /**
     * Whether the text, without its terminal escapes or without the escapes and blanks that trail it, ends with an
     * ending; only printable characters count, as in a prompt that its caller took from the text it read with the rest
     * dropped (CLITelnetHandler.getExactPrompt keeps the escapes ahead of bash's prompt; in the C locale bash writes
     * ESC[K after it).
     */
    static boolean endsWith(CharSequence text, String[] endings) {
        for (String t : new String[] {text.toString().replaceAll("\\u001B\\[[0-9;?]*[A-Za-z]", ""),
                text.toString().replaceAll("(\\u001B\\[[0-9;?]*[A-Za-z]|\\s)+$", "")}) {
            t = printable(t).replaceAll("\\s+$", "");
            for (String e : endings) {
                if (e != null && !printable(e).trim().isEmpty() && t.endsWith(printable(e).trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String printable(String text) {
        return text.replaceAll("[^\\t\\n\\x0B\\x20-\\x7E]", "");
    }

    static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
