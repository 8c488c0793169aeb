// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.tools.craftinterface;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.adventnet.tl1.ConnectionListener;
import com.adventnet.tl1.TL1Client;
import com.adventnet.tl1.TL1Session;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1ParserException;

/**
 * The TL1 sessions of craft-interface clients. request() opens, uses and closes sessions, with
 * what comes in going to the TL1Client; syncSend() sends a command and waits for its response.
 */
public class SessionManager {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final Map<String, TL1Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Object[]> waiting = new ConcurrentHashMap<>();
    private TL1Client client;
    private ConnectionListener connectionListener;

    public void setTL1Client(TL1Client client) {
        this.client = client;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public CraftInterfaceRequest request(CraftInterfaceRequest request) throws TL1ParserException, IOException {
        String type = request.getRequestType();
        if ("API_OPEN".equals(type)) {
            String id = String.valueOf(IDS.incrementAndGet());
            sessions.put(id, new TL1Session(id, request.getHost(), request.getPort(), request.getTimeout(), relay(), connectionListener));
            request.setSessionId(id);
        } else if ("API_SEND".equals(type)) {
            TL1InputMessage sent = session(request).send(request.getTL1Message());
            request.setTL1Message(sent.toString());
        } else if ("API_CLOSE".equals(type)) {
            if (request.getSessionId() == null) {
                for (TL1Session s : sessions.values()) {
                    s.close();
                }
                sessions.clear();
            } else {
                TL1Session s = sessions.remove(request.getSessionId());
                if (s != null) {
                    s.close();
                }
            }
        } else {
            throw new IllegalArgumentException("Unknown craft interface request " + type);
        }
        return request;
    }

    /** Sends the command and waits (up to the request's timeout) for the response with its CTAG. */
    public CraftInterfaceResponse syncSend(CraftInterfaceRequest request) throws TL1ParserException, IOException {
        TL1Session s = session(request);
        TL1InputMessage msg = new com.adventnet.tl1.parser.TL1InputMessageParser().createTL1Message(request.getTL1Message());
        String key = s.getSessionId() + "/" + msg.getCTag();
        Object[] slot = new Object[1];
        waiting.put(key, slot);
        try {
            synchronized (slot) {
                s.send(request.getTL1Message());
                long deadline = System.currentTimeMillis() + request.getTimeout();
                while (slot[0] == null && System.currentTimeMillis() < deadline) {
                    slot.wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiting.remove(key);
        }
        CraftInterfaceResponse response;
        if (slot[0] == null) {
            response = new CraftInterfaceResponse("TIMEOUT");
            response.setReason("No response in " + request.getTimeout() + " ms");
        } else {
            response = new CraftInterfaceResponse("SEND_RESPONSE");
            response.setValue(slot[0].toString());
        }
        response.setInput(msg.toString());
        response.setSessionId(s.getSessionId());
        response.setMessageTag(msg.getCTag());
        return response;
    }

    private TL1Session session(CraftInterfaceRequest request) throws IOException {
        TL1Session s = request.getSessionId() == null ? null : sessions.get(request.getSessionId());
        if (s == null) {
            throw new IOException("No TL1 session " + request.getSessionId());
        }
        return s;
    }

    /** Hands responses to syncSend callers waiting for them, and everything to the client. */
    private TL1Client relay() {
        return new TL1Client() {
            public void callback(TL1Session session, String tag, TL1Message message) {
                Object[] slot = message instanceof TL1ResponseMessage ? waiting.get(session.getSessionId() + "/" + tag) : null;
                if (slot != null) {
                    synchronized (slot) {
                        slot[0] = message;
                        slot.notifyAll();
                    }
                    return;
                }
                if (client != null) {
                    client.callback(session, tag, message);
                }
            }

            public void error(TL1Session session, byte type, String tag, Object detail) {
                if (client != null) {
                    client.error(session, type, tag, detail);
                }
            }

            public void rawcallback(TL1Session session, String raw) {
            }
        };
    }
}
