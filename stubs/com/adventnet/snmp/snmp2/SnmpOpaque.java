// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.io.IOException;

import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Opaque;

/** An SNMP Opaque value: BER-encoded bytes of another value. */
public class SnmpOpaque extends SnmpVar {

    public SnmpOpaque(byte[] value) {
        super(new Opaque(value));
    }

    /** Decodes the wrapped value; a tag that SNMP does not define (an opaque float, say) throws. */
    public SnmpVar decodeVariable() throws SnmpException {
        try {
            return fromSnmp4j(AbstractVariable.createFromBER(
                    new BERInputStream(java.nio.ByteBuffer.wrap(((Opaque) var).getValue()))));
        } catch (IOException e) {
            throw new SnmpException("Cannot decode opaque value: " + e.getMessage());
        }
    }

    public Object toValue() {
        return ((Opaque) var).getValue();
    }
}
