// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

/** An SNMP Counter (65), Gauge (66) or TimeTicks (67) value. */
public class SnmpUnsignedInt extends SnmpVar {

    public SnmpUnsignedInt(long value, byte type) {
        super(unsigned(value, type));
    }

    public Object toValue() {
        return Long.valueOf(var.toLong());
    }

    public String toString() {
        return String.valueOf(var.toLong());
    }
}
