// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

/** A change of an SnmpTable; isEndOfTable() once the whole table has been read (or the read failed). */
public class SnmpTableEvent extends java.util.EventObject {

    private final boolean endOfTable;

    public SnmpTableEvent(Object source, boolean endOfTable) {
        super(source);
        this.endOfTable = endOfTable;
    }

    public boolean isEndOfTable() {
        return endOfTable;
    }
}
