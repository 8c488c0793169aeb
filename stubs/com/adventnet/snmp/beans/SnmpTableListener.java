// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

/** Told when an SnmpTable has been read. */
public interface SnmpTableListener extends java.util.EventListener {

    void tableChanged(SnmpTableEvent event);
}
