// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import org.snmp4j.PDU;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;

/**
 * What the SNMP beans share: the agent (host, port), the version (0 v1, 1 v2c, 3 v3), the
 * community or v3 user, the timeout in seconds, the retries, the OIDs to ask for, the MIBs and
 * the last error.
 */
public class SnmpServer {

    /** Error codes: no error, no answer in time, request not sent. SNMP error-status codes (1-18) are kept as given. */
    public static final int NO_ERROR = -1;
    public static final int TIMED_OUT = 22;
    public static final int SEND_FAILED = 35;

    protected String targetHost = "localhost";
    protected int targetPort = 161;
    protected String community = "public";
    protected String writeCommunity;
    protected int snmpVersion;
    protected int timeout = 5;
    protected int retries;
    protected String principal = "";
    protected String contextName = "";
    protected String contextID = "";
    protected int authProtocol = 20;
    protected String authPassword;
    protected int privProtocol;
    protected String privPassword;
    protected int securityModel = 3;
    protected byte[] engineID;
    protected boolean v3DatabaseFlag;
    protected String characterEncoding = "UTF-8";
    protected boolean debug;
    protected SnmpOID[] oids = new SnmpOID[0];
    protected int errorCode = NO_ERROR;
    protected String errorString = "No Error";
    private MibOperations mibOps;
    private final SnmpSession session = new SnmpSession(new SnmpAPI());

    public void setTargetHost(String host) { this.targetHost = host; }
    public String getTargetHost() { return targetHost; }
    public void setTargetPort(int port) { this.targetPort = port; }
    public int getTargetPort() { return targetPort; }
    public void setCommunity(String community) { this.community = community; }
    public String getCommunity() { return community; }
    public void setWriteCommunity(String writeCommunity) { this.writeCommunity = writeCommunity; }
    public String getWriteCommunity() { return writeCommunity; }
    public void setSnmpVersion(int version) { this.snmpVersion = version; }
    public int getSnmpVersion() { return snmpVersion; }
    /** In seconds. */
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getRetries() { return retries; }
    public void setPrincipal(String principal) { this.principal = principal; }
    public String getPrincipal() { return principal; }
    public void setContextName(String contextName) { this.contextName = contextName; }
    public String getContextName() { return contextName; }
    public void setContextID(String contextID) { this.contextID = contextID; }
    public String getContextID() { return contextID; }
    /** 20 none, 21 MD5, 22 SHA, 23 SHA-256, 24 SHA-512. */
    public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
    public int getAuthProtocol() { return authProtocol; }
    public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
    public String getAuthPassword() { return authPassword; }
    /** 50 DES, 49 AES-128, 48 AES-192, 47 AES-256. */
    public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
    public int getPrivProtocol() { return privProtocol; }
    public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
    public String getPrivPassword() { return privPassword; }
    public void setSecurityModel(int securityModel) { this.securityModel = securityModel; }
    public int getSecurityModel() { return securityModel; }
    /** The local engine that v3 notifications are sent as. */
    public void setEngineID(byte[] engineID) { this.engineID = engineID; }
    public void setSnmpEngineID(byte[] engineID) { this.engineID = engineID; }
    /** The v3 users are held in memory whatever the flag says. */
    public void setV3DatabaseFlag(boolean flag) { this.v3DatabaseFlag = flag; }
    public void setCharacterEncoding(String encoding) { this.characterEncoding = encoding; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public void setLoadFromCompiledMibs(boolean flag) { getMibOperations().setLoadFromCompiledMibs(flag); }

    public int getErrorCode() { return errorCode; }
    public String getErrorString() { return errorString; }

    public SnmpSession getSnmpSession() { return session; }

    public synchronized MibOperations getMibOperations() {
        if (mibOps == null) {
            mibOps = new MibOperations();
        }
        return mibOps;
    }

    /** Loads the space separated MIB files; a file that fails is noted in the error string. */
    public void loadMibs(String mibs) {
        try {
            getMibOperations().loadMibModules(mibs);
        } catch (MibException | java.io.IOException e) {
            errorString = e.getMessage();
        }
    }

    public void setObjectID(String oid) { this.oids = new SnmpOID[] {new SnmpOID(oid)}; }
    public String getObjectID() { return oids.length == 0 ? null : oids[0].toString(); }

    public void setObjectIDList(String[] list) {
        SnmpOID[] o = new SnmpOID[list == null ? 0 : list.length];
        for (int i = 0; i < o.length; i++) {
            o[i] = new SnmpOID(list[i]);
        }
        this.oids = o;
    }

    public String[] getObjectIDList() {
        String[] s = new String[oids.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = oids[i].toString();
        }
        return s;
    }

    public void setSnmpOID(SnmpOID oid) { this.oids = new SnmpOID[] {oid}; }
    public SnmpOID getSnmpOID() { return oids.length == 0 ? null : oids[0]; }
    public void setSnmpOIDList(SnmpOID[] list) { this.oids = list == null ? new SnmpOID[0] : list.clone(); }
    public SnmpOID[] getSnmpOIDList() { return oids.clone(); }

    /** Nothing is held per bean: the SNMP engine is shared. */
    public void releaseResources() {
    }

    /** Registers the v3 user with its passwords, to be localised to each engine it talks to; 0 on success, -1 on error. */
    public int create_v3_tables() {
        try {
            registerUser();
            return 0;
        } catch (RuntimeException e) {
            setError(SEND_FAILED, e.getMessage());
            return -1;
        }
    }

    public int manage_v3_tables() {
        return create_v3_tables();
    }

    protected boolean isAuth() {
        return authProtocol != 20 && authPassword != null && !authPassword.isEmpty();
    }

    protected boolean isPriv() {
        return isAuth() && privPassword != null && !privPassword.isEmpty() && privProtocol != 0;
    }

    protected void registerUser() {
        OctetString name = new OctetString(principal == null ? "" : principal);
        UsmUser user = new UsmUser(name,
                isAuth() ? USMUtils.authProtocol(authProtocol) : null, isAuth() ? new OctetString(authPassword) : null,
                isPriv() ? USMUtils.privProtocol(privProtocol) : null, isPriv() ? new OctetString(privPassword) : null);
        SnmpAPI.getUSM().addUser(name, user);
        SnmpAPI.getUSM().addUser(name, SnmpAPI.getUSM().getLocalEngineID(), user);
    }

    protected void setError(int code, String text) {
        this.errorCode = code;
        this.errorString = text;
    }

    /** A request PDU to this bean's agent; SET requests use the write community when one is set. */
    protected SnmpPDU newPDU(byte command) {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand(command);
        pdu.setVersion(snmpVersion);
        pdu.setProtocolOptions(new UDPProtocolOptions(targetHost, targetPort));
        pdu.setCommunity(command == (byte) PDU.SET && writeCommunity != null ? writeCommunity : community);
        if (snmpVersion == 3) {
            registerUser();
            pdu.setUserName((principal == null ? "" : principal).getBytes());
            pdu.setContextName((contextName == null ? "" : contextName).getBytes());
            pdu.setSecurityLevel(isPriv() ? 3 : isAuth() ? 2 : 1);
        }
        return pdu;
    }

    protected SnmpPDU newPDU(byte command, SnmpOID[] list) {
        SnmpPDU pdu = newPDU(command);
        for (SnmpOID oid : list) {
            pdu.addNull(oid);
        }
        return pdu;
    }

    /** Sends the PDU and waits; the answer, or null with the error noted. */
    protected SnmpPDU send(SnmpPDU pdu) {
        session.setTimeout(timeout * 1000);
        session.setRetries(retries);
        try {
            SnmpPDU res = session.syncSend(pdu);
            if (res == null) {
                setError(TIMED_OUT, "Request Timed Out to " + targetHost);
                return null;
            }
            if (res.getErrstat() != 0) {
                setError(res.getErrstat(), ErrorMessages.getErrorString(res.getErrstat()));
                return res;
            }
            setError(NO_ERROR, "No Error");
            return res;
        } catch (SnmpException e) {
            setError(SEND_FAILED, e.getMessage());
            return null;
        }
    }

    /** Sends a notification, which gets no answer. */
    protected void sendNotification(SnmpPDU pdu) throws DataException {
        try {
            session.syncSend(pdu);
            setError(NO_ERROR, "No Error");
        } catch (SnmpException | RuntimeException e) {
            setError(SEND_FAILED, e.getMessage());
            throw new DataException(e.getMessage());
        }
    }

    protected static SnmpVarBind[] bindings(SnmpPDU pdu) {
        SnmpVarBind[] vb = new SnmpVarBind[pdu.getVariableBindings().size()];
        pdu.getVariableBindings().copyInto(vb);
        return vb;
    }

    protected static boolean isException(SnmpVar v) {
        return v == null || v.toSnmp4j().getSyntax() >= 128;
    }
}
