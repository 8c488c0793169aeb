// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

import java.util.Vector;

/** A node of a MIB tree. With no MIB file parsed here, nodes come only from code that builds them. */
public class MibNode {

    private final String label;
    private final int[] oid;
    private final MibNode parent;
    private final Vector childList = new Vector();
    private LeafSyntax syntax;
    private int access;
    private String description;
    private String moduleName;

    public MibNode(String label, int[] oid, MibNode parent) {
        this.label = label;
        this.oid = oid;
        this.parent = parent;
        if (parent != null) {
            parent.childList.addElement(this);
        }
    }

    public String getLabel() { return label; }
    public int[] getOID() { return oid; }
    public int getSubID() { return oid.length == 0 ? 0 : oid[oid.length - 1]; }
    public MibNode getParent() { return parent; }
    public Vector getChildList() { return childList; }
    public LeafSyntax getSyntax() { return syntax; }
    public void setSyntax(LeafSyntax syntax) { this.syntax = syntax; }
    public int getAccess() { return access; }
    public void setAccess(int access) { this.access = access; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }

    public String getNumberedOIDString() {
        StringBuilder sb = new StringBuilder();
        for (int id : oid) {
            sb.append('.').append(id);
        }
        return sb.toString();
    }

    public String getOIDString() {
        return getNumberedOIDString();
    }

    public boolean isAncestorOf(MibNode node) {
        for (MibNode n = node == null ? null : node.parent; n != null; n = n.parent) {
            if (n == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this stub a node counts as a table when its label ends in "Table", unlike the library,
     * which takes this from the node's MIB definition.
     */
    public boolean isTable() { return label != null && label.endsWith("Table"); }
    public boolean isTableEntry() { return parent != null && parent.isTable(); }
    public boolean isTableColumn() { return parent != null && parent.isTableEntry(); }
    public boolean isScalar() { return syntax != null && !isTableColumn(); }
    public boolean isReadable() { return syntax != null; }

    /** The column labels of a table node, else null. */
    public Vector getTableItems() {
        if (!isTable() || childList.isEmpty()) {
            return null;
        }
        Vector items = new Vector();
        for (Object c : ((MibNode) childList.elementAt(0)).childList) {
            items.addElement(((MibNode) c).label);
        }
        return items;
    }

    /** The index nodes of a table column; none are known without the MIB's INDEX clause. */
    public Vector getIndexes(MibOperations ops) {
        return new Vector();
    }

    public String toString() {
        return label;
    }
}
