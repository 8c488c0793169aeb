// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Variable;

/** An SNMP NULL, also standing for the v2 exceptions noSuchObject, noSuchInstance and endOfMibView. */
public class SnmpNull extends SnmpVar {

    public SnmpNull() {
        super(nullVar());
    }

    SnmpNull(Variable v) {
        super(v);
    }

    public Object toValue() {
        return null;
    }

    public String toString() {
        return "NULL";
    }
}
