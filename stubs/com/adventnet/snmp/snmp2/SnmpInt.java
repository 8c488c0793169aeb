// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;

/** An SNMP INTEGER. */
public class SnmpInt extends SnmpVar {

    public SnmpInt(int value) {
        super(new Integer32(value));
    }

    public Object toValue() {
        return Integer.valueOf(((Integer32) var).getValue());
    }
}
