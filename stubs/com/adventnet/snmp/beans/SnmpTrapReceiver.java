// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.util.Vector;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Listens for v1, v2c and v3 traps and informs on a UDP port (162 unless set) and hands each to
 * the TrapListeners; informs are answered. It listens from the first listener added, and moves
 * when the port is set. v3 messages are taken from the users known to this process.
 */
public class SnmpTrapReceiver extends SnmpServer {

    private final Vector listeners = new Vector();
    private int port = 162;
    private boolean trapAuthEnable = true;
    private Snmp snmp;

    public synchronized void setPort(int port) {
        this.port = port;
        if (snmp != null) {
            releaseResources();
            listen();
        }
    }

    public int getPort() {
        return port;
    }

    /** Whether v1/v2c traps must carry the receiver's community. */
    public void setTrapAuthEnable(boolean flag) {
        this.trapAuthEnable = flag;
    }

    public synchronized void addTrapListener(TrapListener listener) {
        listeners.addElement(listener);
        if (snmp == null) {
            listen();
        }
    }

    public void removeTrapListener(TrapListener listener) {
        listeners.removeElement(listener);
    }

    /** Stops listening. */
    public synchronized void releaseResources() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException ignore) {
            }
            snmp = null;
        }
    }

    private void listen() {
        try {
            Snmp s = SnmpAPI.newSnmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port)));
            s.addCommandResponder(new CommandResponder() {
                public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> e) {
                    received(e);
                }
            });
            s.listen();
            snmp = s;
            setError(NO_ERROR, "No Error");
        } catch (IOException e) {
            setError(SEND_FAILED, "Cannot listen for traps on port " + port + ": " + e.getMessage());
        }
    }

    private <A extends org.snmp4j.smi.Address> void received(CommandResponderEvent<A> e) {
        PDU p = e.getPDU();
        if (p == null || (p.getType() != PDU.TRAP && p.getType() != PDU.V1TRAP && p.getType() != PDU.INFORM)) {
            return;
        }
        int version = e.getMessageProcessingModel() == 3 ? 3 : e.getMessageProcessingModel();
        String security = new String(e.getSecurityName());
        if (version != 3 && trapAuthEnable && community != null && !community.equals(security)) {
            return;
        }
        UdpAddress from = (UdpAddress) e.getPeerAddress();
        SnmpPDU pdu = SnmpPDU.fromSnmp4j(p, version, from.getInetAddress().getHostAddress(), from.getPort());
        if (version == 3) {
            pdu.setUserName(e.getSecurityName());
        } else {
            pdu.setCommunity(security);
        }
        if (p.getType() == PDU.INFORM) {
            PDU resp = (PDU) p.clone();
            resp.setType(PDU.RESPONSE);
            resp.setErrorStatus(0);
            resp.setErrorIndex(0);
            try {
                e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                        e.getSecurityName(), e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(),
                        e.getStateReference(), new StatusInformation());
            } catch (org.snmp4j.MessageException ignore) {
            }
        }
        e.setProcessed(true);
        TrapEvent ev = new TrapEvent(this, pdu);
        for (Object l : listeners.toArray()) {
            ((TrapListener) l).receivedTrap(ev);
        }
    }
}
