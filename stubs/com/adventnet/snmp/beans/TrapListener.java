// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.beans;

/** Receives the traps of an SnmpTrapReceiver. */
public interface TrapListener extends java.util.EventListener {

    void receivedTrap(TrapEvent event);
}
