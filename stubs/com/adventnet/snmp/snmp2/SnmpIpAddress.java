// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.IpAddress;

/** An SNMP IpAddress. */
public class SnmpIpAddress extends SnmpVar {

    public SnmpIpAddress(String address) {
        super(new IpAddress(address));
    }

    public SnmpIpAddress(byte[] address) {
        super(new IpAddress(address));
    }

    public Object toValue() {
        return toString();
    }

    /** Dotted form of an address given in network byte order, e.g. {10,0,0,1} gives "10.0.0.1". */
    public static String netbToString(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(address[i] & 0xff);
        }
        return sb.toString();
    }
}
