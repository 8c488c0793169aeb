// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

import java.util.Vector;

/** The syntax of a MIB leaf: its name (e.g. "DisplayString") and ASN.1 type. */
public class LeafSyntax {

    private final String name;
    private final byte type;

    public LeafSyntax(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public byte getType() {
        return type;
    }

    /** Splits an instance string such as "1.4" into one value per index node. */
    public Vector decodeInstanceString(String instance, Vector indexNodes) {
        if (instance == null || indexNodes == null) {
            return null;
        }
        String s = instance.startsWith(".") ? instance.substring(1) : instance;
        String[] parts = s.isEmpty() ? new String[0] : s.split("\\.");
        if (parts.length != indexNodes.size()) {
            return null;
        }
        Vector v = new Vector();
        for (String p : parts) {
            v.addElement(p);
        }
        return v;
    }

    public String toString() {
        return name;
    }
}
