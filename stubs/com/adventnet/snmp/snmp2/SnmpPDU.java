// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.mp.SnmpConstants;

/**
 * An SNMP message: the command is the BER tag as a byte (-96 GET, -95 GET-NEXT, -94 RESPONSE,
 * -93 SET, -92 v1 TRAP, -91 GET-BULK, -90 INFORM, -89 v2 TRAP); the version is 0 for v1, 1 for
 * v2c and 3 for v3.
 */
public class SnmpPDU implements java.io.Serializable {

    private byte command = (byte) PDU.GET;
    private int version = -1;
    private String community;
    private int reqid;
    private int errstat;
    private int errindex;
    private int maxRepetitions = 50;
    private int nonRepeaters;
    private final Vector varbinds = new Vector();
    private UDPProtocolOptions protocolOptions;
    private SnmpOID enterprise;
    private String agentAddr;
    private int trapType;
    private int specificType;
    private long upTime;
    private byte[] userName;
    private byte[] contextName;
    private byte[] engineID;
    private int securityLevel = 1;

    public byte getCommand() { return command; }
    public void setCommand(byte command) { this.command = command; }
    public int getVersion() { return version < 0 ? 0 : version; }
    int rawVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getCommunity() { return community; }
    public void setCommunity(String community) { this.community = community; }
    public int getReqid() { return reqid; }
    public void setReqid(int reqid) { this.reqid = reqid; }
    public int getErrstat() { return errstat; }
    public void setErrstat(int errstat) { this.errstat = errstat; }
    public int getErrindex() { return errindex; }
    public void setMaxRepetitions(int maxRepetitions) { this.maxRepetitions = maxRepetitions; }
    public void setNonRepeaters(int nonRepeaters) { this.nonRepeaters = nonRepeaters; }
    public UDPProtocolOptions getProtocolOptions() { return protocolOptions; }
    public void setProtocolOptions(UDPProtocolOptions options) { this.protocolOptions = options; }
    public SnmpOID getEnterprise() { return enterprise; }
    public void setEnterprise(SnmpOID enterprise) { this.enterprise = enterprise; }
    public String getAgentAddr() { return agentAddr; }
    public void setAgentAddr(String agentAddr) { this.agentAddr = agentAddr; }
    public int getTrapType() { return trapType; }
    public void setTrapType(int trapType) { this.trapType = trapType; }
    public int getSpecificType() { return specificType; }
    public void setSpecificType(int specificType) { this.specificType = specificType; }
    public byte[] getUserName() { return userName; }
    public void setUserName(byte[] userName) { this.userName = userName; }
    public byte[] getContextName() { return contextName; }
    public void setContextName(byte[] contextName) { this.contextName = contextName; }
    public byte[] getEngineID() { return engineID; }
    public void setEngineID(byte[] engineID) { this.engineID = engineID; }
    /** v3 security level: 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv. */
    public void setSecurityLevel(int securityLevel) { this.securityLevel = securityLevel; }
    public int getSecurityLevel() { return securityLevel; }

    /** The v1 trap's uptime, or for a v2 notification the value of its sysUpTime.0 binding. */
    public long getUpTime() {
        if (command != (byte) PDU.V1TRAP) {
            SnmpVar v = valueOf(SnmpConstants.sysUpTime);
            if (v != null && v.toValue() instanceof Long) {
                return (Long) v.toValue();
            }
        }
        return upTime;
    }

    public void setUpTime(long upTime) { this.upTime = upTime; }

    /** The snmpTrapOID.0 value of a v2 notification, or null. */
    public SnmpOID getTrapOID() {
        SnmpVar v = valueOf(SnmpConstants.snmpTrapOID);
        return v instanceof SnmpOID ? (SnmpOID) v : null;
    }

    private SnmpVar valueOf(OID oid) {
        for (Object o : varbinds) {
            SnmpVarBind vb = (SnmpVarBind) o;
            if (vb.getObjectID().toSnmp4j().equals(oid)) {
                return vb.getVariable();
            }
        }
        return null;
    }

    /** The agent of a v1 trap, else the host the PDU came from. */
    public InetAddress getAgentAddress() throws UnknownHostException {
        return InetAddress.getByName(agentAddr != null ? agentAddr : getRemoteHost());
    }

    public String getRemoteHost() {
        return protocolOptions == null ? null : protocolOptions.getRemoteHost();
    }

    public void addNull(SnmpOID oid) {
        varbinds.addElement(new SnmpVarBind(oid, new SnmpNull()));
    }

    public void addVariableBinding(SnmpVarBind varbind) {
        varbinds.addElement(varbind);
    }

    public Vector getVariableBindings() {
        return varbinds;
    }

    public SnmpVarBind getVariableBinding(int index) {
        return index >= 0 && index < varbinds.size() ? (SnmpVarBind) varbinds.elementAt(index) : null;
    }

    public SnmpVar getVariable(int index) {
        SnmpVarBind vb = getVariableBinding(index);
        return vb == null ? null : vb.getVariable();
    }

    public SnmpOID getObjectID(int index) {
        SnmpVarBind vb = getVariableBinding(index);
        return vb == null ? null : vb.getObjectID();
    }

    /** The message as sent on the wire for v1 and v2c: community, PDU and all. */
    public byte[] getData() {
        try {
            PDU p = toSnmp4j();
            OctetString comm = new OctetString(community == null ? "" : community);
            Integer32 ver = new Integer32(getVersion());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BER.encodeHeader(out, BER.SEQUENCE, ver.getBERLength() + comm.getBERLength() + p.getBERLength());
            ver.encodeBER(out);
            comm.encodeBER(out);
            p.encodeBER(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getEncodedLength(SnmpSession session) {
        return getData().length;
    }

    /** The SNMP4J form of this PDU. */
    public PDU toSnmp4j() {
        PDU p;
        if (command == (byte) PDU.V1TRAP) {
            PDUv1 t = new PDUv1();
            if (enterprise != null) {
                t.setEnterprise((OID) enterprise.toSnmp4j());
            }
            if (agentAddr != null) {
                try {
                    t.setAgentAddress(new IpAddress(InetAddress.getByName(agentAddr)));
                } catch (UnknownHostException e) {
                    // an address that names no host (a URL monitor's URL) is left unset: 0.0.0.0
                }
            }
            t.setGenericTrap(trapType);
            t.setSpecificTrap(specificType);
            t.setTimestamp(upTime);
            p = t;
        } else if (version == 3) {
            ScopedPDU s = new ScopedPDU();
            if (contextName != null) {
                s.setContextName(new OctetString(contextName));
            }
            p = s;
        } else {
            p = new PDU();
        }
        p.setType(command);
        p.setRequestID(new Integer32(reqid));
        if (command == (byte) PDU.GETBULK) {
            p.setMaxRepetitions(maxRepetitions);
            p.setNonRepeaters(nonRepeaters);
        }
        for (Object o : varbinds) {
            p.add(((SnmpVarBind) o).toSnmp4j());
        }
        return p;
    }

    /** Wraps a PDU received through SNMP4J from the given host. */
    public static SnmpPDU fromSnmp4j(PDU p, int version, String remoteHost, int remotePort) {
        SnmpPDU r = new SnmpPDU();
        r.command = (byte) p.getType();
        r.version = version;
        r.reqid = p.getRequestID().getValue();
        r.errstat = p.getErrorStatus();
        r.errindex = p.getErrorIndex();
        // A received message's community is not kept here, because SNMP4J's PDU does not hold it.
        // In the library a received PDU carries the community it came with.
        r.protocolOptions = new UDPProtocolOptions(remoteHost, remotePort);
        for (VariableBinding vb : p.getVariableBindings()) {
            r.varbinds.addElement(SnmpVarBind.fromSnmp4j(vb));
        }
        if (p instanceof PDUv1 && p.getType() == PDU.V1TRAP) {
            PDUv1 t = (PDUv1) p;
            r.enterprise = new SnmpOID(t.getEnterprise().getValue());
            r.agentAddr = t.getAgentAddress().getInetAddress().getHostAddress();
            r.trapType = t.getGenericTrap();
            r.specificType = t.getSpecificTrap();
            r.upTime = t.getTimestamp();
        }
        if (p instanceof ScopedPDU) {
            r.contextName = ((ScopedPDU) p).getContextName().getValue();
            r.engineID = ((ScopedPDU) p).getContextEngineID().getValue();
        }
        return r;
    }

}
