// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP engine that sessions share: one SNMP4J instance on a UDP port of its own, and one
 * user-based security model (the v3 users) for the whole process.
 */
public class SnmpAPI {

    private static final AtomicInteger REQ_ID = new AtomicInteger((int) (System.nanoTime() & 0xffff) + 1);
    private static USM usm;
    private static Snmp snmp;
    private static final java.util.Map<String, Snmp> engines = new java.util.HashMap<>();

    /** Kept for callers that ask for the v3 user store in a database; users are held in memory. */
    public boolean useDB;
    private boolean debug;
    private String jdbcUrl;

    /**
     * Does nothing in this stub. In the library SnmpAPI is a thread that start() runs; here the
     * shared SNMP4J instance is made on first use.
     */
    public void start() {
    }

    /**
     * Does nothing in this stub, unlike the library's close, which stops the API. The shared
     * instances made by getSnmp() keep listening until the process ends.
     */
    public void close() {
    }

    /** The database for the v3 user store; users are held in memory, so it is only noted. */
    public void initJdbcParams(String driver, String url, String user, String password) {
        this.jdbcUrl = url;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug() {
        return debug;
    }

    public int genReqID() {
        return REQ_ID.getAndIncrement() & 0x7fffffff;
    }

    /** The process-wide v3 user store. */
    public static synchronized USM getUSM() {
        if (usm == null) {
            SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
            protocols.addAuthenticationProtocol(new AuthMD5());
            protocols.addAuthenticationProtocol(new AuthSHA());
            protocols.addAuthenticationProtocol(new AuthHMAC192SHA256());
            protocols.addAuthenticationProtocol(new AuthHMAC384SHA512());
            protocols.addPrivacyProtocol(new PrivDES());
            protocols.addPrivacyProtocol(new PrivAES128());
            protocols.addPrivacyProtocol(new PrivAES192());
            protocols.addPrivacyProtocol(new PrivAES256());
            usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(usm);
        }
        return usm;
    }

    /** The instance that sends as the given local engine (a v3 notification's own engine ID). */
    public static synchronized Snmp getSnmp(byte[] engineID) throws IOException {
        if (engineID == null || engineID.length == 0) {
            return getSnmp();
        }
        String key = new OctetString(engineID).toHexString();
        Snmp s = engines.get(key);
        if (s == null) {
            getUSM();
            USM own = new USM(SecurityProtocols.getInstance(), new OctetString(engineID), 0);
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv3(own));
            s = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            s.listen();
            engines.put(key, s);
        }
        return s;
    }

    /** The v3 users of the given local engine; the process-wide store for none. */
    public static USM getUSM(byte[] engineID) throws IOException {
        return engineID == null || engineID.length == 0 ? getUSM() : getSnmp(engineID).getUSM();
    }

    /** An SNMP4J instance over the given transport, speaking v1, v2c and v3. */
    public static Snmp newSnmp(TransportMapping<?> transport) {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(getUSM()));
        return new Snmp(dispatcher, transport);
    }

    /** The instance that sends requests and notifications, listening on a free UDP port. */
    public static synchronized Snmp getSnmp() throws IOException {
        if (snmp == null) {
            Snmp s = newSnmp(new DefaultUdpTransportMapping());
            s.listen();
            snmp = s;
        }
        return snmp;
    }
}
