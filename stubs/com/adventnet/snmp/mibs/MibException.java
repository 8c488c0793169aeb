// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

public class MibException extends Exception {

    public MibException(String message) {
        super(message);
    }
}
