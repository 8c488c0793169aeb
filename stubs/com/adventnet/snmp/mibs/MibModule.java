// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

import java.util.Enumeration;
import java.util.Vector;

import com.adventnet.snmp.snmp2.SnmpOID;

/** A loaded MIB module: its name, and the nodes and traps defined in it (none, as no file is parsed). */
public class MibModule {

    private final String name;
    private final String fileName;
    private final Vector nodes = new Vector();
    private final Vector traps = new Vector();
    private final Vector notifications = new Vector();

    public MibModule(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() { return name; }
    public String getFileName() { return fileName; }
    public Enumeration getDefinedNodes() { return nodes.elements(); }
    public Enumeration getDefinedTraps() { return traps.elements(); }
    public Enumeration getDefinedNotifications() { return notifications.elements(); }
    public MibNode getRootNode() { return nodes.isEmpty() ? null : (MibNode) nodes.elementAt(0); }

    public MibNode getMibNode(String label) {
        for (Object o : nodes) {
            MibNode n = (MibNode) o;
            if (n.getLabel().equals(label) || n.getNumberedOIDString().equals(label)) {
                return n;
            }
        }
        return null;
    }

    public MibNode getMibNode(SnmpOID oid) {
        return oid == null ? null : getMibNode(oid.toString());
    }

    public String toString() {
        return name;
    }
}
