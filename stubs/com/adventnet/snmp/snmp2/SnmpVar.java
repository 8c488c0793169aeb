// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/** A value of an SNMP variable binding; its type is the ASN.1 tag (2 INTEGER, 4 STRING, 6 OID, 65 Counter, ...). */
public abstract class SnmpVar implements java.io.Serializable {

    protected final Variable var;

    protected SnmpVar(Variable var) {
        this.var = var;
    }

    /** The SNMP4J form of this value. */
    public Variable toSnmp4j() {
        return var;
    }

    public byte getType() {
        return (byte) var.getSyntax();
    }

    public String getTypeString() {
        switch (var.getSyntax()) {
            case SMIConstants.SYNTAX_INTEGER: return "INTEGER";
            case SMIConstants.SYNTAX_OCTET_STRING: return "STRING";
            case SMIConstants.SYNTAX_NULL: return "NULL";
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return "OBJID";
            case SMIConstants.SYNTAX_IPADDRESS: return "IpAddress";
            case SMIConstants.SYNTAX_COUNTER32: return "COUNTER";
            case SMIConstants.SYNTAX_GAUGE32: return "GAUGE";
            case SMIConstants.SYNTAX_TIMETICKS: return "TIMETICKS";
            case SMIConstants.SYNTAX_OPAQUE: return "OPAQUE";
            case SMIConstants.SYNTAX_COUNTER64: return "COUNTER64";
            default: return var.getSyntaxString();
        }
    }

    public abstract Object toValue();

    public byte[] toBytes() {
        if (var instanceof OctetString) {
            return ((OctetString) var).getValue();
        }
        return var.toString().getBytes();
    }

    public String toString() {
        return var.toString();
    }

    /** Builds a variable of the given ASN.1 type from its text form. */
    public static SnmpVar createVariable(String value, byte type) throws SnmpException {
        try {
            switch (type) {
                case SMIConstants.SYNTAX_INTEGER: return new SnmpInt(Integer.parseInt(value.trim()));
                case SMIConstants.SYNTAX_OCTET_STRING: return new SnmpString(value);
                case SMIConstants.SYNTAX_NULL: return new SnmpNull();
                case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                    SnmpOID oid = new SnmpOID(value);
                    if (oid.toValue() == null) {
                        throw new SnmpException("Invalid OID: " + value);
                    }
                    return oid;
                case SMIConstants.SYNTAX_IPADDRESS: return new SnmpIpAddress(value.trim());
                case SMIConstants.SYNTAX_COUNTER32:
                case SMIConstants.SYNTAX_GAUGE32:
                case SMIConstants.SYNTAX_TIMETICKS:
                    return new SnmpUnsignedInt(Long.parseLong(value.trim()), type);
                case SMIConstants.SYNTAX_OPAQUE: return new SnmpOpaque(value.getBytes());
                case SMIConstants.SYNTAX_COUNTER64: return new SnmpCounter64(new BigInteger(value.trim()));
                default: throw new SnmpException("Unknown SNMP type: " + type);
            }
        } catch (NumberFormatException e) {
            throw new SnmpException("Invalid value for type " + type + ": " + value);
        } catch (IllegalArgumentException e) {
            throw new SnmpException(e.getMessage());
        }
    }

    /** Wraps a value received through SNMP4J. */
    public static SnmpVar fromSnmp4j(Variable v) {
        if (v == null) {
            return null;
        }
        switch (v.getSyntax()) {
            case SMIConstants.SYNTAX_INTEGER: return new SnmpInt(((Integer32) v).getValue());
            case SMIConstants.SYNTAX_OPAQUE: return new SnmpOpaque(((Opaque) v).getValue());
            case SMIConstants.SYNTAX_OCTET_STRING: return new SnmpString(((OctetString) v).getValue());
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return new SnmpOID(((OID) v).getValue());
            case SMIConstants.SYNTAX_IPADDRESS: return new SnmpIpAddress(((IpAddress) v).toByteArray());
            case SMIConstants.SYNTAX_COUNTER32:
            case SMIConstants.SYNTAX_GAUGE32:
            case SMIConstants.SYNTAX_TIMETICKS:
                return new SnmpUnsignedInt(v.toLong(), (byte) v.getSyntax());
            case SMIConstants.SYNTAX_COUNTER64:
                return new SnmpCounter64(new BigInteger(Long.toUnsignedString(((Counter64) v).getValue())));
            default: return new SnmpNull(v);
        }
    }

    static Variable unsigned(long value, byte type) {
        switch (type) {
            case SMIConstants.SYNTAX_COUNTER32: return new Counter32(value);
            case SMIConstants.SYNTAX_GAUGE32: return new Gauge32(value);
            default: return new TimeTicks(value);
        }
    }

    static Variable nullVar() {
        return new Null();
    }
}
