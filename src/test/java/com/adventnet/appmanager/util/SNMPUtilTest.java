package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.beans.SnmpTarget;

/** SNMPUtil reading an agent that the test runs on loopback with SNMP4J (community "public"). */
class SNMPUtilTest
{
    /**
     * TreeMap orders keys by OID, so higherKey gives the next OID, as GETNEXT needs.
     */
    private final TreeMap<OID, Variable> mib = new TreeMap<>();
    private Snmp agent;
    private int port;

    @BeforeEach
    void startAgent() throws Exception
    {
        mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("lab-host-7"));
        // This OID has no ".0" instance, to exercise the fallback to the OID as given.
        mib.put(new OID("1.3.6.1.4.1.9999.7"), new OctetString("no-instance-suffix"));
        mib.put(new OID("1.3.6.1.2.1.2.2.1.1.1"), new Integer32(1));
        mib.put(new OID("1.3.6.1.2.1.2.2.1.1.2"), new Integer32(2));
        mib.put(new OID("1.3.6.1.2.1.2.2.1.2.1"), new OctetString("eth0"));
        mib.put(new OID("1.3.6.1.2.1.2.2.1.2.2"), new OctetString("eth1"));
        // Port 0 takes an ephemeral port. It is read only after listen.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        agent = new Snmp(transport);
        agent.addCommandResponder(new CommandResponder()
        {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e)
            {
                // Any other community gets no reply at all, so the manager times out. That is why
                // "private" yields null.
                if (!"public".equals(new String(e.getSecurityName())))
                {
                    return;
                }
                // The clone keeps the request ID and bindings. Only the type and values change.
                PDU response = (PDU) e.getPDU().clone();
                response.setType(PDU.RESPONSE);
                for (VariableBinding vb : response.getVariableBindings())
                {
                    if (e.getPDU().getType() == PDU.GETNEXT)
                    {
                        OID next = mib.higherKey(vb.getOid());
                        // Past the last key the OID is kept and endOfMibView returned, which ends
                        // a walk.
                        vb.setOid(next == null ? vb.getOid() : next);
                        vb.setVariable(next == null ? Null.endOfMibView : mib.get(next));
                    }
                    else
                    {
                        Variable v = mib.get(vb.getOid());
                        // A GET of an absent OID answers noSuchObject, not an error status.
                        vb.setVariable(v == null ? Null.noSuchObject : v);
                    }
                }
                try
                {
                    e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                            e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
                            e.getStateReference(), new StatusInformation());
                }
                catch (Exception ex)
                {
                    // processPdu cannot throw checked exceptions, so a failed reply is rethrown
                    // unchecked.
                    throw new IllegalStateException(ex);
                }
            }
        });
        agent.listen();
        port = transport.getListenAddress().getPort();
    }

    @AfterEach
    void stopAgent() throws Exception
    {
        // Closing frees the UDP port between tests.
        agent.close();
    }

    private SnmpTarget target(String community)
    {
        Properties host = new Properties();
        host.setProperty("HOST", "127.0.0.1");
        host.setProperty("SNMPPORT", String.valueOf(port));
        host.setProperty("SNMPCOMMUNITY", community);
        host.put("TIMEOUT", Integer.valueOf(1));
        return SNMPUtil.initializeSnmpTargetAsPerSNMPVersion(host);
    }

    @Test
    void getScalarValReadsTheInstanceAndFallsBackToTheOidAsGiven()
    {
        SnmpTarget target = target("public");
        assertEquals("lab-host-7", SNMPUtil.getScalarVal(target, "1.3.6.1.2.1.1.5"));
        assertEquals("no-instance-suffix", SNMPUtil.getScalarVal(target, ".1.3.6.1.4.1.9999.7"));
        assertNull(SNMPUtil.getScalarVal(target("private"), "1.3.6.1.2.1.1.5"));
    }

    @Test
    void getTableValuesWalksTheColumnsRowByRow()
    {
        String[][] rows = SNMPUtil.getTableValues(target("public"), ".1.3.6.1.2.1.2.2",
                new String[] {".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2"}, "-");
        // The ifTable fixture has indexes 1 and 2, so there are two rows, each with columns in the
        // order requested.
        assertEquals(2, rows.length);
        assertEquals("1", rows[0][0]);
        assertEquals("eth1", rows[1][1]);
    }
}
