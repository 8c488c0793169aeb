// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

/** One trap or inform received, with the host it came from. */
public class TrapEvent extends java.util.EventObject {

    private final SnmpPDU pdu;

    public TrapEvent(Object source, SnmpPDU pdu) {
        super(source);
        this.pdu = pdu;
    }

    public SnmpPDU getTrapPDU() { return pdu; }
    public String getRemoteHost() { return pdu.getRemoteHost(); }
    public int getRemotePort() { return pdu.getProtocolOptions().getRemotePort(); }
    public String getCommunity() { return pdu.getCommunity(); }
    public SnmpOID getEnterprise() { return pdu.getEnterprise(); }
    public int getTrapType() { return pdu.getTrapType(); }
    public int getSpecificType() { return pdu.getSpecificType(); }
    public long getUpTime() { return pdu.getUpTime(); }
}
