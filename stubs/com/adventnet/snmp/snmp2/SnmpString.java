// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.OctetString;

/** An SNMP OCTET STRING. */
public class SnmpString extends SnmpVar {

    public SnmpString(String value) {
        super(new OctetString(value.getBytes(StandardCharsets.UTF_8)));
    }

    public SnmpString(byte[] value) {
        super(new OctetString(value));
    }

    /** The text, or the hex octets when the value is not printable (a MAC address, say). */
    public String toString() {
        OctetString s = (OctetString) var;
        return s.isPrintable() ? new String(s.getValue(), StandardCharsets.UTF_8) : toByteString();
    }

    /** The octets in hex, colon separated, e.g. "00:1a:2b:3c:4d:5e". */
    public String toByteString() {
        return ((OctetString) var).toHexString(':');
    }

    public Object toValue() {
        return toString();
    }
}
