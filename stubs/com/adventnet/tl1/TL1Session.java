// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1MessageParser;
import com.adventnet.tl1.parser.TL1ParserException;

/**
 * A TCP connection to a TL1 network element or gateway. Commands go out as text; what comes back
 * is cut into messages at their terminators (';', '>' or the '<' of an acknowledgment), parsed and
 * handed to the TL1Client with the tag it carries.
 */
public class TL1Session {

    private final String sessionId;
    private final Socket socket;
    private final OutputStream out;
    private final TL1Client client;
    private final ConnectionListener connectionListener;
    private final Map<String, TL1InputMessage> requests = new ConcurrentHashMap<>();

    public TL1Session(String sessionId, String host, int port, int timeout, TL1Client client,
            ConnectionListener connectionListener) throws IOException {
        this.sessionId = sessionId;
        this.client = client;
        this.connectionListener = connectionListener;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::read, "TL1Session " + sessionId);
        reader.setDaemon(true);
        reader.start();
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The command sent with the given CTAG, while its response is awaited. */
    public TL1InputMessage getRequest(String cTag) {
        return cTag == null ? null : requests.get(cTag);
    }

    /** Sends a command; the text must parse as a TL1 input message. */
    public TL1InputMessage send(String command) throws TL1ParserException, IOException {
        TL1InputMessage msg = new TL1InputMessageParser().createTL1Message(command);
        if (msg.getCTag() != null) {
            requests.put(msg.getCTag(), msg);
        }
        synchronized (out) {
            out.write(command.trim().getBytes(StandardCharsets.US_ASCII));
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        return msg;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    private void read() {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        try {
            InputStream in = socket.getInputStream();
            int c;
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
                if (c == '"') {
                    quoted = !quoted;
                }
                if (!quoted && (c == ';' || c == '>' || c == '<')) {
                    String text = sb.toString();
                    sb.setLength(0);
                    if (!text.trim().isEmpty()) {
                        dispatch(text);
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            close();
            if (connectionListener != null) {
                connectionListener.processConnectionDown(this);
            }
        }
    }

    private void dispatch(String text) {
        if (client == null) {
            return;
        }
        client.rawcallback(this, text);
        TL1Message msg;
        try {
            msg = new TL1MessageParser().createTL1Message(text);
        } catch (TL1ParserException e) {
            client.error(this, (byte) 2, null, text);
            return;
        }
        String tag = null;
        if (msg instanceof TL1ResponseMessage) {
            tag = ((TL1ResponseMessage) msg).getResponseId().getCTag();
        } else if (msg instanceof TL1AckMessage) {
            tag = ((TL1AckMessage) msg).getCTag();
        } else if (msg instanceof TL1AutonomousMessage) {
            tag = ((TL1AutonomousMessage) msg).getAutoId().getATag();
        }
        client.callback(this, tag, msg);
        if (msg instanceof TL1ResponseMessage && ((TL1ResponseMessage) msg).getTerminator() == ';') {
            requests.remove(tag);
        }
    }
}
