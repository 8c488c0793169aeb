// Stand-in for the maker's SNMP library (com.adventnet.snmp): a small working replacement over SNMP4J.
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {

    public SnmpException(String message) {
        super(message);
    }
}
