// Stand-in for the maker's SNMP library (com.adventnet.snmp.mibs): MIB modules known by name only, as no MIB file is parsed here.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

/** A TRAP-TYPE definition of a MIB module. */
public class MibTrap {

    private final String name;
    private final SnmpOID enterprise;
    private final int value;
    private final String description;

    public MibTrap(String name, SnmpOID enterprise, int value, String description) {
        this.name = name;
        this.enterprise = enterprise;
        this.value = value;
        this.description = description;
    }

    public String getName() { return name; }
    public SnmpOID getEnterprise() { return enterprise; }
    public String getEnterpriseString() { return enterprise == null ? null : enterprise.toString(); }
    public int getValue() { return value; }
    public String getDescription() { return description; }
}
