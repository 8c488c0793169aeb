// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

import org.snmp4j.smi.Counter64;

/** An SNMP Counter64. */
public class SnmpCounter64 extends SnmpVar {

    public SnmpCounter64(BigInteger value) {
        super(new Counter64(value.longValue()));
    }

    public BigInteger toBigInteger() {
        return new BigInteger(Long.toUnsignedString(((Counter64) var).getValue()));
    }

    public Object toValue() {
        return toBigInteger();
    }

    public String toString() {
        return toBigInteger().toString();
    }
}
