// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

/**
 * An object identifier. A name with a leading dot is absolute (".1.3.6.1.2.1.1.1.0"); one without
 * is read under mib-2 (.1.3.6.1.2.1), so "1.1.0" is sysDescr.0, unless it starts with "1.3.6.1.".
 * A name that is not numeric gives an OID whose toValue() is null.
 */
public class SnmpOID extends SnmpVar {

    static final String MIB2 = "1.3.6.1.2.1.";

    private final boolean valid;

    public SnmpOID(String name) {
        this(parse(name));
    }

    public SnmpOID(int[] value) {
        super(value == null ? new OID() : new OID(value));
        valid = value != null;
    }

    private static int[] parse(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
        } else if (!s.startsWith("1.3.6.1.")) {
            s = MIB2 + s;
        }
        if (!s.matches("\\d+(\\.\\d+)*")) {
            return null;
        }
        String[] parts = s.split("\\.");
        int[] v = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                v[i] = (int) Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }

    /** The sub-identifiers, or null when the name given was not a valid OID. */
    public Object toValue() {
        return valid ? ((OID) var).getValue() : null;
    }

    public String toString() {
        return valid ? "." + ((OID) var).toDottedString() : "";
    }

    /** The OID as a name; with no MIB loaded that is its numbered form. */
    public String toTagString() {
        return toString();
    }

    public boolean equals(Object o) {
        return o instanceof SnmpOID && var.equals(((SnmpOID) o).var);
    }

    public int hashCode() {
        return var.hashCode();
    }
}
