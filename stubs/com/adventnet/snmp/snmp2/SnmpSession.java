// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.applet.Applet;
import java.io.IOException;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Sends PDUs to the agent named in each PDU's UDPProtocolOptions, synchronously (syncSend) or
 * with the response handed to the added SnmpClients (send). A PDU without its own version or
 * community takes the session's. The timeout is in milliseconds.
 */
public class SnmpSession {

    private final SnmpAPI api;
    private int version;
    private String community = "public";
    private int timeout = 5000;
    private int retries;
    private boolean open;
    private final Vector clients = new Vector();

    public SnmpSession(SnmpAPI api) {
        this.api = api;
    }

    public SnmpAPI getSnmpAPI() {
        return api;
    }

    public void open() throws SnmpException {
        try {
            SnmpAPI.getSnmp();
        } catch (IOException e) {
            throw new SnmpException("Cannot open SNMP session: " + e.getMessage());
        }
        open = true;
    }

    /** Sessions of an applet talk to the agents directly, as other sessions do. */
    public void open(Applet applet) throws SnmpException {
        open();
    }

    public void close() {
        // Only clears the flag in this stub. The shared SNMP4J instance keeps its socket, unlike
        // the library, where close releases the session's socket.
        open = false;
    }

    /** The relay server of an applet's session; it stands in for one that is not there. */
    public SASClient getSASClient() {
        return new SASClient();
    }

    public void setVersion(int version) { this.version = version; }
    public int getVersion() { return version; }
    public void setCommunity(String community) { this.community = community; }
    public String getCommunity() { return community; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getRetries() { return retries; }

    /** Responses are always handed on from SNMP4J's own thread. */
    public void setCallbackthread(boolean callbackthread) {
    }

    public void addSnmpClient(SnmpClient client) {
        clients.addElement(client);
    }

    public void removeSnmpClient(SnmpClient client) {
        clients.removeElement(client);
    }

    /** Sends the PDU and waits for the answer; null when none came in time (or for a trap). */
    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
        int version = pdu.rawVersion() < 0 ? this.version : pdu.rawVersion();
        Target<UdpAddress> target = target(pdu, version);
        try {
            ResponseEvent<UdpAddress> ev = snmpFor(pdu).send(pdu.toSnmp4j(), target);
            if (ev == null || ev.getResponse() == null) {
                if (ev != null && ev.getError() != null) {
                    throw new SnmpException(String.valueOf(ev.getError().getMessage()));
                }
                return null;
            }
            return response(ev.getResponse(), version, target.getAddress());
        } catch (IOException e) {
            throw new SnmpException("Cannot send to " + target.getAddress() + ": " + e.getMessage());
        }
    }

    /** Sends the PDU and returns its request id; the answer (or null on timeout) goes to the clients. */
    public int send(SnmpPDU pdu) throws SnmpException {
        if (pdu.getReqid() == 0) {
            pdu.setReqid(api.genReqID());
        }
        final int reqid = pdu.getReqid();
        final int version = pdu.rawVersion() < 0 ? this.version : pdu.rawVersion();
        final Target<UdpAddress> target = target(pdu, version);
        ResponseListener listener = new ResponseListener() {
            public <A extends org.snmp4j.smi.Address> void onResponse(ResponseEvent<A> ev) {
                try {
                    ((org.snmp4j.Session) ev.getSource()).cancel(ev.getRequest(), this);
                } catch (RuntimeException ignore) {
                }
                SnmpPDU res = ev.getResponse() == null ? null : response(ev.getResponse(), version, target.getAddress());
                for (Object c : clients.toArray()) {
                    SnmpClient client = (SnmpClient) c;
                    if (res == null || client.authenticate(res, res.getCommunity())) {
                        client.callback(SnmpSession.this, res, reqid);
                    }
                }
            }
        };
        try {
            snmpFor(pdu).send(pdu.toSnmp4j(), target, null, listener);
        } catch (IOException e) {
            throw new SnmpException("Cannot send to " + target.getAddress() + ": " + e.getMessage());
        }
        return reqid;
    }

    private static org.snmp4j.Snmp snmpFor(SnmpPDU pdu) throws IOException {
        boolean notification = pdu.getCommand() == (byte) PDU.TRAP || pdu.getCommand() == (byte) PDU.INFORM;
        return SnmpAPI.getSnmp(notification && pdu.rawVersion() == 3 ? pdu.getEngineID() : null);
    }

    private SnmpPDU response(PDU p, int version, UdpAddress from) {
        SnmpPDU res = SnmpPDU.fromSnmp4j(p, version, from.getInetAddress().getHostAddress(), from.getPort());
        // Every response gets the session's community, not the one the agent sent. In send(), that
        // is the community the clients' authenticate() sees.
        res.setCommunity(community);
        return res;
    }

    private Target<UdpAddress> target(SnmpPDU pdu, int version) throws SnmpException {
        UDPProtocolOptions opt = pdu.getProtocolOptions();
        if (opt == null || opt.getRemoteHost() == null) {
            throw new SnmpException("No remote host set for the PDU");
        }
        UdpAddress address;
        try {
            address = new UdpAddress(opt.getRemoteAddress(), opt.getRemotePort());
        } catch (IOException e) {
            throw new SnmpException("Unknown host " + opt.getRemoteHost());
        }
        Target<UdpAddress> target;
        if (version == 3) {
            UserTarget<UdpAddress> t = new UserTarget<>();
            t.setSecurityName(new OctetString(pdu.getUserName() == null ? new byte[0] : pdu.getUserName()));
            t.setSecurityLevel(pdu.getSecurityLevel());
            if (pdu.getEngineID() != null) {
                t.setAuthoritativeEngineID(pdu.getEngineID());
            }
            target = t;
        } else {
            String c = pdu.getCommunity() != null ? pdu.getCommunity() : community;
            target = new CommunityTarget<>(address, new OctetString(c == null ? "" : c));
        }
        target.setAddress(address);
        target.setVersion(version == 3 ? SnmpConstants.version3 : version == 1 ? SnmpConstants.version2c : SnmpConstants.version1);
        target.setTimeout(timeout);
        target.setRetries(retries);
        return target;
    }
}
